/*
 * Handles two login-screen buttons, chosen by action. For 0 it reads the username and password
 * fields and shows a tip and stops when either is blank. Otherwise it clears the tip, disables the
 * login button, shows progress and launches LoginTask. For any other action it either reports that
 * registration is closed or builds the registration dialog and wires RegisterSubmitListener to the
 * dialog's positive button with a shared submitting flag. Every activity view is checked before
 * use and throws if it was never assigned.
 */
package app.ui;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ai47.vpn.R;
import com.ai47.vpn.ui.LoginActivity;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** 登录页按钮：action 为 0 时登录，其他值打开注册对话框。 */
public final class LoginClickListener implements View.OnClickListener {

    /**
     * 0 selects login; every other value opens registration.
     */
    public final int action;
    /**
     * Supplies the views, the registration settings and the lifecycle scope for both actions.
     */
    public final LoginActivity activity;

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                TextInputEditText etUser = activity.etUser;
                if (etUser == null) {
                    // Throws UninitializedPropertyAccessException naming the field; the throw null
                    // after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("etUser");
                    throw null;
                }
                Editable userEditable = etUser.getText();
                String userText;
                String username;
                if (userEditable != null && (userText = userEditable.toString()) != null) {
                    // The username goes through trim. The password is used exactly as typed, so
                    // spaces stay part of it.
                    username = StringsKt.trim(userText).toString();
                } else {
                    username = null;
                }
                // Null text becomes "" so the isBlank check below always gets a string.
                if (username == null) {
                    username = "";
                }
                TextInputEditText etPass = activity.etPass;
                if (etPass == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etPass");
                    throw null;
                }
                Editable passEditable = etPass.getText();
                String password;
                if (passEditable != null) {
                    password = passEditable.toString();
                } else {
                    password = null;
                }
                if (password == null) {
                    password = "";
                }
                // If either field is blank, only a tip is shown and no request is made.
                if (StringsKt.isBlank(username) || StringsKt.isBlank(password)) {
                    TextView tipView = activity.tvTip;
                    if (tipView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvTip");
                        throw null;
                    }
                    tipView.setText("请输入账号和密码");
                    return;
                }
                TextView tipToClear = activity.tvTip;
                if (tipToClear == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvTip");
                    throw null;
                }
                // The old tip is cleared only after the input passes, so a blank-field message
                // stays visible until a real attempt starts.
                tipToClear.setText("");
                View loginButton = activity.btnLogin;
                if (loginButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnLogin");
                    throw null;
                }
                // Disabled before the task is launched, so further taps do nothing until the
                // button is enabled again.
                loginButton.setEnabled(false);
                // Reads the same btnLogin field again, this time as a TextView, to swap its label
                // to the logging-in text.
                TextView loginLabel = activity.btnLogin;
                if (loginLabel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnLogin");
                    throw null;
                }
                loginLabel.setText(R.string.logging_in);
                View progressView = activity.progress;
                if (progressView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                progressView.setVisibility(View.VISIBLE);
                // The task runs on the activity's lifecycle scope with the values already read above.
                String user = username, pass = password;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> LoginTaskKt.LoginTask(activity, user, pass, cont));
                return;
            default:
                // When the activity disallows registration, only the closed message is shown and
                // no dialog is built.
                if (!activity.allowRegistration) {
                    TextView tipView = activity.tvTip;
                    if (tipView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvTip");
                        throw null;
                    }
                    tipView.setText(activity.getString(R.string.register_closed));
                    return;
                }
                // Inflated with a null parent, because the view is placed in the dialog built
                // below.
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_register, null);
                TextInputEditText usernameField = dialogView.findViewById(R.id.etRegUsername);
                TextInputEditText emailField = dialogView.findViewById(R.id.etRegEmail);
                TextInputEditText passwordField = dialogView.findViewById(R.id.etRegPassword);
                TextInputEditText confirmField = dialogView.findViewById(R.id.etRegPassword2);
                final TextView errorView = dialogView.findViewById(R.id.tvRegError);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle(R.string.register);
                builder.setView(dialogView);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setPositiveButton(R.string.register, null);
                // show() must come before getButton, since the dialog's buttons exist only after
                // it is shown.
                final AlertDialog dialog = builder.show();
                // The submit listener goes on the positive Button returned after show() builds the
                // dialog, not through the builder.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Starts false. It is shared with RegisterSubmitListener, which sets it once a
                // submit passes validation and ignores taps while it stays true.
                final Ref.BooleanRef submitting = new Ref.BooleanRef();
                // Setting the Button's own click listener replaces the dialog's automatic dismiss,
                // so the dialog stays open when validation fails.
                button.setOnClickListener(new RegisterSubmitListener(submitting, usernameField, emailField, passwordField, confirmField, activity, errorView, button, dialog));
                return;
        }
    }

    /**
     * Only stores the activity and the action; nothing is read until a click.
     */
    public LoginClickListener(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
