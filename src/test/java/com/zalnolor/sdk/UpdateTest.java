package com.zalnolor.sdk;

import static com.zalnolor.sdk.Start.click;
import static com.zalnolor.sdk.Start.findByIdName;
import static com.zalnolor.sdk.Start.text;
import static com.zalnolor.sdk.Start.texts;
import static com.zalnolor.sdk.Start.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import sdk.core.SdkCore;

import com.cocos.game.AppActivity;
import com.meta.android.mpg.initialize.internal.feature.update.DownloadManager;
import com.meta.android.mpg.initialize.internal.feature.update.UpdateDialogActivity;
import com.meta.android.mpg.shared.data.model.GameUpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.server.ToolRoutes;

/**
 * The game update as the start runs it: the init config's gameUpdate makes GameUpdateHandler open
 * UpdateDialogActivity, whose button asks for the storage permissions (allowed in the system's dialog), downloads
 * the package from the server stand-in through DownloadManager and the download engine and hands it to the installer;
 * an optional update lets the player go on into the game. Then the error path: a download that fails is offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends SdkTestBase {
    private Application app;
    private ActivityController<UpdateDialogActivity> dialog;

    @Before
    public void setUp() throws Exception {
        LoginTest.newProcess();
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots it read (the previous test's files folder) in a static
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Robolectric reports no free space unless told; the download checks it
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
    }

    @After
    public void closeDialog() {
        if (dialog != null) {
            dialog.destroy();
        }
    }

    @Test
    public void optionalUpdateDownloadsAndInstallsOrEntersTheGame() throws Exception {
        String url = ToolRoutes.addPackage(server, "game-2.apk");
        UpdateDialogActivity dialog = startUntilUpdateDialog(url, "optionalUpdate");
        assertTrue(texts().toString(), texts().contains("发现新版本 - 2.0.0"));
        assertTrue(texts().contains("新关卡"));
        assertTrue(findByIdName("btn_cancel").isShown());

        click("btn_update");
        allowInSystemDialog();
        assertTrue(waitFor(() -> "立即安装".equals(text("btn_update"))));
        File apk = DownloadManager.getInstance().getApkFile(SdkCore.getInstance().getInitConfig().gameUpdate);
        assertArrayEquals(ToolRoutes.packageBytes(server, "game-2.apk"), Files.readAllBytes(apk.toPath()));
        Intent install = installer();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.zalnolor.sdk.mpg_download/mpg_download/" + apk.getName(), install.getData().toString());
        assertTrue(waitFor(() -> StartUpTest.pushed(server).contains("event_intermodal_sdk_update_download_result")));

        // not installed now: the player goes on into the game, and the start goes on to its end
        assertFalse(initSucceeded());
        click("btn_cancel");
        assertTrue(dialog.isFinishing());
        assertTrue(waitFor(UpdateTest::initSucceeded));
    }

    @Test
    public void mandatoryUpdateWhoseDownloadFailsIsOfferedAgain() throws Exception {
        String url = server.baseUrl() + "tool/package/game-3.apk";
        startUntilUpdateDialog(url, "mandatoryUpdate");
        assertNull(findByIdName("btn_cancel"));
        assertNull(findByIdName("iv_dialog_close"));

        // the package is not on the server yet
        click("btn_update");
        allowInSystemDialog();
        assertTrue(waitFor(() -> texts().contains("由于网络异常下载失败，请检查网络正常后重试")));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals("重新下载", text("btn_update"));

        ToolRoutes.addPackage(server, "game-3.apk");
        click("btn_dlg_positive");
        assertTrue(waitFor(() -> "立即安装".equals(text("btn_update"))));
        assertEquals(Intent.ACTION_VIEW, installer().getAction());
        assertFalse(initSucceeded());
    }

    /**
     * The system's permission dialog, the user allowing all it asks: Android refuses, without asking, a permission
     * the manifest doesn't declare (at this SDK), and from Android 13 the storage ones to an app targeting 33 or more.
     */
    private void allowInSystemDialog() throws Exception {
        PermissionsRequest request = shadowOf(dialog.get()).getLastRequestedPermission();
        List<String> declared = declared();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (declared.contains(request.requestedPermissions[i])
                    && app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU) {
                shadowOf(app).grantPermissions(request.requestedPermissions[i]);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        dialog.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The permissions the app's manifest declares for this SDK. */
    private List<String> declared() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        return Arrays.asList(info.requestedPermissions);
    }

    /** The intent DownloadManager hands the package to the installer with (from its download thread). */
    private Intent installer() throws Exception {
        // the installer takes a package only from an app that declares REQUEST_INSTALL_PACKAGES
        assertTrue(declared().contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }

    /** Whether the game (SmApp) was told the init succeeded. */
    private static boolean initSucceeded() {
        return StartUpTest.smAppLog().contains("### 11onInitSuccess");
    }

    /** The update the init config asks for (set on the config the start got, as it asks the user to agree). */
    private void offerUpdate(String url, String mode) {
        GameUpdateInfo update = new GameUpdateInfo();
        update.gameVersionCode = 2;
        update.gameVersionName = "2.0.0";
        update.updateIntro = "新关卡";
        update.updateUrl = url;
        update.regenerationMode = mode;
        SdkCore.getInstance().getInitConfig().gameUpdate = update;
    }

    /** Launches the game, agrees, and shows the update dialog the start asks for. */
    private UpdateDialogActivity startUntilUpdateDialog(String url, String mode) throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(waitFor("tv_agree"));
        offerUpdate(url, mode);
        click("tv_agree");
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && UpdateDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        }));
        dialog = Robolectric.buildActivity(UpdateDialogActivity.class, started[0]).setup();
        return dialog.get();
    }
}
