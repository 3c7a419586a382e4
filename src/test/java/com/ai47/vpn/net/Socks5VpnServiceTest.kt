/*
 * Runs Socks5VpnService end to end under Robolectric. VpnControl sends intents, deliver hands each
 * one to a single service controller, and await polls VpnState for up to 10 s. Each test starts
 * with a fresh account server and a logged-in user. It also has a cleared VpnLog buffer, which the
 * assertions count lines in, and loopback listeners on ports 18081 to 18084 that the reachable
 * nodes rely on. tearDown stops a live tunnel and waits for IDLE before destroying the service, so
 * no test starts mid-connection.
 */
package com.ai47.vpn.net

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.vpn.service.NetworkChangeCallback
import app.vpn.service.VpnControl
import app.vpn.service.VpnLog
import com.ai47.vpn.R
import com.ai47.vpn.TestServer
import com.ai47.vpn.data.Node
import com.ai47.vpn.data.Prefs.INSTANCE as Prefs
import com.ai47.vpn.ui.MainActivity
import libv2ray.Libv2ray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowVpnService
import state.ConnectionState
import state.VpnState
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Socks5VpnServiceTest.ShadowTunBuilder::class])
class Socks5VpnServiceTest {

    /**
     * The host's part: the system checks each allowed app is installed and hands the app a TUN
     * descriptor; here the descriptor is one end of a pipe.
     */
    @Implements(VpnService.Builder::class)
    class ShadowTunBuilder {
        @RealObject lateinit var builder: VpnService.Builder

        @Implementation
        fun addAllowedApplication(pkg: String): VpnService.Builder {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // so an unknown app is rejected before it is recorded.
            RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(pkg, 0)
            allowed += pkg
            return builder
        }

        @Implementation
        fun establish(): ParcelFileDescriptor = ParcelFileDescriptor.createPipe()[0]

        companion object {
            /**
             * Static, so it outlives each test; setUp clears it.
             */
            val allowed = ArrayList<String>()
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val listeners = ArrayList<ServerSocket>()
    /**
     * The first delivered intent creates the service. Later intents reach that same instance, as
     * they would a running service.
     */
    private var service: ServiceController<Socks5VpnService>? = null
    /**
     * Each start command gets a new, increasing start id.
     */
    private var startId = 0

    @Before
    fun setUp() {
        // VpnState and VpnLog are process-wide statics that survive between tests, so they are
        // reset here. The buffer is cleared under VpnLog.lock, the lock log() also takes.
        VpnState.state = ConnectionState.IDLE
        VpnState.connectedAt = 0
        synchronized(VpnLog.lock) { VpnLog.buffer.clear() }
        ShadowTunBuilder.allowed.clear()
        for (port in 18081..18084) {
            listeners += ServerSocket().apply {
                // Lets a port still in TIME_WAIT from the previous test be bound again.
                reuseAddress = true
                bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
            }
        }
        TestServer.start()
        TestServer.login("alice", "alice123")
    }

    @After
    fun tearDown() {
        // A test that ends connecting or connected is stopped and awaited here. Destroying the
        // service mid-run would otherwise leave state behind.
        if (VpnState.state != ConnectionState.IDLE && VpnState.state != ConnectionState.ERROR) {
            VpnControl.stop(app)
            deliver()
            await(ConnectionState.IDLE)
        }
        service?.destroy()
        listeners.forEach { it.close() }
        TestServer.stop()
    }

    /** Hands the service the intent the app last sent it, as the system would. */
    private fun deliver() {
        // Each call consumes one recorded startService intent, and fails if none was sent.
        val intent = shadowOf(app).nextStartedService
        assertNotNull("no intent sent to the service", intent)
        val c = service ?: Robolectric.buildService(Socks5VpnService::class.java, intent).create()
        service = c
        // withIntent sets the intent for this onStartCommand, so a stop intent reaches the same
        // running service.
        c.withIntent(intent).startCommand(0, ++startId)
    }

    private fun await(state: ConnectionState) {
        // Each turn advances the main looper by 20 ms and sleeps 20 ms. This way both main-thread
        // posts and the service's background threads make progress.
        val end = System.currentTimeMillis() + 10_000
        while (VpnState.state != state && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // errorMessage is the assertion message, so a failed connect reports the service's own
        // error text.
        assertEquals(VpnState.errorMessage, state, VpnState.state)
    }

    private fun log() = synchronized(VpnLog.lock) { VpnLog.buffer.joinToString("\n") }

    private fun node(protocol: String, port: Int = 0): Node =
        Prefs.nodes.first { it.protocol == protocol && (port == 0 || it.port == port) }

    private fun connect(node: Node) {
        VpnControl.start(app, node)
        deliver()
        await(ConnectionState.CONNECTED)
    }

    /** Logs in, opens the home screen and taps connect, as a new user would. */
    private fun connectFromHome(): MainActivity {
        // A null prepare result makes VpnService.prepare report the permission as already granted,
        // so the tap goes straight to the service.
        ShadowVpnService.setPrepareResult(null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.statusViews!!.btnConnect.performClick()
        deliver()
        await(ConnectionState.CONNECTED)
        return activity
    }

    /**
     * The event text is escaped to match literally, and every occurrence is counted, not lines.
     */
    private fun cores(event: String) = Regex(Regex.escape(event)).findAll(log()).count()

    @Test
    fun connectsEachProtocolInBothRoutingModes() {
        // Two routing modes times four protocols gives eight connects. The counts of 8 below
        // expect one startup, one shutdown and one line for the case with no app list per connect.
        for (mode in listOf("global", "cn")) {
            Prefs.routingMode = mode
            for (protocol in listOf("socks5", "vmess", "vless", "trojan")) {
                val n = node(protocol)
                connect(n)
                assertEquals(n.name, VpnState.node)
                assertTrue(VpnState.realLatencyMs >= 0)
                assertTrue(VpnState.connectedAt > 0)
                // The expected log line is built from the node's protocol, host and port and the
                // routing mode.
                assertTrue(log().contains("${n.protocol} ${n.host}:${n.port}，分流 $mode"))
                VpnControl.stop(app)
                deliver()
                await(ConnectionState.IDLE)
            }
        }
        assertEquals(8, cores("startup"))
        assertEquals(8, cores("shutdown"))
        assertEquals(8, cores("全部应用走 VPN"))

        // The second package is not installed, so ShadowTunBuilder's lookup throws for it. The
        // tunnel must log the skip and allow only the app itself.
        Prefs.proxyApps = setOf(app.packageName, "no.such.app")
        connect(node("trojan"))
        assertTrue(log().contains("分应用代理跳过 no.such.app"))
        assertEquals(listOf(app.packageName), ShadowTunBuilder.allowed)
    }

    @Test
    fun homeShowsTimeAndNodeThenDisconnectReturnsToIdle() {
        val activity = connectFromHome()
        val s = shadowOf(service!!.get())
        // A running tunnel must keep a foreground notification.
        assertNotNull(s.lastForegroundNotification)
        // Advancing the main clock 2 s lets the home screen refresh its status line with the
        // elapsed time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val line = activity.statusViews!!.tvTraffic.text.toString()
        // The line must start with the run-time prefix and hold the selected node's name and a
        // latency in ms.
        assertTrue(line, line.startsWith("已运行 ") && line.contains(Prefs.resolveNode()!!.name) && line.contains("ms"))

        // While connected, the same button disconnects.
        activity.statusViews!!.btnConnect.performClick()
        deliver()
        await(ConnectionState.IDLE)
        // Stopping must leave the foreground and stop the service itself, with exactly one core
        // shutdown and no NetworkChangeCallback left registered.
        assertTrue(s.isForegroundStopped)
        assertTrue(s.isStoppedBySelf)
        assertEquals(1, cores("shutdown"))
        val cm = app.getSystemService(ConnectivityManager::class.java)
        assertTrue(shadowOf(cm).networkCallbacks.none { it is NetworkChangeCallback })
    }

    @Test
    fun unreachableNodeEndsInError() {
        // Nothing listens on 18089, so the reachability probe fails and the state must end in
        // ERROR.
        VpnControl.start(app, node("socks5", 18089))
        deliver()
        await(ConnectionState.ERROR)
        assertTrue(VpnState.errorMessage, VpnState.errorMessage!!.startsWith("节点不可达：127.0.0.1:18089"))
        assertTrue(shadowOf(service!!.get()).isForegroundStopped)
        // Even after a failed probe, the core must be shut down exactly once and its network
        // callback removed.
        assertEquals(1, cores("shutdown"))
        val cm = app.getSystemService(ConnectivityManager::class.java)
        assertTrue(shadowOf(cm).networkCallbacks.none { it is NetworkChangeCallback })
    }

    @Test
    fun networkChangeWhileConnectedReloadsCore() {
        connect(node("vmess"))
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val callback = shadowOf(cm).networkCallbacks.filterIsInstance<NetworkChangeCallback>().single()
        // A second report of the same network 101 must not reload the core. The sleep gives any
        // reload time to reach the log.
        callback.onAvailable(ShadowNetwork.newInstance(101))
        callback.onAvailable(ShadowNetwork.newInstance(101))
        Thread.sleep(1500)
        assertEquals(1, cores("startup"))

        // A different network, 102, must bring a second core startup within 5 s, while the state
        // stays CONNECTED.
        callback.onAvailable(ShadowNetwork.newInstance(102))
        val end = System.currentTimeMillis() + 5000
        while (cores("startup") < 2 && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(2, cores("startup"))
        assertTrue(log().contains("重载核心"))
        assertEquals(ConnectionState.CONNECTED, VpnState.state)
    }

    private fun openDiagnose(activity: MainActivity): AlertDialog {
        // Runs the toolbar's diagnose action as a menu tap would. The idle then lets the dialog
        // show.
        activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.action_diagnose, 0)
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun recheckFromDiagnoseDialogProbesAgain() {
        val activity = connectFromHome()
        val probes = cores("节点可达")
        // The neutral button sends the service a new intent, so deliver must hand it over before a
        // probe can run.
        openDiagnose(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        deliver()
        val end = System.currentTimeMillis() + 5000
        while (cores("节点可达") == probes && System.currentTimeMillis() < end) Thread.sleep(50)
        // Exactly one more probe line must appear, and the tunnel must end CONNECTED again.
        assertEquals(probes + 1, cores("节点可达"))
        await(ConnectionState.CONNECTED)
    }

    @Test
    fun diagnoseReportShowsCoreVersionAndLog() {
        val activity = connectFromHome()
        val dialog = openDiagnose(activity)
        val texts = ArrayList<String>()
        // Walks the dialog's view tree depth-first, collecting the text of every TextView.
        fun collect(v: android.view.View) {
            if (v is TextView) texts += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(dialog.window!!.decorView)
        // The report is the text holding the log section header. It must name Libv2ray's core
        // version and include the core-start and probe lines.
        val report = texts.first { it.contains("---- 日志 ----") }
        assertTrue(report, report.contains("核心：" + Libv2ray.checkVersionX()))
        assertTrue(report, report.contains("核心已启动"))
        assertTrue(report, report.contains("节点可达"))
    }
}
