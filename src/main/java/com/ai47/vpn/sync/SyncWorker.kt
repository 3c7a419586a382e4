package com.ai47.vpn.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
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
}
