package app.ui;

import android.view.View;
import android.widget.TextView;

import com.ai47.vpn.R;

/** 分组标题行：仅一个 TextView。 */
public final class GroupHeaderViewHolder extends b1.h1_2 {
    public final TextView headerText;

    public GroupHeaderViewHolder(View view) {
        super(view);
        // The row layout must hold a TextView with id tvGroupHeader for this cast to succeed.
        View headerView = view.findViewById(R.id.tvGroupHeader);
        e1.f_2.i(headerView, "findViewById(...)");
        this.headerText = (TextView) headerView;
    }
}
