package viewcompat;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class LayoutDirectionHelper {
    private LayoutDirectionHelper() {
    }

    /** 0 left-to-right, 1 right-to-left. */
    public static int getLayoutDirection(View view) {
        return ViewCompat.getLayoutDirection(view);
    }
}
