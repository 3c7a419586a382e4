/*
 * Downloads on the IO dispatcher and closes the dialog, then shows the error, stores the file in
 * pendingApkFile and opens the unknown-sources setting, or passes it to ApkInstaller.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ai47.vpn.data.AppVersion
import com.ai47.vpn.ui.MainActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import update.ApkInstaller
import java.io.File

suspend fun MainActivity.ApkInstallTask(
    version: AppVersion,
    progress: ProgressBar,
    statusText: TextView,
    dialog: AlertDialog,
) {
    var errorMessage: String? = null
    val apkFile: File? = try {
        withContext(Dispatchers.IO) { ApkDownloadTask(version, progress, statusText) }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of reporting a download error.
        throw e
    } catch (error: Exception) {
        // An exception without a message falls back to its class name.
        errorMessage = error.message ?: error.javaClass.simpleName
        null
    }

    dialog.dismiss()
    if (apkFile == null) {
        Toast.makeText(this, errorMessage ?: "下载失败", Toast.LENGTH_LONG).show()
        return
    }
    // From Android 8, installing needs this app's unknown-sources permission, so without it the
    // install is not started.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        !packageManager.canRequestPackageInstalls()
    ) {
        pendingApkFile = apkFile
        Toast.makeText(this, "请先允许安装未知应用", Toast.LENGTH_LONG).show()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName"))
            )
        }
        return
    }
    ApkInstaller.install(this, apkFile)
}
