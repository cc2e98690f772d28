/*
 * Drives SmJsbHelper's static entry points the way the game script calls them, and checks where
 * each call lands: ad callbacks in the log, script lines through the Cocos bridge, events in the
 * GravityEngine helper, the shadow vibrator, and the exit status. After each ad call the test
 * idles the main looper before reading results. The bridge and event lists may hold entries from
 * earlier calls, so the tests read them from a saved size or from the tail.
 */
package com.zalnolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.cocos.lib.CocosJavascriptJavaBridge;

import cn.gravity.android.GravityEngineSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SmJsbHelper called as the game script calls it, after SmApp's start. */
@RunWith(RobolectricTestRunner.class)
public class SmJsbHelperTest extends SdkTestBase {
    @Test
    public void adsShowAndTheRewardVideoAnswersTheScript() {
        SmJsbHelper.showInterstitialAd();
        idle();
        assertEquals(Arrays.asList("#### onAdShow", "#### onAdClose"), logs("showIntertitalAd"));

        // Saves the bridge list's size so only the lines from the two reward calls below are
        // compared: each call adds videoSuccess then videoClose, four lines in all.
        int before = CocosJavascriptJavaBridge.evaluated().size();
        SmJsbHelper.rewardVideoAd();
        idle();
        SmJsbHelper.rewardVideoAd();
        idle();
        List<String> lines = CocosJavascriptJavaBridge.evaluated();
        assertEquals(Arrays.asList("smapk.bridge.videoSuccess();", "smapk.bridge.videoClose();",
                "smapk.bridge.videoSuccess();", "smapk.bridge.videoClose();"), lines.subList(before, lines.size()));

        // the full-screen video only logs: nothing reaches the script
        SmJsbHelper.fullScreenVideo();
        idle();
        // Compares a fresh read of the bridge with the list read after the reward calls; if they
        // are equal, the full-screen video evaluated no script line.
        assertEquals(lines, CocosJavascriptJavaBridge.evaluated());
        assertTrue(logs("fullScreenVideo").contains("### fullScreenVideo onAdClose"));
    }

    @Test
    public void statsAreTrackedThroughGravityEngine() throws Exception {
        SmJsbHelper.stat("VideoShow", "position", "shop");
        SmJsbHelper.MainLine("MainLineSuccess", "level", "3");
        SmJsbHelper.StartedTime("StartedTime", "ms", "1200");

        List<GravityEngineSDK.TrackedEvent> events = GravityEngineHelper.getInstance().getTrackedEvents();
        // The three stat calls are expected to be the last three events, so this takes them in
        // call order; with 10 events, that is indexes 7 to 9.
        List<GravityEngineSDK.TrackedEvent> last = events.subList(events.size() - 3, events.size());
        assertEquals("VideoShow", last.get(0).name);
        assertEquals("shop", last.get(0).properties.getString("position"));
        assertEquals("MainLineSuccess", last.get(1).name);
        assertEquals("3", last.get(1).properties.getString("level"));
        assertEquals("StartedTime", last.get(2).name);
        assertEquals("1200", last.get(2).properties.getString("ms"));
    }

    @Test
    public void vibrationsUseTheDevicesVibrator() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        SmJsbHelper.vibrateShort();
        assertTrue(shadowOf(vibrator).isVibrating());
        // A short vibration is 15 ms and a long one 400 ms.
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
        SmJsbHelper.vibrateLong();
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitGameEndsTheProcess() {
        List<Integer> statuses = new ArrayList<>();
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission but records the exit status and throws, so System.exit inside
        // exitGame unwinds back here instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                statuses.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SmJsbHelper.exitGame();
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            // Restores the earlier manager even after the exit check threw, so later tests run
            // under it.
            System.setSecurityManager(previous);
        }
        // Expects exactly one exit attempt, with status 0.
        assertEquals(Arrays.asList(0), statuses);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies the message of each entry logged under the tag, in logged order.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(l -> lines.add(l.msg));
        return lines;
    }
}
