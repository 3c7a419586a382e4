package app.ui;

import android.widget.Toast;

import androidx.appcompat.widget.z3_2;

import com.ai47.vpn.R;
import com.ai47.vpn.data.Node;
import com.ai47.vpn.ui.MainActivity;

/**
 * kind 0 handles a c.b_2 result, and any other kind handles a Boolean. Both clear pendingNode
 * before checking, so a pending node is used at most once.
 */
public final class ActivityResultHandler implements c.c_2, z3_2 {
    public final MainActivity activity;
    public final int kind;


    public ActivityResultHandler(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void a(Object obj) {
        switch (kind) {
            case 0x0 : {
                c.b_2 result = (c.b_2) obj;
                Node node = activity.pendingNode;
                activity.pendingNode = null;
                // Only -1 with a pending node starts the VPN. Any other outcome shows a toast,
                // while the Boolean branch stays silent.
                if (result.c == -1 && node != null) {
                    activity.startVpn(node);
                } else {
                    Toast.makeText(activity, R.string.vpn_permission, 0).show();
                }
                break;
            }
            default : {
                Boolean granted = (Boolean) obj;
                Node node = activity.pendingNode;
                activity.pendingNode = null;
                if (granted && node != null) {
                    activity.startVpn(node);
                }
            }
        }
    }


}
