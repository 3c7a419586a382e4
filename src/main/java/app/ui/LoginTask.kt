/*
 * Runs LoginCoroutine on the IO dispatcher, then, unless finishing, restores the login button and
 * completes login on a null result or shows the returned error.
 */
package app.ui

import android.view.View
import com.ai47.vpn.R
import com.ai47.vpn.ui.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LoginActivity.LoginTask(username: String, password: String) {
    val error = withContext(Dispatchers.IO) { LoginCoroutine(username, password, null).invoke(this, null) as String? }
    if (isFinishing) return
    progress.visibility = View.GONE
    btnLogin.isEnabled = true
    btnLogin.setText(R.string.login)
    if (error == null) onLoginSuccess() else tvTip.text = error
}
