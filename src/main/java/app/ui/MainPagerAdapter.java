/*
 * Supplies a two-page pager in which page 0 is the nodes fragment and page 1 the announcements
 * fragment.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ai47.vpn.ui.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MainPagerAdapter extends FragmentStateAdapter {

    @NonNull
    public final MainActivity activity;

    public MainPagerAdapter(@NonNull MainActivity activity, @NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        Intrinsics.checkNotNullParameter(fragmentActivity, "fa");
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        // Fixed count, so createFragment only receives positions 0 and 1.
        return 2;
    }

    @NonNull
    @Override
    public final Fragment createFragment(int position) {
        // Any position other than 0 yields announcements, so this mapping and the count must
        // change together when pages are added.
        return position == 0 ? new NodesFragment() : new AnnouncementsFragment();
    }
}
