package com.welvavan.sdk;

import com.welvavan.douyupenghu.GameActivity;
import com.welvavan.douyupenghu.GameApplication;
import com.welvavan.douyupenghu.Phone;
import com.welvavan.sdk.login.usage.UsageDb;
import com.welvavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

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

    /**
     * A fresh install: UsageDb and SdkPref keep, in statics, the database and preferences of the app
     * they first saw, and AccountStorage the paths of its files.
     */
    @Before
    public void freshInstall() throws Exception {
        for (Field f : new Field[]{UsageDb.class.getDeclaredField("db"), SdkPref.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        new File(AccountStorage.filePath).delete();
        new File(AccountStorage.sessionRecordPath).delete();
        GameActivity.HEARD.clear();
    }

    /** Leaves the game, so its handlers, ball and LogService binding end with the test. */
    @After
    public void closeGame() {
        phone.close();
    }
}
