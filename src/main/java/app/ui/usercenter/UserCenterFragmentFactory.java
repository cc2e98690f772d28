package app.ui.usercenter;

import android.app.Fragment;
import android.os.Bundle;

import app.ui.base.BaseFragment;
import app.ui.cloudarchive.CloudArchiveFragment;
import app.ui.extra.UserCenterExtraFragment;
import app.ui.home.UserCenterHomeFragment;
import app.ui.password.ChangePasswordFragment;

import com.meta.android.mpg.web.WebFragment;

public class UserCenterFragmentFactory extends BaseFragment {

    public static UserCenterFragmentFactory create() {
        return new UserCenterFragmentFactory();
    }

    @Override
    protected int getInitialPage() {
        return 1;
    }

    @Override
    protected String getPageName() {
        return "UserCenter";
    }

    @Override
    public Fragment createFragment(int position, Bundle bundle) {
        switch (position) {
            case 1:
                return UserCenterHomeFragment.newInstance();
            case 2:
                return ChangePasswordFragment.newInstance();
            case 3:
                // Uses this fragment's view width, so position 3 needs the view to exist and be
                // laid out. Before layout the width is 0.
                int windowWidth = this.getView().getWidth();
                return CloudArchiveFragment.newInstance(windowWidth);
            case 4:
                // Position 4 needs a non-null bundle. A missing key gives a null content or title.
                String content = bundle.getString("EXTRA_CONTENT");
                String title = bundle.getString("EXTRA_TITLE");
                return WebFragment.newInstance("", content, title);
            case 5:
                return UserCenterExtraFragment.newInstance();
            default:
                return UserCenterHomeFragment.newInstance();
        }
    }
}
