/*
 * Feedback form dialog. initViews reads the problem type, reports the show event and wires the
 * close and submit buttons, then submitForm validates the inputs before passing them to
 * FeedbackPresenter. The presenter answers through FeedbackView, and on success showSubmitSuccess
 * swaps this form for a confirmation dialog.
 */
package sdk.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.mvp.BaseFragmentPresenter;
import app.analytics.EventReporter;
import app.ui.dialog.CommonDialogFragment;
import app.params.ScreenUtils;
import app.click.ClickListener;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class FeedbackDialog extends BaseFragmentPresenter<FeedbackPresenter> implements FeedbackView {

    EditText contactInput;
    EditText contentInput;
    /**
     * Starts as 其他 and is overwritten in initViews by the argument, which falls back to the same
     * value when absent.
     */
    private String problemType = "其他"; // 问题类型
    private static final String EXTRA_PROBLEM_TYPE = "extra_problem_type";

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected int getDefaultWidth() {
        // The width is derived from the screen's base height through getAdaptedWidth.
        return getAdaptedWidth(ScreenUtils.baseHeight);
    }

    @Override
    protected String getPageName() {
        return "FeedbackDialogFragment";
    }

    /**
     * Validation stops at the first failing rule and shows a toast. Content must be non-empty and
     * at least 10 characters; contact must be non-empty and at least 5. For example, a 4-character
     * contact such as 1234 is rejected.
     */
    private void submitForm() {
        if (contentInput == null || contactInput == null) {
            return;
        }
        // TextUtils.isEmpty on the Editable treats both null and zero-length text as empty.
        if (TextUtils.isEmpty(contentInput.getText())) {
            showToast("请输入您要反馈的问题描述");
            return;
        }
        String content = contentInput.getText().toString();
        if (content.length() < 10) {
            showToast("问题描述不能少于10个字");
            return;
        }
        if (TextUtils.isEmpty(contactInput.getText())) {
            showToast("请输入您的联系方式");
            return;
        }
        String contact = contactInput.getText().toString();
        if (contact.length() < 5) {
            showToast("请输入正确的QQ或者手机号码");
            return;
        }
        // No image is attached here, so the presenter leaves the images key out of the request.
        String images = null;
        presenter.submitFeedback(problemType, content, images, contact);
    }

    public static FeedbackDialog newInstance(String problemType) {
        FeedbackDialog fragment = new FeedbackDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_PROBLEM_TYPE, problemType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        problemType = getArguments().getString(EXTRA_PROBLEM_TYPE, "其他");
        EventReporter.reportFeedBackShow(problemType);
        View closeView = getView().findViewById(ResourceUtil.getResId("iv_dialog_close"));
        contentInput = getView().findViewById(ResourceUtil.getResId("et_content"));
        contactInput = getView().findViewById(ResourceUtil.getResId("et_contact"));
        TextView submitView = getView().findViewById(ResourceUtil.getResId("btn_submit"));
        closeView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
        submitView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                submitForm();
            }
        });
    }

    @Override
    protected FeedbackPresenter createPresenter() {
        return new FeedbackPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_dialog_fragment_feedback");
    }

    @Override
    public void showSubmitSuccess() {
        CommonDialogFragment.CommonDialogBuilder builder = CommonDialogFragment.newBuilder();
        builder.setIconRes(ResourceUtil.getDrawableId("mpg_icon_success"));
        builder.setMessage("您的反馈已提交，工作人员将会对相关问题进行处理，请耐心等待");
        builder.setPositiveButton(ResourceUtil.getString("mpg_ok"), true);
        builder.setNegativeButton(null, false);
        builder.setReservedFlag(false);
        builder.setCancelableByUser(false);
        builder.setTouchOutsideCancelable(false);
        // The confirmation is shown through getActivity() before dismiss(), while this fragment is
        // still attached.
        builder.show(getActivity().getFragmentManager());
        dismiss();
    }
}
