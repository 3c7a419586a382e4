package app.ui

import android.content.Intent
import android.util.Log
import com.ai47.vpn.net.Socks5VpnService
import com.ai47.vpn.ui.LoginActivity
import com.ai47.vpn.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun MainActivity.MainLogoutTask() {
    withContext(Dispatchers.IO) {
        logoutTask()
    }
    runCatching { Socks5VpnService.stop(this@MainLogoutTask) }
        .onFailure { Log.e("MainActivity", "stop vpn failed", it) }
    startActivity(Intent(this@MainLogoutTask, LoginActivity::class.java))
    finish()
}
