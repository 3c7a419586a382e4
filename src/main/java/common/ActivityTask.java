package common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.ai47.vpn.ui.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.menu.TaskRunner;
import kotlin.Pair;

/**
 * Work for the main screen that runs off the UI thread. Kind 11 lists the launchable installed apps
 * as (label, package) pairs sorted by label and hands them to TaskRunner's app picker on the UI thread.
 */
public final class ActivityTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ActivityTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        List<Pair<String, String>> apps = new ArrayList<>();
        try {
            PackageManager pm = activity.getPackageManager();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // An app with several launcher activities is listed once.
            Set<String> packages = new LinkedHashSet<>();
            for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                String pkg = info.activityInfo.packageName;
                if (packages.add(pkg)) {
                    apps.add(new Pair<>(String.valueOf(info.loadLabel(pm)), pkg));
                }
            }
            Collections.sort(apps, (a, b) -> a.getFirst().compareTo(b.getFirst()));
        } catch (Throwable e) {
            // The picker shows a toast for an empty list.
            Log.w("MainActivity", "list apps failed: " + e.getMessage());
            apps.clear();
        }
        activity.runOnUiThread(new TaskRunner(kind, apps, activity));
    }
}
