/*
 * Fetches the server configuration on an IO thread and applies it to the login screen: whether
 * registration is allowed, the minimum password length, and the register link's visibility and
 * text. A failed fetch leaves the activity's current values untouched, but cancellation is
 * rethrown so the coroutine still stops.
 */
package app.ui

import android.view.View
import com.ai47.vpn.R
import com.ai47.vpn.data.ApiClient
import com.ai47.vpn.ui.LoginActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LoadServerConfigTask(activity: LoginActivity) {
    var config: ApiClient.ServerConfig? = null
    try {
        config = withContext(Dispatchers.IO) { FetchConfigTask(null).invoke(this, null) as ApiClient.ServerConfig }
    } catch (e: CancellationException) {
        throw e
    } catch (exception: Exception) {
    }
    // Checked after the fetch because the screen may have closed while it was waiting.
    if (activity.isFinishing) {
        return
    }
    if (config != null) {
        activity.allowRegistration = config.allowRegistration
        val minPasswordLength = config.minPasswordLength
        // Clamps the value to at least 3, so a server value of 0 or 2 becomes 3 and a value of 8
        // stays 8.
        activity.minPasswordLength = if (minPasswordLength < 3) 3 else minPasswordLength
        // VISIBLE shows the register link and GONE hides it without reserving space.
        activity.tvRegister.setVisibility(if (activity.allowRegistration) View.VISIBLE else View.GONE)
        if (config.registerDefaultDays > 0) {
            activity.tvRegister.setText(activity.getString(R.string.no_account_trial, config.registerDefaultDays))
        } else {
            activity.tvRegister.setText(activity.getString(R.string.no_account))
        }
    }
}
