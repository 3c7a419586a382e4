/*
 * Validates the registration dialog's inputs on each press of its positive button. When all pass,
 * it locks the dialog and launches RegisterTask. The checks run in a fixed order: username
 * pattern, password length, confirmation match, then the optional email. The first failure writes
 * its message into the dialog's error view and stops. The submitting flag, shared with the code
 * that built the dialog and with RegisterDialogReset, keeps a second press from starting another
 * request.
 */
package app.ui;

import android.text.Editable;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ai47.vpn.R;
import com.ai47.vpn.ui.LoginActivity;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.regex.Pattern;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * 注册对话框的提交按钮：校验用户名、密码长度、两次密码和邮箱，出错时在对话框内显示提示，
 * 通过后锁定按钮并发起注册。
 */
public final class RegisterSubmitListener implements View.OnClickListener {

    /**
     * Shared mutable flag; while it is true, onClick returns at once.
     */
    public final Ref.BooleanRef submitting;
    public final TextInputEditText usernameField;
    public final TextInputEditText emailField;
    public final TextInputEditText passwordField;
    public final TextInputEditText confirmField;
    public final LoginActivity activity;
    public final TextView errorView;
    public final Button positiveButton;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        // Ignores repeat taps after a valid submit until the flag is set false again.
        if (submitting.element) {
            return;
        }
        Editable usernameEditable = this.usernameField.getText();
        String usernameText;
        String username;
        // The username and email go through trim. The password and its confirmation are taken as
        // typed.
        if (usernameEditable != null && (usernameText = usernameEditable.toString()) != null) {
            username = StringsKt.trim(usernameText).toString();
        } else {
            username = null;
        }
        if (username == null) {
            username = "";
        }
        Editable emailEditable = this.emailField.getText();
        String emailText;
        String email;
        if (emailEditable != null && (emailText = emailEditable.toString()) != null) {
            email = StringsKt.trim(emailText).toString();
        } else {
            email = null;
        }
        if (email == null) {
            email = "";
        }
        Editable passwordEditable = this.passwordField.getText();
        String password = passwordEditable != null ? passwordEditable.toString() : null;
        if (password == null) {
            password = "";
        }
        Editable confirmEditable = this.confirmField.getText();
        String confirm = confirmEditable != null ? confirmEditable.toString() : null;
        if (confirm == null) {
            confirm = "";
        }

        // The username must be 3 to 32 letters, digits, underscores, dots or hyphens and must
        // match as a whole. For example, "ab" and "a b c" fail, while "user_1" passes.
        Pattern pattern = Pattern.compile("[A-Za-z0-9_.-]{3,32}");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        boolean matches = pattern.matcher(username).matches();
        if (!matches) {
            String message = activity.getString(R.string.register_rule);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // The length must be between the activity's minimum and 64, inclusive. With a minimum of
        // 6, "12345" fails and any 6-character password passes. This check shows the same rule
        // message as the username check.
        if (password.length() < activity.minPasswordLength || password.length() > 64) {
            String message = activity.getString(R.string.register_rule);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // Compared exactly as typed, so a trailing space in only one of the two fields counts as a
        // mismatch.
        if (!Intrinsics.areEqual(password, confirm)) {
            String message = activity.getString(R.string.password_mismatch);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // The email is optional: an empty value skips the format check, and anything else must
        // match Android's EMAIL_ADDRESS pattern.
        if ((email.length() > 0) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            String message = activity.getString(R.string.email_invalid);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // The flag is set before the button changes and the launch, so any tap that arrives
        // meanwhile is ignored.
        submitting.element = true;
        // Hides any message left over from an earlier failed attempt.
        errorView.setVisibility(View.GONE);
        positiveButton.setEnabled(false);
        positiveButton.setText(R.string.registering);
        // The negative button is disabled as well while submitting.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        // Receives the same flag, positive button and dialog that were just changed.
        RegisterDialogReset resetDialog = new RegisterDialogReset(submitting, positiveButton, dialog);
        String name = username, pass = password, mail = email;
        // Runs on the activity's lifecycle scope, with the validated values copied into locals the
        // lambda can capture.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> RegisterTaskKt.RegisterTask(activity, resetDialog, dialog, name, pass, mail, cont));
    }

    public RegisterSubmitListener(Ref.BooleanRef submitting, TextInputEditText usernameField, TextInputEditText emailField,
            TextInputEditText passwordField, TextInputEditText confirmField, LoginActivity activity,
            TextView errorView, Button positiveButton, AlertDialog dialog) {
        this.submitting = submitting;
        this.usernameField = usernameField;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.confirmField = confirmField;
        this.activity = activity;
        this.errorView = errorView;
        this.positiveButton = positiveButton;
        this.dialog = dialog;
    }
}
