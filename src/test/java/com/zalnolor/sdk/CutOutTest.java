package com.zalnolor.sdk;

import static com.zalnolor.sdk.Start.click;
import static com.zalnolor.sdk.Start.findByIdName;
import static com.zalnolor.sdk.Start.findText;
import static com.zalnolor.sdk.Start.text;
import static com.zalnolor.sdk.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import app.dialog.DialogManager;
import app.dordarex.task.EggGuide;
import app.dordarex.task.TaskStatusLoop;
import app.util3.AppContext;

import com.google.gson.JsonObject;
import com.meta.android.mpg.tool.view.GameCutView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import stub.server.ToolRoutes;

/**
 * The AI cut-out tool from its entry in the floating ball's menu after a login: the guide, the
 * crop frame over the game (DialogManager), the upload of the framed picture and the AI task, the task page
 * polling it, saving the cut-out as an asset, the asset list and its detail page with download and delete; then the error
 * path: a task that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class CutOutTest extends SdkTestBase {
    /** A new process (no task being polled, no crop frame), then a login. */
    @Before
    public void logIn() throws Exception {
        LoginTest.newProcess();
        setStatic(TaskStatusLoop.class, "instance", null);
        setStatic(DialogManager.class, "instance", null);
        launchAgreed();
        Start.loginByPhone(server, "13700000001");
    }

    @Test
    public void framedPictureBecomesACutOutThatIsSavedShownAndDeleted() throws Exception {
        openTool();
        // the first time: the guide
        assertTrue(waitFor("iv_know"));
        click("tv_skip");
        assertTrue(waitFor(() -> findByIdName("ll_parent_empty") != null));

        click("tv_create");
        confirmCropFrame();
        assertTrue(waitFor(() -> TaskStatusLoop.getInstance().hasUsableResult()));
        JsonObject task = ToolRoutes.tasks(server).entrySet().iterator().next().getValue().getAsJsonObject();
        // the framed picture went to the storage and the task was made from it
        assertTrue(task.get("originUrl").getAsString(), task.get("originUrl").getAsString().startsWith(server.baseUrl() + "files/"));

        // making it closed the menu; the tool opened again shows the task: done after one poll
        openTool();
        assertTrue(waitFor("iv_receive"));
        click("iv_receive");
        assertTrue(waitFor(() -> ShadowToast.showedToast("保存成功")));
        assertEquals(1, ToolRoutes.assets(server).size());
        int assetId = ToolRoutes.assets(server).get(0).getAsJsonObject().get("assetId").getAsInt();

        // back on the home page, the new asset is listed; its page shows its code
        assertTrue(waitFor("iv_asset_first"));
        assertTrue(waitFor(() -> findText("我的藏品（1）") != null));
        click("iv_asset_first");
        assertTrue(waitFor(() -> text("tv_asset_code").equals(String.format("编号：NO.%06d", assetId))));

        // downloaded, the picture goes into the gallery's Pictures folder
        ShadowContentResolver gallery = shadowOf(AppContext.getContext().getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        gallery.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved); // the first row
        click("iv_download");
        assertTrue(waitFor(() -> ShadowToast.showedToast("下载成功")));
        assertEquals("Pictures", gallery.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("PNG", new String(saved.toByteArray(), 1, 3, StandardCharsets.US_ASCII)); // the framed picture's bytes

        click("iv_delete");
        assertTrue(waitFor(() -> findText("确认") != null));
        Start.click(findText("确认"));
        assertTrue(waitFor(() -> ToolRoutes.assets(server).size() == 0));
        assertTrue(waitFor(() -> findByIdName("ll_parent_empty") != null));
    }

    @Test
    public void failingTaskShowsWhyAndOffersANewFrame() throws Exception {
        EggGuide.getInstance().markGuideShown();
        ToolRoutes.failTasks(server, true);
        try {
            openTool();
            assertTrue(waitFor("tv_create"));
            click("tv_create");
            confirmCropFrame();
            assertTrue(waitFor(() -> TaskStatusLoop.getInstance().hasUsableResult()));

            openTool();
            assertTrue(waitFor("tv_fail_reason"));
            assertEquals("框选图片未识别形象，制作失败", text("tv_fail_reason"));
            click("tv_recreate");
            assertTrue(waitFor(() -> cropFrame() != null));
        } finally {
            ToolRoutes.failTasks(server, false);
        }
    }

    /** Opens the tool from the floating ball's menu. */
    private static void openTool() throws Exception {
        MenuTest.openMenu();
        MenuTest.clickMenu("AI切图");
    }

    /** Taps the crop frame's confirm corner (top right). */
    private static void confirmCropFrame() throws Exception {
        assertTrue(waitFor(() -> cropFrame() != null));
        GameCutView frame = cropFrame();
        float x = frame.getWidth() - 2;
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 2, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 2, 0));
        assertTrue(waitFor(() -> cropFrame() == null));
    }

    private static GameCutView cropFrame() {
        for (View window : Start.windows()) {
            if (window instanceof GameCutView) {
                return (GameCutView) window;
            }
        }
        return null;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
