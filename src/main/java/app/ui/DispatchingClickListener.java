/*
 * A single click listener serving four kinds of click, chosen by kind. 0 hands a device to the
 * device adapter's listener, 1 hands a group name to a toggle callback, and 2 hands a node to the
 * node adapter's onSelect. Any other value opens the support link from the server config. target
 * and argument are cast according to kind, so whoever constructs the listener must pair them to
 * match.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.ai47.vpn.data.ApiClient;
import com.ai47.vpn.data.DeviceInfo;
import com.ai47.vpn.data.Node;
import com.ai47.vpn.ui.UserCenterActivity;

import java.net.URI;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchingClickListener implements View.OnClickListener {
    /**
     * A target or argument that does not match kind throws ClassCastException at click time, not
     * at construction.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchingClickListener(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                DeviceListAdapter deviceAdapter = (DeviceListAdapter) target;
                DeviceInfo device = (DeviceInfo) argument;
                deviceAdapter.listener.invoke(device);
                return;

            case 1:
                Function1 onToggle = (Function1) target;
                String group = (String) argument;
                onToggle.invoke(group);
                return;

            case 2:
                NodeListAdapter nodeAdapter = (NodeListAdapter) target;
                Node node = (Node) argument;
                nodeAdapter.onSelect.invoke(node);
                return;

            // Every kind outside 0 to 2 lands here, not just 3.
            default:
                UserCenterActivity activity = (UserCenterActivity) target;
                ApiClient.ServerConfig config = (ApiClient.ServerConfig) argument;
                // A null config throws here when the user clicks.
                Intrinsics.checkNotNull(config);
                String supportUrl = config.getSupportTgUrl();
                Uri uri = null;
                try {
                    String path = new URI(supportUrl).getPath();
                    if (path == null) {
                        path = "";
                    }
                    // drop leading slashes to get the Telegram user name
                    CharSequence domain = "";
                    for (int index = 0; index < path.length(); index++) {
                        if (path.charAt(index) != '/') {
                            domain = path.subSequence(index, path.length());
                            break;
                        }
                    }
                    uri = Uri.parse("tg://resolve?domain=" + domain.toString());
                } catch (Exception e) {
                }
                // A parse failure above leaves uri null and skips straight to the raw URL. If no
                // app handles the resolve link, startActivity throws, and that is also caught so
                // the raw URL is tried next.
                if (uri != null) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        return;
                    } catch (Exception e) {
                    }
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(supportUrl)));
                    return;
                } catch (Exception e) {
                    // Both attempts failed, so the user gets a short toast instead of a crash.
                    Toast.makeText(activity, "无法打开链接", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
