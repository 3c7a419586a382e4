/*
 * Loads the dashboard on the IO dispatcher and fills the user center screen from the result. Once
 * the result arrives, the loading flag, spinner and progress bar are cleared before any early
 * return. A finishing activity stops there, and an invalid session clears the stored session and
 * goes to login. A missing profile only shows a toast, after the support button has been
 * configured. Otherwise the profile is stored on the activity, the text views are filled, and the
 * adapter's device list is replaced.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.ai47.vpn.R
import com.ai47.vpn.data.Prefs
import com.ai47.vpn.ui.UserCenterActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun userCenterRefreshCoroutine(activity: UserCenterActivity) {
        val result = withContext(Dispatchers.IO) { LoadDashboardTask(null).invoke(this, null) as ProfileResult }
        activity.isLoading = false
        activity.swipe.isRefreshing = false
        activity.progress.visibility = View.GONE
        if (activity.isFinishing) return
        if (result.sessionInvalid) {
            Prefs.INSTANCE.clearSession()
            Toast.makeText(activity, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show()
            activity.goToLogin()
            return
        }
        val config = result.config
        activity.findViewById<TextView>(R.id.btnSupport).visibility =
            if (config != null && config.supportTgEnabled && !config.supportTgUrl.isBlank()) View.VISIBLE else View.GONE
        // When clicked, the listener reads supportTgUrl from this load's config and does nothing
        // if config is null.
        activity.findViewById<TextView>(R.id.btnSupport).setOnClickListener {
            val url = config?.supportTgUrl ?: return@setOnClickListener
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        val dash = result.profile
        if (dash == null) {
            Toast.makeText(activity, result.error ?: "加载失败", Toast.LENGTH_SHORT).show()
            return
        }
        activity.profile = dash
        val user = dash.user
        // Takes the first character of the username in upper case, or A when the name is empty or
        // that character is blank; for example, bob gives B.
        activity.tvAvatar.text = user.username.take(1).uppercase().ifBlank { "A" }
        activity.tvUsername.text = user.username
        activity.tvLevel.text = if (user.level > 0) activity.getString(R.string.level_vip) else activity.getString(R.string.level_normal)
        val status = if (user.status == "active") "" else " · 账号${user.status}"
        val sessionState = if (result.devices.any { it.current }) "本机已登录" else "本机未登记"
        activity.tvSubline.text = "ID ${user.id}$status · $sessionState"
        // A null or blank expireAt shows the unlimited string before daysLeft is checked. Example:
        // daysLeft 0 with expireAt set shows the date with a due-today note.
        activity.tvExpire.text = when {
            user.expireAt.isNullOrBlank() -> activity.getString(R.string.unlimited)
            dash.daysLeft < 0 -> activity.getString(R.string.expired)
            dash.daysLeft == 0 -> "${user.expireAt}（今天到期）"
            else -> "${user.expireAt}\n" + activity.getString(R.string.days_left, dash.daysLeft)
        }
        activity.tvDevices.text = activity.getString(R.string.device_quota, dash.onlineDevices, dash.maxDevices)
        activity.tvNodes.text = "${dash.nodeCount} 个"
        activity.tvRegistered.text = user.createdAt.takeIf { it.isNotBlank() } ?: "-"
        activity.tvEmail.text = user.email.ifBlank { activity.getString(R.string.email_empty) }
        activity.tvToken.text = dash.tokenExpiresAt.ifBlank { "-" }
        activity.tvDeviceHint.text = activity.getString(R.string.device_quota_hint, dash.maxDevices)
        val adapter = activity.adapter
        // Clearing before addAll keeps repeated refreshes from duplicating device rows.
        adapter.devices.clear()
        adapter.devices.addAll(result.devices)
        adapter.notifyDataSetChanged()
        activity.tvDeviceEmpty.visibility = if (result.devices.isEmpty()) View.VISIBLE else View.GONE
    }
