/*
 * Tests the SDK's start under Robolectric, each test first made a fresh process by newProcess,
 * which resets the static singletons and the cached agreement through reflection. Tests build
 * AppActivity, then poll for views by id name, for SmApp's log lines, and for analytics events the
 * server received. pushed pulls each pd_kind out of JSON bodies posted to in_purchase/intermodal.
 * waitFor moves the main looper's clock 100 ms per poll. click first waits out the double-click
 * guard.
 */
package com.zalnolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.account.AccountManager;
import app.lifecycle.ActivityMonitor;
import app.lifecycle.ActivityTracker;
import app.sdk.init.SdkInitializerProvider;
import app.storage.AgreementStore;
import b.b.a.a.b.a_2;
import b.b.a.a.b.c.c;
import sdk.core.SdkCore;

import com.cocos.game.AppActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meta.android.mpg.initialize.internal.feature.maintenance.SystemMaintenanceActivity;
import com.meta.android.mpg.web.MpgWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.SdkServer;

/**
 * The start as SmApp runs it (SmApp.onCreate runs before each test): init through the server stand-in, the
 * user agreement, login; and the pipeline's branches: agreement refused, maintenance.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends SdkTestBase {
    @Before
    public void setUp() throws Exception {
        // Statics survive from test to test, so without this the trackers would still hold the
        // previous test's Application and a cached "agreed".
        newProcess();
    }

    @Test
    public void firstStartAsksAgreementThenInitGoesOnToLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Start.idleUntil polls the condition up to its 10_000 bound and returns false on timeout,
        // which the assertTrue turns into a failure.
        assertTrue(Start.idleUntil(() -> Start.findByIdName("tv_agree") != null, 10_000));
        // While the agreement dialog is waiting, init has not finished.
        assertFalse(SdkInitializerProvider.getInitializer().isInitialized());

        Start.findByIdName("tv_agree").performClick();
        // Success is seen through the analytics event the server received, since this start has no
        // callback of the test's own.
        assertTrue(Start.idleUntil(() -> pushed(server).contains("event_intermodal_sdk_init_success"), 10_000));
        assertNull(Start.findByIdName("tv_agree"));
        assertTrue(SdkInitializerProvider.getInitializer().isInitialized());
        assertTrue(smAppLog().contains("### 11onInitSuccess"));
        // the entry list from the server replaces the built-in one
        assertTrue(Start.idleUntil(() -> SdkCore.getInstance().getEntryRegistry().getEntry(61).url.startsWith(server.baseUrl()), 10_000));
        // SmApp.doLogin: MetaApi.login with the launcher activity starts the login flow (not signed in yet)
        assertTrue(Start.idleUntil(() -> pushed(server).contains("event_intermodal_sdk_login"), 10_000));
        // Plain idling is not enough here; waitFor also moves the clock, so delayed main-looper
        // work runs.
        assertTrue(waitFor(() -> Start.findByIdName("tv_tab_login") != null));
        // The login view's context is a wrapper whose base is the launcher activity, showing the
        // login runs on it.
        assertEquals(activity, ((ContextWrapper) Start.findByIdName("tv_tab_login").getContext()).getBaseContext());

        // a login there reaches SmApp's loginSuccess, which registers the uid with GravityEngine
        ((TextView) Start.findByIdName("et_phone_number")).setText("13800000009");
        click("btn_get_verify_code");
        assertTrue(waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith("SMS ") && l.contains("13800000009"))));
        // Keeps the last matching SMS line (reduce keeps b), and the code is its text after the
        // last space; for "SMS 13800000009 123456" the next line enters "123456".
        String sms = server.log().stream().filter(l -> l.startsWith("SMS ")).reduce((a, b) -> b).get();
        ((TextView) Start.findByIdName("et_verify_code")).setText(sms.substring(sms.lastIndexOf(' ') + 1));
        click("iv_agreement_check");
        click("tv_perform");
        assertTrue(waitFor(() -> logs("SmApp").contains("###2333initialize success")));
        // The uid exists only after the login completes, so it is read after the wait above.
        String uid = AccountManager.getInstance().getAccount().uuid;
        assertTrue(logs("SmApp").contains("###### userId:" + uid));
        // GravityEngine's initialize line carries the uid as a JSON "client_id" value.
        assertTrue(logs("GravityEngine").stream().anyMatch(l -> l.startsWith("initialize ") && l.contains("\"client_id\":\"" + uid + "\"")));

        // the next start: the stored agreement lets init go on without the dialog
        forgetAgreementCache();
        // Filled by callback with "success" or "failed code message", in call order.
        List<String> results = new ArrayList<>();
        a_2.a().c(app, "YOUR_META_APP_KEY", callback(results));
        assertTrue(Start.idleUntil(() -> !results.isEmpty(), 10_000));
        // The agreement clicked above was stored, and with the cache cleared it is read back from
        // storage.
        assertEquals("success", results.get(0));
        assertNull(Start.findByIdName("tv_agree"));
    }

    @Test
    public void agreementLinkOpensItsPage() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(Start.idleUntil(() -> Start.findByIdName("tv_content") != null, 10_000));
        TextView content = (TextView) Start.findByIdName("tv_content");
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The agreement text holds exactly three clickable spans; the first is expected to open
        // the user agreement page.
        assertEquals(3, links.length);
        links[0].onClick(content);

        // Robolectric records the start instead of launching, so the page is built from this
        // intent below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MpgWebActivity.class.getName(), intent.getComponent().getClassName());
        MpgWebActivity page = Robolectric.buildActivity(MpgWebActivity.class, intent).setup().get();
        // Runs the work the page posted during setup, such as loading its URL, before its texts
        // and WebView are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        Start.collectTexts(page.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("游戏的用户协议"));
        WebView web = page.findViewById(page.getResources().getIdentifier("wv_webview", "id", page.getPackageName()));
        // The page loads from the server's base URL, so the test server serves it.
        assertEquals(server.baseUrl() + "pages/game-user.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void refusingTheAgreementFailsInitAndExits() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(Start.idleUntil(() -> Start.findByIdName("tv_not_agree") != null, 10_000));
        Start.findByIdName("tv_not_agree").performClick();
        // Runs what the refusal click posted, so the failure is logged before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(smAppLog().contains("### onInitFailed: code: 6,  msg: not agree user agreement"));
        assertFalse(AgreementStore.isAgreed(activity));
        assertFalse(SdkInitializerProvider.getInitializer().isInitialized());
        // The kill is not done by the click itself; moving the clock 300 ms lets pending
        // main-looper work run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void serverInMaintenanceShowsTheNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This JSON is the server's live data, shared with later tests, so the finally block puts
        // the status back.
        JsonObject config = server.data().getAsJsonObject("initConfig");
        config.addProperty("status", false);
        try {
            // A stored agreement lets init skip the dialog and reach the maintenance check.
            AgreementStore.setAgreed(app, true);
            List<String> results = new ArrayList<>();
            a_2.a().c(app, "YOUR_META_APP_KEY", callback(results));
            assertTrue(Start.idleUntil(() -> pushed(server).contains("event_intermodal_sdk_init_maintenance_dialog_show"), 10_000));

            // The notice is started from the Application, not from an activity.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(SystemMaintenanceActivity.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildActivity(SystemMaintenanceActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = new ArrayList<>();
            // Texts are gathered from every window Start.windows returns, not from one activity's
            // decor view.
            for (View window : Start.windows()) {
                Start.collectTexts(window, texts);
            }
            assertTrue(texts.toString(), texts.contains("系统维护中"));
            assertTrue(texts.toString(), texts.contains("服务器维护中，请稍后再试"));
            // the start stops there: neither success nor failure
            assertTrue(results.isEmpty());
            // Maintenance leaves init unfinished as well as silent.
            assertFalse(SdkInitializerProvider.getInitializer().isInitialized());
        } finally {
            config.addProperty("status", true);
        }
    }

    /** A facade init callback that records "success" or "failed code message". */
    static c callback(List<String> results) {
        // Each call appends one entry, so results.get(0) is the first outcome.
        return new c() {
            @Override
            public void onInitSuccess() {
                results.add("success");
            }

            @Override
            public void onInitFailed(int code, String msg) {
                results.add("failed " + code + " " + msg);
            }
        };
    }

    /** What SmApp's own init callbacks logged. */
    static List<String> smAppLog() {
        // SmApp logs its init callbacks under this tag.
        return logs("SmApp-MetaAdApi");
    }

    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        // Copies each entry's message into a new list, so the caller gets a snapshot.
        ShadowLog.getLogsForTag(tag).forEach(l -> lines.add(l.msg));
        return lines;
    }

    /** Clicks after the SDK's 500 ms double-click guard has passed. */
    private static void click(String idName) {
        // 600 ms is past the 500 ms guard, so no click is dropped as a repeat of the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Start.findByIdName(idName).performClick();
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition) throws Exception {
        // Each poll moves the main looper 100 ms before testing, so delayed work comes due while
        // idleUntil's 10_000 bound applies.
        return Start.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 10_000);
    }

    /** The kinds of the analytics events the SDK pushed to the server, oldest first. */
    static List<String> pushed(SdkServer server) {
        List<String> kinds = new ArrayList<>();
        for (SdkServer.Request r : server.received()) {
            // Only JSON object bodies on this path are analytics posts; others are skipped, not
            // parsed.
            if (r.path.equals("in_purchase/intermodal") && r.body.trim().startsWith("{")) {
                JsonElement log = JsonParser.parseString(r.body).getAsJsonObject().get("log");
                // "log" may be one object or an array; both give kinds in order, so
                // {"log":[{"pd_kind":"a"},{"pd_kind":"b"}]} adds a then b.
                for (JsonElement e : log.isJsonArray() ? log.getAsJsonArray().asList() : List.of(log)) {
                    kinds.add(e.getAsJsonObject().get("pd_kind").getAsString());
                }
            }
        }
        return kinds;
    }

    /**
     * Makes this test's start a new process: Robolectric keeps static state from test to test while each test
     * has a new Application and empty preferences. The per-process singletons the start uses let go of the
     * previous test's Application and follow this one (SmApp.onCreate has already run), and AgreementStore
     * forgets the "agreed" it keeps once read.
     */
    static void newProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Unregistering first drops the previous test's Application before this one is registered.
        ActivityTracker.getInstance().unregister();
        ActivityTracker.getInstance().register(app);
        // Clearing application and zeroing startedCount lets register bind to the new Application
        // with no started activities counted from the last test.
        setStatic(ActivityMonitor.getInstance(), "application", null);
        setStatic(ActivityMonitor.getInstance(), "startedCount", 0);
        ActivityMonitor.getInstance().register(app);
        forgetAgreementCache();
    }

    /** AgreementStore keeps "agreed" in a static once read: the next start of a process reads it again. */
    static void forgetAgreementCache() throws Exception {
        // A null owner makes setStatic write AgreementStore's static field.
        setStatic(null, "agreed", false);
    }

    private static void setStatic(Object owner, String name, Object value) throws Exception {
        // With an owner, the field is looked up on its runtime class; getDeclaredField finds only
        // fields declared there, not inherited ones.
        Field field = (owner == null ? AgreementStore.class : owner.getClass()).getDeclaredField(name);
        // The fields set here are not public, so access has to be forced.
        field.setAccessible(true);
        field.set(owner, value);
    }
}
