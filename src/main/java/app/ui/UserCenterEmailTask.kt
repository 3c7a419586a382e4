package app.ui

import android.view.View
import android.widget.Toast
import com.ai47.vpn.ui.UserCenterActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun UserCenterActivity.UserCenterEmailTask(email: String) {
    val error = withContext(Dispatchers.IO) { updateEmailTask(email) }
    progress.visibility = View.GONE
    if (isFinishing) return

    if (error == null) {
        Toast.makeText(this, "邮箱已更新", Toast.LENGTH_SHORT).show()
        logout()
    } else {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }
}
