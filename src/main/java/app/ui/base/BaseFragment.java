package app.ui.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.guide.CutGuideListener;
import app.purchase.PurchaseManager;

/**
 * A container fragment that stacks pages (child fragments) in one frame. Pages are numbered by the
 * subclass: createPage builds page n, and a page reaches this container as its parent
 * CutGuideListener to open another page or to close itself. Each shown page goes on the child back
 * stack, so closing a page shows the one below it again.
 */
public abstract class BaseFragment extends Fragment implements CutGuideListener {

    private int containerId;
    private boolean pageShown;

    /**
     * The page shown first.
     */
    protected abstract int getFirstPage();

    protected abstract Fragment createPage(int page, Bundle args);

    protected abstract String getPageName();

    /**
     * When true, a swipe to the right goes back one page.
     */
    protected boolean isSwipeEnabled() {
        return true;
    }

    protected String getPageFragmentTag(int page) {
        return getPageName() + "_" + page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext()) {
            private final GestureDetector detector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            if (e1 != null && e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY()) * 2
                                    && velocityX > 0) {
                                goBack();
                                return true;
                            }
                            return false;
                        }
                    });

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (isSwipeEnabled()) {
                    detector.onTouchEvent(ev);
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        containerId = View.generateViewId();
        frame.setId(containerId);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A subclass may already have shown a page of its choice in onViewCreated.
        if (savedInstanceState == null && !pageShown) {
            showPage(getFirstPage(), null);
        }
    }

    /**
     * Puts page {@code page} on top of the stack.
     */
    public void showPage(int page, Bundle args) {
        if (getView() == null) {
            return;
        }
        pageShown = true;
        String tag = getPageFragmentTag(page);
        getChildFragmentManager().beginTransaction()
                .replace(containerId, createPage(page, args), tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Closes the top page; {@code index} is the number of the page that asked.
     */
    public void closeTopPage(int index) {
        getChildFragmentManager().popBackStack();
    }

    private void goBack() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        }
    }

    @Override
    public void openPage(int page, Bundle args) {
        showPage(page, args);
    }

    @Override
    public void closePage(int page) {
        closeTopPage(page);
    }

    @Override
    public void onExit() {
        PurchaseManager.getInstance().close();
    }
}
