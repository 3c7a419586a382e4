/*
 * Checks the account data path against a fresh account server in each test. Login must store the
 * session and nodes in Prefs, and ApiClient failures surface as ApiException codes. The periodic
 * SyncWorker either refreshes the stored data or clears the session. runSync builds the enqueued
 * worker by hand and calls doWork directly rather than waiting for WorkManager's schedule. The
 * last test calls the default uncaught-exception handler and reads VpnLog's file.
 */
package com.ai47.vpn.data

import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import app.vpn.service.VpnLog
import com.ai47.vpn.TestServer
import com.ai47.vpn.data.Prefs.INSTANCE as Prefs
import com.ai47.vpn.sync.SyncWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountDataTest {
    @Before
    fun startServer() {
        TestServer.start()
    }

    @After
    fun stopServer() {
        TestServer.stop()
    }

    /**
     * Returns 0 when the call completes and the ApiException's code when it fails. Any other
     * exception propagates and fails the test.
     */
    private fun codeOf(call: () -> Any?): Int =
        try { call(); 0 } catch (e: ApiClient.ApiException) { e.code }

    /** Runs the periodic work App enqueued, its worker made by WorkManager's own factory. */
    private fun runSync(): Result {
        val app = RuntimeEnvironment.getApplication()
        val wm = WorkManagerImpl.getInstance(app)
        // single() fails unless exactly one work named sync exists, so a missing or doubled
        // enqueue is caught here.
        val work = wm.getWorkInfosForUniqueWork("sync").get().single()
        // Reuses WorkManager's own executors, factory and database, so the worker runs as it would
        // when scheduled. The run attempt and generation counts are both 0.
        val params = WorkerParameters(
            work.id, Data.EMPTY, work.tags, WorkerParameters.RuntimeExtras(), 0, 0,
            wm.configuration.executor, wm.workTaskExecutor, wm.configuration.workerFactory,
            WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor),
            WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor)
        )
        // The work's only tag is taken as the worker class name. If the configured factory returns
        // null, the default fallback creates the worker by reflection.
        val worker = wm.configuration.workerFactory.createWorkerWithDefaultFallback(app, work.tags.single(), params)
        // The cast fails the test if some other worker class was enqueued. runBlocking waits on
        // the test thread for doWork's Result.
        return runBlocking { (worker as SyncWorker).doWork() }
    }

    @Test
    fun loginThenBootstrapStoresSessionAndNodes() {
        TestServer.login("alice", "alice123")

        assertTrue(Prefs.isLoggedIn)
        assertEquals("alice", Prefs.user!!.username)
        // The shipped data holds five nodes in this protocol order. The vmess node at index 1
        // carries its transport in protoExtra.
        assertEquals(listOf("socks5", "vmess", "vless", "trojan", "socks5"), Prefs.nodes.map { it.protocol })
        assertEquals("ws", Prefs.nodes[1].protoExtra.getString("network"))
        // The selection comes from the data stored at login, not from any earlier choice.
        assertEquals(1, Prefs.selectedNodeId)
        assertEquals(2, Prefs.announcements.size)
    }

    @Test
    fun wrongPasswordAndRequestAfterLogoutFailWithTheirCodes() {
        // A wrong password must fail with 1002 without any prior login.
        assertEquals(1002, codeOf { ApiClient.login("alice", "alice124", "1.7.2") })

        TestServer.login("alice", "alice123")
        ApiClient.logout()
        // Once logged out, a node fetch must fail with 1003.
        assertEquals(1003, codeOf { ApiClient.fetchNodes() })
    }

    @Test
    fun registerRefusesTooShortPassword() {
        // Five characters are refused and six accepted, so the boundary is six. Code 0 means the
        // call returned without an ApiException.
        assertEquals(1007, codeOf { ApiClient.register("carol", "12345", "", "1.7.2") })
        assertEquals(0, codeOf { ApiClient.register("carol", "123456", "", "1.7.2") })
    }

    @Test
    fun periodicSyncStoresFreshData() {
        TestServer.login("alice", "alice123")
        // The nodes are emptied, the selection is set to an id no node has, and lastSync is
        // zeroed. Each assertion below can then pass only if the sync rewrote them.
        Prefs.nodes = emptyList()
        Prefs.selectedNodeId = 42
        Prefs.lastSync = 0

        assertEquals(Result.success(), runSync())
        assertEquals(5, Prefs.nodes.size)
        assertEquals(1, Prefs.selectedNodeId)
        assertTrue(Prefs.lastSync > 0)
    }

    @Test
    fun syncRetriesWithoutServerAndClearsUnknownSession() {
        TestServer.login("alice", "alice123")
        // With no server to reach, the worker must return retry and keep the stored session.
        TestServer.stop()
        assertEquals(Result.retry(), runSync())
        assertTrue(Prefs.isLoggedIn)

        // The new server starts from the shipped data, without the session made above. The sync
        // must then return failure and log the user out.
        TestServer.start()
        assertEquals(Result.failure(), runSync())
        assertFalse(Prefs.isLoggedIn)
    }

    @Test
    fun crashIsWrittenToTheLogFile() {
        // Calls the installed default handler as the runtime would for an uncaught exception. The
        // file is read right after, so the handler must have flushed before it returns.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))

        assertTrue(VpnLog.logFile!!.readText().contains("IllegalStateException: boom"))
    }
}
