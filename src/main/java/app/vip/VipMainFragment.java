/*
 * Hosts the VIP pages. Every page position creates the SVIP home fragment except position 100,
 * which opens a web page titled from the URL of registry entry 81.
 */
package app.vip;

import android.app.Fragment;
import android.os.Bundle;

import app.ui.base.BaseFragment;
import app.svip.SVipHomeFragment;

import com.meta.android.mpg.web.WebFragment;

import sdk.core.SdkCore;

public class VipMainFragment extends BaseFragment {

    public static VipMainFragment newInstance() {
        return new VipMainFragment();
    }

    @Override
    protected int getFirstPage() {
        // Page 1 is not 100, so the SVIP home page opens first.
        return 1;
    }

    @Override
    public Fragment createPage(int position, Bundle data) {
        return position != 100 ? SVipHomeFragment.newInstance() :
                WebFragment.newInstance(SdkCore.getInstance().getEntryRegistry().getEntry(81).url, "", "金钻特权");
    }

    @Override
    protected String getPageName() {
        return "VipMain";
    }
}
