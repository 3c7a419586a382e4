package viewcompat;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class FitsSystemWindowsHelper {
    private FitsSystemWindowsHelper() {
    }

    public static boolean getFitsSystemWindows(View view) {
        return ViewCompat.getFitsSystemWindows(view);
    }
}
