/*
 * Sends the new email through UpdateEmailTask on the IO dispatcher, hides the spinner, and unless
 * finishing shows a toast, reloading the dashboard on success.
 */
package app.ui

import android.view.View
import android.widget.Toast
import com.ai47.vpn.ui.UserCenterActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun UserCenterActivity.UserCenterEmailTask(email: String) {
    val error = withContext(Dispatchers.IO) { UpdateEmailTask(email, null).invoke(this, null) as String? }
    progress.visibility = View.GONE
    if (isFinishing) return

    if (error == null) {
        Toast.makeText(this, "邮箱已更新", Toast.LENGTH_SHORT).show()
        reloadDashboard()
    } else {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }
}
