/*
 * Starts and stops Socks5VpnService by sending intents with START or STOP actions. The start
 * intent carries the node as "extra.node". If starting fails, the error is written to VpnState.
 */
package app.vpn.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ai47.vpn.data.Node;
import com.ai47.vpn.net.Socks5VpnService;

import kotlin.jvm.internal.Intrinsics;

import state.ConnectionState;
import state.VpnState;

public final class VpnControl {

    public static void start(Context context, Node node) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intent intent = new Intent(context, Socks5VpnService.class);
        intent.setAction("com.ai47.vpn.action.START");
        intent.putExtra("extra.node", node);
        try {
            // From API 26 a background app must use startForegroundService, and the service must
            // then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= 26) {
                androidx.core.content.ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable e) {
            Log.e("Socks5VpnService", "startForegroundService failed", e);
            // Also runs when plain startService failed on older APIs, so that call is tried a
            // second time.
            try {
                context.startService(intent);
            } catch (Throwable fallbackError) {
                Log.e("Socks5VpnService", "fallback startService failed", fallbackError);
                String message = fallbackError.getMessage();
                // getMessage can be null, so the exception's simple class name is used instead.
                if (message == null) {
                    message = fallbackError.getClass().getSimpleName();
                }
                VpnState.errorMessage = "启动服务失败：".concat(message);
                // The service never ran, so the error state is set here directly.
                VpnState.state = ConnectionState.ERROR;
            }
        }
    }

    public static void stop(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            // Stopping is sent as a STOP intent through startService, so the service handles
            // shutdown itself. A failure is only logged and VpnState stays unchanged.
            Intent intent = new Intent(context, Socks5VpnService.class);
            intent.setAction("com.ai47.vpn.action.STOP");
            context.startService(intent);
        } catch (Throwable e) {
            Log.e("Socks5VpnService", "stop failed", e);
        }
    }
}
