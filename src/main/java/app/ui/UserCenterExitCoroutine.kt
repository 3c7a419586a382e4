/*
 * Runs LogoutCoroutine on the IO dispatcher, then tries to stop the VPN and sends the activity to
 * login even if stopping threw an Exception.
 */
package app.ui

import app.vpn.service.VpnControl
import com.ai47.vpn.ui.UserCenterActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun userCenterExitCoroutine(activity: UserCenterActivity) {
        withContext(Dispatchers.IO) { LogoutCoroutine(null).invoke(this, null) }
        try {
            VpnControl.stop(activity)
        } catch (e: Exception) {
            // stopping the VPN is best effort
        }
        activity.goToLogin()
    }
