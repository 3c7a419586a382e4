/*
 * Handles dialog button clicks for the account screens, branching on the action code fixed at
 * construction and casting the owner to the activity type that branch expects. Action 0 shows the
 * progress view and launches the exit coroutine in the user center's lifecycle scope. Action 1 has
 * the user center run the remove-other-devices call with its confirmation message. Any other value
 * overwrites the stored base URL and confirms the reset with a toast.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwnerKt;

import app.menu.MenuHost;
import com.ai47.vpn.data.Prefs;
import com.ai47.vpn.ui.LoginActivity;
import com.ai47.vpn.ui.UserCenterActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** 用户中心与登录页对话框按钮的点击处理，按 action 分派 */
public final class AccountDialogListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick; 0 and 1 need a UserCenterActivity owner and any other value a
     * LoginActivity, or the cast throws ClassCastException.
     */
    public final int action;

    @NonNull
    public final MenuHost owner;

    public AccountDialogListener(@NonNull MenuHost owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                UserCenterActivity userCenter = (UserCenterActivity) owner;
                View view = userCenter.progress;
                // progress is a late-initialized view, so reaching here before it is assigned
                // throws rather than silently skipping the spinner.
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                view.setVisibility(View.VISIBLE);
                // The lifecycle scope cancels this work if the activity is destroyed before it
                // finishes.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(userCenter), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> UserCenterExitCoroutineKt.userCenterExitCoroutine(userCenter, cont));
                break;
            case 1:
                UserCenterActivity userCenterActivity = (UserCenterActivity) owner;
                userCenterActivity.runAccountAction("已退出其它设备", RemoveOtherDevicesAction.INSTANCE);
                break;
            default:
                LoginActivity loginActivity = (LoginActivity) owner;
                Prefs.INSTANCE.setBaseUrl("");
                Toast.makeText(loginActivity, "已恢复默认地址", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
