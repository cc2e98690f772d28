/*
 * Drives the SDK's login flows end to end under Robolectric. Each test starts from a reset process
 * and an agreed launch, works the login panels through view ids and typed text, and checks the
 * results in the game's SmApp log, toasts, the account singleton, the history table, shared
 * preferences and the requests the local server received. The helpers at the bottom wrap Start's
 * lookups and waits and the server's code, upload and request records, so each test reads as a
 * sequence of taps and waits. newProcess has to run before launchAgreed, because the singletons it
 * clears would otherwise carry one test's account and login state into the next activity.
 */
package com.zalnolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.account.AccountManager;
import app.click.ClickGuard;
import app.dao.AccountDao;
import app.event.EventBus;
import app.meta.login.LoginPanelManager;
import app.services.ServiceProvider;
import sdk.core.SdkCore;

import com.cocos.game.AppActivity;
import com.google.gson.JsonObject;
import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.common.MetaApi;
import com.meta.android.mpg.foundation.view.CaptchaImageView;
import com.meta.sdk.open.internal.web.AuthorizeWebActivity;
import com.meta.sdk.open.model.AuthReq;
import com.meta.sdk.open.model.AuthResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.AccountRoutes;
import stub.server.SdkServer;

/**
 * Login and accounts from the start as SmApp runs it (init success → MetaApi.login), against the server
 * stand-in: the login screen's tabs, a returning account, forget password, bind phone, a locked account,
 * account listeners, and what follows a login; then the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestBase {
    /**
     * The activity launched for this test; MetaApi.login and the history table both take it as
     * their context.
     */
    private AppActivity activity;

    /**
     * The reset comes before the launch so the new activity finds no account, login panel or click
     * time left over from an earlier test.
     */
    @Before
    public void startApp() throws Exception {
        newProcess();
        activity = launchAgreed().get();
    }

    /**
     * Robolectric keeps static state from test to test (see StartUpTest.newProcess); the login's per-process
     * objects start afresh too: no account in memory, no open login panel or running login, the history
     * table of this test's Application.
     */
    static void newProcess() throws Exception {
        StartUpTest.newProcess();
        // Drops the in-memory account so no test begins logged in.
        AccountManager.getInstance().resetAccount();
        // A null owner writes the static field; with the cached instance gone, the next
        // AccountDao.getInstance call has nothing to return from before.
        setField(AccountDao.class, null, "instance", null);
        setField(LoginPanelManager.class, null, "instance", null);
        // loginInProgress is an instance field of whatever class the auth service has at run time,
        // so that class and the service object itself are passed.
        setField(ServiceProvider.getAuthService().getClass(), ServiceProvider.getAuthService(), "loginInProgress", false);
        // With the last click time at zero, a test's first click is not measured against clicks
        // from the previous test.
        setField(ClickGuard.class, null, "lastClickTime", 0L);
    }

    /**
     * Writes a private field by reflection, with a null owner for static fields; the value is
     * boxed, so a long field needs 0L rather than 0. getDeclaredField searches only the class
     * itself, so type must be the class that declares the field.
     */
    static void setField(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    @Test
    public void newUserLogsInByPhoneAndCode() throws Exception {
        // The message is queued before login so the reminder checked at the end has something to
        // show.
        AccountRoutes.addMessage(server, "开服活动", "活动内容");
        assertTrue(waitFor("tv_tab_login"));

        type("et_phone_number", "13800000001");
        click("tv_perform");
        // With the agreement box unticked, the perform button only toasts the agreement hint and
        // the login tab stays.
        assertEquals("请先阅读并勾选同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());

        // sendCode requests an SMS code and returns the code the server issued; the button's
        // countdown starting at 59 shows the request went through.
        String code = sendCode("13800000001");
        assertTrue(waitFor(() -> text("btn_get_verify_code").startsWith("59")));
        type("et_verify_code", "000000");
        click("iv_agreement_check");
        click("tv_perform");
        // A wrong code is refused with a toast, and the form is still showing afterwards.
        assertTrue(waitFor(() -> ShadowToast.showedToast("验证码错误")));
        assertNotNull(Start.findByIdName("tv_tab_login"));

        type("et_verify_code", code);
        // The SmApp login count is taken before the click, so the wait below reacts only to this
        // login.
        int logins = gameLogins();
        click("tv_perform");
        assertTrue(waitFor(() -> gameLogins() > logins));
        assertNull(Start.findByIdName("tv_tab_login"));
        String uid = AccountManager.getInstance().getAccount().uuid;
        // SmApp keeps the first uid of its process (a static) and logs it
        assertTrue(gameLog(), gameLog().contains("###### userId:u"));
        // The default nickname in the welcome text is 玩家 followed by the uid without its first
        // character, for example u42 gives 玩家42.
        assertTrue(waitFor(() -> texts().toString().contains("欢迎回来，玩家" + uid.substring(1))));
        // The account is saved under a key in the mpg_sdk_cache preferences, and exactly one row
        // is written to the history table.
        assertTrue(prefs().contains("meta_account_info"));
        assertEquals(1, AccountDao.getInstance(activity).count());
        assertTrue(waitFor(() -> received("user/v1/device/upload")));

        // the message reminder comes 5 s after login (and its panel 5 s later)
        assertTrue(waitFor(() -> "开服活动".equals(text("tv_message"))));
    }

    @Test
    public void registersARandomAccountThenLogsInWithAccountAndPassword() throws Exception {
        assertTrue(waitFor("tv_tab_login"));
        click("tv_tab_register");
        click("tv_random_account");
        // The random-name button fills the field with a name starting with mg, and the field can
        // still be empty right after the click, hence the wait before it is read.
        assertTrue(waitFor(() -> text("et_account_name").startsWith("mg")));
        String account = text("et_account_name");
        type("et_password", "secret1");
        click("iv_agreement_check");
        int logins = gameLogins();
        click("tv_perform");
        assertTrue(waitFor(() -> gameLogins() > logins));
        assertEquals(account, AccountManager.getInstance().getAccount().account);

        // logged out: a new login shows the form again; account and password log in
        ServiceProvider.getAuthService().setSilentMode(false);
        // The list fills only when loginSuccess fires, so waiting for it to be non-empty waits for
        // the login to finish.
        List<UserInfo> users = login();
        assertTrue(waitFor("btn_other_login"));
        // btn_other_login leaves the history panel, and tv_bottom_left switches the form to
        // account and password.
        click("btn_other_login");
        assertTrue(waitFor("tv_bottom_left"));
        click("tv_bottom_left");
        type("et_account_name", account);
        type("et_password", "wrong99");
        click("iv_agreement_check");
        click("tv_perform");
        // A wrong password only toasts; the same form is then retried with the right one.
        assertTrue(waitFor(() -> ShadowToast.showedToast("账号或密码错误")));
        type("et_password", "secret1");
        click("tv_perform");
        assertTrue(waitFor(() -> !users.isEmpty()));
        assertEquals(account, AccountManager.getInstance().getAccount().account);
    }

    @Test
    public void returningAccountLogsInWithoutDialogOrFromHistory() throws Exception {
        String uid = loginByPhone("13800000002");

        // The stored account logs in again without a form: the callback fires and no login tab is
        // open.
        List<UserInfo> users = login();
        assertTrue(waitFor(() -> !users.isEmpty()));
        assertEquals(uid, users.get(0).uid);
        assertNull(Start.findByIdName("tv_tab_login"));

        // the server answers 401 somewhere (event 4001): logged out, listeners told
        List<String> heard = new ArrayList<>();
        // The listener records only logouts; account changes are ignored.
        ServiceProvider.getAuthService().addAccountListener(new AccountChangedListener() {
            @Override
            public void onAccountChanged(UserInfo userInfo) {
            }

            @Override
            public void onAccountLogout() {
                heard.add("logout");
            }
        });
        EventBus.getInstance().post(4001);
        assertTrue(waitFor(() -> heard.contains("logout")));

        // the history list offers the account: log in with it
        List<UserInfo> again = login();
        // After the logout the history panel shows the stored account's default nickname;
        // btn_login logs it in without typing anything.
        assertTrue(waitFor(() -> ("玩家" + uid.substring(1)).equals(text("tv_nick_name"))));
        click("btn_login");
        assertTrue(waitFor(() -> !again.isEmpty()));
        assertEquals(uid, again.get(0).uid);

        // delete it from the list: with no account left, the login form opens
        ServiceProvider.getAuthService().setSilentMode(false);
        // The returned list is not needed here, because this login is finished later through the
        // form by loginByPhone.
        login();
        assertTrue(waitFor("ll_history_account"));
        // Opening the history dropdown shows a manage entry, and its delete icon removes the only
        // stored account.
        click("ll_history_account");
        assertTrue(waitFor(() -> findText("管理") != null));
        findText("管理").performClick();
        assertTrue(waitFor("iv_delete"));
        click("iv_delete");
        assertTrue(waitFor("tv_tab_login"));
        // A count of zero shows the delete reached the history table and not only the list on
        // screen.
        assertEquals(0, AccountDao.getInstance(activity).count());
        // Logging in again with the same phone shows that deleting the history leaves the account
        // usable.
        loginByPhone("13800000002");
    }

    @Test
    public void forgottenPasswordIsResetBySmsToTheBoundPhone() throws Exception {
        // The account goes straight into the server's data with a bound phone, so the reset can
        // send its SMS there.
        server.data().getAsJsonArray("accounts").add(account("u900", "lostpw", "old123", "13800000003"));
        assertTrue(waitFor("tv_bottom_left"));
        click("tv_bottom_left");
        click("tv_bottom_right");
        assertTrue(waitFor("iv_image_code"));
        type("et_account", "lostpw");
        // The captcha view exposes its own code, so the test types it back instead of reading the
        // picture.
        type("et_verify_code", ((CaptchaImageView) Start.findByIdName("iv_image_code")).getCaptchaCode());
        click("tv_next");
        assertTrue(waitFor("sms_login_view"));
        type("et_verify_code", sendCode("13800000003"));
        click("tv_next");
        assertTrue(waitFor("et_new_password"));
        type("et_new_password", "new456");
        type("et_password", "new456");
        click("tv_next");
        // The last page names the account; its next button leads on to the account form filled in
        // below.
        assertTrue(waitFor(() -> text("tv_content").contains("lostpw")));
        click("tv_next");

        type("et_account_name", "lostpw");
        type("et_password", "new456");
        click("iv_agreement_check");
        // Here a rise in the server's upload count marks a finished login, since no game login
        // count is taken.
        long uploads = uploads();
        click("tv_perform");
        assertTrue(waitFor(() -> uploads() > uploads));
        assertEquals("lostpw", AccountManager.getInstance().getAccount().account);
    }

    @Test
    public void configAsksToBindAPhoneAfterLogin() throws Exception {
        // The server's initConfig still holds the starting needBindPhone value, which the finally
        // block writes back into the live config this test changes.
        JsonObject config = server.data().getAsJsonObject("initConfig");
        server.data().getAsJsonArray("accounts").add(account("u901", "nophone", "pass123", ""));
        assertTrue(waitFor("tv_bottom_left"));
        SdkCore.getInstance().getInitConfig().needBindPhone = 1;
        try {
            click("tv_bottom_left");
            type("et_account_name", "nophone");
            type("et_password", "pass123");
            click("iv_agreement_check");
            click("tv_perform");
            // The account has an empty phone and the live config asks for binding, so the
            // bind-phone view opens right after the password login.
            assertTrue(waitFor("sms_code_view"));
            type("et_phone_number", "13800000004");
            type("et_verify_code", sendCode("13800000004"));
            long uploads = uploads();
            click("tv_next");
            assertTrue(waitFor(() -> uploads() > uploads));
            // Once the bind finishes, the account in memory holds the new phone and the view has
            // closed.
            assertTrue(AccountManager.getInstance().getAccount().bindPhone);
            assertEquals("13800000004", AccountManager.getInstance().getAccount().phoneNumber);
            assertNull(Start.findByIdName("sms_code_view"));
        } finally {
            SdkCore.getInstance().getInitConfig().needBindPhone = config.get("needBindPhone").getAsInt();
        }
    }

    @Test
    public void webAuthorizationWithoutTheHostAppPassesItsTokenToTheCaller() throws Exception {
        assertTrue(waitFor("tv_tab_login")); // init done
        AuthReq req = new AuthReq();
        req.state = "st1";
        List<AuthResp> answers = new ArrayList<>();
        // authorize starts the web activity, which is then built from the intent it started;
        // answers collects every AuthResp the callback receives.
        sdk.auth.AuthManager.getInstance().authorize(activity, req, answers::add);
        AuthorizeWebActivity page = Robolectric.buildActivity(AuthorizeWebActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The loaded URL carries the example redirect scheme that the client recognises below.
        assertTrue(url, url.contains("redirectUrl=example"));
        // The web view stays invisible until onPageFinished, which is called by hand here.
        assertEquals(View.INVISIBLE, page.webView.getVisibility());
        client.onPageFinished(page.webView, url);
        assertEquals(View.VISIBLE, page.webView.getVisibility());

        // the page redirects to its result
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "example://authorization/result?errCode=0&errMsg=&token=tk1"));
        assertEquals(1, answers.size());
        assertEquals("tk1", answers.get(0).accessToken);
        assertEquals("st1", answers.get(0).state);
        assertTrue(page.isFinishing());
    }

    @Test
    public void lockedAccountCanOnlyQuitOrSwitch() throws Exception {
        loginByPhone("13800000005");
        // Locking the account after it has logged in makes the next login of that account fail.
        AccountRoutes.lock(server, "13800000005");

        List<UserInfo> users = login();
        assertTrue(waitFor("tv_account_user_locked_content"));
        assertEquals("该账号已被锁定", text("tv_account_user_locked_content"));
        // The locked panel offers switching, which leads to the history panel and from there to
        // the form.
        click("tv_switch_account");
        assertTrue(waitFor("btn_other_login"));
        click("btn_other_login");
        assertTrue(waitFor("tv_tab_login"));

        // the locked phone is refused by the form too; another one logs in
        type("et_phone_number", "13800000005");
        type("et_verify_code", sendCode("13800000005"));
        click("iv_agreement_check");
        click("tv_perform");
        assertTrue(waitFor(() -> ShadowToast.showedToast("该账号已被锁定")));
        // The callback of the earlier login call is still waiting and fires for this new account,
        // so users ends up holding the new uid.
        String uid = loginByPhone("13800000006");
        assertTrue(waitFor(() -> !users.isEmpty()));
        assertEquals(uid, users.get(0).uid);
    }

    @Test
    public void networkFailureIsShownAndTheFormStays() throws Exception {
        assertTrue(waitFor("tv_tab_login"));
        // The port is kept so the restarted server answers at the address the SDK already uses.
        int port = java.net.URI.create(server.baseUrl()).getPort();
        server.stop();
        try {
            type("et_phone_number", "13800000007");
            click("btn_get_verify_code");
            // With the server down the code request fails; the button becomes enabled again and
            // shows its first label instead of a countdown.
            assertTrue(waitFor(() -> Start.findByIdName("btn_get_verify_code").isEnabled() && ShadowToast.getTextOfLatestToast() != null));
            assertEquals("获取验证码", text("btn_get_verify_code"));
        } finally {
            // Restarting in finally keeps the server up even when an assertion above fails.
            server = SdkServer.start(port);
        }
        // A login that succeeds afterwards shows the failure left nothing behind that blocks the
        // form.
        loginByPhone("13800000008");
    }

    // ------------------------------------------------------------------------------------------------

    private String loginByPhone(String phone) throws Exception {
        // Start logs the phone in through the form and returns the new account's uid.
        return Start.loginByPhone(server, phone);
    }

    /** MetaApi.login as the game calls it; the users logged in are collected. */
    private List<UserInfo> login() {
        // The list is returned at once and filled later on the main looper, so callers wait on it
        // rather than read it straight away.
        List<UserInfo> users = new ArrayList<>();
        MetaApi.login(activity, new LoginResultCallback() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                users.add(userInfo);
            }

            @Override
            public void loginFail(int code, String message) {
            }
        });
        return users;
    }

    /**
     * Builds a server account record whose nickname equals the name and whose session id and token
     * are derived from the uuid: u900 gives su900 and tu900.
     */
    static JsonObject account(String uuid, String name, String password, String phone) {
        JsonObject a = new JsonObject();
        a.addProperty("uuid", uuid);
        a.addProperty("account", name);
        a.addProperty("password", password);
        a.addProperty("phone", phone);
        a.addProperty("nickname", name);
        a.addProperty("sessionId", "s" + uuid);
        a.addProperty("token", "t" + uuid);
        return a;
    }

    private static String sendCode(String phone) throws Exception {
        return Start.sendCode(server, phone);
    }

    private static long uploads() {
        return Start.uploads(server);
    }

    private static boolean received(String path) {
        // A request to the path at any point in this test counts.
        return server.received().stream().anyMatch(r -> r.path.equals(path));
    }

    /** How often the game (SmApp) was told of a login. */
    private static int gameLogins() {
        // Only exact matches of the SmApp login line count, so the number grows by one for each
        // login the game is told of.
        return (int) ShadowLog.getLogsForTag("SmApp").stream().filter(l -> l.msg.equals("###### loginSuccess")).count();
    }

    private static TextView findText(String text) {
        return Start.findText(text);
    }

    private static String gameLog() {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SmApp")) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }

    private String prefs() {
        // Only the key names are returned, as the text of a set, which is enough for the contains
        // checks.
        return RuntimeEnvironment.getApplication().getSharedPreferences("mpg_sdk_cache", Context.MODE_PRIVATE).getAll().keySet().toString();
    }

    private static List<String> texts() {
        return Start.texts();
    }

    private static String text(String idName) {
        return Start.text(idName);
    }

    private static void type(String idName, String text) {
        Start.type(idName, text);
    }

    private static void click(String idName) throws Exception {
        Start.click(idName);
    }

    private static boolean waitFor(String idName) throws Exception {
        return Start.waitFor(idName);
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // When the wait fails, the paths the server received are printed to show how far the flow
        // got.
        boolean held = Start.waitFor(condition);
        if (!held) {
            System.out.println("asked: " + server.received().stream().map(r -> r.path).collect(java.util.stream.Collectors.toList()));
        }
        return held;
    }
}
