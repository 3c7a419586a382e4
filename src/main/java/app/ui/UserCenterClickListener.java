/*
 * One listener serves several buttons of UserCenterActivity, and kind chooses the action. 0 closes
 * the activity, 1 opens an email edit dialog filled from the saved user, and 2 opens a
 * change-password dialog. 3 asks for confirmation before signing out other devices, and any other
 * value asks for confirmation before logout. Each confirm step goes to another listener class
 * along with the activity, so this class only builds and shows dialogs.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ai47.vpn.R;
import com.ai47.vpn.data.Prefs;
import com.ai47.vpn.data.UserInfo;
import com.ai47.vpn.ui.UserCenterActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.internal.Ref;

public final class UserCenterClickListener implements View.OnClickListener {
    public final UserCenterActivity activity;
    public final int kind;

    public UserCenterClickListener(UserCenterActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }


    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                EditText input = new EditText(activity);
                UserInfo user = Prefs.INSTANCE.getUser();
                // A missing user or email leaves the field empty instead of null.
                String email = user != null ? user.getEmail() : null;
                input.setText(email == null ? "" : email);
                input.setHint(activity.getString(R.string.email_dialog_hint));
                input.setSingleLine(true);
                // 16 dp converted to pixels; at density 2.0 this gives 32 px on the sides and 16
                // px on top and bottom.
                int padding = (int) (16 * input.getResources().getDisplayMetrics().density);
                int halfPadding = padding / 2;
                input.setPadding(padding, halfPadding, padding, halfPadding);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle(R.string.email_dialog_title);
                builder.setView(input);
                builder.setNegativeButton(android.R.string.cancel, null);
                // DialogClickListener kind 3 receives the input field, so it can read the typed
                // email when OK is pressed.
                builder.setPositiveButton(android.R.string.ok, new DialogClickListener(3, input, activity));
                builder.show();
                break;
            }
            case 2: {
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_change_password, null);
                TextInputEditText oldPassword = dialogView.findViewById(R.id.etOldPassword);
                TextInputEditText newPassword = dialogView.findViewById(R.id.etNewPassword);
                TextInputEditText confirmPassword = dialogView.findViewById(R.id.etNewPassword2);
                TextView errorView = dialogView.findViewById(R.id.tvPwdError);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle(R.string.change_password);
                builder.setView(dialogView);
                builder.setNegativeButton(android.R.string.cancel, null);
                // OK gets no handler here. Its click goes to ChangePasswordClickListener, which is
                // set on the built dialog's positive button below.
                builder.setPositiveButton(android.R.string.ok, null);
                // The dialog's buttons exist only after show(), so the positive button is looked
                // up after this call.
                AlertDialog dialog = builder.show();
                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Shared busy flag; it starts false and is passed to the password listener with
                // the dialog's views.
                Ref.BooleanRef busy = new Ref.BooleanRef();
                // A listener set directly on the button does not dismiss the dialog by itself, so
                // it can stay open while the change is checked or sent.
                okButton.setOnClickListener(new ChangePasswordClickListener(busy, oldPassword, newPassword, confirmPassword, activity, errorView, okButton, dialog));
                break;
            }
            case 3: {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle(R.string.device_kick_others);
                builder.setMessage("\u9664\u5f53\u524d\u8bbe\u5907\u5916\uff0c\u5176\u5b83\u5df2\u767b\u5f55\u8bbe\u5907\u90fd\u4f1a\u88ab\u5f3a\u5236\u9000\u51fa\uff0c\u9700\u8981\u91cd\u65b0\u767b\u5f55\u3002");
                builder.setNegativeButton(android.R.string.cancel, null);
                // Kind 1 of AccountDialogListener runs the sign-out of other devices when
                // confirmed.
                builder.setPositiveButton(R.string.device_kick_others, new AccountDialogListener(activity, 1));
                builder.show();
                break;
            }
            // Every kind other than 0 to 3 lands here as the logout confirmation.
            default : {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle(R.string.logout);
                builder.setMessage("\u9000\u51fa\u540e\u9700\u8981\u91cd\u65b0\u767b\u5f55\u624d\u80fd\u4f7f\u7528\uff0c\u786e\u5b9a\u9000\u51fa\u5417\uff1f");
                builder.setNegativeButton(android.R.string.cancel, null);
                // Kind 0 of AccountDialogListener performs the logout when confirmed.
                builder.setPositiveButton(R.string.logout, new AccountDialogListener(activity, 0));
                builder.show();
            }
        }
    }


}
