package viewcompat;

import android.view.View;

import java.util.WeakHashMap;

/** Per-view values kept without holding the views. */
public final class ViewHelper {
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();

    private ViewHelper() {
    }
}
