package com.zalnolor.sdk;

import static com.zalnolor.sdk.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.cocos.game.AppActivity;
import com.meta.android.mpg.assistant.feature.record.ScreenRecordService;
import com.meta.android.mpg.assistant.feature.record.ScreenRecorder;
import com.meta.android.mpg.assistant.feature.record.lifecycle.RecordChronometerView;
import com.meta.android.mpg.assistant.feature.record.permission.ScreenCapturePermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Screen recording from the user centre's record tile after a login: the consent screen asks the system's
 * screen-capture consent; refused, nothing records; given, the foreground service takes the consent, the
 * recorder starts and the timer pill shows over the game; a tap on it stops and saves.
 * The host has no screen capture: the consent answer carries a projection token made here.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest extends SdkTestBase {
    private ActivityController<AppActivity> game;

    @Before
    public void startApp() throws Exception {
        LoginTest.newProcess();
        game = launchAgreed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void consentRefusedRecordsNothing() throws Exception {
        Start.loginByPhone(server, "13900000021");
        ActivityController<ScreenCapturePermissionActivity> consent = askConsent();
        answer(consent, Activity.RESULT_CANCELED, null);
        assertEquals("未开启权限，无法进行录屏", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(ScreenRecorder.isRecording());
        assertNull(chronometer());
    }

    @Test
    public void consentGivenRecordsUntilTheTimerIsTapped() throws Exception {
        Start.loginByPhone(server, "13900000022");
        ActivityController<ScreenCapturePermissionActivity> consent = askConsent();
        Bundle token = new Bundle();
        token.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projectionToken());
        answer(consent, Activity.RESULT_OK, new Intent().putExtras(token));
        assertTrue(waitFor(() -> Start.findByIdName("list_view") == null)); // the menu made way for the game

        // the consent goes through the media-projection foreground service
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ScreenRecordService.class, service).create().startCommand(0, 1);
        assertTrue(waitFor(ScreenRecorder::isRecording));
        assertTrue(waitFor(() -> chronometer() != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waitFor(() -> Start.texts().contains("00:02")));

        // a second start is refused while recording
        MenuTest.openMenu();
        MenuTest.clickText("录屏");
        assertEquals("正在录制中,请先结束录制", ShadowToast.getTextOfLatestToast());

        // a tap on the timer stops and saves
        MenuTest.tap(chronometer());
        assertFalse(ScreenRecorder.isRecording());
        assertTrue(waitFor(() -> Start.texts().contains("录制完成，请到相册中查看")));
        assertNull(chronometer());
    }

    /** Taps the record tile of the user centre and starts the consent screen it asks for. */
    private ActivityController<ScreenCapturePermissionActivity> askConsent() throws Exception {
        MenuTest.openMenu();
        MenuTest.clickText("录屏");
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        while (intent != null && !ScreenCapturePermissionActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(game.get()).getNextStartedActivity(); // what the login started before
        }
        assertNotNull(intent);
        assertEquals(ScreenCapturePermissionActivity.class.getName(), intent.getComponent().getClassName());
        game.pause();
        ActivityController<ScreenCapturePermissionActivity> consent =
                Robolectric.buildActivity(ScreenCapturePermissionActivity.class, intent).setup();
        ShadowActivity.IntentForResult ask = shadowOf(consent.get()).peekNextStartedActivityForResult();
        Intent expected = ((MediaProjectionManager) consent.get().getSystemService(Activity.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        assertEquals(expected.getComponent(), ask.intent.getComponent());
        return consent;
    }

    /** The system's consent screen answers; the consent screen closes and the game comes back. */
    private void answer(ActivityController<ScreenCapturePermissionActivity> consent, int result, Intent data) {
        ShadowActivity.IntentForResult ask = shadowOf(consent.get()).peekNextStartedActivityForResult();
        shadowOf(consent.get()).receiveResult(ask.intent, result, data);
        assertTrue(consent.get().isFinishing());
        consent.pause().stop().destroy();
        game.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The timer pill over the game, if shown. */
    private static View chronometer() {
        for (View w : Start.windows()) {
            if (w instanceof RecordChronometerView && w.isShown()) {
                return w;
            }
        }
        return null;
    }

    /** The projection token the system's consent screen hands back. */
    private static Binder projectionToken() {
        Binder binder = new Binder();
        binder.attachInterface(new IMediaProjection.Default(), IMediaProjection.class.getName());
        return binder;
    }
}
