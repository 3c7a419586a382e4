package crash;

import android.content.Context;
import android.util.Log;

import app.vpn.service.VpnLog;

/**
 * Default handler for uncaught exceptions: writes the crash to VpnLog and flushes the log file,
 * then hands the crash on to the handler that was installed before it.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            VpnLog.log("崩溃（线程 " + thread.getName() + "）：" + Log.getStackTraceString(e));
            VpnLog.flush();
        } catch (Throwable ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
