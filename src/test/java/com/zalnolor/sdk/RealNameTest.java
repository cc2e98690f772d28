/*
 * Each test launches the app from LoginTest.newProcess's state, with the server set not to require
 * a real name and to give a child an hour of play; tests change those settings, or add accounts
 * straight to the server's data, before logging in. Logins go through submitPhone, submitAccount
 * or Start.loginByPhone. Results are read from views, toasts, RealNameResult callbacks, the
 * server's upload count, SmApp log lines and whether the process was killed. The age-limit switch
 * on the live init config is restored in finally, because that config lives past the test.
 */
package com.zalnolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import app.account.AccountManager;
import app.pay.order.PayDialogHelper;
import app.services.ServiceProvider;
import sdk.core.SdkCore;

import com.cocos.game.AppActivity;
import com.google.gson.JsonObject;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.shared.data.model.InitConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import stub.server.RealNameRoutes;
import stub.server.SdkServer;

/**
 * Real names and the minors' limits, from the login SmApp starts and from the SDK's public real-name calls, against
 * the server stand-in: the real-name dialog in the login, the public query and dialog, the age limit, the child's
 * play-time countdown; then the error paths (an invalid ID number, the server refusing, a minor's time used up).
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends SdkTestBase {
    private static final String ADULT_ID = "110101199001011237";
    private static final String CHILD_ID = "11010120150601234X";
    /**
     * The whole years from 1 Jan 1990 to today. account() stores this age for ADULT_ID, and it is
     * computed each run because it changes every year.
     */
    private static final int ADULT_AGE = Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears();
    /**
     * The age account() stores for any other card number, CHILD_ID included.
     */
    private static final int CHILD_AGE = 11;

    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        LoginTest.newProcess();
        RealNameRoutes.require(server, false);
        // 60 * 60 * 1000 ms, one hour of play for a child.
        RealNameRoutes.childTimeLeft(server, 60 * 60 * 1000L);
        activity = launchAgreed().get();
    }

    @Test
    public void loginAsksForTheRealNameWhenRequiredAndFinishesAfterIt() throws Exception {
        RealNameRoutes.require(server, true);
        submitPhone("13900000001");
        assertTrue(Start.waitFor("etIdentifyRealName"));
        assertNull(Start.findByIdName("iv_dialog_close")); // from the login it cannot be closed
        // The upload count before the form; it is used to tell whether the login went on.
        long uploads = Start.uploads(server);
        Start.type("etIdentifyRealName", "张三");
        Start.type("etIdentifyNumber", ADULT_ID);
        Start.click("tvStartIdentifyCertification");
        assertTrue(Start.waitFor(() -> "恭喜您已通过实名认证!".equals(Start.text("tv_dlg_message"))));
        assertEquals(uploads, Start.uploads(server)); // the login waits for the real name
        Start.click("btn_dlg_positive");
        // Confirming the success dialog lets the login finish: uploads rise, the form closes, and
        // SmApp logs loginSuccess.
        assertTrue(Start.waitFor(() -> Start.uploads(server) > uploads));
        assertNull(Start.findByIdName("etIdentifyRealName"));
        assertTrue(gameLog().contains("###### loginSuccess"));
        assertTrue(AccountManager.getInstance().getAccount().realNameBound);
        assertEquals(ADULT_AGE, AccountManager.getInstance().getAccount().age);
    }

    @Test
    public void gameQueriesAndStartsTheRealNameThroughThePublicCalls() throws Exception {
        Start.loginByPhone(server, "13900000002");
        List<RealNameResult> results = new ArrayList<>();
        // With false the query goes to the server; the answer arrives through the callback, and
        // status 0 means not verified yet.
        ServiceProvider.getUserRepository().checkRealName(false, results::add);
        assertTrue(Start.waitFor(() -> results.size() == 1));
        assertTrue(results.get(0).isSuccess());
        assertEquals(0, results.get(0).getAuthInfo().getVerifyStatus());

        ServiceProvider.getUserRepository().startRealNameAuth(activity, results::add);
        assertTrue(Start.waitFor("etIdentifyRealName"));
        assertTrue(Start.findByIdName("iv_dialog_close") != null); // from the game it can be closed
        Start.type("etIdentifyRealName", "李四");
        Start.type("etIdentifyNumber", ADULT_ID);
        Start.click("tvStartIdentifyCertification");
        assertTrue(Start.waitFor("btn_dlg_positive"));
        Start.click("btn_dlg_positive");
        // The second result is the callback of startRealNameAuth, delivered after the success
        // dialog is confirmed.
        assertTrue(Start.waitFor(() -> results.size() == 2));
        assertTrue(results.get(1).isSuccess());
        assertEquals(ADULT_AGE, results.get(1).getAuthInfo().getAge());
        assertNull(Start.findByIdName("etIdentifyRealName"));

        ServiceProvider.getUserRepository().checkRealName(false, results::add);
        assertTrue(Start.waitFor(() -> results.size() == 3));
        assertEquals(1, results.get(2).getAuthInfo().getVerifyStatus());
        // The query returns the name and number masked: only the first character of the name, and
        // only the first four and last four characters of the number, are kept.
        assertEquals("李*", results.get(2).getAuthInfo().getRealName());
        assertEquals("1101**********1237", results.get(2).getAuthInfo().getCardNo());
    }

    @Test
    public void ageLimitStopsAMinorAtLoginAndQuitsTheGame() throws Exception {
        // The child account is added directly to the server's data; age 11 is under the threshold
        // 12 set just below, so the login ends in the locked dialog with the config's text.
        server.data().getAsJsonArray("accounts").add(account("u800", "kid800", CHILD_ID));
        InitConfig.SwitchConfig ageLimit = SdkCore.getInstance().getInitConfig().ageLimit;
        ageLimit.switchOn = true;
        ageLimit.threshold = 12;
        ageLimit.text = "本游戏仅限12周岁以上用户";
        try {
            submitAccount("kid800");
            assertTrue(Start.waitFor("tv_account_user_locked_content"));
            assertEquals("本游戏仅限12周岁以上用户", Start.text("tv_account_user_locked_content"));
            assertEquals(CHILD_AGE, AccountManager.getInstance().getAccount().age);
            Start.click("tv_quit_game");
            // Quitting kills the process, which ShadowProcess records, and the game receives
            // loginFail with i:21, never loginSuccess.
            assertTrue(Start.waitFor(() -> ShadowProcess.wasKilled(Process.myPid())));
            assertTrue(gameLog().contains("###### loginFail: i:21"));
            assertFalse(gameLog().contains("###### loginSuccess"));
        } finally {
            ageLimit.switchOn = false;
            ageLimit.threshold = 0;
            ageLimit.text = "";
        }
    }

    @Test
    public void childPlayingTimeCountsDownToTheLimitDialog() throws Exception {
        RealNameRoutes.require(server, true);
        // Three seconds of play: with time left the login completes, then the countdown ends in
        // the minors' limit dialog.
        RealNameRoutes.childTimeLeft(server, 3000);
        server.data().getAsJsonArray("accounts").add(account("u801", "kid801", CHILD_ID));
        long uploads = Start.uploads(server);
        submitAccount("kid801");
        assertTrue(Start.waitFor(() -> Start.uploads(server) > uploads)); // a minor with time left plays
        assertTrue(Start.waitFor("tv_quit_game"));
        assertTrue(Start.text("tv_content").contains("未成年"));

        // switching the account leads back to the login (the history list, which holds this account)
        Start.click("tv_switch_account");
        // btn_other_login belongs to the history list the switch leads to, and the limit dialog is
        // gone.
        assertTrue(Start.waitFor("btn_other_login"));
        assertNull(Start.findByIdName("tv_content"));
    }

    @Test
    public void rechargeLimitAsksToConfirmTheVerifiedRealName() throws Exception {
        server.data().getAsJsonArray("accounts").add(account("u803", "adult803", ADULT_ID));
        long uploads = Start.uploads(server);
        submitAccount("adult803");
        assertTrue(Start.waitFor(() -> Start.uploads(server) > uploads));

        // the pay panel meets order error 12001
        PayDialogHelper.handlePayError(activity, 12001, "请再次确认实名信息后充值");
        assertTrue(Start.waitFor("etIdentifyRealName"));
        assertEquals("请再次确认实名信息后充值", Start.text("tv_desc"));
        Start.type("etIdentifyRealName", "小刚");
        Start.type("etIdentifyNumber", ADULT_ID);
        Start.click("tvStartIdentifyCertification");
        // The name 小刚 does not match 小明, the name account() stores for every account, so the check
        // reports the mismatch.
        assertTrue(Start.waitFor(() -> "实名信息与账号认证信息不一致".equals(Start.text("tv_dlg_message"))));
        Start.click("btn_dlg_positive"); // "重新认证": the form again, still filled
        assertTrue(Start.waitFor("etIdentifyRealName"));
        // Only the name is retyped; the number is still in the field from the first try.
        Start.type("etIdentifyRealName", "小明");
        Start.click("tvStartIdentifyCertification");
        assertTrue(Start.waitFor(() -> "实名信息验证成功".equals(Start.text("tv_dlg_message"))));
        Start.click("btn_dlg_positive");
        assertTrue(Start.waitFor(() -> Start.findByIdName("etIdentifyRealName") == null));
    }

    @Test
    public void cachedCheckAnswersForTheAccountNowLoggedIn() throws Exception {
        server.data().getAsJsonArray("accounts").add(account("u804", "adult804", ADULT_ID));
        long uploads = Start.uploads(server);
        submitAccount("adult804");
        assertTrue(Start.waitFor(() -> Start.uploads(server) > uploads));
        List<RealNameResult> results = new ArrayList<>();
        // With true the check may answer from a cache; the second query below shows the answer
        // follows the account now logged in, not the one first checked.
        ServiceProvider.getUserRepository().checkRealName(true, results::add);
        assertTrue(Start.waitFor(() -> results.size() == 1));
        assertEquals(1, results.get(0).getAuthInfo().getVerifyStatus());

        // switched from the user centre to an account without a real name
        MenuTest.openMenu();
        Start.click("tv_switch_account");
        assertTrue(Start.waitFor("btn_other_login"));
        Start.click("btn_other_login");
        String uid = Start.loginByPhone(server, "13900000005");
        ServiceProvider.getUserRepository().checkRealName(true, results::add);
        assertTrue(Start.waitFor(() -> results.size() == 2));
        // The answer carries the uid of the phone login and status 0, not the verified status of
        // the account before the switch.
        assertEquals(uid, results.get(1).getAuthInfo().getUuid());
        assertEquals(0, results.get(1).getAuthInfo().getVerifyStatus());
    }

    // ------------------------------------------------------------------------------------------------ errors

    @Test
    public void invalidIdNumberIsRefusedAndTheDialogStays() throws Exception {
        RealNameRoutes.require(server, true);
        submitPhone("13900000003");
        assertTrue(Start.waitFor("etIdentifyRealName"));
        Start.type("etIdentifyRealName", "王五");
        // A five-digit number fails the length check on the device, with a toast and no dialog.
        Start.type("etIdentifyNumber", "12345");
        Start.click("tvStartIdentifyCertification");
        assertEquals("请输入15或18位身份证号码", ShadowToast.getTextOfLatestToast());

        Start.type("etIdentifyNumber", ADULT_ID.substring(0, 17) + "0"); // a wrong check digit
        Start.click("tvStartIdentifyCertification");
        assertTrue(Start.waitFor(() -> "认证失败".equals(Start.text("tv_dlg_title"))));
        assertEquals("身份证号码不正确，请重新输入", Start.text("tv_dlg_message"));
        // Dismissing the failure dialog leaves the form open; the account stays unbound and the
        // login does not finish.
        Start.click("btn_dlg_positive");
        assertTrue(Start.waitFor(() -> Start.findByIdName("tv_dlg_title") == null));
        assertTrue(Start.findByIdName("etIdentifyRealName") != null);
        assertFalse(AccountManager.getInstance().getAccount().realNameBound);
        assertFalse(gameLog().contains("###### loginSuccess"));
    }

    @Test
    public void serverRefusingTheSaveIsReportedToTheGame() throws Exception {
        Start.loginByPhone(server, "13900000004");
        // The port is read before the error is forced, so finally can start the new server on it.
        int port = java.net.URI.create(server.baseUrl()).getPort();
        server.failWith("combine/realname/v1/auth/save", 500, "服务繁忙，请稍后再试");
        try {
            List<RealNameResult> results = new ArrayList<>();
            ServiceProvider.getUserRepository().verifyIdCard("赵六", ADULT_ID, results::add);
            assertTrue(Start.waitFor(() -> !results.isEmpty()));
            // The server's code and message reach the game unchanged, and the account is not
            // marked as bound.
            assertEquals(500, results.get(0).getReturnCode());
            assertEquals("服务繁忙，请稍后再试", results.get(0).getReturnMsg());
            assertFalse(AccountManager.getInstance().getAccount().realNameBound);
        } finally {
            server.stop(); // the forced error stays with that server: a new one on the same port
            server = SdkServer.start(port);
        }
    }

    @Test
    public void minorWhoseTimeIsUsedUpCannotPlay() throws Exception {
        RealNameRoutes.require(server, true);
        // No time left: the limit dialog shows at login and the login never completes.
        RealNameRoutes.childTimeLeft(server, 0);
        server.data().getAsJsonArray("accounts").add(account("u802", "kid802", CHILD_ID));
        long uploads = Start.uploads(server);
        submitAccount("kid802");
        assertTrue(Start.waitFor("tv_quit_game"));
        assertEquals("您今日的游戏时长已用完，请注意休息", Start.text("tv_content"));
        Start.click("tv_quit_game");
        assertTrue(Start.waitFor(() -> gameLog().contains("###### loginFail: i:19")));
        // Uploads are unchanged, so the login did not go on after loginFail with i:19, and the
        // process is then killed.
        assertEquals(uploads, Start.uploads(server));
        assertTrue(Start.waitFor(() -> ShadowProcess.wasKilled(Process.myPid())));
    }

    // ------------------------------------------------------------------------------------------------

    /** From the login form: a phone with the code the server sent, the agreement ticked, login pressed. */
    private static void submitPhone(String phone) throws Exception {
        assertTrue(Start.waitFor("tv_tab_login"));
        Start.type("et_phone_number", phone);
        // The value Start.sendCode returns for this phone goes into the code field.
        Start.type("et_verify_code", Start.sendCode(server, phone));
        Start.click("iv_agreement_check");
        Start.click("tv_perform");
    }

    /** From the login form: the account with its password "pass123", the agreement ticked, login pressed. */
    private static void submitAccount(String name) throws Exception {
        assertTrue(Start.waitFor("tv_bottom_left"));
        // Switches to the form with account name and password fields, where every account from
        // account() logs in with pass123.
        Start.click("tv_bottom_left");
        Start.type("et_account_name", name);
        Start.type("et_password", "pass123");
        Start.click("iv_agreement_check");
        Start.click("tv_perform");
    }

    /** An account the server already holds, verified as "小明" with the given ID number. */
    private static JsonObject account(String uuid, String name, String cardNo) {
        // sessionId and token are the uuid with prefixes s and t. The age is ADULT_AGE for
        // ADULT_ID and CHILD_AGE for any other number, so it matches what the ID number gives.
        JsonObject a = new JsonObject();
        a.addProperty("uuid", uuid);
        a.addProperty("account", name);
        a.addProperty("password", "pass123");
        a.addProperty("phone", "");
        a.addProperty("nickname", name);
        a.addProperty("sessionId", "s" + uuid);
        a.addProperty("token", "t" + uuid);
        a.addProperty("realName", "小明");
        a.addProperty("cardNo", cardNo);
        a.addProperty("age", cardNo.equals(ADULT_ID) ? ADULT_AGE : CHILD_AGE);
        return a;
    }

    private static String gameLog() {
        StringBuilder out = new StringBuilder();
        // Collects the messages logged under the SmApp tag, one per line, so tests can search for
        // markers such as loginSuccess and loginFail.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SmApp")) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }
}
