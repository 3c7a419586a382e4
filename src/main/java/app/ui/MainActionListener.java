/*
 * Handles the main activity's dialog buttons, choosing the behaviour from the action code given at
 * construction. Codes 0 and 1 open system settings pages and fall back to toasts when no page can
 * be started. Code 2 sends a recheck action to the VPN service, and 3 empties the shared log
 * buffer and deletes the log file under the log lock. Any other code treats the clicked item index
 * as the routing-mode choice.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.vpn.service.VpnLog;
import com.ai47.vpn.R;
import com.ai47.vpn.data.Prefs;
import com.ai47.vpn.net.Socks5VpnService;
import com.ai47.vpn.ui.MainActivity;

import state.ConnectionState;
import state.VpnState;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/** MainActivity 中各对话框按钮的点击处理，按 action 分派 */
public final class MainActionListener implements DialogInterface.OnClickListener {

    public final int action;

    @NonNull
    public final MainActivity activity;

    public MainActionListener(@NonNull MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // Tries the per-app battery optimization request first; if starting it throws, the
                // general list is opened, and only if that also fails does the user get manual
                // instructions.
                try {
                    activity.startActivity(new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                            Uri.parse("package:" + activity.getPackageName())));
                } catch (Throwable ignore) {
                    try { // fallback 通用电池优化设置页
                        activity.startActivity(new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                    } catch (Throwable ignore2) {
                        Toast.makeText(activity, "请在系统设置中手动关闭本应用的电池优化", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 1:
                // If no activity can take the VPN settings intent, a long toast tells the user
                // where to go.
                try {
                    activity.startActivity(new Intent(android.provider.Settings.ACTION_VPN_SETTINGS));
                } catch (Exception ignore) {
                    Toast.makeText(activity, "请手动打开系统设置 → VPN", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                // 请求服务重新检测连接
                try {
                    // The recheck request uses startService with a custom action string; a failure
                    // is only logged and the verifying toast still shows.
                    Intent intent = new Intent(activity, Socks5VpnService.class);
                    intent.setAction("com.ai47.vpn.action.RECHECK");
                    activity.startService(intent);
                } catch (Throwable e) {
                    Log.w("Socks5VpnService", "recheck failed: " + e.getMessage());
                }
                Toast.makeText(activity, activity.getString(R.string.status_verifying), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                // Holding VpnLog.lock makes clearing the buffer, zeroing the pending-write count
                // and deleting the file one step with respect to other code that takes the same
                // lock.
                synchronized (VpnLog.lock) {
                    VpnLog.buffer.clear();
                    VpnLog.pendingWrites = 0;
                    try {
                        File logFile = VpnLog.logFile;
                        if (logFile != null) {
                            logFile.delete();
                        }
                    } catch (Throwable ignore) {
                    }
                }
                Toast.makeText(activity, "日志已清除", Toast.LENGTH_SHORT).show();
                break;
            default:
                // which is the chosen item index: 1 selects cn and any other index selects global.
                // E.g. picking index 1 while the mode is global stores cn and, if connected, shows
                // the reconnect hint.
                String mode = which == 1 ? "cn" : "global";
                Prefs prefs = Prefs.INSTANCE;
                // Choosing the current mode again skips saving and the toast, but the menu still
                // refreshes and the dialog still closes.
                if (!Intrinsics.areEqual(mode, prefs.getRoutingMode())) {
                    prefs.setRoutingMode(mode);
                    boolean connected = VpnState.state == ConnectionState.CONNECTED;
                    String modeName = which == 1 ? "绕过大陆" : "全局代理";
                    // When connected the message says the change applies after reconnecting;
                    // otherwise it names the new mode.
                    Toast.makeText(activity, connected ? "已切换，重新连接后生效" : "已切换为" + modeName, Toast.LENGTH_LONG).show();
                }
                activity.updateRoutingMenu();
                dialog.dismiss();
                break;
        }
    }
}
