/*
 * Validates the change-password dialog's three fields on submit and, if they pass, starts the
 * password-change coroutine. Validation stops at the first failed rule and shows that rule's
 * message in the error view. The shared submitting flag guards against double submission: it is
 * checked first, set before launch, and passed on to the task together with the button, dialog and
 * error view.
 */
package app.ui;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import com.ai47.vpn.R;
import com.ai47.vpn.ui.UserCenterActivity;
import com.google.android.material.textfield.TextInputEditText;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** 修改密码对话框的提交按钮：校验输入后发起修改 */
public final class ChangePasswordClickListener implements View.OnClickListener {

    /**
     * Mutable flag shared by reference with the launched task; true means a change request is in
     * flight.
     */
    public final Ref.BooleanRef submitting;

    @NonNull
    public final TextInputEditText oldPasswordField;

    @NonNull
    public final TextInputEditText newPasswordField;

    @NonNull
    public final TextInputEditText confirmPasswordField;

    @NonNull
    public final UserCenterActivity activity;

    @NonNull
    public final TextView errorView;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final AlertDialog dialog;

    public ChangePasswordClickListener(@NonNull Ref.BooleanRef submitting, @NonNull TextInputEditText oldPasswordField, @NonNull TextInputEditText newPasswordField, @NonNull TextInputEditText confirmPasswordField, @NonNull UserCenterActivity activity, @NonNull TextView errorView, @NonNull Button submitButton, @NonNull AlertDialog dialog) {
        this.submitting = submitting;
        this.oldPasswordField = oldPasswordField;
        this.newPasswordField = newPasswordField;
        this.confirmPasswordField = confirmPasswordField;
        this.activity = activity;
        this.errorView = errorView;
        this.submitButton = submitButton;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Ref.BooleanRef submitting = this.submitting;
        UserCenterActivity userCenter = activity;
        TextInputEditText oldPasswordField = this.oldPasswordField;
        TextInputEditText newPasswordField = this.newPasswordField;
        TextInputEditText confirmPasswordField = this.confirmPasswordField;
        TextView errorView = this.errorView;
        Button submitButton = this.submitButton;
        AlertDialog dialog = this.dialog;
        // Ignores taps while a submission is running, so only one request goes out at a time.
        if (submitting.element) {
            return;
        }
        Editable oldText = oldPasswordField.getText();
        // Null text becomes an empty string, so none of the checks below ever sees null.
        String oldPassword = oldText != null ? oldText.toString() : null;
        if (oldPassword == null) {
            oldPassword = "";
        }
        Editable newText = newPasswordField.getText();
        String newPassword = newText != null ? newText.toString() : null;
        if (newPassword == null) {
            newPassword = "";
        }
        Editable confirmText = confirmPasswordField.getText();
        String confirmValue = confirmText != null ? confirmText.toString() : null;
        String confirmPassword = confirmValue != null ? confirmValue : "";
        // Blank means empty or whitespace only, so an old password made only of spaces is rejected
        // here.
        if (StringsKt.isBlank(oldPassword)) {
            errorView.setText("请输入原密码");
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // The new password must be 6 to 64 UTF-16 chars inclusive: 5 or 65 fails and 6 passes.
        // Unlike the old password it is not blank-checked, so six spaces pass this rule.
        if (newPassword.length() < 6 || newPassword.length() > 64) {
            String ruleMessage = userCenter.getString(R.string.password_rule);
            Intrinsics.checkNotNullExpressionValue(ruleMessage, "getString(...)");
            errorView.setText(ruleMessage);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // The confirmation check runs before the same-as-old check, so a mistyped confirmation
        // reports a mismatch even when the new password equals the old one.
        if (!Intrinsics.areEqual(newPassword, confirmPassword)) {
            String mismatchMessage = userCenter.getString(R.string.password_mismatch);
            Intrinsics.checkNotNullExpressionValue(mismatchMessage, "getString(...)");
            errorView.setText(mismatchMessage);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        if (Intrinsics.areEqual(newPassword, oldPassword)) {
            errorView.setText("新密码不能与原密码相同");
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // The flag is set and the button disabled before launching, so later taps are ignored
        // while the request runs; the error view is hidden to drop any message from an earlier
        // attempt.
        submitting.element = true;
        errorView.setVisibility(View.GONE);
        submitButton.setEnabled(false);
        submitButton.setText(R.string.registering);
        // Final copies let the lambda capture the validated strings.
        final String oldValue = oldPassword, newValue = newPassword;
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(userCenter), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> PasswordChangeTaskKt.PasswordChangeTask(userCenter, submitting, submitButton, oldValue, newValue, dialog, errorView, cont));
    }
}
