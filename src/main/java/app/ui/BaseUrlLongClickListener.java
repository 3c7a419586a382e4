/*
 * Shows, on a long press, a dialog whose single-line field is prefilled with ApiClient's current
 * base URL. The positive button passes the field and the activity to DialogClickListener with
 * action 0, which checks and stores the entry. The negative button goes to AccountDialogListener
 * with action 2.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import com.ai47.vpn.data.ApiClient;
import com.ai47.vpn.ui.LoginActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;


/** 长按弹出对话框，编辑服务器 API 地址。 */
public final class BaseUrlLongClickListener implements View.OnLongClickListener {
    /**
     * Serves as the context for the field and the dialog, and is handed to both button listeners.
     */
    public final LoginActivity activity;

    public BaseUrlLongClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        EditText editText = new EditText(activity);
        editText.setText(ApiClient.INSTANCE.getBASE_URL());
        editText.setSingleLine(true);
        editText.setPadding(40, 24, 40, 24);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle("服务器地址");
        builder.setMessage("以 /index.php 结尾的 API 基址；留空恢复默认");
        builder.setView(editText);
        AccountDialogListener resetListener = new AccountDialogListener(activity, 2);
        // The negative button gets the reset label and the action-2 listener, the positive button
        // the save label and the action-0 listener.
        builder.setNegativeButton("恢复默认", resetListener);
        DialogClickListener saveListener = new DialogClickListener(0, editText, activity);
        builder.setPositiveButton("保存", saveListener);
        builder.show();
        // Returning true consumes the long press, so no plain click handling follows it.
        return true;
    }
}
