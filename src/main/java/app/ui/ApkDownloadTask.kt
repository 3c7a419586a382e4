/*
 * Downloads an update package into an app-private updates folder, hashing it with SHA-256 as it
 * writes and posting progress to the UI thread, then checks the hash against the version's
 * expected value. Its blocking I/O runs on the calling thread; ApkInstallTask calls it on
 * Dispatchers.IO.
 */
package app.ui

import android.widget.ProgressBar
import android.widget.TextView
import com.ai47.vpn.data.AppVersion
import com.ai47.vpn.ui.MainActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

internal suspend fun MainActivity.ApkDownloadTask(
    version: AppVersion,
    progress: ProgressBar,
    statusText: TextView,
): File {
    val url = version.apkUrl
    val expectedSha = version.apkSha256
    // 将进度写回主线程的回调
    val progressCallback: (Int) -> Unit = { percent ->
        runOnUiThread {
            progress.progress = percent
            statusText.text = "下载更新中 $percent%"
        }
    }

    // External app storage is used when available, otherwise internal files; the timestamp keeps
    // each download in its own file.
    val updatesDir = File(getExternalFilesDir(null) ?: filesDir, "updates").apply { mkdirs() }
    val target = File(updatesDir, "ai47-vpn-${System.currentTimeMillis()}.apk")
    val conn = (URL(url).openConnection() as HttpURLConnection).apply {
        connectTimeout = 15_000
        readTimeout = 30_000
        instanceFollowRedirects = true
    }
    conn.connect()
    // contentLength is -1 when the size is unknown; then only the final 100 is reported.
    val total = conn.contentLength
    var received = 0L
    var lastReported = 0
    val sha256 = MessageDigest.getInstance("SHA-256")
    // A failed read leaves no partial file, and the connection is closed either way.
    try {
        conn.inputStream.use { input ->
            target.outputStream().use { out ->
                val buffer = ByteArray(8192)
                var read: Int
                while (input.read(buffer).also { read = it } > 0) {
                    out.write(buffer, 0, read)
                    sha256.update(buffer, 0, read)
                    received += read
                    if (total > 0) {
                        val percent = (received * 100 / total).toInt()
                        // Reports only steps of at least two points: with total 1000, 15 bytes
                        // gives 1 and is skipped, while 20 bytes gives 2 and is reported.
                        if (percent - lastReported >= 2) {
                            lastReported = percent
                            progressCallback.invoke(percent)
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        target.delete()
        throw e
    } finally {
        conn.disconnect()
    }
    val actualSha = sha256.digest().joinToString("") { "%02x".format(it) }
    val expectedTrimmed = expectedSha?.trim()
    // The comparison ignores case and runs only when a non-blank expected hash is set; on mismatch
    // the file is deleted before throwing.
    if (!expectedTrimmed.isNullOrEmpty() && !actualSha.equals(expectedTrimmed, ignoreCase = true)) {
        target.delete()
        throw SecurityException("安装包校验失败（SHA-256 不匹配），已停止安装")
    }
    progressCallback.invoke(100)
    return target
}
