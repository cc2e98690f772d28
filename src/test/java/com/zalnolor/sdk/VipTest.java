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

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import app.account.AccountManager;
import app.util3.CacheStore;
import sdk.core.SdkCore;

import com.cocos.game.AppActivity;
import com.meta.android.mpg.shared.data.model.InitConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.server.VipRoutes;

/**
 * The SVIP pages of the game menu after a login, with the game's config offering SVIP: the menu's SVIP entry and
 * the avatar ring, the SVIP page (VipMainFragment → SVipHomeFragment) for one who is no member (the way there
 * and the guide) and for a member (privileges, the exclusive code, the privileges page); then the SVIP info
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h1600dp") // a screen tall enough for the menu's page to show the welfare list below its head
public class VipTest extends SdkTestBase {
    private AppActivity activity;
    private Intent chat;

    @Before
    public void startApp() throws Exception {
        LoginTest.newProcess();
        LoginTest.setField(AccountManager.class, AccountManager.getInstance(), "userInfo", null);
        activity = launchAgreed().get();
    }

    @Test
    public void notAMemberIsShownTheWayToSvip() throws Exception {
        Start.loginByPhone(server, "13900000101");
        offerSvip();
        MenuTest.openMenu();
        assertEquals(View.VISIBLE, findByIdName("iv_svip").getVisibility());
        assertNull(findByIdName("view_avatar_circle").getBackground()); // no gold ring

        MenuTest.clickMenu("SVIP专区");
        assertTrue(waitFor(() -> texts().contains("金钻礼包")));
        assertTrue(waitFor(() -> "再充值 100 元即可获得金钻特权".equals(text("tv_vip_desc"))));
        assertEquals("0/100", text("tv_progress"));
        assertEquals(View.VISIBLE, findByIdName("rl_parent_progress").getVisibility());

        MenuTest.clickAction("金钻礼包");
        assertTrue(waitFor("tv_sure"));
        assertEquals("累计充值满100元即可成为金钻会员，领取专属福利", text("tv_message"));
        click("tv_sure");
        assertTrue(waitFor(() -> findByIdName("tv_sure") == null));
    }

    @Test
    public void memberSeesPrivilegesCopiesTheCodeAndOpensThePrivilegesPage() throws Exception {
        VipRoutes.makeSvip(server, "13900000102", 12000, "VIP8866");
        Start.loginByPhone(server, "13900000102");
        offerSvip();
        MenuTest.openMenu();
        MenuTest.clickMenu("SVIP专区");
        assertTrue(waitFor(() -> "您已是金钻会员，尊享专属福利".equals(text("tv_vip_desc"))));
        assertNull(findByIdName("rl_parent_progress")); // no way to go: the progress is hidden
        assertNotNull(findByIdName("view_avatar_circle").getBackground()); // the menu now rings the avatar in gold

        // joining the member welfare shows the exclusive code; copying it opens a chat with the service
        MenuTest.clickAction("金钻礼包");
        assertTrue(waitFor("tv_svip_code"));
        assertEquals("VIP8866", text("tv_svip_code"));
        click("tv_copy");
        assertTrue(ShadowToast.showedToast("您的专属VIP码已复制成功"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("VIP8866", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(waitFor(() -> chat() != null));
        assertTrue(chat().getDataString().endsWith("uin=10001"));
        click("iv_close");

        // the introduction opens the privileges page in the menu
        click("rl_parent_introduce");
        assertTrue(waitFor("wv_webview"));
        WebView web = (WebView) findByIdName("wv_webview");
        assertEquals(server.baseUrl() + "pages/privilege.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void afterAPaymentTheMenuRereadsTheSvipInfoAndRingsAMember() throws Exception {
        VipRoutes.makeSvip(server, "13900000104", 10000, "VIP9900");
        Start.loginByPhone(server, "13900000104");
        offerSvip();
        CacheStore.putBoolean(activity, "key_need_refresh_svip", true); // as the pay panel leaves it after a payment
        MenuTest.openMenu();
        assertTrue(waitFor(() -> AccountManager.getInstance().isVip()));
        assertTrue(waitFor(() -> findByIdName("view_avatar_circle").getBackground() != null));
    }

    // error path --------------------------------------------------------------------------------------

    @Test
    public void svipInfoRefusedShowsTheNonMemberPage() throws Exception {
        VipRoutes.makeSvip(server, "13900000103", 12000, "VIP7777");
        VipRoutes.refuseSvipInfo(server, "13900000103", 500, "服务繁忙");
        Start.loginByPhone(server, "13900000103");
        offerSvip();
        MenuTest.openMenu();
        MenuTest.clickMenu("SVIP专区");
        assertTrue(waitFor(() -> texts().contains("金钻礼包")));
        // the page is drawn from what is known: no member
        assertTrue(waitFor(() -> "再充值 100 元即可获得金钻特权".equals(text("tv_vip_desc"))));
        assertFalse(AccountManager.getInstance().isVip());
        MenuTest.clickAction("金钻礼包");
        assertTrue(waitFor("tv_sure")); // the guide, not the code
        assertNull(findByIdName("tv_svip_code"));
    }

    // ------------------------------------------------------------------------------------------------

    /** The game's config offers SVIP (threshold 100 yuan, the service's QQ 10001), as a running config would. */
    private static void offerSvip() {
        InitConfig.SvipConfig svip = SdkCore.getInstance().getInitConfig().svip;
        svip.enable = true;
        svip.threshold = 10000;
        svip.qq = "10001";
    }

    /** The last chat opened with the service (a view of its mqqwpa address). */
    private Intent chat() {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getData() != null && "mqqwpa".equals(next.getData().getScheme())) {
                chat = next;
            }
        }
        return chat;
    }
}
