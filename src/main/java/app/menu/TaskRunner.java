package app.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.ai47.vpn.data.Node;
import com.ai47.vpn.data.Prefs;
import com.ai47.vpn.net.Socks5VpnService;
import com.ai47.vpn.ui.MainActivity;

import app.ui.DialogClickListener;
import app.ui.PackageSelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Deferred action; {@code kind} selects which one runs with {@code target} and {@code payload}.
 */
public final class TaskRunner implements Runnable {
    /**
     * Selects the branch in run(). Kinds 0 and 4 both run the payload and then advance a
     * SerialExecutor. Any value above 10 falls through to the app picker.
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
                // Advancing in finally keeps the queue moving even when the task throws. Without
                // it, active would stay set and later tasks would never start.
                try {
                    task.run();
                } finally {
                    queue.runNext();
                }
                break;
            case 1:
                ((j.f_2)this.target).q((Typeface)this.payload);
                break;
            case 2:
                ((ProfileInstallerInitializer)this.target).getClass();
                // API 28 and above take a separate handler path; older releases use a plain
                // main-looper Handler.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? z0.h_2.a(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Delay is 5000 ms plus a random 0 to 999 ms, giving 5000 to 5999 ms.
                handler.postDelayed(new z0.e_2((Context)this.payload, 0), new Random().nextInt(Math.max(1000, 1)) + 5000);
                break;
            case 3:
                c1.r_2 client = (c1.r_2)this.target;
                String[] tables = (String[])this.payload;
                int ignored = c1.p.b;
                e1.f_2.j(client, "this$0");
                e1.f_2.j(tables, "$tables");
                c1.m_2 tracker = client.b;
                // Works on a copy, so later writes to the caller's array are not seen here.
                tables = Arrays.copyOf(tables, tables.length);
                tracker.getClass();
                e1.f_2.j(tables, "tables");
                // The observer map is only walked while holding its own lock.
                synchronized (tracker.j) {
                    Iterator iterator = tracker.j.iterator();
                    k.e_2 entries = (k.e_2)iterator;
                    while (entries.hasNext()) {
                        Map.Entry entry = (Map.Entry)entries.next();
                        e1.f_2.i(entry, "(observer, wrapper)");
                        c1.o_2 observer = (c1.o_2)entry.getKey();
                        c1.l_2 observerWrapper = (c1.l_2)entry.getValue();
                        observer.getClass();
                    }
                }
                break;
            case 4:
                Runnable command = (Runnable)this.payload;
                SerialExecutor executor = (SerialExecutor)this.target;
                e1.f_2.j(command, "$command");
                e1.f_2.j(executor, "this$0");

                // The return still runs finally, so the executor advances just as in kind 0.
                try {
                    command.run();
                    return;
                } finally {
                    executor.runNext();
                }
            case 5:
                v1.m0_2 workerWrapper = (v1.m0_2)this.target;
                Future pending = (o3.a_2)this.payload;
                // Cancels with interruption allowed, and only when the wrapper's state is an
                // f2.a_2.
                if (workerWrapper.s.a_3 instanceof f2.a_2) {
                    pending.cancel(true);
                }
                break;
            case 6:
                w1.d_2 stopper = (w1.d_2)this.target;
                v1.x_2 token = (v1.x_2)this.payload;

                e1.f_2.j(stopper, "this$0");
                e1.f_2.j(token, "$token");
                stopper.b.a(token, 3);
                break;
            case 7:
                List<a2.c_2> listeners = (List<a2.c_2>)this.target;
                b2.f_2 constraintTracker = (b2.f_2)this.payload;

                e1.f_2.j(listeners, "$listenersList");
                e1.f_2.j(constraintTracker, "this$0");

                for (a2.c_2 listener : listeners) {
                    listener.a(constraintTracker.e);
                }
                break;
            case 8:
                e2.s_2 foregroundRunnable = (e2.s_2)this.target;
                f2.j_2 result = (f2.j_2)this.payload;

                // When the state is an f2.a_2, the result is cancelled instead of being given the
                // foreground info.
                if ( !(foregroundRunnable.c.a_3 instanceof f2.a_2) ) {
                    result.k(foregroundRunnable.f.getForegroundInfoAsync());
                } else {
                    result.cancel(true);
                }
                break;
            case 9:
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker)this.target;
                o3.a_2 inner = (o3.a_2)this.payload;

                e1.f_2.j(constraintTrackingWorker, "this$0");
                e1.f_2.j(inner, "$innerFuture");

                Object lock = constraintTrackingWorker.d;

                // The flag check and the completion both happen under lock d, so other code
                // holding it cannot interleave.
                synchronized (lock) {
                    if (constraintTrackingWorker.e) {
                        f2.j_2 future = constraintTrackingWorker.f;
                        e1.f_2.i(future, "future");
                        String tag = h2.a_2.a;
                        future.i(new androidx.work.p());
                    } else {
                        constraintTrackingWorker.f.k(inner);
                    }
                }
                break;
            case 10:
                Socks5VpnService.connectNode((Socks5VpnService)this.target, (Node)this.payload);
                break;
            default:
                List apps = (List)this.target;
                MainActivity mainActivity = (MainActivity)this.payload;
                boolean batteryTipShown = MainActivity.batteryTipShown;
                e1.f_2.j(apps, "$apps");
                e1.f_2.j(mainActivity, "this$0");

                // With no apps, only a short toast shows and no dialog opens.
                if (apps.isEmpty()) {
                    Toast.makeText((Context)mainActivity, "未能获取应用列表", 0).show();
                    break;
                }
                // Dialog rows show "label\n(package)"
                ArrayList<String> labels = new ArrayList<>(a4.c_2.I0(apps));
                for (p3.b_2 app : (List<p3.b_2>)apps)
                    labels.add(app.c + "\n(" + app.d + ')');
                String[] items = labels.toArray(new String[0]);
                // Built in the same order as labels, so row i, checked[i] and packages.get(i) all
                // refer to one app.
                ArrayList<String> packages = new ArrayList<>(a4.c_2.I0(apps));
                for (p3.b_2 app : (List<p3.b_2>)apps)
                    packages.add((String)app.d);
                Set proxyApps = Prefs.INSTANCE.getProxyApps();
                e1.f_2.j(proxyApps, "<this>");
                // Dialog edits go to this copy, not to the set returned by Prefs.
                Set selected = new LinkedHashSet(proxyApps);
                boolean[] checked = new boolean[apps.size()];
                for (int index = 0; index < checked.length; index++)
                    checked[index] = selected.contains(packages.get(index));
                z2.b_2 builder = new z2.b_2((Context)mainActivity);
                builder.i("\u5206\u5e94\u7528\u4ee3\u7406");
                CharSequence[] choices = (CharSequence[])items;
                PackageSelectListener packageSelectListener = new PackageSelectListener(selected, packages);
                f.g_2 params = (f.g_2)builder.d;
                params.o = choices;
                params.w = packageSelectListener;
                params.s = checked;
                params.t = true;
                DialogClickListener dialogClickListener = new DialogClickListener(2, selected, mainActivity);
                params.g = "\u786E\u5b9a";
                params.h = dialogClickListener;
                params.i = "\u53D6\u6D88";
                params.j = null;
                builder.e();
                break;
        }
    }


    /**
     * Shortcut for kind 4, which SerialExecutor.execute uses in its default branch.
     */
    public TaskRunner(SerialExecutor target, Runnable data) {
        this.kind = 4;
        this.payload = data;
        this.target = target;
    }

}
