/*
 * Each test starts from a fresh process state, an emptied channel cache and no PayManager
 * instance, then launches the app and calls PayManager.pay with a PayInfo from info(). The pay()
 * helper returns the list that collects "code message" results and waits until the panel is up;
 * views are then found by id name and clicked through Start. Outcomes are read from that list,
 * toasts, started intents, and the orders and requests the server recorded. After each test the
 * server is replaced on the same port, because tests change its orders, coins and forced errors.
 */
package com.zalnolor.sdk;

import static com.zalnolor.sdk.Start.click;
import static com.zalnolor.sdk.Start.findByIdName;
import static com.zalnolor.sdk.Start.text;
import static com.zalnolor.sdk.Start.texts;
import static com.zalnolor.sdk.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.event.EventBus;
import app.pay.order.PayChannelCache;
import app.payment.PayManager;

import com.cocos.game.AppActivity;
import com.google.gson.JsonObject;
import com.meta.android.mpg.payment.model.PayInfo;
import com.meta.android.mpg.web.MpgWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.PayRoutes;
import stub.server.SdkServer;

/**
 * Payment through PayManager.pay as the game calls it after a login, against the server stand-in: the pay panel
 * with the channels the server lists, Alipay (its stand-in answers unpaid), the cancel dialog, le coins and their
 * confirm dialog, coupons, the mock channel and the WeChat page confirmed by the order query; then the error paths
 * (refused before login, with bad info or while paying; a WeChat pay link nothing opens; an order refused, also for the
 * recharge limit). The init config's productDiscount "10" (no discount) makes a price of 100 (fen) pay 100; its le-coin
 * rate 100 makes a le coin one fen.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestBase {
    /**
     * Kept so the WeChat test can pause and resume the activity, which is how it returns to the
     * game.
     */
    private ActivityController<AppActivity> controller;
    /**
     * The activity passed to every pay call; its started intents are read with shadowOf to see
     * which page or app the panel opened.
     */
    private AppActivity activity;

    /** Each test gets a server with fresh state (orders, coins, forced errors) on the port the SDK knows. */
    @After
    public void restartServer() throws Exception {
        // The port is read before stop so the new server binds the same port the SDK already sends
        // its requests to.
        int port = java.net.URI.create(server.baseUrl()).getPort();
        server.stop();
        server = SdkServer.start(port);
    }

    @Before
    public void startApp() throws Exception {
        LoginTest.newProcess();
        // A null owner makes this a static field write, so the manager used by an earlier test is
        // dropped from PayManager.
        setField(PayManager.class, null, "instance", null);
        // The channel cache is a singleton that lives across tests; emptying its pay ways and
        // le-coin info stops the previous test's channels and balance from reaching this panel.
        PayChannelCache.getInstance().payWays.clear();
        PayChannelCache.getInstance().leCoinInfo = null;
        controller = launchAgreed();
        activity = controller.get();
    }

    @Test
    public void alipayLeavesTheOrderUnpaid() throws Exception {
        Start.loginByPhone(server, "13700000001");
        List<String> results = pay(100);
        assertEquals("钻石礼包", text("tv_product_name"));
        // Labels come in the order of the row's children. This server lists three channels, and
        // the first is the one already selected.
        assertEquals(List.of("支付宝", "微信支付", "乐币"), channels());
        assertTrue(channel("支付宝").isSelected());
        assertTrue(text("tv_pay_btn").startsWith("支付宝支付"));
        assertEquals("暂无可用优惠券", text("tv_coupon"));

        click("rl_parent_pay");
        assertTrue(waitFor(() -> !results.isEmpty()));
        // The callback joins code and message with a space, so this is code 8 with the message
        // "unpaid". The panel is gone, because tv_pay_btn is no longer found.
        assertEquals(List.of("8 unpaid"), results);
        assertEquals("unpaid", ShadowToast.getTextOfLatestToast());
        assertNull(findByIdName("tv_pay_btn"));
        JsonObject order = onlyOrder();
        // No discount and no coupon, so a price of 100 gives payAmount 100; channel 1 is the value
        // the server stored for the selected first channel.
        assertEquals(100, order.get("payAmount").getAsInt());
        assertEquals(1, order.get("channel").getAsInt());
        assertFalse(order.get("paid").getAsBoolean());
    }

    @Test
    public void closingAsksFirstThenCancels() throws Exception {
        Start.loginByPhone(server, "13700000002");
        List<String> results = pay(100);
        // The first close only opens the keep-or-cancel dialog; keeping dismisses it, the panel
        // stays and no result is sent.
        click("iv_dialog_close");
        assertTrue(waitFor("tv_keep_pay"));
        click("tv_keep_pay");
        assertTrue(waitFor(() -> findByIdName("tv_keep_pay") == null));
        assertNotNull(findByIdName("tv_pay_btn"));
        assertTrue(results.isEmpty());

        click("iv_dialog_close");
        assertTrue(waitFor("tv_cancel_button"));
        click("tv_cancel_button");
        // Cancelling reports code 10 at once, with no wait, and the server holds no order because
        // pay was never pressed.
        assertEquals(List.of("10 pay cancel"), results);
        assertTrue(waitFor(() -> findByIdName("tv_pay_btn") == null));
        assertTrue(PayRoutes.orders(server).keySet().isEmpty());
    }

    @Test
    public void leCoinsAreToppedUpThenPaidAfterConfirming() throws Exception {
        // The server starts with 60 coins; at a rate of 100, a price of 100 fen costs 100 coins,
        // so the balance is short and the button offers a top-up.
        PayRoutes.setCoins(server, 60);
        Start.loginByPhone(server, "13700000003");
        List<String> results = pay(100);
        click(channel("乐币"));
        assertEquals("乐币不足，去充值", text("tv_pay_btn"));

        // too few coins: the recharge page opens; back from it, the balance is read again (event 3010)
        click("rl_parent_pay");
        // getNextStartedActivity takes the intent off the queue of started activities, so it can
        // be read only once.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MpgWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.toUri(0), page.toUri(0).contains("rechargeleicon"));
        // The balance is raised to 500 before 3010 is posted, so the re-read finds enough coins
        // and the button changes to paying 100 coins.
        PayRoutes.setCoins(server, 500);
        EventBus.getInstance().post(3010);
        assertTrue(waitFor(() -> "乐币支付 100乐币".equals(text("tv_pay_btn"))));

        click("rl_parent_pay");
        assertTrue(waitFor("tv_lecoin_pay_sure"));
        assertEquals("100乐币", text("tv_lecoin_amount"));
        assertEquals("乐币余额：500", text("tv_pay_balance"));
        click("tv_lecoin_pay_sure");
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertEquals(List.of("0 success"), results);
        // 500 - 100 = 400 on the server, and the client's cached balance is updated to the same
        // number.
        assertEquals(400, PayRoutes.coins(server));
        assertTrue(onlyOrder().get("paid").getAsBoolean());
        assertEquals(400, PayChannelCache.getInstance().leCoinInfo.leCoinNum);
    }

    @Test
    public void couponIsPickedInItsDialogAndTakenOffTheOrder() throws Exception {
        // OFF30 takes 30 fen off with no minimum. RATE8 has a minimum of 5000, far above the price
        // of 100, so it can be listed but not used here.
        PayRoutes.addCoupon(server, "OFF30", 1, 30, 0, "立减券");
        PayRoutes.addCoupon(server, "RATE8", 2, 8, 5000, "满50元八折");
        Start.loginByPhone(server, "13700000004");
        List<String> results = pay(100);
        // the first coupon usable at this price is chosen at once
        assertTrue(waitFor(() -> "-¥0.3".equals(text("tv_coupon"))));

        click("tv_coupon");
        assertTrue(waitFor("lv_coupon"));
        // Both coupons are listed, whether or not they can be used at this price.
        assertEquals(2, ((ListView) findByIdName("lv_coupon")).getAdapter().getCount());
        // After this click no coupon is chosen, and the line shows how many coupons are usable
        // (one) instead of an amount off.
        click("rl_coupon_sel");
        assertTrue(waitFor(() -> "1张可用".equals(text("tv_coupon"))));

        click("tv_coupon");
        assertTrue(waitFor("lv_coupon"));
        pickCoupon(1); // below its limit: not taken
        assertNotNull(findByIdName("lv_coupon"));
        // Picking the usable coupon closes the list and shows its amount off again.
        pickCoupon(0);
        assertTrue(waitFor(() -> "-¥0.3".equals(text("tv_coupon"))));

        click("rl_parent_pay");
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertEquals(List.of("8 unpaid"), results);
        JsonObject order = onlyOrder();
        // 100 - 30 = 70 is charged, and the order records which coupon it used.
        assertEquals(70, order.get("payAmount").getAsInt());
        assertEquals("OFF30", order.get("couponCode").getAsString());
    }

    @Test
    public void couponCoveringThePricePaysWithoutAChannel() throws Exception {
        // A 100-fen coupon on a 100-fen price leaves 0 to pay: the payment succeeds and the server
        // never receives a prepay request.
        PayRoutes.addCoupon(server, "FREE", 1, 100, 0, "免单券");
        Start.loginByPhone(server, "13700000005");
        List<String> results = pay(100);
        assertTrue(waitFor(() -> "-¥1".equals(text("tv_coupon"))));
        click("rl_parent_pay");
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertEquals(List.of("0 success"), results);
        assertEquals(0, onlyOrder().get("payAmount").getAsInt());
        assertFalse(server.received().stream().anyMatch(r -> r.path.equals("order/v1/pay/prepay")));
    }

    @Test
    public void mockChannelListedByTheServerPaysAtOnce() throws Exception {
        // Channel 16 appears on the panel only after it is added to the server's list; it is found
        // by its label, 模拟支付.
        PayRoutes.addChannel(server, 16);
        Start.loginByPhone(server, "13700000006");
        List<String> results = pay(100);
        click(channel("模拟支付"));
        assertTrue(text("tv_pay_btn").startsWith("模拟支付"));
        click("rl_parent_pay");
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertEquals(List.of("0 success"), results);
        // The order records the channel that was chosen.
        assertEquals(16, onlyOrder().get("channel").getAsInt());
    }

    @Test
    public void weChatPageIsConfirmedByTheOrderQueryOnReturn() throws Exception {
        // the pay page loads off screen; it sends the player to WeChat, who pays; back in the game the order is asked
        List<String> results = openWeChatPage("13700000007");
        String orderCode = onlyOrder().get("orderCode").getAsString();
        // Calling the page's WebViewClient directly gives it the link the page would load; the
        // prepay id is set to the order code so the link belongs to this order.
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "weixin://wap/pay?prepayid=" + orderCode);
        // The client hands the weixin link to the system as an activity intent.
        assertEquals("weixin", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        // The order is marked paid on the server before the return, so the query made on resume
        // finds it paid.
        PayRoutes.setOrderPaid(server, orderCode);
        // Pausing and resuming the activity plays the return from the other app; the result comes
        // only after the server has received an order query.
        controller.pause().resume();
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertEquals(List.of("0 success"), results);
        assertTrue(server.received().stream().anyMatch(r -> r.path.equals("order/v1/pay/query")));
    }

    // error paths -------------------------------------------------------------------------------------

    @Test
    public void refusedBeforeLoginWithBadInfoAndWhileAnotherIsPaid() throws Exception {
        // Before any login the login form is showing.
        assertTrue(waitFor("tv_tab_login"));
        List<String> results = new ArrayList<>();
        PayManager.getInstance().pay(activity, info(100), (code, message) -> results.add(code + " " + message));
        // The assertion follows the call with no wait, so this refusal, code 11, arrives before
        // pay returns.
        assertEquals(List.of("11 No login, please call 'login' method at first."), results);

        Start.loginByPhone(server, "13700000008");
        results.clear();
        // A price of 0 is refused with code 8, also at once.
        PayManager.getInstance().pay(activity, info(0), (code, message) -> results.add(code + " " + message));
        assertEquals(List.of("8 price is empty"), results);

        // This payment opens the panel and is left open, so the next call finds a payment in
        // progress.
        pay(100);
        results.clear();
        PayManager.getInstance().pay(activity, info(100), (code, message) -> results.add(code + " " + message));
        assertEquals(List.of("12 Another order is being paid."), results);
        // Neither refused call nor the open panel created an order, because pay was never pressed.
        assertTrue(PayRoutes.orders(server).keySet().isEmpty());
    }

    @Test
    public void weChatThatCannotOpenThePayLinkFailsThePayment() throws Exception {
        List<String> results = openWeChatPage("13700000011");
        String orderCode = onlyOrder().get("orderCode").getAsString();
        // nothing on the device opens the pay link: the payment fails and the game goes on
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "weixin://wap/pay?prepayid=" + orderCode);
        assertTrue(waitFor(() -> !results.isEmpty()));
        // The message is the app's string resource, looked up by name.
        assertEquals(List.of("8 " + string("mpg_not_install_weixin")), results);
    }

    @Test
    public void refusedOrderIsShownAndEndsThePayment() throws Exception {
        Start.loginByPhone(server, "13700000009");
        // failWith makes the order-create route answer with this code and message; the panel
        // reports code 8 with the server's message and shows it as a toast.
        server.failWith("order/v1/create", 400, "商品已下架");
        List<String> results = pay(100);
        click("rl_parent_pay");
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertEquals(List.of("8 商品已下架"), results);
        assertEquals("商品已下架", ShadowToast.getTextOfLatestToast());
        // The panel is closed after the refusal.
        assertNull(findByIdName("tv_pay_btn"));

        // a refusal for want of a real name asks to verify first
        server.failWith("order/v1/create", 22300, "充值前需完成实名认证");
        List<String> again = pay(100);
        click("rl_parent_pay");
        assertTrue(waitFor(() -> !again.isEmpty()));
        assertEquals(List.of("8 充值前需完成实名认证"), again);
        // Instead of a toast, a dialog offers 去认证 and 放弃充值.
        assertTrue(waitFor(() -> texts().contains("去认证") && texts().contains("放弃充值")));
        // Neither refusal left an order on the server.
        assertTrue(PayRoutes.orders(server).keySet().isEmpty());
    }

    @Test
    public void rechargeLimitAsksForTheRealNameAgain() throws Exception {
        Start.loginByPhone(server, "13700000010");
        // Code 12001 from order creation opens the real-name form inside the payment flow, with
        // the server's message as its description.
        server.failWith("order/v1/create", 12001, "检测到账号异常，请确认实名信息");
        List<String> results = pay(100);
        click("rl_parent_pay");
        assertTrue(waitFor("tvStartIdentifyCertification"));
        assertEquals(List.of("8 检测到账号异常，请确认实名信息"), results);
        assertEquals("充值提示", text("tvTitle"));
        assertEquals("检测到账号异常，请确认实名信息", text("tv_desc"));

        // A three-digit ID number is refused on the device with a toast, before any check request
        // is sent.
        Start.type("etIdentifyRealName", "张三");
        Start.type("etIdentifyNumber", "123");
        click("tvStartIdentifyCertification");
        assertEquals(string("mpg_error_no_too_short"), ShadowToast.getTextOfLatestToast());
        Start.type("etIdentifyNumber", "110105199003071239");
        click("tvStartIdentifyCertification");
        assertTrue(waitFor(() -> texts().contains(string("mpg_verify_success"))));
        // The accepted number is sent to the check route as cardNo.
        assertTrue(server.received().stream().anyMatch(r -> r.path.equals("order/v1/realname/check")
                && "110105199003071239".equals(r.param("cardNo"))));
    }

    // ------------------------------------------------------------------------------------------------

    private static PayInfo info(int price) {
        // The game order id takes a nanoTime suffix, so each call gets a new one; product, name
        // and extra stay fixed, and only the price varies.
        return new PayInfo("cp" + System.nanoTime(), "diamond_60", "钻石礼包", 1, price, "extra");
    }

    /** PayManager.pay as the game calls it; waits for the panel and its coupons. Results come as "code message". */
    private List<String> pay(int price) throws Exception {
        List<String> results = new ArrayList<>();
        PayManager.getInstance().pay(activity, info(price), (code, message) -> results.add(code + " " + message));
        // Returns once the coupon line has text or a result has come back. The second assertion
        // prints the results if the payment ended before the panel showed.
        assertTrue(waitFor(() -> !text("tv_coupon").isEmpty() || !results.isEmpty()));
        assertTrue(results.toString(), results.isEmpty());
        return results;
    }

    /** The labels of the channels on the panel. */
    private static List<String> channels() {
        List<String> labels = new ArrayList<>();
        // Each child of ll_pay_channel is one channel item, and its tv_pay_name holds the label.
        ViewGroup row = (ViewGroup) findByIdName("ll_pay_channel");
        for (int i = 0; i < row.getChildCount(); i++) {
            labels.add(label(row.getChildAt(i)));
        }
        return labels;
    }

    private static View channel(String label) {
        ViewGroup row = (ViewGroup) findByIdName("ll_pay_channel");
        for (int i = 0; i < row.getChildCount(); i++) {
            if (label.equals(label(row.getChildAt(i)))) {
                return row.getChildAt(i);
            }
        }
        // Fails with the labels that are on the panel, so a missing channel shows what was there
        // instead.
        throw new AssertionError(label + " not among " + channels());
    }

    private static String label(View item) {
        // The view id is resolved by name at run time in package com.zalnolor.sdk.
        return ((TextView) item.findViewById(item.getResources().getIdentifier("tv_pay_name", "id", "com.zalnolor.sdk"))).getText().toString();
    }

    private static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(
                RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "string", "com.zalnolor.sdk"));
    }

    private static void pickCoupon(int position) {
        ListView list = (ListView) findByIdName("lv_coupon");
        // First advances the main looper 600 ms, then clicks the adapter's view at that position,
        // which uses the position as the row id, and finally runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject onlyOrder() {
        JsonObject orders = PayRoutes.orders(server);
        // Fails with the orders' JSON unless the server holds exactly one order, then returns that
        // order's object.
        assertEquals(orders.toString(), 1, orders.size());
        return orders.entrySet().iterator().next().getValue().getAsJsonObject();
    }

    /** With WeChat installed, logs in, pays 100 by WeChat and waits for the order's off-screen pay page. */
    private List<String> openWeChatPage(String phone) throws Exception {
        // A package named com.tencent.mm is registered with the package manager so that WeChat
        // counts as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Start.loginByPhone(server, phone);
        List<String> results = pay(100);
        click(channel("微信支付"));
        click("rl_parent_pay");
        // Waits for the order on the server before reading its code, since the page URL depends on
        // it.
        assertTrue(waitFor(() -> PayRoutes.orders(server).size() == 1));
        String orderCode = onlyOrder().get("orderCode").getAsString();
        // webView() is null until the channel has made its page, and String.valueOf turns a
        // missing URL into "null", so the poll keeps going instead of failing.
        assertTrue(waitFor(() -> webView() != null
                && String.valueOf(shadowOf(webView()).getLastLoadedUrl()).endsWith("pages/wxpay.html?orderCode=" + orderCode)));
        return results;
    }

    /** The off-screen page of the WeChat channel. */
    private static WebView webView() {
        try {
            // Reaches the WebPayChannel singleton and its private webView field by reflection. Any
            // lookup failure becomes an unchecked exception, so webView() can be called inside the
            // waitFor lambdas.
            Method instance = Class.forName("pay.channel.WebPayChannel").getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            Object channel = instance.invoke(null);
            Field field = channel.getClass().getDeclaredField("webView");
            field.setAccessible(true);
            return (WebView) field.get(channel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Class<?> type, Object owner, String name, Object value) throws Exception {
        // With owner null this sets a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
