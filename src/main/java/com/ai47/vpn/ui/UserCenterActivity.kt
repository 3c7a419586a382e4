package com.ai47.vpn.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.menu.MenuHost
import app.ui.DeviceListAdapter
import app.ui.DialogClickListener
import app.ui.RunActionTask
import app.ui.UserCenterClickListener
import app.ui.UserCenterSaveTask
import app.ui.userCenterRefreshCoroutine
import com.ai47.vpn.R
import com.ai47.vpn.data.DeviceInfo
import com.ai47.vpn.data.ProfileInfo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

class UserCenterActivity : AppCompatActivity(), MenuHost {

    lateinit var progress: View
    lateinit var swipe: SwipeRefreshLayout
    @JvmField var isLoading = false
    @JvmField var profile: ProfileInfo? = null
    @JvmField val adapter = DeviceListAdapter { device: DeviceInfo ->
        MaterialAlertDialogBuilder(this)
            .setTitle("下线设备")
            .setMessage("确定让该设备下线吗？")
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, DialogClickListener(4, this, device))
            .show()
        Unit
    }
    lateinit var tvAvatar: TextView
    lateinit var tvUsername: TextView
    lateinit var tvLevel: TextView
    lateinit var tvSubline: TextView
    lateinit var tvExpire: TextView
    lateinit var tvDevices: TextView
    lateinit var tvNodes: TextView
    lateinit var tvRegistered: TextView
    lateinit var tvEmail: TextView
    lateinit var tvToken: TextView
    lateinit var tvDeviceHint: TextView
    lateinit var tvDeviceEmpty: TextView
    lateinit var btnSupport: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)
        progress = findViewById(R.id.progress)
        swipe = findViewById(R.id.swipe)
        tvAvatar = findViewById(R.id.tvAvatar)
        tvUsername = findViewById(R.id.tvUsername)
        tvLevel = findViewById(R.id.tvLevel)
        tvSubline = findViewById(R.id.tvSubline)
        tvExpire = findViewById(R.id.tvExpire)
        tvDevices = findViewById(R.id.tvDevices)
        tvNodes = findViewById(R.id.tvNodes)
        tvRegistered = findViewById(R.id.tvRegistered)
        tvEmail = findViewById(R.id.tvEmail)
        tvToken = findViewById(R.id.tvToken)
        tvDeviceHint = findViewById(R.id.tvDeviceHint)
        tvDeviceEmpty = findViewById(R.id.tvDeviceEmpty)
        btnSupport = findViewById(R.id.btnSupport)
        findViewById<RecyclerView>(R.id.rvDevices).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<View>(R.id.btnClose).setOnClickListener(UserCenterClickListener(this, 0))
        findViewById<View>(R.id.btnEditEmail).setOnClickListener(UserCenterClickListener(this, 1))
        findViewById<View>(R.id.btnChangePassword).setOnClickListener(UserCenterClickListener(this, 2))
        findViewById<View>(R.id.btnKickOthers).setOnClickListener(UserCenterClickListener(this, 3))
        findViewById<View>(R.id.btnLogout).setOnClickListener(UserCenterClickListener(this, 4))
        swipe.setOnRefreshListener { reloadDashboard() }
        reloadDashboard()
    }

    fun reloadDashboard() {
        if (isLoading) return
        isLoading = true
        lifecycleScope.launch { userCenterRefreshCoroutine(this@UserCenterActivity) }
    }

    /** Runs a blocking account call off the UI thread, then shows the outcome and reloads on success. */
    fun runAccountAction(successMessage: String, action: () -> Any?) {
        progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            UserCenterSaveTask(successMessage) { RunActionTask(action, null).invoke(null, null) as String? }
        }
    }

    fun goToLogin() {
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
