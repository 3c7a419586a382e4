/*
 * Wraps a WindowInsetsController, either passed in or taken from a view. A view not attached to a
 * window yields null.
 */
package viewcompat;

import android.view.View;
import android.view.WindowInsetsController;

/** A window's insets controller from API 30 on. */
public final class InsetsControllerModern {
    public final WindowInsetsController controller;

    public InsetsControllerModern(View view) {
        this(view.getWindowInsetsController());
    }

    public InsetsControllerModern(WindowInsetsController controller) {
        this.controller = controller;
    }
}
