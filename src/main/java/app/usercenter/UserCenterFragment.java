/*
 * Shows the user-center page: the account's avatar, name and account text, a grid of menu entries,
 * and a button that switches account or exits the game. The fragment is the view half of an MVP
 * pair. onViewCreated builds the views and adapter, then asks UserCenterPresenter for user info
 * and menu items, which come back through showUserInfo, showItems and setMessageRedDot. Item
 * clicks are dispatched by type to dialogs, web pages, the parent's openPage or the
 * screen-recording flow. An event-bus registration for code 1004, made in onCreate and dropped in
 * onDestroy, reloads the same data.
 */
package app.usercenter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.EventReporter;
import app.analytics.PlayEvents;
import sdk.feedback.FeedbackDialog;
import app.login2.LoginListener;
import app.meta.login.AccountChangeNotifier;
import app.gardero.SdkLocator;
import app.services.ServiceProvider;
import app.ui.dialog.CommonDialogFragment;
import app.ui.mvp.BaseFragment;
import app.util3.ExitHelper;
import app.util3.ImageLoader;
import app.util3.Logger;
import app.util3.ToastUtil;

import app.event.Event;
import app.event.EventBus;
import app.event.EventListener;
import app.guide.CutGuideListener;
import app.purchase.PurchaseManager;
import app.click.ClickGuard;
import app.click.ClickListener;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.feature.login.forget.ForgetPasswordDialogFragment;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.assistant.feature.bind.BindPhoneDialogFragment;
import com.meta.android.mpg.assistant.feature.record.ScreenRecorder;
import com.meta.android.mpg.assistant.feature.record.permission.CapturePermissionHelper;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.LoadingView;
import app.realname.dialog.RealNameDialogFragment;
import com.meta.android.mpg.web.MpgWebActivity;

import java.util.List;

public class UserCenterFragment extends BaseFragment<UserCenterPresenter> implements UserCenterView, EventListener {
    public static final String TAG = UserCenterFragment.class.getSimpleName();

    private ImageView avatarView;
    private TextView accountView, nameView;
    private GridView gridView;
    private TextView switchAccountView;
    private LoadingView loadingView;
    private UserCenterItemAdapter adapter;

    /**
     * Shown when the user asks to change the password without a bound phone; the user cannot
     * dismiss it with back or by touching outside, and the negative button gets empty text.
     */
    private void showPasswordTipDialog() {
        if (getActivity() != null) {
            CommonDialogFragment.CommonDialogBuilder builder = CommonDialogFragment.newBuilder();
            builder.setTitle("温馨提示");
            builder.setMessage("亲爱的用户：修改密码前需要先绑定手机号哦~如有不便，请您谅解~");
            builder.setCancelableByUser(false);
            builder.setReservedFlag(false);
            builder.setTouchOutsideCancelable(false);
            builder.setNegativeButton("", false);
            builder.show(getChildFragmentManager());
        }

    }

    /**
     * Set in onCreate only when the parent fragment implements CutGuideListener; otherwise it
     * stays null, and the page-opening and exit calls that go through it do nothing.
     */
    private CutGuideListener parentCallback;

    /**
     * Asks the parent to open page code 3; openRealName and openRecommend do the same with codes 2
     * and 5.
     */
    private void openMessageCenter() {
        if (parentCallback!=null){
            parentCallback.openPage(3,null);
        }

    }

    /**
     * updateUserInfo fills presenter.userInfo, which bindPhone, modifyPassword and the bind-phone
     * click label read later; loadMenuItems builds the grid list.
     */
    private void refreshData() {
        presenter.updateUserInfo();
        presenter.loadMenuItems();
    }

    /**
     * Reads presenter.userInfo.bindPhone, so it relies on updateUserInfo having run; the dialog
     * gets the current bound state and the source string "user_center".
     */
    private void bindPhone() {
        if (getActivity() != null) {
            BindPhoneDialogFragment.showBindDialog(getChildFragmentManager(),
                    presenter.userInfo.bindPhone, "user_center");
        }
    }

    /**
     * The bottom button's label and action both follow isAccountMode, which is read again on each
     * click. In account mode the click starts a login and broadcasts the new user on success.
     * Otherwise it notifies the parent, exits and reports the exit click.
     */
    private void setupViews() {
        switchAccountView.setText(ResourceUtil.getString(SdkLocator.getHelper().isAccountMode()
                ? "mpg_switch_account" : "mpg_btn_other_game"));
        switchAccountView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (!SdkLocator.getHelper().isAccountMode()) {
                    if (parentCallback != null) {
                        parentCallback.onExit();
                    }
                    ExitHelper.exit();
                    EventReporter.reportUserCenterClick("沙盒内退出游戏");
                } else {
                    EventReporter.reportUserCenterClick("切换账号");
                    if (getActivity() != null) {
                        // Only a successful login is acted on here: AccountChangeNotifier
                        // broadcasts the returned UserInfo.
                        ServiceProvider.getAuthService().loginWithScene(getActivity(), 5,
                                false, new LoginListener() {
                                    @Override
                                    public void loginSuccess(UserInfo userInfo) {
                                        AccountChangeNotifier.getInstance().notifyAccountChanged(userInfo);
                                    }

                                    @Override
                                    public void loginFail(int statusCode, String msg) {

                                    }
                                });
                    }
                }
            }
        });
        adapter = new UserCenterItemAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are handled only when ClickGuard.isClickAllowed() returns true, and a
                // null item at the position is ignored.
                if (ClickGuard.isClickAllowed()) {
                    UserCenterPresenter.MenuItem item = adapter.getItem(position);
                    if (item != null) {
                        handleItemClick(item);
                    }
                }
            }
        });
    }

    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    @Override
    protected UserCenterPresenter createPresenter() {
        return new UserCenterPresenter(this);
    }

    @Override
    public void showItems(List<UserCenterPresenter.MenuItem> items) {
        adapter.setData(items);
    }

    private void openRealName() {
        if (parentCallback!=null){
            parentCallback.openPage(2,null);
        }
    }

    @Override
    public void onEvent(Event event) {
        // Only code 1004 is registered in onCreate; it triggers the same reload as refreshData.
        if (event.getCode() == 1004) {
            presenter.updateUserInfo();
            presenter.loadMenuItems();
        }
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a parent fragment is checked; when an activity hosts this fragment directly,
        // parentCallback stays null.
        if (getParentFragment() instanceof CutGuideListener) {

            parentCallback = (CutGuideListener) getParentFragment();
        }

        EventReporter.reportUserCenterShow();
        // Registered here and unregistered in onDestroy, so the listener spans the fragment's
        // whole lifecycle, not just its view's.
        EventBus.getInstance().register(1004, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and view ids are resolved by name through ResourceUtil rather than generated
        // R constants.
        View view = inflater.inflate(ResourceUtil.getLayoutId("mpg_account_fragment_user_center"),
                container, false);

        avatarView = view.findViewById(ResourceUtil.getId("iv_avatar"));
        accountView = view.findViewById(ResourceUtil.getId("tv_account"));
        nameView = view.findViewById(ResourceUtil.getId("tv_name"));
        gridView = view.findViewById(ResourceUtil.getId("grid_view"));
        switchAccountView = view.findViewById(ResourceUtil.getId("tv_switch_account"));
        LinearLayout contentParent = view.findViewById(ResourceUtil.getId("ll_parent_user_center"));
        loadingView = view.findViewById(ResourceUtil.getId("loading_view"));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(1004, this);
    }

    private static final int REQUEST_CODE_PERMISSION_RECORD = 1123;// 录屏所需权限的请求码

    // 录屏权限授权回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the superclass alone. After the user answers, the
        // permissions are checked again rather than read from grantResults; if they are granted,
        // the capture-permission step in startScreenRecord follows.
        if (requestCode == REQUEST_CODE_PERMISSION_RECORD) {
            if (hasRecordPermissions()) {
                Logger.info("有录音和存储权限，直接录屏操作");
                startScreenRecord();
            } else {
                EventReporter.reportRecordError("未开启录音、存储权限，无法进行屏幕录制");
                ToastUtil.showDefault("未开启录音、存储权限，无法进行屏幕录制");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews must come first, because refreshData's replies reach showItems and
        // setMessageRedDot, which use the adapter created there.
        setupViews();
        refreshData();
    }

    @Override
    public void showUserInfo(AccountInfo userInfo) {
        // A null account leaves the header as it was; a null nickname or account shows empty text,
        // and a present account is inserted into the mpg_account_format resource string.
        if (userInfo != null) {
            nameView.setText(userInfo.nickname == null ? "" : userInfo.nickname);
            accountView.setText(userInfo.account != null ? String.format(
                    ResourceUtil.getString("mpg_account_format"), userInfo.account) : "");
            ImageLoader.load(avatarView, userInfo.avatar);
        }
    }

    @Override
    public void setMessageRedDot(boolean show) {
        // Returns early on an empty list, so the items must have arrived through showItems first;
        // loadMenuItems delivers them before calling checkMessageRedDot. Only the first
        // message-center item is updated.
        List<UserCenterPresenter.MenuItem> items = adapter.getData();
        if (items == null || items.isEmpty()) {
            return;
        }
        for (UserCenterPresenter.MenuItem item : items) {
            if (item.type == UserCenterPresenter.MenuItem.TYPE_MESSAGE_CENTER) {
                item.redDot = show;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void handleItemClick(UserCenterPresenter.MenuItem item) {
        // Types not listed here are ignored. Each branch reports its click label first, except the
        // recommend entry, which reports nothing.
        switch (item.type) {
            case UserCenterPresenter.MenuItem.TYPE_MODIFY_PASSWORD: // 修改密码
                EventReporter.reportUserCenterClick("修改密码");
                modifyPassword();
                break;
            case UserCenterPresenter.MenuItem.TYPE_BIND_PHONE: // 绑定手机
                EventReporter.reportUserCenterClick(presenter.userInfo.bindPhone ? "修改绑定手机号" : "绑定手机号");
                bindPhone();
                break;
            case UserCenterPresenter.MenuItem.TYPE_VIEW_REAL_NAME: // 查看实名信息
                EventReporter.reportUserCenterClick("查看实名");
                openRealName();
                break;
            case UserCenterPresenter.MenuItem.TYPE_START_REAL_NAME: // 跳转实名认证
                EventReporter.reportUserCenterClick("去实名");
                startRealNameAuth();
                break;
            case UserCenterPresenter.MenuItem.TYPE_CUSTOMER: // 在线客服
                EventReporter.reportUserCenterClick("在线客服");
                openCustomerService();
                break;
            case UserCenterPresenter.MenuItem.TYPE_FEEDBACK: // 问题反馈
                EventReporter.reportUserCenterClick("问题反馈");
                FeedbackDialog.newInstance("其他").show(getChildFragmentManager(), "feedback");
                break;
            case UserCenterPresenter.MenuItem.TYPE_SCREEN_RECORD: // 录屏
                EventReporter.reportUserCenterClick("录屏");
                toggleScreenRecord();
                break;
            case UserCenterPresenter.MenuItem.TYPE_MESSAGE_CENTER: // 消息中心
                EventReporter.reportUserCenterClick("消息中心");
                // The red dot is cleared locally before the page opens, without asking the
                // presenter.
                item.redDot = false;
                adapter.notifyDataSetChanged();
                openMessageCenter();
                break;
            case UserCenterPresenter.MenuItem.TYPE_RECOMMEND: // 推荐
                openRecommend();
                break;
        }
    }

    private void openRecommend(){
        if (parentCallback!=null){
            parentCallback.openPage(5,null);
        }
    }

    private void startRealNameAuth(){
        // Whatever result the real-name dialog reports, only the menu is reloaded, so a newly
        // verified account switches from the start entry to the view entry.
        RealNameDialogFragment.showWithCallback(getChildFragmentManager(), RealNameAuthFrom.FROM_FLOATING_USER_CENTER.getFrom(), new RealNameDialogFragment.ResultCallback() {
            @Override
            public void onResult(RealNameResult result) {
                presenter.loadMenuItems();
            }
        }, null);
    }

    /*
    修改密码
    1、已绑定手机号，直接进入忘记密码
    2、未绑定手机号，弹窗提示需要先绑定手机号
     */
    private void modifyPassword() {
        // getActivity() is checked only on the bound-phone path; the tip dialog checks it itself.
        if (presenter.userInfo.bindPhone) {
            if (getActivity() != null) {
                ForgetPasswordDialogFragment.showForgetPassword(getChildFragmentManager(), true);
            }
        } else {
            EventReporter.reportUserCenterNotBindDialogShow();
            showPasswordTipDialog();
        }
    }

    /**
     * There are two permission stages. First come the runtime audio permission and, below API 29,
     * the storage permission; then comes the capture permission from CapturePermissionHelper.
     * PurchaseManager starts recording only when both are granted. When runtime permissions are
     * missing, the answer comes back through onRequestPermissionsResult, which calls this method
     * again.
     */
    private void startScreenRecord() {
        if (hasRecordPermissions()) {
            CapturePermissionHelper.requestPermission(getActivity(), new CapturePermissionHelper.EmptyCallback() {
                @Override
                public void onGranted() {
                    PurchaseManager.getInstance().startRecord();
                }

                @Override
                public void onCanceled() {
                    EventReporter.reportRecordError("未开启录屏权限");
                    ToastUtil.showDefault("未开启权限，无法进行录屏");
                }
            });
        } else {
            // Below API 23 hasRecordPermissions always returns true, so this branch only runs on
            // 23 and up; the check keeps requestPermissions from being called on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                /*
                    这里的requestPermissions调用的是Fragment的此方法
                    以便结果回调到本Fragment的onRequestPermissionsResult中
                 */
                requestPermissions(getRecordPermissions(), REQUEST_CODE_PERMISSION_RECORD);
            }
        }
    }

    /**
     * From API 29 on only audio is requested, which matches hasRecordPermissions checking storage
     * only below 29.
     */
    private String[] getRecordPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            return new String[]{Manifest.permission.RECORD_AUDIO};
        }
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private boolean hasRecordPermissions() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // 录音权限
        int hasPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);

        if (android.os.Build.VERSION.SDK_INT < 29) {
            // 存储权限
            hasPermission += ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // checkSelfPermission returns 0 for granted and -1 for denied, so the sum is 0 only when
        // every checked permission is granted. For example, granted audio with denied storage
        // gives 0 + -1 = -1, and the check fails.
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

    // 录屏入口
    private void toggleScreenRecord() {
        // While a recording runs, a toast asks the user to stop it first and nothing else happens;
        // otherwise the click event is sent and the permission flow starts.
        if (ScreenRecorder.isRecording()) {
            ToastUtil.showDefault("正在录制中,请先结束录制");
            return;
        } else {
            PlayEvents.sendEvent("event_intermodal_sdk_record_click");
            startScreenRecord();
        }

    }

    private void openCustomerService() {
        MpgWebActivity.startCustomerService(getActivity());
    }

    @Override
    public String getPageName() {
        return TAG;
    }
}
