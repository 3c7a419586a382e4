/*
 * Keeps the latest 500 timestamped log lines in memory and also echoes each one to logcat. The
 * whole buffer is rewritten to logFile after every 16 new lines or on flush. Buffer, counter and
 * formatter are used only under lock.
 */
package app.vpn.service;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public abstract class VpnLog {
    /**
     * Lines added since the last write. While logFile is null, writeToFile returns before
     * resetting it, so every later log call tries again.
     */
    public static int pendingWrites;
    public static final ArrayDeque<String> buffer = new ArrayDeque<>();
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the lock.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    public static volatile File logFile = null;
    public static final Object lock = new Object();

    public static void flush() {
        synchronized (lock) {
            writeToFile();
        }
    }

    /**
     * Caller must hold lock. Replaces the file's contents with the full buffer, not an appended
     * chunk.
     */
    public static void writeToFile() {
        File file = logFile;
        if (file == null) {
            return;
        }
        pendingWrites = 0;
        try {
            // A limit of -1 disables truncation, so the "..." marker is never added.
            String text = CollectionsKt.joinToString(buffer, "\n", "", "", -1, "...", null);
            FilesKt.writeText(file, text, Charsets.UTF_8);
        } catch (Throwable e) {
            Log.w("VpnLog", "写日志失败: " + e.getMessage());
        }
    }

    public static void log(String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        String line;
        synchronized (lock) {
            String time = timeFormat.format(new Date());
            line = time + " " + msg;
            buffer.addLast(line);
            // Keep only the most recent 500 lines
            while (buffer.size() > 500) {
                buffer.removeFirst();
            }
            pendingWrites++;
            // Example: the 16th line since the last write triggers a write and resets the count to
            // 0.
            if (pendingWrites >= 16) {
                writeToFile();
            }
        }
        // Sent to logcat outside the lock to keep the critical section short.
        Log.i("VpnLog", line);
    }
}
