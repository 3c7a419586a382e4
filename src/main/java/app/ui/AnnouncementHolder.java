package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai47.vpn.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the four text views of one item_announcement row, looked up once per row. Each id must
 * resolve to a TextView, or the cast throws when the row is created.
 */
public final class AnnouncementHolder extends RecyclerView.ViewHolder {
    public final TextView levelView;
    public final TextView titleView;
    public final TextView contentView;
    public final TextView timeView;

    public AnnouncementHolder(View v) {
        super(v);
        View findViewById = v.findViewById(R.id.tvLevel);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.levelView = (TextView) findViewById;
        View findViewById2 = v.findViewById(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.titleView = (TextView) findViewById2;
        View findViewById3 = v.findViewById(R.id.tvContent);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.contentView = (TextView) findViewById3;
        View findViewById4 = v.findViewById(R.id.tvTime);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.timeView = (TextView) findViewById4;
    }
}
