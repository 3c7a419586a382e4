/*
 * Holds the header TextView of a group title row. The view is looked up once when the holder is
 * created, so binding can set the text without searching the layout again.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai47.vpn.R;

import kotlin.jvm.internal.Intrinsics;

/** 分组标题行：仅一个 TextView。 */
public final class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView headerText;

    public GroupHeaderViewHolder(View view) {
        super(view);
        View headerView = view.findViewById(R.id.tvGroupHeader);
        // Fails at construction if the inflated layout has no tvGroupHeader view.
        Intrinsics.checkNotNullExpressionValue(headerView, "findViewById(...)");
        this.headerText = (TextView) headerView;
    }
}
