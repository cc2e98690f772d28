/*
 * Shows one cut-out asset in detail, with its image, its code, a share background and back,
 * delete, share and download buttons. The asset arrives as a serializable argument under
 * "egg_asset_info" and is handed to CutOutDetailPresenter in onCreate. It is read back from the
 * presenter when onViewCreated binds the views that onCreateView looked up. Each click first
 * reports an analytics event, then either acts here (closing the page, the delete dialog, the
 * storage permission request) or calls the presenter, which answers through the CutOutDetailView
 * methods. Closing the page is left to a parent fragment that implements CutGuideListener.
 */
package app.dordarex.detail;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.AccountManager;
import app.account.CutOutBackgroundManager;
import app.guide.CutGuideListener;
import app.analytics.EventReporter;
import app.event.EventBus;
import app.share.ShareLauncher;
import app.ui.dialog.ButtonDialogFragment;
import app.click.ClickListener;
import app.ui.mvp.BaseFragment;
import app.util3.ImageLoader;
import app.util3.ScreenUtils;
import app.util3.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.FixedRatioImageView;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.foundation.view.RoundImageView;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetBackgroundType;
import com.meta.android.mpg.tool.dordarex.data.model.CutOutAssetInfo;

/**
 * 蛋仔手办详情
 */
public class CutOutDetailFragment extends BaseFragment<CutOutDetailPresenter> implements CutOutDetailView {

    //返回按钮
    private ImageView backButton;
    //图片
    private FixedRatioImageView assetImage;
    //背景图片
    private RoundImageView bgImage;
    //编号
    private TextView assetCodeText;
    //删除
    private ImageView deleteButton;
    //分享
    private ImageView shareButton;
    //下载图片
    private ImageView downloadButton;

    /**
     * Shown and hidden by showLoading and hideStatus; both null-check it, so calls made before
     * onCreateView has run do nothing.
     */
    private LoadingView loadingView;

    /**
     * Created on first use by getGlideManager, then shared by the background load and by the
     * presenter's downloads.
     */
    private RequestManager glideManager;

    /**
     * Set only when the parent fragment implements CutGuideListener; while it is null, goBack does
     * nothing.
     */
    private CutGuideListener parentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and views are found by resource name through ResourceUtil, so these names must
        // match the layout's resource and view names.
        View view = inflater.inflate(ResourceUtil.getLayoutId("mpg_ai_cut_fragment_detail"), container, false);
        backButton = (ImageView) ResourceUtil.findView(view, "iv_back");
        shareButton = (ImageView) ResourceUtil.findView(view, "iv_share");
        deleteButton = (ImageView) ResourceUtil.findView(view, "iv_delete");
        downloadButton = (ImageView) ResourceUtil.findView(view, "iv_download");
        bgImage = (RoundImageView) ResourceUtil.findView(view, "iv_bg");
        bgImage.setClickable(true);
        // The 14dp radius is converted to pixels for the current screen density before it is set.
        bgImage.setCornerRadius(ScreenUtils.dpToPx(getActivity(), 14.0F));//图片圆角角度
        assetImage = (FixedRatioImageView) ResourceUtil.findView(view, "iv_egg_asset");
        assetCodeText = (TextView) ResourceUtil.findView(view, "tv_asset_code");
        loadingView = (LoadingView) ResourceUtil.findView(view, "loading_view");
        return view;
    }

    /**
     * The bundle should hold a CutOutAssetInfo under "egg_asset_info", the key readArguments
     * reads.
     */
    public static CutOutDetailFragment newInstance(Bundle bundle) {
        CutOutDetailFragment detailFragment = new CutOutDetailFragment();
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any other parent leaves parentListener null, so back, delete and a missing asset cannot
        // close the page.
        if (getParentFragment() instanceof CutGuideListener) {
            parentListener = (CutGuideListener) getParentFragment();
        }

        readArguments();
        // With no asset the page asks the parent to close, but onCreate still goes on, and
        // bindAssetInfo then skips binding because the asset is null.
        if (presenter.getAssetInfo() == null) {
            goBack();
        }

        EventReporter.trackModelDetailShow();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so every view field used here and in bindClickListeners is
        // already set.
        bindAssetInfo();

        bindClickListeners();
    }

    @Override
    public String getPageName() {
        return "DordaRexOutDetailFragment";
    }

    /**
     * 点击事件
     */
    private void bindClickListeners() {
        //返回
        backButton.setOnClickListener(new ClickListener() {
            // Closes through the parent listener, the same path used after a delete or when no
            // asset was passed.
            @Override
            public void onViewClick(View v) {
                EventReporter.trackModelDetailBack();
                goBack();
            }
        });

        //删除
        deleteButton.setOnClickListener(new ClickListener() {
            // Reports the first delete tap, then asks for confirmation; the second event is sent
            // only when the user confirms.
            @Override
            public void onViewClick(View v) {
                EventReporter.trackModelDelete("详情页");
                confirmDelete();
            }
        });

        //分享
        shareButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventReporter.trackModelShare("详情页");
                presenter.share();
            }
        });

        //下载图片
        downloadButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventReporter.trackModelDetailDownload();
                downloadImage();
            }
        });
    }

    /**
     * 读取参数
     */
    private void readArguments() {
        // Without arguments the presenter is not given an asset, and onCreate then closes the
        // page.
        Bundle arguments = getArguments();
        if (arguments != null) {
            CutOutAssetInfo assetInfo = (CutOutAssetInfo) arguments.getSerializable("egg_asset_info");
            presenter.setAssetInfo(assetInfo);
        }
    }

    /**
     * 绑定数据
     */
    private void bindAssetInfo() {
        // Forces a square image.
        assetImage.setRatio(1, 1, false);
        CutOutAssetInfo assetInfo = presenter.getAssetInfo();
        if (assetInfo != null) {
            // The asset's uniqueCode is inserted into a format string resource; the cut-out image
            // and the background are then loaded.
            assetCodeText.setText(ResourceUtil.getString("mpg_ai_cut_asset_code_format", assetInfo.uniqueCode));
            //加载抠图
            ImageLoader.load(assetImage, assetInfo.cutoutUrl, 0, null, null, null);
            //加载背景
            loadBackground(assetInfo.shareBgCode);
        }
    }

    @Override
    protected CutOutDetailPresenter createPresenter() {
        // The presenter keeps this fragment as its view and calls back through CutOutDetailView.
        return new CutOutDetailPresenter(this);
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideStatus() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }


    @Override
    public void share(CutOutAssetInfo assetInfo) {
        if (assetInfo != null) {
            // Shares the asset's share image and share URL under the "详情页" page label, along with
            // the current account's uuid.
            ShareLauncher.share(getActivity(), "详情页", assetInfo.shareImageUrl, "eggyPartyShare", AccountManager.getInstance().getAccount().uuid, assetInfo.shareUrl);
        }
    }

    @Override
    public void onDeleteSuccess() {
        // notify listeners that an asset was deleted
        EventBus.getInstance().post(5004);
        // Posting event 5004 comes first, so other listeners hear of the delete before this page
        // asks to close.
        goBack();
    }

    /**
     * Asks the parent to close with page code 3.
     */
    private void goBack() {
        if (parentListener != null) {
            parentListener.closePage(3);
        }
    }

    /**
     * 加载背景
     *
     * @param bgCode 背景id
     */
    private void loadBackground(String bgCode) {
        // A code that is empty or names no CutOutAssetBackgroundType falls back to green. For
        // example, "Blue" is checked as "BLUE" and loaded as "blue" only if that constant exists,
        // while "xyz" fails the check and becomes "green".
        String background = null;
        if (!TextUtils.isEmpty(bgCode)) {
            CutOutAssetBackgroundType type = null;
            try {
                // valueOf throws for an unknown name instead of returning null, so type stays null
                // only when the catch has run.
                type = CutOutAssetBackgroundType.valueOf(bgCode.toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (type != null) {
                background = bgCode.toLowerCase();
            }
        }
        if (background == null) {
            background = CutOutAssetBackgroundType.GREEN.name().toLowerCase();
        }

        RequestOptions options = new RequestOptions();
        // The default placeholder drawable is shown if the background fails to load.
        options.error(ResourceUtil.getDrawableId("mpg_image_place_holder_bg_default"));
        // The lowercase name is turned into a URL by CutOutBackgroundManager.
        getGlideManager().load(CutOutBackgroundManager.getInstance().getBackgroundUrl(background)).apply(options).into(bgImage);
    }

    private RequestManager getGlideManager() {
        if (glideManager == null) {
            // Glide.with(this) ties the requests to this fragment's lifecycle.
            glideManager = Glide.with(this);
        }
        return glideManager;
    }

    /***
     * 下载图片
     */
    private void downloadImage() {
        // On Android 10 and later no storage permission is needed, because saveToAlbum writes
        // through MediaStore there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || hasStoragePermission()) {
            presenter.downloadImage(getGlideManager());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1124 is the one onRequestPermissionsResult checks for.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1124);
        }
    }

    /**
     * 是否有存储空间权限
     *
     * @return true代表有权限，false代表没有权限
     */
    private boolean hasStoragePermission() {
        // Below Android 6 permissions are granted at install, so the check always passes there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Instead of reading grantResults, the permission is checked again; a refusal is reported
        // to analytics and shown as a toast.
        if (requestCode == 1124) {
            if (hasStoragePermission()) {
                presenter.downloadImage(getGlideManager());
            } else {
                EventReporter.trackModelDetailDownloadResult("0", "Android10以下未允许访问存储空间权限");
                ToastUtil.showDefault("未打开保允许访问存储空间权限，无法下载蛋仔手办");
            }
        }
    }

    private void confirmDelete() {
        // A dialog cannot be shown without a live activity, so the tap is ignored.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ButtonDialogFragment.ButtonDialogBuilder builder = ButtonDialogFragment.newBuilder(getActivity());
        builder.setContent("确认删除吗？");
        // The cancel handler does nothing.
        builder.setRightTextLeftListener("取消", new ClickListener() {
            @Override
            public void onViewClick(View v) {

            }
        });
        // Only the confirm button deletes; the presenter reports success through onDeleteSuccess.
        builder.setRightButton("确认", new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventReporter.trackModelDeleteTwo("详情页");
                presenter.deleteAsset();
            }
        });
        // The child fragment manager ties the dialog to this fragment.
        builder.build().showDialog(getChildFragmentManager());
    }
}
