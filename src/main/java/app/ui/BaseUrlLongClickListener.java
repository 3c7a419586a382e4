package app.ui;

import android.view.View;
import android.widget.EditText;

import com.ai47.vpn.data.ApiClient;
import com.ai47.vpn.ui.LoginActivity;

/** 长按弹出对话框，编辑服务器 API 地址。 */
public final class BaseUrlLongClickListener implements View.OnLongClickListener {
    public final LoginActivity activity;

    public BaseUrlLongClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        // This prefills the current base URL. Returning true consumes the long press.
        LoginActivity loginActivity = this.activity;
        e1.f_2.j(loginActivity, "this$0");
        EditText editText = new EditText(loginActivity);
        editText.setText(ApiClient.INSTANCE.getBASE_URL());
        editText.setSingleLine(true);
        editText.setPadding(40, 24, 40, 24);
        z2.b_2 builder = new z2.b_2(loginActivity);
        builder.i("服务器地址");
        builder.f("以 /index.php 结尾的 API 基址；留空恢复默认");
        builder.k(editText);
        AccountDialogListener resetListener = new AccountDialogListener(loginActivity, 2);
        // Buttons are written straight into the builder's d params: i/j hold the reset label and
        // the action-2 listener, g/h the save label and the action-0 listener.
        f.g_2 params = (f.g_2) builder.d;
        params.i = "恢复默认";
        params.j = resetListener;
        DialogClickListener saveListener = new DialogClickListener(0, editText, loginActivity);
        params.g = "保存";
        params.h = saveListener;
        builder.e();
        return true;
    }
}
