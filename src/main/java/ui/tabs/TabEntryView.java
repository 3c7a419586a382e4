package ui.tabs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** The view of one tab. */
public class TabEntryView extends LinearLayout {
    public TabEntryView(Context context) {
        super(context);
    }

    /** A watched child was laid out while visible: redraw, so what is drawn over it follows. */
    public void onViewLaidOut(View view) {
        invalidate();
    }
}
