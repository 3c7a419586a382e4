/*
 * Fetches announcements on the IO dispatcher and caches a fetched list in Prefs. Then, unless
 * cancelled, it shows announcements and stops the owner's refresh spinner. Any other failure
 * leaves the cached list unchanged.
 */
package app.ui

import com.ai47.vpn.data.Announcement
import com.ai47.vpn.data.Prefs.INSTANCE as Prefs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun announcementLoadCoroutine(owner: AnnouncementsFragment) {
        val list = try {
            withContext(Dispatchers.IO) { FetchAnnouncementsTask(null).invoke(this, null) as List<Announcement> }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (list != null) Prefs.announcements = list
        owner.showAnnouncements()
        owner.swipeLayout.isRefreshing = false
    }
