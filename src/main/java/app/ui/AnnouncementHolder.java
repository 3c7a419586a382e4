/*
 * Holds the four text views of one announcement row, found once by ID when the holder is built so
 * that binding never searches the view tree again.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai47.vpn.R;

import kotlin.jvm.internal.Intrinsics;

public final class AnnouncementHolder extends RecyclerView.ViewHolder {
    public final TextView levelView;
    public final TextView titleView;
    public final TextView contentView;
    public final TextView timeView;

    public AnnouncementHolder(View v) {
        super(v);
        // Each lookup is null-checked, so a layout missing one of these IDs fails here at creation
        // rather than later during binding.
        View level = v.findViewById(R.id.tvLevel);
        Intrinsics.checkNotNullExpressionValue(level, "findViewById(...)");
        this.levelView = (TextView) level;
        View title = v.findViewById(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(title, "findViewById(...)");
        this.titleView = (TextView) title;
        View content = v.findViewById(R.id.tvContent);
        Intrinsics.checkNotNullExpressionValue(content, "findViewById(...)");
        this.contentView = (TextView) content;
        View time = v.findViewById(R.id.tvTime);
        Intrinsics.checkNotNullExpressionValue(time, "findViewById(...)");
        this.timeView = (TextView) time;
    }
}
