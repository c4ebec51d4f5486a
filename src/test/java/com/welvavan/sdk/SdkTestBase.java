package com.welvavan.sdk;

import com.welvavan.douyupenghu.GameApplication;
import com.welvavan.douyupenghu.Phone;
import com.welvavan.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
