package viewcompat;

import android.view.View;

/** Below API 30 the insets are controlled through the view itself. */
public final class InsetsControllerLegacy {
    public final View view;

    public InsetsControllerLegacy(View view) {
        this.view = view;
    }
}
