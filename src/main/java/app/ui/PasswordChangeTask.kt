/*
 * Runs ChangePasswordTask on the IO dispatcher, then frees the busy flag and button; a null result
 * closes the dialog and reloads the dashboard, otherwise the message shows in the error view.
 */
package app.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ai47.vpn.ui.UserCenterActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

suspend fun UserCenterActivity.PasswordChangeTask(
    saveBusy: Ref.BooleanRef,
    button: Button,
    oldPassword: String,
    newPassword: String,
    dialog: AlertDialog,
    errorView: TextView,
) {
    val message = withContext(Dispatchers.IO) { ChangePasswordTask(oldPassword, newPassword, null).invoke(this, null) as String? }
    // Reset before the isFinishing check, so this happens even while the activity is closing.
    saveBusy.element = false
    button.isEnabled = true
    button.setText(android.R.string.ok)
    if (isFinishing) return
    if (message == null) {
        dialog.dismiss()
        Toast.makeText(this, "密码已修改，其它设备已退出登录", Toast.LENGTH_LONG).show()
        reloadDashboard()
    } else {
        errorView.text = message
        errorView.visibility = View.VISIBLE
    }
}
