/*
 * Shows a real-name dialog that collects a name and ID number, hands them to RealNamePresenter,
 * and then shows a success or failure dialog. showDialog puts only the entry code, title and
 * content in the argument bundle; extras, callback and login listener are set directly on the
 * instance before it is shown. onCreate may register a verification broadcast listener, reads the
 * arguments, passes extras to the presenter and reports the show event. initViews binds the views,
 * configures them and wires the listeners. Results reach onRealNameResult from either the
 * presenter or that broadcast listener.
 */
package app.realname.dialog;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.EventReporter;
import app.event.EventBus;
import app.login2.LoginListener;
import app.meta.realname.RealNameReceiver;
import app.gardero.SdkLocator;
import app.services.ServiceProvider;
import app.click.ClickListener;
import app.ui.dialog.CommonDialogFragment;
import app.ui.dialog.EmptyDialogListener;
import app.ui.mvp.BaseFragmentPresenter;
import app.util3.ClickableText;

import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.web.MpgWebActivity;

import java.util.Map;

public class RealNameDialogFragment extends BaseFragmentPresenter<RealNamePresenter>
        implements RealNameView {
  private TextView switchAccountView;

  private TextView serviceView;
  private TextView titleView;

  private ImageView closeView;

  private EditText identifyNameInput;

  private EditText identifyNumberInput;

  private LoadingView loadingView;

  private TextView startButton;

  private TextView agreeView;
  private TextView descView;
  /**
   * authListener, extras and callback are assigned by showDialog rather than through the bundle,
   * and any of them may be null.
   */
  LoginListener authListener;
  private Map<String, Object> extras;
  /**
   * The entry code decides the description text, the visibility of the close and switch-account
   * views, and the analytics path.
   */
  private int from;
  ResultCallback callback;
  private String title;
  private String content;

  /**
   * Only from, title and content come from the bundle; a missing EXTRA_FROM falls back to the
   * login code.
   */
  private void readArguments() {
    Bundle arguments = getArguments();
    if (arguments != null) {
      from = arguments.getInt("EXTRA_FROM", RealNameAuthFrom.FROM_LOGIN.getFrom());
      title = arguments.getString("EXTRA_TITLE");
      content = arguments.getString("EXTRA_CONTENT");
    }
  }

  /**
   * A pay entry gets the pay warning text and every other entry gets the limited-play description.
   * It is used only when no content was supplied.
   */
  private String getDescText() {
    return ResourceUtil.getString(
            from == RealNameAuthFrom.FROM_PAY.getFrom()
                    ? "mpg_pay_real_name_warn"
                    : "mpg_limit_play_game_desc");
  }

  private boolean isNotFromLogin() {
    return from != RealNameAuthFrom.FROM_LOGIN.getFrom();
  }

  public static void showWithCallback(
          FragmentManager fm, int from, ResultCallback callback, LoginListener authListener) {
    showDialog(fm, from, null, null, null, callback, authListener);
  }

  /**
   * Callers using this entry pass no result callback or login listener, so closing and success
   * reach no callback.
   */
  public static void showWithExtras(
          FragmentManager fm, int from, String title, String content, Map<String, Object> extras) {
    showDialog(fm, from, title, content, extras, null, null);
  }

  private static void showDialog(
          FragmentManager fm,
          int from,
          String title,
          String content,
          Map<String, Object> extras,
          ResultCallback callback,
          LoginListener authListener) {
    RealNameDialogFragment dialogFragment = new RealNameDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("EXTRA_FROM", from);
    bundle.putString("EXTRA_TITLE", title);
    bundle.putString("EXTRA_CONTENT", content);
    dialogFragment.setArguments(bundle);
    dialogFragment.extras = extras;
    dialogFragment.callback = callback;
    dialogFragment.authListener = authListener;
    dialogFragment.show(fm, "RealNameDialogFragment");
  }

  @Override
  protected String getPageName() {
    return "RealNameDialogFragment";
  }

  @Override
  protected void onFirstShow() {}

  /**
   * Both cancel switches are off, so this class dismisses itself only from the switch-account,
   * close and success paths.
   */
  @Override
  protected boolean isTouchOutsideCancelable() {
    return false;
  }

  @Override
  protected boolean isCancelableByUser() {
    return false;
  }

  private void bindViews(View view) {

    switchAccountView = ResourceUtil.findView(view, "tvSwitchAccount");
    descView = ResourceUtil.findView(view, "tv_desc");
    titleView = ResourceUtil.findView(view, "tvTitle");
    identifyNameInput = ResourceUtil.findView(view, "etIdentifyRealName");
    identifyNumberInput = ResourceUtil.findView(view, "etIdentifyNumber");
    agreeView = ResourceUtil.findView(view, "tvContinueAgree");
    serviceView = ResourceUtil.findView(view, "tv_customer_service");
    loadingView = ResourceUtil.findView(view, "loading_view");

    startButton = ResourceUtil.findView(view, "tvStartIdentifyCertification");
    closeView = ResourceUtil.findView(view, "iv_dialog_close");
  }

  /**
   * When verification is required, this listens for a verification broadcast. An age above zero is
   * wrapped as a code-200 result with verify status 1 and that age, then sent through
   * onRealNameResult, the same path a presenter result takes. Ages of zero or below are ignored.
   */
  private void checkAdult() {
    if (isRealNameRequired()) {
      RealNameReceiver.register(
              getActivity(),
              new RealNameReceiver.RealNameListener() {
                @Override
                public void onRealNameVerified(String name, int age) {
                  if (age > 0) {
                    RealNameResult result = new RealNameResult(200, "实名认证成功");
                    RealNameResult.AuthInfo info = new RealNameResult.AuthInfo();
                    info.setVerifyStatus(1);
                    info.setAge(age);
                    result.setData(info);
                    onRealNameResult(result);
                  }
                }
              });
    }
  }

  /**
   * The notice link opens its page only while the fragment is attached to an activity. Switch
   * account shows only for a login entry with switching enabled, and close shows only for a
   * non-login entry, so a login entry never offers a close button.
   */
  private void setupViews() {
    ClickableText.Builder builder = new ClickableText.Builder();
    builder.append("点击查看");
    builder.append("《实名认证须知》");
    builder.setColor("#FF7222");
    builder.setClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (getActivity() != null) {
                  EventReporter.reportRealNameDialogClick("实名认证须知");
                  MpgWebActivity.start(
                          getActivity(),
                          "http://webcdn.sdk.example/app/userAgreement/certification.html",
                          "实名认证须知");
                }
              }
            },
            false);
    Spannable spannable = builder.build();
    agreeView.setText(spannable);
    agreeView.setMovementMethod(LinkMovementMethod.getInstance());
    switchAccountView.setVisibility(shouldHideSwitchAccount() ? View.GONE : View.VISIBLE);
    closeView.setVisibility(isNotFromLogin() ? View.VISIBLE : View.GONE);
    // Caller-supplied content wins, and empty or null content falls back to getDescText.
    descView.setText(TextUtils.isEmpty(content) ? getDescText() : content);

    setupTitle();
  }

  private void setupTitle() {
    // A null or empty title keeps whatever the layout defines.
    if (titleView != null && !TextUtils.isEmpty(title)) {
      titleView.setText(title);
    }
  }

  private void bindListeners() {
    switchAccountView.setOnClickListener(
            new ClickListener() {
              @Override
              public void onViewClick(View v) {
                EventReporter.reportRealNameDialogClick("切换账号");
                // This dismisses first, then restarts login with scene code 3 and hands
                // authListener to the auth service.
                RealNameDialogFragment.this.dismiss();
                ServiceProvider.getAuthService()
                        .loginWithScene(getActivity(), 3, false, authListener);
              }
            });

    serviceView.setOnClickListener(
            new ClickListener() {
              @Override
              public void onViewClick(View v) {
                EventReporter.reportRealNameDialogClick("客服中心");
                MpgWebActivity.startCustomerService(getActivity());
              }
            });
    startButton.setOnClickListener(
            new ClickListener() {
              @Override
              public void onViewClick(View v) {
                EventReporter.reportRealNameDialogClick("开始实名认证");
                // The raw field text and the entry code go to the presenter, which validates them
                // before any request.
                presenter.submitRealName(
                        identifyNameInput.getText().toString(),
                        identifyNumberInput.getText().toString(),
                        from);
              }
            });
    closeView.setOnClickListener(
            new ClickListener() {
              @Override
              public void onViewClick(View v) {
                EventReporter.reportRealNameDialogClick("关闭按钮");
                // Closing posts event 1100 and reports a code-10 result to the callback before
                // dismissing; with no callback, only the event is sent.
                EventBus.getInstance().post(1100);
                RealNameResult result = new RealNameResult(10, "real name close");
                ResultCallback callback2 = callback;
                if (callback2 != null) {
                  callback2.onResult(result);
                }
                RealNameDialogFragment.this.dismiss();
              }
            });
  }

  @Override
  protected void initViews() {
    // Views must be bound before setupViews and bindListeners touch them.
    bindViews(getView());
    setupViews();
    bindListeners();
  }

  @Override
  public int getLayoutId() {
    return ResourceUtil.getLayoutId("mpg_account_dialog_fragment_real_name");
  }

  @Override
  protected RealNamePresenter createPresenter() {
    return new RealNamePresenter(this);
  }

  private String getFromDesc(int from) {
    return RealNameAuthFrom.getRightEnumType(from).getDesc();
  }

  @Override
  public void showLoading() {
    // The null check lets the presenter call this while loadingView is unbound.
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
  public void showProgress(String msg) {
    // the presenter's messages are input errors: a toast, not a progress dialog
    showToast(msg);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // readArguments must run before getFromDesc so the reported path uses the passed entry code.
    checkAdult();
    readArguments();
    presenter.setExtras(extras);
    EventReporter.reportRealNameDialogShow(getFromDesc(from), extras);
  }

  /**
   * The success dialog can only be confirmed, and its dismissal is what forwards the result to the
   * callback and closes this dialog. The caller therefore hears of success only after the user
   * confirms. Nothing is shown when the fragment is detached.
   */
  private void showSuccess(final RealNameResult result) {
    if (getActivity() == null) {
      return;
    }
    CommonDialogFragment.CommonDialogBuilder builder = CommonDialogFragment.newBuilder();
    builder.setTitle(ResourceUtil.getString("mpg_auth_success"));
    builder.setIconRes(ResourceUtil.getDrawableId("mpg_icon_success"));
    String msg = "恭喜您已通过实名认证!";

    builder.setMessage(msg);
    builder.setPositiveButton(ResourceUtil.getString("mpg_confirm"), true);
    builder.setNegativeButton(null, false);
    builder.setReservedFlag(false);
    builder.setCancelableByUser(false);
    builder.setTouchOutsideCancelable(false);
    builder.setListener(
            new EmptyDialogListener() {
              @Override
              public void onDismissed() {
                ResultCallback callback2 = callback;
                if (callback2 != null) {
                  callback2.onResult(result);
                }
                RealNameDialogFragment.this.dismiss();
              }
            });
    builder.show(getActivity().getFragmentManager());
  }

  @Override
  public void onRealNameResult(final RealNameResult result) {
    // Success posts event 1001 before the confirmation dialog appears.
    if (result.isSuccess()) {
      EventBus.getInstance().post(1001);
      showSuccess(result);
    } else {
      showFailure(result);
    }
  }

  /**
   * Failure shows the returned message in a confirm-only dialog and leaves this dialog open so the
   * input can be corrected and resubmitted. The callback is not called.
   */
  private void showFailure(RealNameResult result) {
    if (getActivity() == null) {
      return;
    }
    CommonDialogFragment.CommonDialogBuilder builder = CommonDialogFragment.newBuilder();
    builder.setTitle(ResourceUtil.getString("mpg_real_name_auth_failed"));
    builder.setMessage(result.getReturnMsg());
    builder.setPositiveButton(ResourceUtil.getString("mpg_ok"), true);
    builder.setNegativeButton(null, false);
    builder.setReservedFlag(false);
    builder.setCancelableByUser(false);
    builder.setTouchOutsideCancelable(false);
    builder.show(getActivity().getFragmentManager());
  }

  private boolean isRealNameRequired() {
    return SdkLocator.getHelper().isRealNameRequired();
  }

  private boolean shouldHideSwitchAccount() {
    // The switch is hidden when account switching is disabled or the entry is not login.
    return !SdkLocator.getHelper().isAccountSwitchEnabled()
            || RealNameAuthFrom.FROM_LOGIN.getFrom() != from;
  }

  /**
   * The callback receives either the success result after confirmation or the code-10 close
   * result.
   */
  public interface ResultCallback {
    void onResult(RealNameResult result);
  }
}
