package com.ai47.vpn;

import android.app.Application;

import androidx.work.b0_2;
import androidx.work.c0_2;
import androidx.work.d_2;
import androidx.work.e0_2;

import com.ai47.vpn.data.Prefs;

import crash.CrashHandler;

import g2.c_2;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.vpn.service.VpnLog;

import q3.l_2;

import v1.g0_2;
import v1.i0_2;
import v1.k0_2;
import v1.o_2;

public final class App extends Application {
    public static final int NONE = 0;

    @Override
    public final void onCreate() {
        super.onCreate();

        // Must run first: every Prefs getter uses the stores that init opens. Later calls to init
        // do nothing.
        Prefs.INSTANCE.init(this);
        // Only fills in the log file when none is set yet, so an earlier assignment is kept.
        if (VpnLog.logFile == null) {
            VpnLog.logFile = new File(getFilesDir(), "vpn.log");
        }

        // Read the current default handler before replacing it, so CrashHandler gets the previous
        // one.
        Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, prev));

        // Build the background work request and enqueue it through WorkManager
        TimeUnit unit = TimeUnit.MINUTES;
        e0_2 builder = new b0_2(unit);
        Set set = l_2.Q0(new LinkedHashSet<>());
        d_2 constraints = new d_2(2, false, false, false, false, -1L, -1L, set);
        builder.b.j = constraints;
        c0_2 request = (c0_2) builder.a();
        g0_2 workManager = g0_2.v(this);
        o_2 operation = new o_2();
        k0_2 continuation = new k0_2(request, workManager, operation);
        ((c_2) workManager.n).a.execute(new i0_2(workManager, operation, continuation, request));
    }
}
