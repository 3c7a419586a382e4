/*
 * Exercises MainActivity under Robolectric on a tall screen, against TestServer's data and the
 * shared Prefs.INSTANCE and VpnState singletons, which setUp resets. open() logs in and marks the
 * sync and update check as fresh, so resuming triggers neither unless a test's setup block sets
 * them stale again. Helpers read the home tab's adapter rows and view holders, dialog texts,
 * toasts, and the services and activities the app starts. Latency probes are driven by real
 * loopback listening sockets: the tests expect node id n on port 18080 + n, so listening on 18082
 * alone makes node 2 the only reachable node.
 */
package com.ai47.vpn.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.AnnouncementsFragment
import app.ui.GroupHeaderViewHolder
import app.ui.NodeViewHolder
import app.ui.NodesFragment
import app.vpn.service.VpnLog
import com.ai47.vpn.R
import com.ai47.vpn.TestServer
import com.ai47.vpn.data.Announcement
import com.ai47.vpn.data.Node
import com.ai47.vpn.data.Prefs
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import state.ConnectionState
import state.VpnState
import java.net.InetAddress
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/** A tall screen, so every row of the node list is laid out. */
@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = Prefs.INSTANCE
    /**
     * These are the sockets opened by listen; tearDown closes them so the next test can bind the
     * same ports and starts with nothing reachable.
     */
    private val listening = mutableListOf<ServerSocket>()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * The activity is read from the controller on each use, so it always follows the controller
     * the current test built.
     */
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        TestServer.start()
        // This static flag persists across tests; setting it marks the battery tip as already
        // shown.
        MainActivity.batteryTipShown = true
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A test may leave VpnState at CONNECTED, so each test starts back at IDLE.
        VpnState.state = ConnectionState.IDLE
    }

    @After
    fun tearDown() {
        listening.forEach { it.close() }
        TestServer.stop()
    }

    private fun await(what: String, done: () -> Boolean) = TestServer.await(what, done)

    /** Logs alice in with nothing due on resume, then opens the launcher activity. */
    private fun open(setup: () -> Unit = {}): MainActivity {
        TestServer.login("alice", "alice123")
        // Both timestamps are set to now before setup() runs, so a setup block can still reset
        // them to 0 to make a sync or update check due on resume.
        prefs.lastSync = System.currentTimeMillis()
        prefs.lastUpdateCheck = System.currentTimeMillis()
        setup()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        await("home tab") { activity.getHomeFragment()?.view != null }
        return activity
    }

    private fun listen(vararg ports: Int) = ports.forEach {
        // The socket is never accepted on, but connects still complete into the backlog of 50,
        // which is enough for a latency probe to see the node as up.
        listening += ServerSocket(it, 50, InetAddress.getByName("127.0.0.1"))
    }

    private fun home(): NodesFragment = activity.getHomeFragment()!!

    private fun menu(id: Int) =
        assertTrue(activity.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0))

    /**
     * Header rows are listed by their title and node rows by name; the !! assumes every row is one
     * or the other.
     */
    private fun rows() = home().adapter.rows.map { it.header?.first ?: it.node!!.name }

    private fun holder(position: Int): RecyclerView.ViewHolder {
        // Idling 100 ms lets the list lay out and bind after a change. The lookup fails for rows
        // that are off screen, which is why the screen is configured tall.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        return home().recycler.findViewHolderForAdapterPosition(position)!!
    }

    /** Starts a pull-to-refresh the way the gesture does: through the layout's listener. */
    private fun pull(layout: SwipeRefreshLayout) {
        // Setting isRefreshing from code does not call the listener, so the private listener is
        // fetched by reflection and called directly; the fragment turning refreshing off marks the
        // end of the work.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        layout.isRefreshing = true
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        await("refresh") { !layout.isRefreshing }
    }

    private fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * True only when the latest dialog is an AlertDialog and some view in it shows exactly this
     * text.
     */
    private fun dialogShows(text: String) =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { text in texts(it.window!!.decorView) } == true

    /** Taps a dialog button; the dialog hands the click on through the main looper. */
    private fun click(button: Int) {
        dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Buttons and edit fields are TextViews too, so their labels appear in the list.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * nextStartedService removes the intent it returns; awaits use peekNextStartedService instead,
     * so the intent is still there for this call.
     */
    private fun nextService(): Intent = shadowOf(app).nextStartedService

    private fun nextActivity(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun loggedOutLauncherOpensLogin() {
        // With no stored session, the launcher must finish at once and start LoginActivity.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(activity.isFinishing)
        assertEquals(LoginActivity::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun homeTabGroupsNodesFoldsGroupsAndSelectsTappedNode() {
        open()
        // The group holding an exclusive node starts folded.
        assertEquals(listOf("标准节点", "香港 01", "日本 01", "测试 02", "VIP 专线"), rows())
        // Position 4 is the folded group's header; its text gives the node count of 2 and the
        // folded mark.
        val vip = holder(4) as GroupHeaderViewHolder
        assertEquals("▸ VIP 专线 · 2 个节点（已折叠）", vip.headerText.text.toString())
        vip.headerText.performClick()
        // Unfolding puts the group's two nodes under its header, and a second tap folds it back to
        // five rows.
        assertEquals(listOf("VIP 专线", "新加坡 01", "美国 01"), rows().drop(4))
        (holder(4) as GroupHeaderViewHolder).headerText.performClick()
        assertEquals(5, rows().size)

        (holder(2) as NodeViewHolder).root.performClick()
        assertEquals(2, prefs.selectedNodeId)
        assertEquals("日本 01", activity.statusViews!!.tvNode.text.toString())
        assertEquals(activity.getString(R.string.status_idle), activity.statusViews!!.tvStatus.text.toString())
    }

    @Test
    fun announcementsTabShowsAndPullRefreshesThem() {
        open()
        // The announcements fragment is created once its page is shown, so the test waits for its
        // view.
        activity.pager.currentItem = 1
        await("announcements tab") { activity.supportFragmentManager.fragments.any { it is AnnouncementsFragment && it.view != null } }
        val news = activity.supportFragmentManager.fragments.filterIsInstance<AnnouncementsFragment>().single()
        assertEquals(2, news.adapter.itemCount)
        // Clearing the stored list first proves that the pull fetched both titles from the server.
        prefs.announcements = emptyList()
        pull(news.swipeLayout)
        assertEquals(listOf("欢迎使用 AI47 VPN", "美国节点维护"), prefs.announcements.map { it.title })
        assertEquals(2, news.adapter.itemCount)
    }

    @Test
    fun pullRefreshFetchesNodesAndLatencyLoopFillsRows() {
        open()
        listen(18081, 18082, 18083, 18084)
        // Shrinking the node list and zeroing lastSync shows that the pull refetched all five
        // nodes and stamped the sync time.
        prefs.nodes = prefs.nodes.take(1)
        prefs.lastSync = 0
        pull(home().swipeLayout)
        assertEquals(5, prefs.nodes.size)
        assertTrue(prefs.lastSync > 0)
        // Nodes 1–4 answer on their ports and node 5 does not, so node 5 records -1. Row 3 holds
        // node 5 in this data and shows the timeout text, while row 1 shows milliseconds.
        await("latencies") { home().adapter.latencyById.size == 5 }
        assertEquals(-1, home().adapter.latencyById[5])
        assertTrue(home().adapter.latencyById[1]!! >= 0)
        assertEquals("超时", (holder(3) as NodeViewHolder).latencyView.text.toString())
        assertTrue((holder(1) as NodeViewHolder).latencyView.text.endsWith("ms"))
    }

    @Test
    fun sortByLatencyReordersList() {
        // The stored latencies 40, 300 and -1 sort the standard group to ids 2, 1, 5: ascending,
        // with a timeout placed after every measured value. The folded group stays at the end.
        open { prefs.lastLatencyMap = mapOf(1 to 300, 2 to 40, 5 to -1) }
        menu(R.id.action_sort_latency)
        assertTrue(prefs.sortByLatency)
        assertEquals(listOf("标准节点", "日本 01", "香港 01", "测试 02", "VIP 专线"), rows())
    }

    @Test
    fun testFastestSelectsFastestNode() {
        open()
        // Only port 18082 listens, so node 2 is the single reachable node and must be selected and
        // toasted.
        listen(18082)
        menu(R.id.action_test_fastest)
        await("fastest node") { prefs.selectedNodeId == 2 }
        assertEquals("日本 01", activity.statusViews!!.tvNode.text.toString())
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已选中最快节点"))
    }

    @Test
    fun autoSelectConnectsToFastestNode() {
        open()
        // A null prepare result means VPN consent is already granted, so connecting goes straight
        // to starting the service.
        ShadowVpnService.setPrepareResult(null)
        listen(18083)
        // With only node 3 listening, auto select must pick it even though its group is folded,
        // passing it in the start intent and saving it as the selection.
        menu(R.id.action_auto_select)
        assertTrue(prefs.autoSelect)
        activity.statusViews!!.btnConnect.performClick()
        await("service start") { shadowOf(app).peekNextStartedService() != null }
        val start = nextService()
        assertEquals("com.ai47.vpn.action.START", start.action)
        assertEquals(3, (start.getSerializableExtra("extra.node") as Node).id)
        assertEquals(3, prefs.selectedNodeId)
    }

    @Test
    fun connectAsksPermissionStartsServiceAndDisconnectStopsIt() {
        open()
        val button = activity.statusViews!!.btnConnect
        button.performClick()
        // By default prepare asks for consent through an activity started for a result. Refusing
        // it must toast, clear the pending node and start no service.
        val refused = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(refused.intent, Activity.RESULT_CANCELED, null)
        assertEquals(activity.getString(R.string.vpn_permission), ShadowToast.getTextOfLatestToast())
        assertEquals(null, activity.pendingNode)
        assertEquals(null, shadowOf(app).peekNextStartedService())

        button.performClick()
        val permission = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(permission)
        // Accepting it must start the service with the selected node.
        shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, null)
        val start = nextService()
        assertEquals("com.ai47.vpn.action.START", start.action)
        assertEquals(prefs.selectedNodeId, (start.getSerializableExtra("extra.node") as Node).id)

        // The status line follows the service's state on its next one-second tick.
        VpnState.state = ConnectionState.CONNECTED
        // 125 000 ms is 2 min 5 s, which matches the expected running-time prefix after one tick.
        VpnState.connectedAt = System.currentTimeMillis() - 125_000
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(activity.getString(R.string.status_connected), activity.statusViews!!.tvStatus.text.toString())
        assertTrue(activity.statusViews!!.tvTraffic.text.startsWith("已运行 2分5秒"))
        // A click while connected sends STOP instead of START.
        button.performClick()
        assertEquals("com.ai47.vpn.action.STOP", nextService().action)
    }

    @Test
    fun resumeSyncsStaleDataChecksUpdateAndWarnsOnce() {
        // The expiry is 49 hours ahead, so the whole-day count stays 2 even as the test runs on.
        val inTwoDays = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            .format(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L + 3600 * 1000L)
        open {
            prefs.user = prefs.user!!.copy(expireAt = inTwoDays)
            // A critical announcement held locally must show as a dialog on open and record its id
            // as shown. The zeroed timestamps then make resume run both the sync and the update
            // check.
            prefs.announcements = listOf(Announcement(id = 9, title = "停机通知", content = "今晚维护", level = "critical"))
            prefs.lastSync = 0
            prefs.lastUpdateCheck = 0
        }
        assertEquals("⚠ 账号将在 2 天后到期，请联系管理员续期", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getShownDialogs().any { "📢 停机通知" in texts(it.window!!.decorView) })
        assertEquals(9, prefs.lastCriticalShown)
        await("sync and update check") { prefs.lastSync > 0 && prefs.lastUpdateCheck > 0 }
        assertEquals(2, prefs.announcements.size)
        await("update dialog") { dialogShows(activity.getString(R.string.update_found)) }

        // After the id 9 announcement is restored, pausing and resuming must add no dialog, since
        // that id is already recorded as shown and the sync is fresh again.
        prefs.announcements = listOf(Announcement(id = 9, title = "停机通知", content = "今晚维护", level = "critical"))
        val shown = ShadowDialog.getShownDialogs().size
        controller.pause().resume()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun userCenterOpens() {
        open()
        menu(R.id.action_user_center)
        assertEquals(UserCenterActivity::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun diagnoseShowsReportWithRetryAndClearLog() {
        open()
        // Writing 300 lines checks that the report still includes the newest line and that the
        // long text leaves each button fully visible: its visible height must equal its full
        // height.
        repeat(300) { VpnLog.log("诊断测试行 $it") }
        menu(R.id.action_diagnose)
        shadowOf(Looper.getMainLooper()).idle()
        val report = texts(dialog().window!!.decorView).joinToString("\n")
        assertTrue(report, report.contains(activity.getString(R.string.diagnose_hint)) && report.contains("状态：IDLE") && report.contains("诊断测试行 299"))
        // A long log still leaves the three buttons whole on screen, inside the dialog's window.
        for (which in listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL)) {
            val button = dialog().getButton(which)
            val shown = Rect()
            assertTrue("button $which", button.getGlobalVisibleRect(shown) && shown.height() == button.height && button.height > 0)
        }
        click(AlertDialog.BUTTON_NEUTRAL)
        // The neutral button asks the service to recheck, and the negative one empties the log
        // buffer and toasts.
        assertEquals("com.ai47.vpn.action.RECHECK", nextService().action)

        menu(R.id.action_diagnose)
        click(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(VpnLog.buffer.isEmpty())
        assertEquals("日志已清除", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun killSwitchHelpOpensVpnSettings() {
        open()
        menu(R.id.action_kill_switch)
        click(AlertDialog.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_VPN_SETTINGS, nextActivity().action)
    }

    @Test
    fun routingModeSwitchesAndMenuTitleFollows() {
        open()
        menu(R.id.action_routing)
        val list = dialog().listView
        // Item 1 of the routing list is the "cn" mode, and the menu title must follow the choice.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        assertEquals("cn", prefs.routingMode)
        val item = activity.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.action_routing)
        assertEquals("分流：绕过大陆", item.title.toString())
    }

    @Test
    fun perAppProxyListsInstalledAppsAndSavesChoice() {
        open()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Registering a launcher activity makes the app appear in the per-app list. The list loads
        // asynchronously, so the test waits for it before picking the entry by its label.
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "org.example.browser"
                name = "org.example.browser.Main"
                nonLocalizedLabel = "Browser"
                applicationInfo = ApplicationInfo().apply { packageName = "org.example.browser" }
            }
            nonLocalizedLabel = "Browser"
        })
        menu(R.id.action_appproxy)
        await("app list") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView != null }
        val list = dialog().listView
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString().contains("Browser") }
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        // Confirming saves the chosen package, and the menu title shows the count of one.
        click(AlertDialog.BUTTON_POSITIVE)
        assertEquals(setOf("org.example.browser"), prefs.proxyApps)
        val item = activity.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.action_appproxy)
        assertEquals("分应用代理（1 个应用）", item.title.toString())
    }

    @Test
    fun refreshMenuSyncsAccount() {
        open()
        prefs.announcements = emptyList()
        prefs.lastSync = 0
        // The refresh item must run a sync that refetches the two announcements.
        menu(R.id.action_refresh)
        await("sync") { prefs.lastSync > 0 }
        assertEquals(2, prefs.announcements.size)
    }

    @Test
    fun checkForUpdateDownloadsVerifiedApkAndOpensInstaller() {
        open()
        menu(R.id.action_update)
        await("update dialog") { dialogShows(activity.getString(R.string.update_found)) }
        click(AlertDialog.BUTTON_POSITIVE)
        // Without the install permission the app asks for it first and keeps the file.
        await("download") { activity.pendingApkFile != null }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextActivity().action)
        val apk = activity.pendingApkFile!!
        // The downloaded file must keep its full 20480 bytes while waiting for the permission.
        assertEquals(20480L, apk.length())

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Once install permission is granted, cycling through restart to resume must hand the kept
        // file to the installer as an APK view intent.
        controller.pause().stop().restart().start().resume()
        val install = nextActivity()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun logoutStopsVpnAndOpensLogin() {
        open()
        menu(R.id.action_logout)
        await("login screen") { activity.isFinishing }
        assertFalse(prefs.isLoggedIn)
        assertEquals("com.ai47.vpn.action.STOP", nextService().action)
        assertEquals(LoginActivity::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun updateWithWrongChecksumIsNotInstalled() {
        // This restarts the server with the first version's apk_sha256 replaced. The download must
        // then be refused with a mismatch toast, no file kept, and no activity started.
        TestServer.start { it.getJSONArray("versions").getJSONObject(0).put("apk_sha256", "0".repeat(64)) }
        open()
        menu(R.id.action_update)
        await("update dialog") { dialogShows(activity.getString(R.string.update_found)) }
        click(AlertDialog.BUTTON_POSITIVE)
        await("checksum error") { ShadowToast.getTextOfLatestToast()?.contains("SHA-256 不匹配") == true }
        assertEquals(null, activity.pendingApkFile)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun revokedSessionOnSyncReturnsToLogin() {
        open()
        // The server is expected to reject this token, and the sync must then log out and return
        // to the login screen.
        prefs.token = "revoked"
        menu(R.id.action_refresh)
        await("login screen") { activity.isFinishing }
        assertFalse(prefs.isLoggedIn)
        assertEquals(LoginActivity::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun testFastestWithNoReachableNodeKeepsSelection() {
        // With no listener on any port, testing must toast that no node is available and keep node
        // 3 selected.
        open { prefs.selectedNodeId = 3 }
        menu(R.id.action_test_fastest)
        await("toast") { ShadowToast.getTextOfLatestToast() == "没有可用节点" }
        assertEquals(3, prefs.selectedNodeId)
    }

    @Test
    fun autoSelectReusesKnownLatenciesWithoutProbing() {
        // Nothing listens: only the stored results can make node 4 the choice.
        open { prefs.lastLatencyMap = mapOf(1 to 90, 2 to -1, 4 to 30); prefs.autoSelect = true }
        ShadowVpnService.setPrepareResult(null)
        activity.statusViews!!.btnConnect.performClick()
        await("service start") { shadowOf(app).peekNextStartedService() != null }
        assertEquals(4, (nextService().getSerializableExtra("extra.node") as Node).id)
    }
}
