package app.ui;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ai47.vpn.R;
import com.ai47.vpn.data.Announcement;

import java.util.ArrayList;

/**
 * Adapter over announcements. The owner replaces this list's contents directly and must put only
 * Announcement items in it, since binding casts each one.
 */
public final class AnnouncementAdapter extends b1.g0_2 {
    public final ArrayList announcements = new ArrayList();

    @Override
    public final int a() {
        return this.announcements.size();
    }

    @Override
    public final b1.h1_2 g(RecyclerView parent, int viewType) {
        e1.f_2.j(parent, "parent");
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_announcement, parent, false);
        e1.f_2.g(v);
        return new AnnouncementHolder(v);
    }

    @Override
    public final void f(b1.h1_2 holder, int position) {
        AnnouncementHolder holder2 = (AnnouncementHolder) holder;
        Announcement a = (Announcement) this.announcements.get(position);
        e1.f_2.j(a, "a");
        String level = a.getLevel();
        // A null or unknown level falls back to the info badge. "important" and "warning" share
        // the warn background and differ only in label and text color.
        p3.f_2 triple = e1.f_2.e(level, "important") ? new p3.f_2("重要", Integer.valueOf(R.drawable.bg_badge_warn), Integer.valueOf(-2799295)) : e1.f_2.e(level, "warning") ? new p3.f_2("提醒", Integer.valueOf(R.drawable.bg_badge_warn), Integer.valueOf(-1871080)) : new p3.f_2("公告", Integer.valueOf(R.drawable.bg_badge_info), Integer.valueOf(-16756007));
        String levelLabel = (String) triple.c;
        int levelBg = ((Number) triple.d).intValue();
        int levelColor = ((Number) triple.e).intValue();
        // A pinned item keeps its level label and gets a pinned suffix appended.
        String badgeText = a.getPinned() ? levelLabel + " · 置顶" : levelLabel;
        holder2.levelView.setText(badgeText);
        holder2.levelView.setBackgroundResource(levelBg);
        holder2.levelView.setTextColor(levelColor);
        holder2.titleView.setText(a.getTitle());
        holder2.contentView.setText(a.getContent());
        holder2.timeView.setText(a.getPublishedAt());
    }
}
