/*
 * Prepares shared state at process start: it initialises the preference stores, points the VPN log
 * at a file in internal storage if none is set yet, chains a crash handler in front of the
 * existing default handler, and schedules a sync that repeats every 30 minutes.
 */
package com.ai47.vpn;

import android.app.Application;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.ai47.vpn.data.Prefs;
import com.ai47.vpn.sync.SyncWorker;

import crash.CrashHandler;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.vpn.service.VpnLog;

import kotlin.collections.CollectionsKt;

public class App extends Application {
    public static final int NONE = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        // This must come first, because the Prefs accessors read static stores that init creates.
        Prefs.INSTANCE.init(this);
        if (VpnLog.logFile == null) {
            VpnLog.logFile = new File(getFilesDir(), "vpn.log");
        }

        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is read before it is replaced, so CrashHandler receives it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, previous));

        // Build the background work request and enqueue it through WorkManager
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(SyncWorker.class, 30, TimeUnit.MINUTES);
        Set contentUriTriggers = CollectionsKt.toSet(new LinkedHashSet<>());
        // Only a connected network is required, and every other constraint is off.
        Constraints constraints = new Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L, contentUriTriggers);
        builder.setConstraints(constraints);
        PeriodicWorkRequest request = builder.build();
        WorkManager workManager = WorkManager.getInstance(this);
        // A unique name with UPDATE means each launch revises the one existing sync job instead of
        // adding another copy.
        workManager.enqueueUniquePeriodicWork("sync", ExistingPeriodicWorkPolicy.UPDATE, request);
    }
}
