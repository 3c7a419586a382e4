/*
 * Handles dialog button presses for several screens, choosing one of five branches by the action
 * code. The fields first and second carry the objects each branch needs and are cast to that
 * branch's types, so a caller must pair the action with matching arguments. Action 0 checks and
 * stores a base URL, 1 shows a progress dialog and starts ApkInstallTask, 2 saves the chosen proxy
 * apps, 3 starts UserCenterEmailTask with the trimmed input, and any other code kicks a device
 * through the user-center account action. The which argument is ignored.
 */
package app.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ai47.vpn.R;
import com.ai47.vpn.data.AppVersion;
import com.ai47.vpn.data.DeviceInfo;
import com.ai47.vpn.data.Prefs;
import com.ai47.vpn.ui.LoginActivity;
import com.ai47.vpn.ui.MainActivity;
import com.ai47.vpn.ui.UserCenterActivity;
import com.ai47.vpn.data.ApiClient;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import state.ConnectionState;
import state.VpnState;

import java.util.Set;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * 对话框按钮监听，按 action 分派：0 保存服务器地址，1 下载新版本，2 保存分应用代理，
 * 3 提交用户中心输入，其他为下线设备。
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Chooses the branch in onClick. Every value outside 0 to 3 falls to the device-kick branch.
     */
    public final int action;
    /**
     * Holds the EditText for actions 0 and 3, the MainActivity for 1, the selected app set for 2,
     * and the UserCenterActivity otherwise.
     */
    public final Object first;
    /**
     * Holds the LoginActivity for 0, the AppVersion for 1, the MainActivity for 2, the
     * UserCenterActivity for 3, and the DeviceInfo otherwise.
     */
    public final Object second;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0: {
                EditText inputField = (EditText) this.first;
                LoginActivity loginActivity = (LoginActivity) this.second;
                Editable text = inputField.getText();
                String url = null;
                if (text != null) {
                    String raw = text.toString();
                    if (raw != null) {
                        // Surrounding whitespace is dropped before the check, so leading or
                        // trailing spaces never reach the saved value.
                        url = StringsKt.trim(raw).toString();
                    }
                }
                if (url == null) {
                    url = "";
                }
                // Only a value that is not blank and starts with "http" (so "https" too) is stored.
                // An empty entry fails the "http" check and is reported invalid; restoring the
                // default goes through the other button.
                if (!StringsKt.isBlank(url) && url.startsWith("http")) {
                    Prefs.INSTANCE.setBaseUrl(url);
                    Toast.makeText(loginActivity, "已保存：" + url, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(loginActivity, "地址无效", Toast.LENGTH_SHORT).show();
                return;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) this.first;
                AppVersion appVersion = (AppVersion) this.second;
                LinearLayout content = new LinearLayout(mainActivity);
                content.setOrientation(LinearLayout.VERTICAL);
                // Converts 24dp to pixels, e.g. 72 px at density 3.0. Half of that, 36 px, is used
                // for the top and bottom padding.
                int padding = (int) (24 * content.getResources().getDisplayMetrics().density);
                int halfPadding = padding / 2;
                content.setPadding(padding, halfPadding, padding, halfPadding);
                // Uses the horizontal style with max 100, so progress is a percentage that starts
                // at 0 and matches the "0%" label.
                ProgressBar progressBar = new ProgressBar(mainActivity, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setMax(100);
                progressBar.setProgress(0);
                TextView percentView = new TextView(mainActivity);
                percentView.setText("0%");
                content.addView(progressBar);
                content.addView(percentView);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity);
                builder.setTitle(R.string.downloading);
                builder.setView(content);
                // The dialog is not cancelable, so the user cannot dismiss it while the task runs.
                // The dialog is passed to the task together with the bar and the label.
                builder.setCancelable(false);
                final AlertDialog dialog = builder.show();
                // Runs on the activity's lifecycle scope, so the task is cancelled when that
                // lifecycle is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> ApkInstallTaskKt.ApkInstallTask(mainActivity, appVersion, progressBar, percentView, dialog, cont));
                return;
            }
            case 2: {
                Set<String> selected = (Set) this.first;
                MainActivity mainActivity = (MainActivity) this.second;
                Prefs.INSTANCE.setProxyApps(selected);
                mainActivity.updateProxyAppsMenu();
                // Picks one of three messages. An empty set means every app uses the VPN. With the
                // VPN CONNECTED, a non-empty set is reported as taking effect after reconnecting.
                // Otherwise only the count is reported, e.g. "已保存 3 个应用走 VPN".
                String message = selected.isEmpty() ? "未选择应用：所有应用都走 VPN" : VpnState.state == ConnectionState.CONNECTED ? "已保存 " + selected.size() + " 个应用，重新连接后生效" : "已保存 " + selected.size() + " 个应用走 VPN";
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
                return;
            }
            case 3: {
                EditText inputField = (EditText) this.first;
                UserCenterActivity userCenterActivity = (UserCenterActivity) this.second;
                Editable text = inputField.getText();
                String raw;
                String input;
                if (text != null && (raw = text.toString()) != null) {
                    input = StringsKt.trim(raw).toString();
                } else {
                    input = null;
                }
                if (input == null) {
                    input = "";
                }
                View view = userCenterActivity.progress;
                if (view == null) {
                    // Throws if the activity's progress view was never assigned; the throw null
                    // after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                view.setVisibility(View.VISIBLE);
                // Copied into a local that is not reassigned, because a Java lambda can only
                // capture effectively final variables.
                String email = input;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(userCenterActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> UserCenterEmailTaskKt.UserCenterEmailTask(userCenterActivity, email, cont));
                return;
            }
            default: {
                UserCenterActivity userCenterActivity = (UserCenterActivity) this.first;
                DeviceInfo deviceInfo = (DeviceInfo) this.second;
                // The id is read here, so the deferred lambda captures only the id string.
                String deviceId = deviceInfo.getDeviceId();
                // runAccountAction receives the success message and a deferred kickDevice call;
                // this branch does not call the API itself.
                userCenterActivity.runAccountAction("已下线该设备", (Function0) () -> ApiClient.INSTANCE.kickDevice(deviceId));
                return;
            }
        }
    }

    public DialogClickListener(int action, Object first, Object second) {
        this.action = action;
        this.first = first;
        this.second = second;
    }
}
