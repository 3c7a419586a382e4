/*
 * Routes view clicks for several screens through one listener type: the action code picks a branch
 * and the target is cast to the type that branch needs. Action 0 toggles the main connection,
 * stopping the VPN for state ordinals 1 to 3 and otherwise either launching automatic fastest-node
 * selection or connecting to the saved node. Action 2 clears an editor's text and action 3 toggles
 * an expandable view. The default branch flips a password field between masked and plain text
 * while keeping the caret in place.
 */
package app.ui;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwnerKt;

import app.vpn.service.VpnControl;
import app.widget.ClearableEditor;
import app.widget.Expandable;
import app.widget.PasswordToggle;
import com.ai47.vpn.R;
import com.ai47.vpn.data.Node;
import com.ai47.vpn.data.Prefs;
import com.ai47.vpn.ui.MainActivity;

import state.VpnState;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** 视图点击处理，按 action 分派到对应目标 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick and so fixes the type that target must have.
     */
    public final int action;

    @NonNull
    public final Object target;

    public ActionClickListener(@NonNull Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                MainActivity mainActivity = (MainActivity) target;
                // Ordinals 1 to 3 of the shared VPN state lead to a stop; every other ordinal
                // starts a connection attempt.
                switch (VpnState.state.ordinal()) {
                    case 1:
                    case 2:
                    case 3:
                        try {
                            VpnControl.stop(mainActivity);
                            break;
                        } catch (Throwable t) {
                            Log.e("MainActivity", "stop vpn failed", t);
                            break;
                        }
                    default:
                        Prefs prefs = Prefs.INSTANCE;
                        if (prefs.getAutoSelect()) {
                            // statusViews may be null; the status text and disabled button are
                            // applied only when it exists, while the coroutine launches either
                            // way. A disabled button ignores further taps while selection runs.
                            StatusViews statusViews = mainActivity.statusViews;
                            if (statusViews != null) {
                                statusViews.tvStatus.setText("自动选择最快节点…");
                                statusViews.btnConnect.setEnabled(false);
                            }
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> AutoSelectNodeCoroutineKt.autoSelectNodeCoroutine(mainActivity, cont));
                        } else {
                            // When no node resolves, the user is told the list is empty and an
                            // account sync is started instead of a connection.
                            Node node = prefs.resolveNode();
                            if (node == null) {
                                Toast.makeText(mainActivity, R.string.empty_nodes, Toast.LENGTH_SHORT).show();
                                mainActivity.syncAccount();
                            } else {
                                mainActivity.connectToNode(node);
                            }
                        }
                        break;
                }
                break;
            case 1:
                throw null;
            case 2:
                // Nothing happens while the editor has no EditText; otherwise the text is cleared
                // in place and the editor refreshes.
                ClearableEditor clearableEditor = (ClearableEditor) target;
                EditText editText = clearableEditor.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearableEditor.refresh();
                }
                break;
            case 3:
                ((Expandable) target).toggle();
                break;
            default:
                PasswordToggle passwordToggle = (PasswordToggle) target;
                TextView field = passwordToggle.passwordField;
                if (field != null) {
                    // The caret is read before swapping the transformation method, because the
                    // swap can move the selection. It is restored afterwards only when
                    // non-negative, since getSelectionEnd gives -1 when there is no selection.
                    int selectionEnd = field.getSelectionEnd();
                    TextView current = passwordToggle.passwordField;
                    // The field counts as masked only when its current transformation is a
                    // PasswordTransformationMethod; no transformation, or any other kind, switches
                    // it to masked.
                    boolean masked = current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod;
                    if (masked) {
                        passwordToggle.passwordField.setTransformationMethod(null);
                    } else {
                        passwordToggle.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        passwordToggle.passwordField.setSelection(selectionEnd);
                    }
                    passwordToggle.refresh();
                    break;
                }
                break;
        }
    }
}
