/*
 * Checks for an update on the IO dispatcher and records the check time in Prefs, even when the
 * check failed. It then chooses between doing nothing, an optional dialog and a forced dialog. The
 * forced dialog cannot be dismissed, and its later button finishes the activity. The update-now
 * button hands the latest version to DialogClickListener. Toasts for a failed check and for being
 * up to date appear only when showErrors is set.
 */
@file:JvmName("UpdateDialogCoroutine")

package app.ui

import android.widget.Toast
import app.update.UpdateMode
import com.ai47.vpn.R
import com.ai47.vpn.data.ApiClient
import com.ai47.vpn.data.Prefs.INSTANCE as Prefs
import com.ai47.vpn.ui.MainActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateDialogCoroutine(showErrors: Boolean, activity: MainActivity) {
        val updateInfo = try {
            withContext(Dispatchers.IO) {
                ApiClient.checkUpdate(31, "default")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (showErrors) Toast.makeText(activity, "检查失败：${e.message}", Toast.LENGTH_SHORT).show()
            null
        }
        Prefs.lastUpdateCheck = System.currentTimeMillis()

        if (updateInfo?.hasUpdate == true) {
            val latestVersion = updateInfo.latest
            // Example: hasUpdate true, force false and latest.versionCode 32 give OPTIONAL. A
            // versionCode of 31 or lower, or no latest at all, gives NONE even though hasUpdate is
            // set; a force flag then only raises an error toast.
            val mode = when {
                latestVersion == null -> UpdateMode.NONE
                latestVersion.versionCode <= 31 -> UpdateMode.NONE
                updateInfo.force -> UpdateMode.FORCED
                else -> UpdateMode.OPTIONAL
            }
            if (mode == UpdateMode.NONE) {
                if (updateInfo.force) {
                    Toast.makeText(activity, "更新服务返回异常，请稍后重试", Toast.LENGTH_SHORT).show()
                }
            } else {
                val latest = updateInfo.latest
                if (latest != null) {
                    val forced = mode == UpdateMode.FORCED
                    val message = buildString {
                        append("版本：").append(latest.versionName)
                        if (!latest.changelog.isBlank()) { append('\n'); append(latest.changelog) }
                        if (latest.apkSize > 0) {
                            append("\n大小：")
                            // Sizes of at least 1 MB show one decimal in MB, so 1572864 bytes
                            // gives 1.5 MB. Smaller sizes show whole KB, so 512000 bytes gives 500
                            // KB.
                            val mb = latest.apkSize / 1024.0 / 1024.0
                            append(if (mb >= 1) "%.1f MB".format(mb) else "%.0f KB".format(latest.apkSize / 1024.0))
                        }
                    }
                    MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.update_found)
                        .setMessage(message)
                        .setCancelable(!forced)
                        .setNegativeButton(R.string.update_later) { _, _ ->
                            if (forced) activity.finish()
                        }
                        .setPositiveButton(R.string.update_now) { _, _ ->
                            DialogClickListener(1, activity, latest).onClick(null, 0)
                        }
                        .show()
                }
            }
        } else if (showErrors && updateInfo != null) {
            Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show()
        }
    }
