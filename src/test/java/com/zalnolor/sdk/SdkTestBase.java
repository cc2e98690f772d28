package com.zalnolor.sdk;

import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.server.SdkServer;

/**
 * What the SDK's test classes share: the server stand-in, started for the class (a subclass's own
 * {@code @BeforeClass}, under another name, runs after this one) and stopped after it; and the launcher
 * AppActivity started up to the user agreement, agreed.
 */
public abstract class SdkTestBase {
    static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Launches AppActivity, waits for the user agreement and agrees; call it after a new process. */
    static ActivityController<AppActivity> launchAgreed() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(Start.waitFor("tv_agree"));
        Start.click("tv_agree");
        return controller;
    }
}
