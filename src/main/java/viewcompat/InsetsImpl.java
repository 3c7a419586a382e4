package viewcompat;

import androidx.core.view.WindowInsetsCompat;

/** The window insets a WindowInsetsWrapper holds. */
public final class InsetsImpl {
    public final WindowInsetsCompat insets;

    public InsetsImpl(WindowInsetsCompat insets) {
        this.insets = insets;
    }

    public boolean isConsumed() {
        return insets.isConsumed();
    }
}
