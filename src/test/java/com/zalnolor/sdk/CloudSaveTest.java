/*
 * Each test starts a fresh process state, launches the game and logs in as a new phone account,
 * made a cloud-save member on the stub server or not. Saves are either uploaded through
 * MetaCloudSave or seeded straight into the server with SaveRoutes. The test then drives the
 * dialogs and the save list through Start's helpers and checks the outcome three ways: the game
 * callbacks collected into lists, toasts, and the server's own stored records read through
 * saves(). Asynchronous results are awaited by polling with Start.waitFor.
 */
package com.zalnolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;


import com.cocos.game.AppActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meta.android.mpg.cloud.save.MetaCloudSave;
import com.meta.android.mpg.cloud.save.callback.OnCloudSaveLoadCallback;
import com.meta.android.mpg.cloud.save.callback.OnCloudSaveNotifyListener;
import com.meta.android.mpg.cloud.save.model.MetaSaveInfo;
import com.meta.android.mpg.web.MpgWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.server.SaveRoutes;

/**
 * Cloud saves through MetaCloudSave as the game calls it after login (save, load, delete, the notify
 * listeners) and through the save list page of the game menu (list and load more, rename, delete, a reload that
 * finds none, load);
 * then the error paths: not a member, upload refused, load of a missing save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h1600dp") // a screen tall enough for the save list to show two rows
public class CloudSaveTest extends SdkTestBase {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    /**
     * The current account's uuid, set by login; saves() and the listener checks compare against
     * it, so login must run before either.
     */
    private String uuid;
    /** Accounts made so far: the server lives for the class, so each test takes a phone of its own. */
    private static int accounts;

    @Before
    public void startApp() throws Exception {
        LoginTest.newProcess();
        // Robolectric's StatFs reports no free space unless told: the download engine checks the data dir
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        controller = launchAgreed();
        activity = controller.get();
    }

    @Test
    public void memberSavesToCloudThenLoadsIt() throws Exception {
        login(true);
        File gameFile = file("slot1.sav", "level=3;gold=120");
        List<String> results = new ArrayList<>();

        // The callback result is joined as text, e.g. true:success; save first shows the upload
        // dialog, and the result is only awaited after btn_upload is clicked.
        MetaCloudSave.save(activity, saveInfo(gameFile, "chapter 3"), (ok, msg) -> results.add(ok + ":" + msg));
        assertTrue(Start.waitFor("et_name"));
        assertEquals("上传存档", Start.text("tv_title"));
        // The typed name, not the file name slot1.sav, is what the server is expected to store as
        // fileName.
        Start.type("et_name", "第三章");
        Start.click("btn_upload");
        assertTrue(Start.waitFor(() -> !results.isEmpty()));
        assertEquals("true:success", results.get(0));
        assertEquals("存档上传成功", ShadowToast.getTextOfLatestToast());
        // The upload dialog is gone once the upload succeeded.
        assertNull(Start.findByIdName("et_name"));
        // The server's stored record, so these checks see what reached the server rather than what
        // the client reported.
        JsonObject save = saves().get(0).getAsJsonObject();
        assertEquals("第三章", save.get("fileName").getAsString());
        assertTrue(save.get("imgUrl").getAsString().startsWith(server.baseUrl() + "files/")); // the cover, stored
        assertTrue(save.get("expand").getAsString().contains("\"fileProcessType\":\"compress\"")); // the file, zipped

        // Loading by the server's id should return the extra text given to saveInfo and the file's
        // original bytes, decompressed into a directory named cloudsave.
        String id = save.get("id").getAsString();
        List<MetaSaveInfo> loaded = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        MetaCloudSave.loadCloudSaveData(id, loadCallback(loaded, failed));
        assertTrue(Start.waitFor(() -> !loaded.isEmpty() || !failed.isEmpty()));
        // Comparing with an empty list prints any failure message in the assertion output.
        assertEquals(new ArrayList<String>(), failed);
        assertEquals(id, loaded.get(0).archiveId);
        assertEquals("chapter 3", loaded.get(0).extra);
        File got = new File(loaded.get(0).gameFile);
        assertEquals("cloudsave", got.getParentFile().getName());
        assertEquals("level=3;gold=120", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void deleteRemovesTheSave() throws Exception {
        login(true);
        // addSave writes a save for this account straight into the server's data, without the
        // upload flow.
        String id = SaveRoutes.addSave(server, uuid, "old.sav", bytes("old"));
        List<String> results = new ArrayList<>();

        MetaCloudSave.delete(id, (ok, msg) -> results.add(ok + ":" + msg));
        assertTrue(Start.waitFor(() -> !results.isEmpty()));
        assertEquals("true:ok", results.get(0));
        assertTrue(saves().isEmpty());
    }

    @Test
    public void saveListShowsTheNewestSavesAndLoadsMore() throws Exception {
        login(true);
        // Added in this order; the test expects third.sav and second.sav on the first page and
        // first.sav only after more are loaded.
        for (String name : new String[]{"first.sav", "second.sav", "third.sav"}) {
            SaveRoutes.addSave(server, uuid, name, bytes(name));
        }
        openSaveList();
        assertTrue(Start.waitFor(() -> Start.findText("third.sav") != null && Start.findText("second.sav") != null));
        assertNotNull(Start.findText("云存档VIP抢先尝！快来试试吧～")); // a member's banner: upload
        // scrolled to the end, the list asks for the next page (or its footer is clicked)
        ListView list = saveList();
        // Selecting the last row may already fetch the next page; if first.sav has not appeared,
        // the load-more footer's parent row is clicked instead, so the test passes either way.
        list.setSelection(list.getCount() - 1);
        Start.waitFor(() -> Start.findText("first.sav") != null || Start.findByIdName("tv_load_more") != null);
        if (Start.findText("first.sav") == null) {
            Start.click((View) Start.findByIdName("tv_load_more").getParent());
        }
        assertTrue(Start.waitFor(() -> Start.findText("first.sav") != null));
        // Back at the top, the newest save must still be listed after the page was appended.
        list.setSelection(0);
        assertTrue(Start.waitFor(() -> Start.findText("third.sav") != null));
        assertEquals(5, list.getCount()); // the member banner, three saves, the load-more footer
        // Shows that paging went through the server: a list request carrying a lastFileId
        // parameter.
        assertTrue(server.received().stream().anyMatch(r -> r.path.equals("cloud/v1/file/list") && r.param("lastFileId") != null));
    }

    @Test
    public void saveListRenamesAndDeletes() throws Exception {
        login(true);
        String keep = SaveRoutes.addSave(server, uuid, "keep.sav", bytes("keep"));
        SaveRoutes.addSave(server, uuid, "gone.sav", bytes("gone"));
        openSaveList();
        assertTrue(Start.waitFor(() -> Start.findText("keep.sav") != null));

        // row climbs from the name text to its list row, so the settings icon of this very save is
        // clicked and not the first one found.
        Start.click(Start.findByIdName(row("keep.sav"), "iv_setting"));
        Start.click(Start.findText("重命名"));
        assertTrue(Start.waitFor("et_name"));
        assertEquals("重命名存档", Start.text("tv_title"));
        // The rename dialog reuses the upload dialog's title, name field and button, filled in
        // with the current name.
        assertEquals("keep.sav", Start.text("et_name"));
        Start.type("et_name", "boss fight");
        Start.click("btn_upload");
        assertTrue(Start.waitFor(() -> ShadowToast.showedToast("已重命名")));
        assertNotNull(Start.findText("boss fight"));
        // Checked on the server by id, since the list text alone would not show the rename was
        // stored.
        assertEquals("boss fight", save(keep).get("fileName").getAsString());

        Start.click(Start.findByIdName(row("gone.sav"), "iv_setting"));
        Start.click(Start.findText("删除"));
        // Delete asks for confirmation first; cb_no_reminder shows that dialog is up.
        assertTrue(Start.waitFor("cb_no_reminder"));
        Start.click("btn_sure");
        assertTrue(Start.waitFor(() -> ShadowToast.showedToast("已删除")));
        assertNull(Start.findText("gone.sav"));
        // Only the renamed save is left.
        assertEquals(1, saves().size());
    }

    @Test
    public void gameListenersHearLoadAndUploadAskedFromTheList() throws Exception {
        login(true);
        String id = SaveRoutes.addSave(server, uuid, "slot.sav", bytes("slot"));
        List<String> heard = new ArrayList<>();
        OnCloudSaveNotifyListener listener = new OnCloudSaveNotifyListener() {
            @Override
            public void onLoadNewCloudSaveNotification(String user, String saveId) {
                heard.add("load " + user + " " + saveId);
            }

            @Override
            public void onUploadNewCloudSaveNotification(String user) {
                heard.add("upload " + user);
            }
        };
        // Registered before any list action and removed in finally, so a failed assertion cannot
        // leave this listener registered for later tests.
        MetaCloudSave.registerCloudSaveNotifyListener(listener);
        try {
            openSaveList();
            assertTrue(Start.waitFor(() -> Start.findText("slot.sav") != null));
            // Loading from the list goes through a confirmation, then notifies the listener with
            // this account's uuid and the save's id.
            Start.click(Start.findByIdName(row("slot.sav"), "btn_load_save"));
            assertTrue(Start.waitFor("cb_no_reminder"));
            Start.click("btn_sure");
            assertTrue(Start.waitFor(() -> !heard.isEmpty()));
            assertEquals("load " + uuid + " " + id, heard.get(0));

            openSaveList();
            assertTrue(Start.waitFor(() -> Start.findText("上传存档") != null));
            // Tapping the upload entry notifies the listener with the uuid only.
            Start.click(Start.findText("上传存档"));
            assertTrue(Start.waitFor(() -> heard.size() > 1));
            assertEquals("upload " + uuid, heard.get(1));

            // the save, deleted by the game while the player is away: back in front, the open list reloads empty
            openSaveList();
            assertTrue(Start.waitFor(() -> Start.findText("slot.sav") != null));
            MetaCloudSave.delete(id, (ok, msg) -> { });
            assertTrue(Start.waitFor(() -> saves().isEmpty()));
            // Pausing, stopping and restarting brings the game back to the front, which is
            // expected to reload the open list, now empty because the only save was deleted.
            controller.pause().stop().restart().resume();
            assertTrue(Start.waitFor(() -> Start.findText("slot.sav") == null));
            assertEquals(View.VISIBLE, Start.findByIdName("ll_empty_view").getVisibility());
        } finally {
            MetaCloudSave.unregisterCloudSaveNotifyListener(listener);
        }
    }

    // error paths -------------------------------------------------------------------------------------

    @Test
    public void notAMemberIsOfferedMembershipInsteadOfSaving() throws Exception {
        login(false);
        List<String> results = new ArrayList<>();

        MetaCloudSave.save(activity, saveInfo(file("slot1.sav", "x"), ""), (ok, msg) -> results.add(ok + ":" + msg));
        assertTrue(Start.waitFor("btn_buy"));
        // The callback has already reported the failure, and the membership offer (btn_buy)
        // appears instead of the upload dialog.
        assertEquals("false:not member or member expired", results.get(0));
        assertNull(Start.findByIdName("et_name"));
        // the host app is not installed: only this app's own activities start
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Start.click("btn_buy");
        Intent page = null;
        // Drains every started activity and keeps the last, the page that btn_buy opened.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            page = next;
        }
        assertEquals(MpgWebActivity.class.getName(), page.getComponent().getClassName());
        // The assertion message prints the actual URL when the member page or its source parameter
        // is missing.
        assertTrue(page.getStringExtra("extra_string_url"), page.getStringExtra("extra_string_url").contains("member.html?source=cloud_archive"));
        assertTrue(saves().isEmpty());
    }

    @Test
    public void uploadIsRefusedWhenTheSlotsAreFull() throws Exception {
        login(true);
        // Filling all SaveRoutes.SLOTS slots makes the next upload be refused without showing the
        // name dialog, and the server's count stays at SLOTS.
        for (int i = 0; i < SaveRoutes.SLOTS; i++) {
            SaveRoutes.addSave(server, uuid, "s" + i, bytes("s" + i));
        }
        List<String> results = new ArrayList<>();

        MetaCloudSave.save(activity, saveInfo(file("slot1.sav", "x"), ""), (ok, msg) -> results.add(ok + ":" + msg));
        assertTrue(Start.waitFor(() -> !results.isEmpty()));
        assertEquals("false:卡槽不足", results.get(0));
        assertEquals("卡槽不足，请清理存档后重试", ShadowToast.getTextOfLatestToast());
        assertNull(Start.findByIdName("et_name"));
        assertEquals(SaveRoutes.SLOTS, saves().size());
    }

    @Test
    public void loadOfAMissingSaveFails() throws Exception {
        login(true);
        List<MetaSaveInfo> loaded = new ArrayList<>();
        List<String> failed = new ArrayList<>();

        // An id with no save: the server's 404 and message are expected in onFailed.
        MetaCloudSave.loadCloudSaveData("424242", loadCallback(loaded, failed));
        assertTrue(Start.waitFor(() -> !failed.isEmpty()));
        assertEquals("404:存档不存在", failed.get(0));
        // An empty id is read back with no waitFor, so the -1 failure must arrive before
        // loadCloudSaveData returns.
        MetaCloudSave.loadCloudSaveData("", loadCallback(loaded, failed));
        assertEquals("-1:id is null", failed.get(1));
        assertTrue(loaded.isEmpty());
    }

    // ------------------------------------------------------------------------------------------------

    /** Logs in by phone as a new account, a member of the cloud saves' VIP or not. */
    private void login(boolean member) throws Exception {
        // accounts is static and grows with every login, so each login gets a new phone: the first
        // is 13900001000, the next 13900001001.
        String phone = "1390000" + (1000 + accounts++);
        if (member) {
            // makeMember runs before loginByPhone, for the phone the account will log in with.
            SaveRoutes.makeMember(server, phone);
        }
        // loginByPhone returns the account's uuid, which saves() and the listener checks compare
        // against.
        uuid = Start.loginByPhone(server, phone);
    }

    /** The cloud-save page, opened from the floating ball's menu. */
    private void openSaveList() throws Exception {
        MenuTest.openMenu();
        MenuTest.clickMenu("云存档");
        // tv_cloud_guide shows the cloud-save page is open.
        assertTrue(Start.waitFor("tv_cloud_guide"));
    }

    private static ListView saveList() {
        // Searched inside pc_frame, so the list_view of this page is the one found.
        return (ListView) Start.findByIdName(Start.findByIdName("pc_frame"), "list_view");
    }

    /** The row of the save list showing the save of this name. */
    private static View row(String name) {
        View view = Start.findText(name);
        // Climbs parent by parent until the next parent is the ListView itself.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Successes are kept as MetaSaveInfo and failures as code:message text, e.g. -1:id is null.
     */
    private static OnCloudSaveLoadCallback loadCallback(List<MetaSaveInfo> loaded, List<String> failed) {
        return new OnCloudSaveLoadCallback() {
            @Override
            public void onSuccess(MetaSaveInfo info) {
                loaded.add(info);
            }

            @Override
            public void onFailed(int code, String message) {
                failed.add(code + ":" + message);
            }
        };
    }

    /** The game's save: its file, a cover picture and the game's own extra text. */
    private MetaSaveInfo saveInfo(File gameFile, String extra) throws Exception {
        MetaSaveInfo info = new MetaSaveInfo();
        info.gameFile = gameFile.getAbsolutePath();
        info.extra = extra;
        // Each call writes a 40x30 PNG to the same cover.png in the cache directory, replacing the
        // previous one.
        File cover = new File(activity.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        info.cover = cover.getAbsolutePath();
        return info;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private File file(String name, String content) throws Exception {
        // Written to the files directory, replacing any earlier file of the same name.
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private JsonObject save(String id) {
        for (JsonElement e : saves()) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // No save of this account has that id.
        return null;
    }

    /** The saves the server keeps for this test's account. */
    private List<JsonElement> saves() {
        // The server keeps every account's saves in one array for the whole class; filtering by
        // uuid keeps each test to its own account.
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : server.data().getAsJsonArray("saves")) {
            if (uuid.equals(e.getAsJsonObject().get("uuid").getAsString())) {
                out.add(e);
            }
        }
        return out;
    }
}
