/*
 * Checks the start when the server refuses the verification with 403 and a message. The test's
 * callback records "failed 403 app key is invalid", SmApp logs the same code and message, and an
 * init-fail event reaches the server. Init stays unfinished, and no agreement dialog or login
 * follows.
 */
package com.zalnolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.sdk.init.SdkInitializerProvider;
import b.b.a.a.b.a_2;

import com.cocos.game.AppActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start when the server refuses the verification: init fails with the server's code and message. */
@RunWith(RobolectricTestRunner.class)
public class VerificationFailTest extends SdkTestBase {
    @BeforeClass
    public static void refuseVerification() {
        // Set once for the class, so every test here meets the refusal; the server is static, as
        // this static method shows.
        server.failWith("combine/sdk/v1/verification", 403, "app key is invalid");
    }

    @Test
    public void failingVerificationFailsInitWithTheServersCode() throws Exception {
        // JUnit runs no @Before of StartUpTest here, so the fresh process is made by hand.
        StartUpTest.newProcess();
        Robolectric.buildActivity(AppActivity.class).setup();
        List<String> results = new ArrayList<>();
        a_2.a().c(RuntimeEnvironment.getApplication(), "YOUR_META_APP_KEY", StartUpTest.callback(results));
        // Waits for the callback, whichever way the outcome goes.
        assertTrue(Start.idleUntil(() -> !results.isEmpty(), 10_000));

        assertEquals("failed 403 app key is invalid", results.get(0));
        assertTrue(StartUpTest.smAppLog().contains("### onInitFailed: code: 403,  msg: app key is invalid"));
        // The fail event is polled for, so its post to the server is not required to come before
        // the callback.
        assertTrue(Start.idleUntil(() -> StartUpTest.pushed(server).contains("event_intermodal_sdk_init_fail"), 10_000));
        assertFalse(SdkInitializerProvider.getInitializer().isInitialized());
        // no agreement and no login follow
        assertNull(Start.findByIdName("tv_agree"));
        // No login event means the start stopped at the failure.
        assertFalse(StartUpTest.pushed(server).contains("event_intermodal_sdk_login"));
    }
}
