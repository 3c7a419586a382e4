/*
 * Hosts the signed-in VPN client screen: a tabbed pager, a toolbar of routing and node-list
 * options, and a status panel refreshed once per second from VpnState while the activity is
 * resumed. Each onResume repeats the login check, syncs the account when stale, checks for
 * updates, and shows one-time notices: the battery-optimization tip, the expiry warning and
 * critical announcements. Connecting goes through connectToNode, which asks for VPN consent when
 * needed and then calls startVpn. Results from the consent screen and the other toolbar items are
 * handed to ActivityResultHandler.
 */
package com.ai47.vpn.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.ai47.vpn.R
import com.ai47.vpn.data.Node
import com.ai47.vpn.data.Prefs.INSTANCE as Prefs
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.vpn.service.VpnControl
import kotlinx.coroutines.launch
import app.ui.ActivityResultHandler
import app.ui.MainPagerAdapter
import app.ui.MainSyncTask
import app.ui.NodesFragment
import app.ui.StatusViews
import app.ui.updateDialogCoroutine
import state.ConnectionState
import state.VpnState
import update.ApkInstaller
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; reading it before then throws because it is lateinit.
     */
    lateinit var pager: ViewPager2
    /**
     * Public so other code can attach the status widgets; refreshStatus does nothing while this is
     * null.
     */
    @JvmField var statusViews: StatusViews? = null
    private var toolbar: MaterialToolbar? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms on the main looper, so the status keeps ticking until onPause
     * removes it.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            refreshStatus()
            handler.postDelayed(this, 1000)
        }
    }
    /**
     * Holds the node chosen while the VPN consent screen is open, because the launcher callback
     * receives only the result.
     */
    @JvmField var pendingNode: Node? = null
    /**
     * An APK waiting for install permission; onRestart retries it until the install succeeds in
     * starting.
     */
    var pendingApkFile: File? = null

    /**
     * Registered as a field initializer so it exists before the activity is STARTED, which the
     * Activity Result API requires.
     */
    private val vpnPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        ActivityResultHandler(this, 0).onActivityResult(result)
    }

    /**
     * On Android 13 and later, posting notifications needs this runtime permission; a refusal only
     * shows a toast.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (!granted) {
            Toast.makeText(this, R.string.notification_permission_required, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before setContentView so a signed-out user never inflates the main layout.
        if (!Prefs.isLoggedIn) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_main)

        pager = findViewById(R.id.pager)
        val tabs: TabLayout = findViewById(R.id.tabLayout)

        toolbar = findViewById<MaterialToolbar>(R.id.toolbar).apply {
            // Both toggles flip a stored Prefs flag and mirror it in the item's checkmark; other
            // items go to ActivityResultHandler.
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_auto_select -> {
                        Prefs.autoSelect = !Prefs.autoSelect
                        item.isChecked = Prefs.autoSelect
                        true
                    }
                    R.id.action_sort_latency -> {
                        Prefs.sortByLatency = !Prefs.sortByLatency
                        item.isChecked = Prefs.sortByLatency
                        // Sorting changes the node order, so the home list is rebuilt immediately.
                        getHomeFragment()?.applyNodes()
                        true
                    }
                    else -> ActivityResultHandler(this@MainActivity, 1).onMenuItemClick(item)
                }
            }
        }

        pager.adapter = MainPagerAdapter(this, this)
        // Tab 0 is home, tab 1 nodes; every other position is labelled as the account tab.
        TabLayoutMediator(tabs, pager) { tab, pos ->
            tab.setText(
                when (pos) {
                    0 -> R.string.tab_home
                    1 -> R.string.tab_nodes
                    else -> R.string.tab_account
                }
            )
        }.attach()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onPause() {
        handler.removeCallbacks(refreshRunnable)
        super.onPause()
    }

    override fun onRestart() {
        super.onRestart()
        val pending = pendingApkFile
        // Before Android 8 there is no per-app install permission, so only newer versions need
        // canRequestPackageInstalls; otherwise the file stays pending.
        if (pending != null &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageManager.canRequestPackageInstalls())
        ) {
            ApkInstaller.install(this, pending)
            pendingApkFile = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeats the check so a session that ended while the activity was in the background still
        // returns the user to LoginActivity.
        if (!Prefs.isLoggedIn) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        handler.post(refreshRunnable)
        // Sync account data on resume if stale (>10 minutes).
        val now = System.currentTimeMillis()
        // 10 minutes is 600,000 ms; a lastSync of 0 always counts as stale.
        if (now - Prefs.lastSync > 10 * 60 * 1000) {
            syncAccount()
        }
        // Check for updates at most every 12 hours.
        if (now - Prefs.lastUpdateCheck > 12 * 60 * 60 * 1000) {
            lifecycleScope.launch { updateDialogCoroutine(false, this@MainActivity) }
        }
        // 一次性电池优化引导：大多数 Android 厂商（vivo/OPPO/小米等）会积极
        // 杀后台 — 引导用户把本 app 排除电池优化。
        // 每个进程只触发一次，且仅在 VPN 未连接/连接中/验证中时触发。
        if (!batteryTipShown && VpnState.state !in listOf(ConnectionState.CONNECTED, ConnectionState.CONNECTING, ConnectionState.VERIFYING)) {
            // The tip is shown only when the app is not already exempt from battery optimization.
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                // Set before the dialog appears, so recreating the activity in the same process
                // does not show it again.
                batteryTipShown = true
                MaterialAlertDialogBuilder(this)
                    .setTitle("建议：允许后台运行")
                    .setMessage("手机厂商（vivo/OPPO/小米等）会积极清理后台，导致 VPN 断线或被撤销授权。\n\n建议在接下来的页面允许本应用「忽略电池优化」，可大幅降低掉线概率。")
                    .setPositiveButton("去设置", { _, _ ->
                        try {
                            startActivity(android.content.Intent(
                                android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                android.net.Uri.parse("package:$packageName")
                            ))
                        } catch (_: Throwable) {
                            // Any failure of the per-package request falls back to the general
                            // battery-optimization settings list.
                            startActivity(android.content.Intent(
                                android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                            ))
                        }
                    })
                    .setNegativeButton("暂不", null)
                    .show()
            }
        }
        updateRoutingMenu()
        updateProxyAppsMenu()
        // Menu state lives in Prefs, so the checkmarks are resynced on every resume.
        toolbar?.menu?.findItem(R.id.action_auto_select)?.isChecked = Prefs.autoSelect
        toolbar?.menu?.findItem(R.id.action_sort_latency)?.isChecked = Prefs.sortByLatency

        // 到期预警：剩余 <=3 天（含当天）弹 toast 提醒。
        // 只走 Toast，不走通知栏。
        val expire = Prefs.user?.expireAt?.takeIf { it.isNotBlank() }
        if (expire != null) {
            val expireMs = try {
                // Parsed in the device's default time zone; a malformed date yields null and no
                // warning.
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .parse(expire)?.time
            } catch (e: Exception) {
                null
            }
            if (expireMs != null) {
                // Integer division truncates toward zero, so 2.5 days left reads as 2 and a toast
                // fires for values from 0 through 3.
                val daysLeft = (expireMs - System.currentTimeMillis()) / (24L * 60 * 60 * 1000)
                if (daysLeft in 0..3) {
                    Toast.makeText(
                        this,
                        "⚠ 账号将在 $daysLeft 天后到期，请联系管理员续期",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        // 强提醒公告：critical/important 中 id 最大的公告弹一次 dialog，
        // lastCriticalShown 记录已弹的 id，避免重复弹。
        val critical = Prefs.announcements
            .filter { it.level == "critical" || it.level == "important" }
            .maxByOrNull { it.id }
        // Only the highest id among critical and important announcements is considered; storing
        // its id before showing makes the non-cancelable dialog appear once.
        if (critical != null && critical.id != Prefs.lastCriticalShown) {
            Prefs.lastCriticalShown = critical.id
            MaterialAlertDialogBuilder(this)
                .setTitle("📢 ${critical.title}")
                .setMessage(critical.content)
                .setCancelable(false)
                .setPositiveButton("我知道了", null)
                .show()
        }
    }

    fun connectToNode(node: Node) {
        Prefs.selectedNodeId = node.id
        // prepare returns an intent only when user consent is still needed; a thrown error is
        // logged and treated as already granted.
        val intent = try {
            VpnService.prepare(this)
        } catch (t: Throwable) {
            Log.e("MainActivity", "vpn prepare failed", t)
            null
        }
        if (intent != null) {
            pendingNode = node
            vpnPermissionLauncher.launch(intent)
        } else {
            startVpn(node)
        }
    }

    fun getHomeFragment(): NodesFragment? {
        // Looks up the tag "f0" first, then any attached NodesFragment; returns null when neither
        // exists.
        return supportFragmentManager.findFragmentByTag("f0") as? NodesFragment
            ?: supportFragmentManager.fragments.filterIsInstance<NodesFragment>().firstOrNull()
    }

    fun refreshStatus() {
        val sv = statusViews ?: return
        val node = Prefs.resolveNode()
        sv.tvNode.text = node?.name ?: getString(R.string.no_node_selected)
        when (VpnState.state) {
            ConnectionState.CONNECTED -> {
                sv.vDot.setBackgroundResource(R.drawable.bg_dot_connected)
                sv.tvStatus.text = getString(R.string.status_connected)
                sv.btnConnect.text = getString(R.string.disconnect)
                sv.btnConnect.isEnabled = true
                // Elapsed seconds since connectedAt, e.g. 3725 s gives h=1, m=2 and shows "1小时2分",
                // while 75 s shows "1分15秒".
                val elapsed = (System.currentTimeMillis() - VpnState.connectedAt) / 1000
                val h = elapsed / 3600; val m = (elapsed % 3600) / 60
                val s = elapsed % 60
                val duration = if (h > 0) "${h}小时${m}分" else if (m > 0) "${m}分${s}秒" else "${s}秒"
                val parts = mutableListOf("已运行 $duration")
                VpnState.detail()?.takeIf { it.isNotBlank() }?.let { parts += it }
                if (VpnState.connectionCount > 0) parts += "${VpnState.connectionCount} 个连接"
                sv.tvTraffic.text = parts.joinToString(" · ")
            }
            ConnectionState.CONNECTING -> {
                sv.vDot.setBackgroundResource(R.drawable.bg_dot_idle)
                sv.tvStatus.text = getString(R.string.status_connecting)
                sv.btnConnect.text = getString(R.string.disconnect)
                sv.btnConnect.isEnabled = true
                sv.tvTraffic.text = ""
            }
            ConnectionState.VERIFYING -> {
                sv.vDot.setBackgroundResource(R.drawable.bg_dot_idle)
                sv.tvStatus.text = getString(R.string.status_verifying)
                sv.btnConnect.text = getString(R.string.disconnect)
                sv.btnConnect.isEnabled = true
                sv.tvTraffic.text = ""
            }
            ConnectionState.STOPPING -> {
                // Disables the button and leaves its label and traffic text as they were.
                sv.vDot.setBackgroundResource(R.drawable.bg_dot_idle)
                sv.tvStatus.text = getString(R.string.status_stopping)
                sv.btnConnect.isEnabled = false
            }
            ConnectionState.ERROR -> {
                sv.vDot.setBackgroundResource(R.drawable.bg_dot_error)
                val err = VpnState.errorMessage ?: "连接失败"
                sv.tvStatus.text = err
                sv.btnConnect.text = getString(R.string.connect)
                sv.btnConnect.isEnabled = true
                sv.tvTraffic.text = ""
                // Because this runs every second, the toast fires only when the message differs
                // from the last one shown; the same message again stays silent.
                if (err != lastToastMessage) {
                    lastToastMessage = err
                    Toast.makeText(this, err, Toast.LENGTH_LONG).show()
                }
            }
            else -> {
                sv.vDot.setBackgroundResource(R.drawable.bg_dot_idle)
                sv.tvStatus.text = getString(R.string.status_idle)
                sv.btnConnect.text = getString(R.string.connect)
                sv.btnConnect.isEnabled = true
                sv.tvTraffic.text = ""
            }
        }
    }

    /**
     * Shared by refreshStatus and startVpn to track the last error that was toasted.
     */
    private var lastToastMessage: String? = null

    fun startVpn(node: Node) {
        try {
            VpnControl.start(this, node)
        } catch (t: Throwable) {
            Log.e("MainActivity", "start vpn failed", t)
            // Falls back to the exception class name when the throwable has no message.
            VpnState.errorMessage = "启动失败：${t.message ?: t.javaClass.simpleName}"
            VpnState.state = ConnectionState.ERROR
            // The toast below stands for this error, so refreshStatus does not show it twice.
            lastToastMessage = VpnState.errorMessage
            Toast.makeText(this, "启动失败：${t.message}", Toast.LENGTH_LONG).show()
            refreshStatus()
        }
    }

    fun syncAccount() {
        // The coroutine runs in lifecycleScope and is cancelled when the activity is destroyed.
        lifecycleScope.launch { MainSyncTask() }
    }

    /** Update the toolbar "分应用代理" item title with current app count. */
    fun updateProxyAppsMenu() {
        // If the menu is not inflated yet, the safe calls leave the title unchanged.
        val n = Prefs.proxyApps.size
        toolbar?.menu?.findItem(R.id.action_appproxy)?.title =
            if (n > 0) "分应用代理（$n 个应用）" else "分应用代理"
    }

    /** Update the toolbar "分流" item title to reflect current routing mode. */
    fun updateRoutingMenu() {
        val item = toolbar?.menu?.findItem(R.id.action_routing)
        // Only the value "cn" gets the bypass label; any other value, unknown ones included, shows
        // global proxy.
        item?.title = when (Prefs.routingMode) {
            "cn" -> "分流：绕过大陆"
            else -> "分流：全局代理"
        }
    }

    /**
     * Holds the one-per-process flag in static form, outliving individual activity instances.
     */
    companion object {
        // Set once per process so the battery-optimization tip is shown only once.
        @JvmField var batteryTipShown = false
    }
}
