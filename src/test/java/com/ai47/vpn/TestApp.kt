package com.ai47.vpn

import androidx.startup.InitializationProvider
import app.vpn.service.VpnLog
import com.ai47.vpn.data.Prefs
import org.robolectric.Robolectric

/**
 * The application under Robolectric. The host creates no content provider from the manifest, so
 * this starts androidx.startup's (and with it WorkManager) before App.onCreate. Each test starts
 * the app anew, as a new process would: the process-wide stores App fills are emptied first.
 */
class TestApp : App() {
    override fun onCreate() {
        Prefs::class.java.getDeclaredField("sp").apply { isAccessible = true }.set(null, null)
        VpnLog.logFile = null
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
        super.onCreate()
    }
}
