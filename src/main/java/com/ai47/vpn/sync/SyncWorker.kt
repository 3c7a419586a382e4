package com.ai47.vpn.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.ai47.vpn.data.ApiClient
import com.ai47.vpn.data.Prefs.INSTANCE as Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Background worker that runs the sync off the main thread.
 */
class SyncWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    /**
     * Runs syncBody on the IO dispatcher; the Result it returns is this run's outcome.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        syncBody()
    }

    /**
     * Logged out, there is nothing to sync. Otherwise stores what bootstrap returns, as MainSyncTask
     * does; 1003 clears the session, another API error fails this run and a network error retries.
     */
    private fun syncBody(): Result {
        if (!Prefs.isLoggedIn) return Result.success()
        val bootstrap = try {
            ApiClient.bootstrap(31, "default")
        } catch (e: ApiClient.ApiException) {
            if (e.code == 1003) Prefs.clearSession()
            return Result.failure()
        } catch (e: Exception) {
            return Result.retry()
        }
        Prefs.user = bootstrap.user
        Prefs.nodes = bootstrap.nodes
        Prefs.announcements = bootstrap.announcements
        Prefs.lastSync = System.currentTimeMillis()
        Prefs.validateSelection()
        return Result.success()
    }
}
