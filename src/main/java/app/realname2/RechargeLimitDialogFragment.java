/*
 * Shows a dialog that asks the user to confirm a name and ID number before recharging, acting as
 * the view for RealNamePresenter. initViews looks up the views, fills the description, agreement
 * link and title, then binds the buttons. The start button passes both inputs to the presenter,
 * which calls back into showLoading, hideStatus, showProgress, onVerifyResult or onVerifyFailed.
 * Both result paths hide this dialog and show a prompt: success closes this fragment once the
 * prompt is dismissed, while failure lets the user reopen the hidden dialog or cancel. showDialog
 * is the entry point and passes the description in the arguments.
 */
package app.realname2;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.EventReporter;
import app.click.ClickListener;
import app.ui.dialog.CommonDialogFragment;
import app.ui.dialog.EmptyDialogListener;
import app.ui.mvp.BaseFragmentPresenter;
import app.util3.ClickableText;
import app.util3.ToastUtil;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.web.MpgWebActivity;

/**
 * 充值提示
 */
public class RechargeLimitDialogFragment extends BaseFragmentPresenter<RealNamePresenter> implements RechargeLimitView {

    /**
     * Argument key for the description text; showDialog writes it and setupAgreementText reads it.
     */
    private static final String KEY_DESC = "KEY_DESC";

    private TextView startCertButton;
    private TextView switchAccountText;
    private TextView agreementText;
    private TextView descText;
    private ImageView closeIcon;
    private LoadingView loadingView;
    private EditText realNameInput;
    private EditText idNumberInput;
    private TextView customerServiceText;

    private void bindClickListeners() {
        customerServiceText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                MpgWebActivity.startCustomerService(getActivity());
            }
        });

        startCertButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The fields are read at click time, so the presenter validates whatever is typed
                // at that moment.
                presenter.verifyRealName(realNameInput.getText().toString(), idNumberInput.getText().toString());
            }
        });

        closeIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
    }

    private static final String DEFAULT_DESC = "检测到你的账号有异常风险，请再次确认实名信息后才能充值";

    /**
     * Fills the agreement line with a clickable section that opens the notice page, hides the
     * switch-account text, shows the close icon and sets the description.
     */
    private void setupAgreementText() {
        ClickableText.Builder ctb = new ClickableText.Builder();
        ctb.append("点击查看");
        ctb.append("《实名认证须知》");
        ctb.setColor("#FF7222");
        ctb.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment has left its activity, so the page opens
                // only while one is attached.
                if (getActivity() != null) {
                    EventReporter.reportRealNameDialogClick("实名认证须知");
                    MpgWebActivity.start(getActivity(), "http://webcdn.gamecenter.example/app/userAgreement/sdk/certification.html", "实名认证须知");
                }
            }
        }, false);
        Spannable spannable = ctb.build();
        agreementText.setText(spannable);
        // LinkMovementMethod is needed for taps on the clickable span to reach its listener.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        switchAccountText.setVisibility(View.GONE);
        closeIcon.setVisibility(View.VISIBLE);
        String desc;
        // getString with a default also returns DEFAULT_DESC when showDialog stored a null desc,
        // not only when the key is missing.
        if (getArguments() != null) {
            desc = getArguments().getString(KEY_DESC, DEFAULT_DESC);
        } else {
            desc = DEFAULT_DESC;
        }
        descText.setText(desc);
    }


    private void findViews(View view) {
        switchAccountText = (TextView) ResourceUtil.findView(view, "tvSwitchAccount");
        descText = (TextView) ResourceUtil.findView(view, "tv_desc");
        realNameInput = (EditText) ResourceUtil.findView(view, "etIdentifyRealName");
        idNumberInput = (EditText) ResourceUtil.findView(view, "etIdentifyNumber");
        agreementText = (TextView) ResourceUtil.findView(view, "tvContinueAgree");
        customerServiceText = (TextView) ResourceUtil.findView(view, "tv_customer_service");
        loadingView = (LoadingView) ResourceUtil.findView(view, "loading_view");
        startCertButton = (TextView) ResourceUtil.findView(view, "tvStartIdentifyCertification");
        closeIcon = (ImageView) ResourceUtil.findView(view, "iv_dialog_close");
        TextView tvTitle = (TextView) ResourceUtil.findView(view, "tvTitle");
        tvTitle.setText("充值提示");
    }


    @Override
    protected void initViews() {
        // Order matters: the two setup steps use the fields that findViews assigns.
        findViews(getView());
        setupAgreementText();
        bindClickListeners();
    }


    @Override
    protected String getPageName() {
        return "RechargeLimitTipsDialogFragment";
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_account_dialog_fragment_real_name");
    }


    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getAnimationStyle() {
        return 0;
    }


    @Override
    protected void onFirstShow() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isCancelableByUser() {
        // With both cancel options false, the only calls to dismiss in this class come from the
        // close icon and the result prompts' callbacks.
        return false;
    }

    @Override
    protected boolean isTouchOutsideCancelable() {
        return false;
    }

    @Override
    protected RealNamePresenter createPresenter() {
        return new RealNamePresenter(this);
    }

    @Override
    public void showLoading() {
        // Null until findViews runs, so a presenter call before initViews changes nothing here.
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
    public void onVerifyResult(boolean verifyResult) {
        if (getActivity() != null) {
            // hide keeps the fragment and its typed inputs while the prompt is up; the prompt's
            // onDismissed then dismisses this fragment.
            getDialog().hide();
            CommonDialogFragment.CommonDialogBuilder commonDialogBuilder = CommonDialogFragment.newBuilder();
            commonDialogBuilder.setTitle(ResourceUtil.getString("mpg_prompt"));
            commonDialogBuilder.setMessage(ResourceUtil.getString("mpg_verify_success"));
            commonDialogBuilder.setPositiveButton(ResourceUtil.getString("mpg_confirm"), true);
            commonDialogBuilder.setListener(new EmptyDialogListener() {
                @Override
                public void onDismissed() {
                    dismiss();
                }
            });
            commonDialogBuilder.show(getActivity().getFragmentManager());
        } else {
            ToastUtil.show(getActivity(), ResourceUtil.getString("mpg_verify_success"));
            dismiss();
        }
    }

    @Override
    public void onVerifyFailed(String errorMessage) {
        if (getActivity() != null) {
            getDialog().hide();
            CommonDialogFragment.CommonDialogBuilder commonDialogBuilder = CommonDialogFragment.newBuilder();
            commonDialogBuilder.setTitle(ResourceUtil.getString("mpg_prompt"));
            commonDialogBuilder.setMessage(errorMessage);
            commonDialogBuilder.setPositiveButton(ResourceUtil.getString("mpg_reauthentication"), true);
            commonDialogBuilder.setNegativeButton(ResourceUtil.getString("mpg_cancel"), true);
            // The prompt itself cannot be cancelled by back or an outside tap, so one of its two
            // buttons decides the next step.
            commonDialogBuilder.setCancelableByUser(false);
            commonDialogBuilder.setTouchOutsideCancelable(false);
            commonDialogBuilder.setReservedFlag(false);
            commonDialogBuilder.setListener(new EmptyDialogListener() {
                @Override
                public void onConfirm() {
                    // Reshows the hidden dialog with the earlier input still in its fields, for
                    // another attempt.
                    getDialog().show();
                }

                @Override
                public void onCancel() {
                    dismiss();
                }
            });
            commonDialogBuilder.show(getActivity().getFragmentManager());
        } else {
            // Without an activity only a toast is shown, and this dialog is left as it is.
            ToastUtil.showDefault(errorMessage);
        }
    }

    public static void showDialog(FragmentManager manager, String desc) {
        RechargeLimitDialogFragment fragment = new RechargeLimitDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DESC, desc);
        fragment.setArguments(bundle);
        // The fragment tag matches the name getPageName returns.
        fragment.show(manager, "RechargeLimitTipsDialogFragment");
    }
}
