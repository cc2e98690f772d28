/*
 * Shows the user's real name and card number. Once its view exists, it asks its presenter to load
 * the details with a loading indicator, and the presenter calls back into showLoading, hideStatus
 * and showAuthInfo. The back arrow asks the parent fragment to close page 2, but only when that
 * parent implements CutGuideListener.
 */
package account.realname;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.guide.CutGuideListener;
import app.ui.mvp.BaseFragment;
import app.click.ClickListener;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.LoadingView;

public class RealNameFragment extends BaseFragment<RealNamePresenter> implements RealNameView {

    private TextView nameView;
    private TextView cardNoView;
    private CutGuideListener listener;
    private LoadingView loadingView;

    public static RealNameFragment newInstance() {
        return new RealNameFragment();
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideStatus() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showAuthInfo(String name, String cardNo) {
        // Guards against a result that arrives while onCreateView has not yet assigned the two
        // text views.
        if (nameView != null && cardNoView != null) {
            nameView.setText(name);
            cardNoView.setText(cardNo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the parent is not a CutGuideListener, listener stays null and the back arrow does
        // nothing.
        if (getParentFragment() instanceof CutGuideListener) {
            listener = (CutGuideListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The layout and every view id are looked up by resource name through ResourceUtil at run
        // time.
        View view =  inflater.inflate(ResourceUtil.getLayoutId("mpg_account_view_real_name_detail"), container, false);
        nameView = (TextView) view.findViewById(ResourceUtil.getViewId("tv_name"));
        cardNoView = (TextView) view.findViewById(ResourceUtil.getViewId("tv_card_no"));
        ImageView ivBack = (ImageView) view.findViewById(ResourceUtil.getViewId("iv_back"));
        loadingView = (LoadingView) view.findViewById(ResourceUtil.getViewId("loading_view"));
        ivBack.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if(listener != null) {
                    listener.closePage(2);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here and not in onCreate, because showLoading uses loadingView, which is
        // assigned only in onCreateView.
        presenter.loadAuthInfo(true);
    }

    @Override
    public String getPageName() {
        return "UserCenterRealNameFragment";
    }

    @Override
    protected RealNamePresenter createPresenter() {
        return new RealNamePresenter(this);
    }
}
