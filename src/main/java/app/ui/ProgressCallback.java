/*
 * A one-argument callback whose behavior and field meanings depend on kind. Kind 0 reads the
 * argument as a percent and updates a progress bar and text on the UI thread. Kind 1 ignores the
 * argument. Any other kind calls first as a function with second.
 */
package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.ai47.vpn.ui.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ProgressCallback extends Lambda implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Note the order: kind comes last here but is stored first.
     */
    public ProgressCallback(Object first, Object second, Object third, int kind) {
        super(1);
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (kind) {
            case 0:
                // The argument must be a Number and is shown unclamped, e.g. 42 shows "下载更新中 42%".
                // runOnUiThread keeps the view updates on the main thread, whatever thread calls
                // invoke.
                int percent = ((Number) argument).intValue();
                ((MainActivity) first).runOnUiThread(() -> {
                    ((ProgressBar) second).setProgress(percent);
                    ((TextView) third).setText("下载更新中 " + percent + "%");
                });
                return Unit.INSTANCE;
            case 1:
                handleError((Throwable) argument);
                return Unit.INSTANCE;
            default:
                handleError((Throwable) argument);
                return Unit.INSTANCE;
        }
    }

    /**
     * Neither branch reads the throwable: kind 1 drops it, and any other kind invokes first with
     * second.
     */
    public final void handleError(Throwable error) {
        switch (kind) {
            case 1:
                return;
            default:
                ((Function1) first).invoke(second);
                return;
        }
    }
}
