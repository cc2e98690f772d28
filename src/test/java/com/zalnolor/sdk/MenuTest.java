/*
 * Exercises the floating ball and the game menu after a login. Each test resets the process,
 * launches the game, logs in through Start, then drives the ball with synthetic touch events and
 * the menu through its list, grid and text views. Results are read from window layout params, view
 * visibility, toasts, the local server's request and log records, and the web view's shadow,
 * including the script bridge that the menu's pages register as MetaX. The helpers at the end idle
 * the main looper before and after each gesture, so timed animations and delayed panels have run
 * before the next assertion.
 */
package com.zalnolor.sdk;

import static com.zalnolor.sdk.Start.click;
import static com.zalnolor.sdk.Start.findByIdName;
import static com.zalnolor.sdk.Start.texts;
import static com.zalnolor.sdk.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import app.purchase.PurchaseManager;
import app.web.bridge.JsBridge;
import sdk.core.SdkCore;

import com.cocos.game.AppActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBall;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.shared.data.model.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import stub.server.AccountRoutes;
import stub.server.MenuRoutes;
import stub.server.SdkServer;

/**
 * The floating ball and its game menu after a login (AccountLoginManager → PurchaseManager.init attaches the
 * ball; a tap opens GameMenuDialogFragment): the ball, the menu's pages, the web pages and their script bridge;
 * then the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends SdkTestBase {
    /**
     * The activity launched for this test; its display metrics give the screen size the ball's
     * positions are checked against.
     */
    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        // Reuses LoginTest's reset so no account, panel or click time carries over from another
        // test.
        LoginTest.newProcess();
        activity = launchAgreed().get();
    }

    @Test
    public void ballShowsGuideAndRedDotDocksAndOpensTheMenu() throws Exception {
        Start.loginByPhone(server, "13900000001");
        assertTrue(waitFor(() -> ball() != null));
        FloatBall ball = ball();
        // Right after a first login the ball shows both its guide and its red dot, and opening the
        // menu hides both.
        assertEquals(View.VISIBLE, ball.findViewById(ResourceUtil.getId("iv_guide")).getVisibility());
        assertEquals(View.VISIBLE, ball.findViewById(ResourceUtil.getId("iv_red_dot")).getVisibility());

        // dragged to the middle, it snaps back to an edge; left alone 5 s, it half-docks
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        // Moves the ball half the screen width to the right of where it was and 100 pixels down,
        // ending near the middle.
        drag(ball, width / 2, 100);
        // Snapped to the right edge, x is the screen width minus the ball's width; half-docked,
        // half the ball is off screen. With a 320-pixel screen and a 40-pixel ball that is 280,
        // then 300.
        assertTrue(waitFor(() -> lp.x == width - ball.getWidth()));
        assertTrue(waitFor(() -> lp.x == width - ball.getWidth() / 2));

        // a tap brings the docked ball out; the next opens the menu
        tap(ball);
        // The first tap only brings the docked ball back to x = width minus its width; it takes
        // the second tap to open the menu.
        assertTrue(waitFor(() -> lp.x == width - ball.getWidth()));
        tap(ball);
        assertTrue(waitFor("list_view"));
        assertTrue(waitFor(() -> texts().contains("切换账号")));
        // an entry's icon is 30 of 375 parts of the screen's short side
        View icon = findByIdName(((ListView) findByIdName("list_view")).getChildAt(1), "iv_menu");
        // Integer division applies; on a 320 by 470 screen, 30 * 320 / 375 = 9600 / 375 = 25
        // pixels.
        assertEquals(30 * Math.min(width, activity.getResources().getDisplayMetrics().heightPixels) / 375, icon.getLayoutParams().width);
        assertEquals(View.GONE, ball.findViewById(ResourceUtil.getId("iv_guide")).getVisibility());
        assertEquals(View.GONE, ball.findViewById(ResourceUtil.getId("iv_red_dot")).getVisibility());

        // the game closes it (event 1002): the ball is back
        PurchaseManager.getInstance().close();
        assertTrue(waitFor(() -> findByIdName("list_view") == null));
        assertNotNull(ball());
    }

    @Test
    public void userCentreShowsTheAccountAndItsEntries() throws Exception {
        // The account has a bound phone, which decides what the password and phone entries open
        // further down.
        server.data().getAsJsonArray("accounts").add(LoginTest.account("u950", "menuacc", "pass123", "13900000002"));
        assertTrue(waitFor("tv_bottom_left"));
        click("tv_bottom_left");
        Start.type("et_account_name", "menuacc");
        Start.type("et_password", "pass123");
        click("iv_agreement_check");
        long uploads = Start.uploads(server);
        click("tv_perform");
        // A rise in the server's upload count marks the login as finished before the menu is
        // opened.
        assertTrue(waitFor(() -> Start.uploads(server) > uploads)); // logged in
        openMenu();
        assertTrue(waitFor(() -> "账号：menuacc".equals(Start.text("tv_account"))));
        assertEquals("menuacc", Start.text("tv_name"));
        // the tiles show their icons; the menu's first entry the avatar placeholder, as the account has no picture
        assertTrue(Start.findText("修改密码").getCompoundDrawables()[1].getIntrinsicWidth() > 0);
        View avatar = findByIdName(((ListView) findByIdName("list_view")).getChildAt(0), "iv_menu");
        // The avatar is filled in after the list appears, hence the wait for its drawable.
        assertTrue(waitFor(() -> ((ImageView) avatar).getDrawable() != null));

        // change password: the phone is bound, so the reset (picture code, then SMS) opens
        clickText("修改密码");
        assertTrue(waitFor("iv_image_code"));
        // Back on the topmost window closes the reset and returns to the user centre for the next
        // entry.
        back();
        // bind phone: a phone is bound, so the entry offers to change it
        clickText("修改绑定手机");
        assertTrue(waitFor("sms_code_view"));
        back();

        // switch account: the login screen opens
        click("tv_switch_account");
        assertTrue(waitFor("btn_other_login"));
    }

    @Test
    public void messageCentreListsMessagesAndOpensOne() throws Exception {
        AccountRoutes.addMessage(server, "维护公告", "今晚维护");
        Start.loginByPhone(server, "13900000003");
        openMenu();
        clickText("消息中心");
        assertTrue(waitFor(() -> "维护公告".equals(Start.text("tv_message"))));
        // The list shown comes from the server's pull endpoint.
        assertTrue(received("combine/msg/v1/pull"));
        clickText("维护公告");
        assertTrue(waitFor("wv_webview"));
    }

    @Test
    public void messageReminderSyncsWhatWasRead() throws Exception {
        AccountRoutes.addMessage(server, "新版本", "更新内容");
        Start.loginByPhone(server, "13900000009");
        // the reminder panel comes some seconds after login; its "see detail" reads the message
        assertTrue(waitFor("tv_see_detail"));
        click("tv_see_detail");
        // Opening the detail marks the message read; the sync request has to name at least one
        // message id.
        assertTrue(waitFor(() -> received("combine/msg/v1/sync")));
        assertTrue(lastRequest("combine/msg/v1/sync").json.get("playerMsgIds").getAsJsonArray().size() > 0);
        // Seeing the detail also starts another activity.
        assertTrue(waitFor(() -> shadowOf(activity).getNextStartedActivity() != null));
    }

    @Test
    public void recommendedGamesAreListedFromTheUserCentre() throws Exception {
        Start.loginByPhone(server, "13900000007");
        // Set before the menu opens, so its entry is there to click.
        SdkCore.getInstance().getInitConfig().showGameRecList = true; // the game's config turns the entry on
        openMenu();
        clickText("更多推荐");
        assertTrue(waitFor(() -> texts().contains("推荐游戏1") && texts().contains("推荐游戏2")));
        // The first page of recommendations is requested with offset -1.
        assertEquals("-1", lastRequest("combine/game_rec/v1/game/list").param("offset"));
    }

    @Test
    public void feedbackIsCheckedThenSent() throws Exception {
        Start.loginByPhone(server, "13900000008");
        openMenu();
        assertTrue(waitFor("grid_view"));
        GridView tiles = (GridView) findByIdName("grid_view");
        // Selecting the last position scrolls the grid, so the last tile has a view that can be
        // clicked.
        tiles.setSelection(tiles.getCount() - 1); // the last tile may be below the fold
        clickText("问题反馈");
        assertTrue(waitFor("et_content"));
        Start.type("et_content", "闪退");
        Start.type("et_contact", "13900000008");
        click("btn_submit");
        // A two-character description is refused on the device: the toast shows and the server
        // gets no submit request.
        assertEquals("问题描述不能少于10个字", ShadowToast.getTextOfLatestToast());
        assertFalse(received("combine/feedback/v1/game/submit"));

        Start.type("et_content", "进入第二关时游戏闪退了");
        click("btn_submit");
        assertTrue(waitFor(() -> texts().contains("您的反馈已提交，工作人员将会对相关问题进行处理，请耐心等待")));
        // The submit carries the description, the contact and the game id as request parameters.
        SdkServer.Request sent = lastRequest("combine/feedback/v1/game/submit");
        assertEquals("进入第二关时游戏闪退了", sent.param("problemDes"));
        assertEquals("13900000008", sent.param("contact"));
        assertEquals("1001", sent.param("gameId"));
    }

    @Test
    public void welfareIsListedJoinedAndAskedACaptchaFirst() throws Exception {
        Start.loginByPhone(server, "13900000004");
        openMenu();
        clickMenu("福利");
        assertTrue(waitFor(() -> texts().contains("新手礼包")));

        // w1 needs no captcha: joined at once
        clickAction("新手礼包");
        // Exactly one join request for w1 reached the server.
        assertTrue(waitFor(() -> MenuRoutes.joins(server, "w1") == 1));
        assertTrue(waitFor(() -> ShadowToast.showedToast("领取成功")));

        // w2 asks for a captcha: a picture turned wrong is refused and a new captcha comes; turned right, the join
        // carries its token
        int before = captchas().size();
        clickAction("豪华礼包");
        // An offset of 180 turns the picture half a turn away from its answer, so the server
        // refuses it and a new captcha is made.
        turnCaptcha(before + 1, 180);
        assertTrue(waitFor(() -> Start.findText("验证失败") != null));
        // Offset 0 lands on the answer; the join then sends the verify token as v- followed by
        // that captcha's token.
        String token = turnCaptcha(before + 2, 0);
        assertTrue(waitFor(() -> MenuRoutes.joins(server, "w2") == 1));
        assertEquals("v-" + token, lastRequest("activity/v1/common/join").param("verifyToken"));
    }

    @Test
    public void welfareJoinRefusedShowsTheReason() throws Exception {
        Start.loginByPhone(server, "13900000005");
        openMenu();
        clickMenu("福利");
        assertTrue(waitFor(() -> texts().contains("新手礼包")));
        clickAction("限量礼包");
        assertTrue(waitFor(() -> ShadowToast.showedToast("已领完")));
        // The join request is still made once; the refusal comes from the server's answer.
        assertEquals(1, MenuRoutes.joins(server, "w4"));
    }

    @Test
    public void menuWebPageAnswersItsScript() throws Exception {
        String uid = Start.loginByPhone(server, "13900000006");
        openMenu();
        clickMenu("攻略");
        assertTrue(waitFor("wv_webview"));
        WebView web = (WebView) findByIdName("wv_webview");
        // The guide page is served by the local server under pages/guide.html; a query string may
        // follow.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "pages/guide.html"));

        // MetaX is the name the page script calls; each bridge method returns JSON text holding
        // code, msg and data.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("MetaX");
        JsonObject answer = JsonParser.parseString(bridge.getBaseParams()).getAsJsonObject();
        assertEquals(200, answer.get("code").getAsInt());
        // data is itself a JSON string, so it is parsed a second time.
        JsonObject params = JsonParser.parseString(answer.get("data").getAsString()).getAsJsonObject();
        assertEquals(uid, params.get("uuid").getAsString());
        assertTrue(params.has("Authorization"));
        // A synchronous call answers 200 with its value in data.
        JsonObject result = JsonParser.parseString(bridge.exec("{\"method\":\"getAppChannel\",\"param\":[]}")).getAsJsonObject();
        assertEquals(200, result.get("code").getAsInt());
        assertEquals("intermodal", result.get("data").getAsString());
        // an asynchronous call answers through the page's callback function
        JsonObject async = JsonParser.parseString(bridge.exec("{\"method\":\"getUserInfo\",\"param\":[],\"asyncCallback\":\"onUser\"}")).getAsJsonObject();
        assertEquals(302, async.get("code").getAsInt());
        assertTrue(waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("onUser(")));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(uid));

        // the page fails to load: the retry state shows; retrying loads it again
        String url = shadowOf(web).getLastLoadedUrl();
        // The error goes through the web view's own client with a main-frame request, so it counts
        // as the page failing rather than one of its resources.
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame(url), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertTrue(waitFor(() -> texts().contains("重试")));
        assertEquals(View.GONE, web.getVisibility());
        clickText("重试");
        // Retrying shows the loading text; the page starting and finishing afterwards shows the
        // web view again and removes the retry button.
        assertTrue(waitFor(() -> texts().contains("加载中...")));
        // this time the page loads
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(waitFor(() -> web.getVisibility() == View.VISIBLE && !texts().contains("重试")));

        // the page closes the menu
        bridge.closeFloatBallMenu();
        assertTrue(waitFor(() -> findByIdName("list_view") == null));
    }

    @Test
    public void pageScriptPassingBadJsonGetsAParamsError() throws Exception {
        Start.loginByPhone(server, "13900000010");
        openMenu();
        clickMenu("攻略");
        assertTrue(waitFor("wv_webview"));
        JsBridge bridge = (JsBridge) shadowOf((WebView) findByIdName("wv_webview")).getJavascriptInterface("MetaX");
        // Text that is not JSON gets an answer with code 502 and the message params error.
        JsonObject answer = JsonParser.parseString(bridge.startCommonPay("not json")).getAsJsonObject();
        assertEquals(502, answer.get("code").getAsInt());
        assertEquals("params error", answer.get("msg").getAsString());
    }

    /** Taps the ball as a person would: a half-docked ball comes out on the first tap, the next one opens the menu. */
    static void openMenu() throws Exception {
        assertTrue(waitFor(() -> ball() != null));
        tap(ball());
        // If the first tap only brought a docked ball out, there is no list yet, and a second tap
        // opens the menu.
        if (findByIdName("list_view") == null) {
            tap(ball());
        }
        assertTrue(waitFor("list_view"));
    }

    /** The ball of the game's activity (the topmost one). */
    static FloatBall ball() {
        // The last FloatBall in window order is kept, so with several the topmost is returned;
        // with none the result is null.
        FloatBall ball = null;
        for (View w : Start.windows()) {
            if (w instanceof FloatBall) {
                ball = (FloatBall) w;
            }
        }
        return ball;
    }

    /** The request of a page (not of a picture or script in it). */
    private static WebResourceRequest mainFrame(String url) {
        // Only isForMainFrame matters to the client here; the other answers describe a plain GET
        // with no gesture or redirect.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public java.util.Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        };
    }

    private static boolean received(String path) {
        return server.received().stream().anyMatch(r -> r.path.equals(path));
    }

    private static SdkServer.Request lastRequest(String path) {
        // reduce keeps the last match; get throws NoSuchElementException when the path was never
        // requested, which fails the test.
        return server.received().stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b).get();
    }

    /** The captchas the server made, as its log lines "captcha <token> answer: <angle>" split on spaces. */
    private static List<String[]> captchas() {
        // The parts are "captcha", the token, "answer:" and the angle, so [1] is the token and [3]
        // the angle.
        return server.log().stream().filter(l -> l.startsWith("captcha ")).map(l -> l.split(" ")).collect(Collectors.toList());
    }

    /** Once the nth captcha shows, turns its picture to its answer plus the offset (a drag of the bar); its token. */
    private static String turnCaptcha(int nth, int offset) throws Exception {
        // The wait needs exactly nth captchas and an enabled bar, so a captcha that has already
        // been replaced is never answered.
        assertTrue(waitFor(() -> captchas().size() == nth && findByIdName("search_bar") != null && findByIdName("search_bar").isEnabled()));
        String[] captcha = captchas().get(nth - 1);
        SeekBar bar = (SeekBar) findByIdName("search_bar");
        // Progress is the angle divided by 3.6, so 360 degrees maps to 100; answer 90 with offset
        // 180 gives 270 % 360 / 3.6 = 75.
        bar.setProgress(Math.round((Integer.parseInt(captcha[3]) + offset) % 360 / 3.6f));
        // Calling the stop-tracking listener directly submits the angle, as lifting a finger off
        // the bar would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        return captcha[1];
    }

    /** Picks the menu entry with the given title. */
    static void clickMenu(String title) throws Exception {
        assertTrue(waitFor("list_view"));
        // The 600 ms idle lets delayed work on the main looper run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView list = (ListView) findByIdName("list_view");
        for (int i = 0; i < list.getCount(); i++) {
            // Items are MenuItem objects; the first whose title matches is clicked, and if no
            // title matches the method throws an AssertionError.
            if (title.equals(((MenuItem) list.getItemAtPosition(i)).title)) {
                list.performItemClick(list, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    static void clickText(String text) throws Exception {
        assertTrue(waitFor(() -> Start.findText(text) != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View view = Start.findText(text);
        // Climbs from the text to its nearest clickable ancestor, stopping at a direct child of an
        // adapter view so list rows are clicked as items.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            // Rows of a list or grid go through performItemClick, which calls the item listener
            // that a plain performClick on the row would miss.
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the action button of the welfare row with the given name. */
    static void clickAction(String name) throws Exception {
        ListView list = (ListView) findByIdName("game_welfare_layout").findViewById(ResourceUtil.getId("list_view"));
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((WelfareInfo) list.getItemAtPosition(i)).name)) {
                // setSelection scrolls the list so the row gets a view; if two rows share the
                // name, the last one is selected.
                list.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waitFor(() -> Start.findText(name) != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View row = Start.findText(name);
        // The row is the first RelativeLayout ancestor, starting from the text view itself, that
        // contains a tv_action view.
        while (!(row instanceof android.widget.RelativeLayout) || row.findViewById(ResourceUtil.getId("tv_action")) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(ResourceUtil.getId("tv_action")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the ball by the given distance. */
    private static void drag(View v, int dx, int dy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        long t = SystemClock.uptimeMillis();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
        // Touches 5 pixels inside the ball's top-left corner, in the window coordinates of its
        // layout params.
        int x = lp.x + 5;
        int y = lp.y + 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            // The moves reach the full distance at step 4 and hold there for steps 5 to 8, 100 ms
            // apart: dx 160 gives 40, 80, 120, 160, then 160 four more times.
            int step = Math.min(i, 4);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0));
        }
        // held still before letting go: no fling
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses back on the topmost window. */
    private static void back() {
        // The last window in the list is taken as the topmost; a key down and a key up are both
        // sent, as a real press would.
        List<View> windows = Start.windows();
        View top = windows.get(windows.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A down and an up 50 ms apart at the same point, after a 600 ms idle so that timers from the
     * previous gesture have already run.
     */
    static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        long t = SystemClock.uptimeMillis();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lp.x + 5, lp.y + 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, lp.x + 5, lp.y + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
