/*
 * Holds one deferred action chosen by kind and runs it with a target and a payload cast to the
 * types that kind expects. Kinds 0 and 4 run a task queued by SerialExecutor and then let it
 * dispatch the next one. Other kinds deliver a font, schedule a profile write, forward
 * cancellation between work futures, notify constraint listeners, connect a VPN service to a node,
 * or build the per-app proxy selection dialog. Kinds 6 and 9 do nothing. Callers must pair each
 * kind with matching target and payload types, because a mismatch fails with ClassCastException
 * only when run executes.
 */
package app.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.profileinstaller.ProfileInstaller;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.room.InvalidationTracker;
import androidx.room.MultiInstanceInvalidationClient;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.utils.WorkForegroundRunnable;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import com.ai47.vpn.data.Node;
import com.ai47.vpn.data.Prefs;
import com.ai47.vpn.net.Socks5VpnService;
import com.ai47.vpn.ui.MainActivity;

import app.ui.DialogClickListener;
import app.ui.PackageSelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Future;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Deferred action; {@code kind} selects which one runs with {@code target} and {@code payload}.
 */
public final class TaskRunner implements Runnable {
    /**
     * Values 0 to 10 pick a case in run; any other value falls to the app-selection dialog branch.
     */
    public final int kind;

    public final Object target;

    public final Object payload;

    public TaskRunner(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SerialExecutor queue = (SerialExecutor)this.target;
                Runnable task = (Runnable)this.payload;
                // runNext runs in finally even when the task throws, so the serial queue keeps
                // draining while the exception still propagates.
                try {
                    task.run();
                } finally {
                    queue.runNext();
                }
                break;
            case 1:
                ((ResourcesCompat.FontCallback)this.target).onFontRetrieved((Typeface)this.payload);
                break;
            case 2:
                ((ProfileInstallerInitializer)this.target).getClass();
                // Handler.createAsync is used from API 28; older releases get a plain main-looper
                // Handler.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? Handler.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // The delay is 5000 ms plus a random 0 to 999 ms, so the profile write starts 5 to
                // 6 seconds later on a new thread, off the main thread.
                handler.postDelayed(() -> new Thread(() -> ProfileInstaller.writeProfile((Context)this.payload)).start(), new Random().nextInt(Math.max(1000, 1)) + 5000);
                break;
            case 3:
                MultiInstanceInvalidationClient client = (MultiInstanceInvalidationClient)this.target;
                String[] tables = (String[])this.payload;
                InvalidationTracker tracker = client.getInvalidationTracker();
                // The table names are copied before the null check.
                tables = Arrays.copyOf(tables, tables.length);
                tracker.getClass();
                Intrinsics.checkNotNullParameter(tables, "tables");
                break;
            case 4:
                Runnable command = (Runnable)this.payload;
                SerialExecutor executor = (SerialExecutor)this.target;
                try {
                    command.run();
                    // The return still triggers the finally block, so kind 4 behaves like kind 0.
                    return;
                } finally {
                    executor.runNext();
                }
            case 5:
                WorkerWrapper workerWrapper = (WorkerWrapper)this.target;
                Future pending = (ListenableFuture)this.payload;
                // Cancels with interruption allowed, and only when the wrapper's future is cancelled.
                if (workerWrapper.getFuture().isCancelled()) {
                    pending.cancel(true);
                }
                break;
            case 6:
                break;
            case 7:
                List<ConstraintListener> listeners = (List<ConstraintListener>)this.target;
                ConstraintTracker constraintTracker = (ConstraintTracker)this.payload;

                for (ConstraintListener listener : listeners) {
                    // getState is read again for each listener, not once for the whole loop.
                    listener.onConstraintChanged(constraintTracker.getState());
                }
                break;
            case 8:
                WorkForegroundRunnable foregroundRunnable = (WorkForegroundRunnable)this.target;
                SettableFuture result = (SettableFuture)this.payload;

                // When the runnable's future is cancelled, the result is cancelled too; otherwise it
                // is left as it is.
                if (foregroundRunnable.getFuture().isCancelled()) {
                    result.cancel(true);
                }
                break;
            case 9:
                break;
            case 10:
                // Target is the service and payload is the node to connect it to.
                Socks5VpnService.connectNode((Socks5VpnService)this.target, (Node)this.payload);
                break;
            default:
                // Target holds Pairs of display label and package name; payload is the activity
                // that shows the toast or dialog.
                List apps = (List)this.target;
                MainActivity mainActivity = (MainActivity)this.payload;

                // An empty list shows a short toast and opens no dialog.
                if (apps.isEmpty()) {
                    Toast.makeText(mainActivity, "未能获取应用列表", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Dialog rows show "label\n(package)"
                ArrayList<String> labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(apps, 10));
                for (Pair app : (List<Pair>)apps)
                    labels.add(app.getFirst() + "\n(" + app.getSecond() + ')');
                String[] items = labels.toArray(new String[0]);
                // Package names sit at the same indexes as the rows, so a dialog position maps
                // straight to its package.
                ArrayList<String> packages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(apps, 10));
                for (Pair app : (List<Pair>)apps)
                    packages.add((String)app.getSecond());
                Set proxyApps = Prefs.INSTANCE.getProxyApps();
                Intrinsics.checkNotNullParameter(proxyApps, "<this>");
                // A mutable copy of the saved proxy apps, so checkbox changes edit this set rather
                // than the one returned by Prefs.
                Set selected = new LinkedHashSet(proxyApps);
                boolean[] checked = new boolean[apps.size()];
                for (int index = 0; index < checked.length; index++)
                    checked[index] = selected.contains(packages.get(index));
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity);
                builder.setTitle("\u5206\u5e94\u7528\u4ee3\u7406");
                // Given selected and the package list, so each checkbox position can be matched to
                // its package name.
                PackageSelectListener packageSelectListener = new PackageSelectListener(selected, packages);
                builder.setMultiChoiceItems(items, checked, packageSelectListener);
                // Receives the same selected set that the checkboxes edit, along with the
                // activity.
                DialogClickListener dialogClickListener = new DialogClickListener(2, selected, mainActivity);
                builder.setPositiveButton("\u786E\u5b9a", dialogClickListener);
                // With a null listener, the negative button only dismisses the dialog.
                builder.setNegativeButton("\u53D6\u6D88", null);
                builder.show();
                break;
        }
    }


    /**
     * Builds a kind 4 runner that runs data and then calls runNext on target.
     */
    public TaskRunner(SerialExecutor target, Runnable data) {
        this.kind = 4;
        this.payload = data;
        this.target = target;
    }

}
