package com.welvavan.sdk;

import android.app.Activity;

import com.welvavan.douyupenghu.GameActivity;
import com.welvavan.douyupenghu.GameApplication;
import com.welvavan.douyupenghu.Phone;
import com.welvavan.stubserver.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Every test runs in the example game (robolectric.properties names its Application), against the
 * stand-in server, which starts before the Application reads where it is.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static StubServer server;
    protected final Phone phone = new Phone();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start();
            System.setProperty(GameApplication.SERVER_PROPERTY, server.baseUrl());
        }
    }

    /** Stops the game's activity as leaving the game would, so LogService is unbound and its Timer ends with the test. */
    @After
    public void stopGame() {
        for (Activity a : phone.stack) {
            if (a instanceof GameActivity) {
                ShadowInstrumentation.getInstrumentation().callActivityOnStop(a);
            }
        }
        phone.idle();
    }
}
