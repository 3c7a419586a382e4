/*
 * Routes a result back into MainActivity: when the result is accepted, it starts the VPN with the
 * node the activity left pending. With kind 0, a refusal or a missing node shows a short toast.
 * The same object also acts as a toolbar menu listener and passes the click to a CompatWrapper.
 */
package app.ui;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.Toolbar;

import app.menu.CompatWrapper;

import com.ai47.vpn.R;
import com.ai47.vpn.data.Node;
import com.ai47.vpn.ui.MainActivity;

/**
 * kind 0 handles an ActivityResult, and any other kind handles a Boolean. Both clear pendingNode
 * before checking, so a pending node is used at most once.
 */
public final class ActivityResultHandler implements ActivityResultCallback, Toolbar.OnMenuItemClickListener {
    public final MainActivity activity;
    public final int kind;


    public ActivityResultHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object output) {
        // Only kind 0 casts output to ActivityResult; every other kind casts it to Boolean, so a
        // handler must be built with the kind that matches its launcher.
        switch (kind) {
            case 0 : {
                ActivityResult result = (ActivityResult) output;
                Node node = activity.pendingNode;
                activity.pendingNode = null;
                if (result.getResultCode() == Activity.RESULT_OK && node != null) {
                    activity.startVpn(node);
                } else {
                    Toast.makeText(activity, R.string.vpn_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default : {
                Boolean granted = (Boolean) output;
                Node node = activity.pendingNode;
                activity.pendingNode = null;
                // Unlike kind 0, a denial or a missing node here ends silently, with no toast.
                if (granted && node != null) {
                    activity.startVpn(node);
                }
            }
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // A new CompatWrapper of kind 0 is built on each click and given a null first argument;
        // its return value becomes the handled flag for the click.
        return new CompatWrapper(this, 0).onMenuItemSelected(null, item);
    }
}
