package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.ai47.vpn.ui.MainActivity;

/**
 * The fields mean different things per kind. For kind 0 they are the activity, progress bar and
 * label, and the argument is an int progress.
 */
public final class ProgressCallback extends c4.h_2 implements b4.l_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ProgressCallback(Object p0, Object p1, Object p2, int kind) {
        super(1);
        this.kind = kind;
        this.first = p0;
        this.second = p1;
        this.third = p2;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
                ((MainActivity) first).runOnUiThread(new z0.a_2(((ProgressBar) second), ((Number) p1).intValue(), ((TextView) third), 2));
                return p3.h_2.a;
            case 1:
                // Kind 1 and all other kinds go through handleError, which branches on kind again.
                handleError((Throwable) p1);
                return p3.h_2.a;
            default:
                handleError((Throwable) p1);
                return p3.h_2.a;
        }
    }

    public final void handleError(Throwable it) {
        switch (kind) {
            case 1:
                if (first != l4.f_2.l) {
                    b4.l_2 handler = ((l4.d_2) second).d;
                    a.h_2.v(third);
                    throw null;
                }
                return;
            default:
                v1.h0_2.c((b4.l_2) first, second, (t3.i_2) third);
                return;
        }
    }
}
