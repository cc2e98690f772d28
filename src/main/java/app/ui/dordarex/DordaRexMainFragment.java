/*
 * Hosts a stack of child pages chosen by number. createPage maps 2, 3 and 4 to the guide, cut-out
 * detail and task query fragments, and any other number to the home page; page 1 is the first
 * page. On view creation, the number EggGuide reports as its guide state is shown as the page.
 * Closing the top page re-shows page 1 when it popped the last back-stack entry and no first-page
 * fragment existed.
 */
package app.ui.dordarex;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import app.dordarex.detail.CutOutDetailFragment;
import app.dordarex.home.DordaRexHomeFragment;
import app.dordarex.task.EggGuide;
import app.dordarex.taskquery.TaskQueryFragment;
import guide.cut.DordaRexGuideFragment;
import app.ui.base.BaseFragment;

public class DordaRexMainFragment extends BaseFragment {

    public static DordaRexMainFragment newInstance() {
        return new DordaRexMainFragment();
    }

    @Override
    protected int getFirstPage() {
        return 1;
    }

    @Override
    protected Fragment createPage(int pageCount, Bundle bundle) {
        Fragment fragment;
        // Example: pageCount 3 hands the bundle to CutOutDetailFragment, while 1 or an unmapped
        // value such as 7 falls to default and ignores the bundle.
        switch (pageCount) {
            case 2:
                fragment = DordaRexGuideFragment.newInstance();
                break;
            case 3:
                fragment = CutOutDetailFragment.newInstance(bundle);
                break;
            case 4:
                fragment = TaskQueryFragment.newInstance();
                break;
            default:
                fragment = DordaRexHomeFragment.newInstance();
        }

        return fragment;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected String getPageName() {
        return "DordaRexMain";
    }

    @Override
    public void closeTopPage(int index) {
        // The tag, fragment and back-stack count are read before super.closeTopPage, so they
        // describe the state before the change.
        String tag = this.getPageFragmentTag(this.getFirstPage());
        Fragment fragment = this.getChildFragmentManager().findFragmentByTag(tag);
        int backStackEntryCount = this.getChildFragmentManager().getBackStackEntryCount();
        super.closeTopPage(index);
        // Re-show the default page when popping the last entry left nothing shown
        if (backStackEntryCount == 1 && fragment == null) {
            this.showPage(this.getFirstPage(), null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The guide state is used directly as a page number, so any value other than 2, 3 or 4
        // gives the home page in createPage.
        this.showPage(EggGuide.getInstance().getGuideState(), null);
    }
}
