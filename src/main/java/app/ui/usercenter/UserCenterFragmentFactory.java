/*
 * Maps user-center page positions to new fragment instances, opening on page 1 under the page name
 * UserCenter.
 */
package app.ui.usercenter;

import android.app.Fragment;
import android.os.Bundle;

import app.ui.base.BaseFragment;
import b.b.a.a.d.message.MessageFragment;
import b.b.a.a.d.recommend.MoreRecGameFragment;
import app.usercenter.UserCenterFragment;
import account.realname.RealNameFragment;

import com.meta.android.mpg.web.WebFragment;

public class UserCenterFragmentFactory extends BaseFragment {

    public static UserCenterFragmentFactory create() {
        return new UserCenterFragmentFactory();
    }

    @Override
    protected int getFirstPage() {
        return 1;
    }

    @Override
    protected String getPageName() {
        return "UserCenter";
    }

    @Override
    public Fragment createPage(int position, Bundle bundle) {
        // Positions 1 to 5 each select a page. Any other position falls back to the user center
        // page, so a fragment is always returned.
        switch (position) {
            case 1:
                return UserCenterFragment.newInstance();
            case 2:
                return RealNameFragment.newInstance();
            case 3:
                // The message page is sized to the host's current view width. This needs the host
                // view to exist already; otherwise getView() gives nothing to measure.
                int windowWidth = this.getView().getWidth();
                return MessageFragment.newInstance(windowWidth);
            case 4:
                // The web page needs a non-null bundle that carries the content and title extras.
                String content = bundle.getString("EXTRA_CONTENT");
                String title = bundle.getString("EXTRA_TITLE");
                return WebFragment.newInstance("", content, title);
            case 5:
                return MoreRecGameFragment.newInstance();
            default:
                return UserCenterFragment.newInstance();
        }
    }
}
