/*
 * Shows announcements in a RecyclerView. The owning screen fills the public announcements list and
 * then calls notifyDataSetChanged. Each row is inflated from item_announcement into an
 * AnnouncementHolder. Binding turns the announcement's level and pinned flag into a badge, then
 * copies the title, content and publish time into the row.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ai47.vpn.R;
import com.ai47.vpn.data.Announcement;

import java.util.ArrayList;

import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

public final class AnnouncementAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the caller: getItemCount and onBindViewHolder read it directly, so any change
     * must be followed by a notify call or positions go stale.
     */
    public final ArrayList announcements = new ArrayList();

    @Override
    public final int getItemCount() {
        return this.announcements.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_announcement, parent, false);
        Intrinsics.checkNotNull(v);
        return new AnnouncementHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AnnouncementHolder holder = (AnnouncementHolder) viewHolder;
        Announcement announcement = (Announcement) this.announcements.get(position);
        Intrinsics.checkNotNullParameter(announcement, "a");
        String level = announcement.getLevel();
        // "important" and "warning" share the warn background but get different text colors. Any
        // other level, including null, falls back to the notice label with the info background.
        Triple badge = Intrinsics.areEqual(level, "important") ? new Triple("重要", Integer.valueOf(R.drawable.bg_badge_warn), Integer.valueOf(-2799295)) : Intrinsics.areEqual(level, "warning") ? new Triple("提醒", Integer.valueOf(R.drawable.bg_badge_warn), Integer.valueOf(-1871080)) : new Triple("公告", Integer.valueOf(R.drawable.bg_badge_info), Integer.valueOf(-16756007));
        String levelLabel = (String) badge.getFirst();
        int levelBg = ((Number) badge.getSecond()).intValue();
        int levelColor = ((Number) badge.getThird()).intValue();
        // A pinned item gets the pinned marker after its label, e.g. a pinned warning reads "提醒 ·
        // 置顶".
        String badgeText = announcement.getPinned() ? levelLabel + " · 置顶" : levelLabel;
        holder.levelView.setText(badgeText);
        holder.levelView.setBackgroundResource(levelBg);
        holder.levelView.setTextColor(levelColor);
        holder.titleView.setText(announcement.getTitle());
        holder.contentView.setText(announcement.getContent());
        holder.timeView.setText(announcement.getPublishedAt());
    }
}
