/*
 * Fetches bootstrap data in the background, stores user, nodes and announcements in Prefs, then
 * refreshes the node and announcement fragments that have views, and the status display.
 */
package app.ui

import android.content.Intent
import com.ai47.vpn.data.ApiClient
import com.ai47.vpn.data.Prefs.INSTANCE as Prefs
import com.ai47.vpn.ui.LoginActivity
import com.ai47.vpn.ui.MainActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.MainSyncTask() {
    var result: ApiClient.BootstrapResult? = null
    try {
        result = withContext(Dispatchers.IO) { BootstrapCoroutine(null).invoke(this, null) as ApiClient.BootstrapResult }
    } catch (e: ApiClient.ApiException) {
        // Code 1003 clears the session and returns to login; other failures leave result null, so
        // screens redraw from stored data.
        if (e.code == 1003) {
            Prefs.clearSession()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
    }

    result?.let { r ->
        Prefs.user = r.user
        Prefs.nodes = r.nodes
        Prefs.announcements = r.announcements
        Prefs.lastSync = System.currentTimeMillis()
        val ids = r.nodes.map { it.id }
        // If the saved node is gone, the first node is chosen, or -1 when the list is empty.
        if (Prefs.selectedNodeId !in ids) Prefs.selectedNodeId = r.nodes.firstOrNull()?.id ?: -1
    }

    (pager.adapter as? MainPagerAdapter)?.let { adapter ->
        adapter.activity.supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is NodesFragment && fragment.view != null) fragment.applyNodes()
            if (fragment is AnnouncementsFragment && fragment.view != null) fragment.showAnnouncements()
        }
    }
    refreshStatus()
}
