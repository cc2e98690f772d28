/*
 * Hosts the game welfare pages. Codes 100 and 101 open web pages, and any other code, which
 * includes the first page code 1, gets the welfare fragment.
 */
package app.welfare.game;

import android.app.Fragment;
import android.os.Bundle;

import app.ui.base.BaseFragment;

import com.meta.android.mpg.assistant.feature.welfare.home.WelfareFragment;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.web.WebFragment;

import app.menu.MenuLinks;
import sdk.core.SdkCore;

public class GameWelfarePage extends BaseFragment {

    public static GameWelfarePage newInstance() {
        return new GameWelfarePage();
    }

    private Fragment createWebPage(int web) {
        // Code 100 uses registry entry 61 with the gift-bag title, and any other code uses entry
        // 76 with the coupon title. The entry URL gets the game id and size appended.
        return WebFragment.newInstance(
                MenuLinks.appendSize(MenuLinks.appendGameId(SdkCore.getInstance().getEntryRegistry()
                        .getEntry(web == 100 ? 61 : 76).url)),
                "",
                ResourceUtil.getString(web == 100 ? "mpg_my_gift_bag" : "mpg_my_coupon"));
    }

    @Override
    protected int getFirstPage() {
        return 1;
    }

    @Override
    public Fragment createPage(int web, Bundle data) {
        return (web == 100 || web == 101) ? createWebPage(web) : WelfareFragment.newInstance();
    }

    @Override
    protected String getPageName() {
        return "GameWelfare";
    }
}
