package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ai47.vpn.R;
import com.ai47.vpn.data.Announcement;
import com.ai47.vpn.data.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Announcement list that always displays the copy stored in Prefs.
 */
public final class AnnouncementsFragment extends v0.s_2 {
    public SwipeRefreshLayout swipeLayout;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public AnnouncementAdapter adapter;

    public AnnouncementsFragment() {
        super(R.layout.fragment_list);
    }

    @Override
    public final void A(View view) {
        e1.f_2.j(view, "view");
        View view2 = view.findViewById(R.id.swipe);
        e1.f_2.i(view2, "findViewById(...)");
        this.swipeLayout = (SwipeRefreshLayout) view2;
        View view3 = view.findViewById(R.id.recycler);
        e1.f_2.i(view3, "findViewById(...)");
        this.recyclerView = (RecyclerView) view3;
        View view4 = view.findViewById(R.id.tvEmpty);
        e1.f_2.i(view4, "findViewById(...)");
        this.emptyView = (TextView) view4;
        this.adapter = new AnnouncementAdapter();
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 == null) {
            e1.f_2.X("recycler");
            recyclerView2 = null;
        }
        F();
        recyclerView2.setLayoutManager(new LinearLayoutManager(1));
        RecyclerView recyclerView3 = this.recyclerView;
        if (recyclerView3 == null) {
            e1.f_2.X("recycler");
            recyclerView3 = null;
        }
        AnnouncementAdapter announcementAdapter2 = this.adapter;
        if (announcementAdapter2 == null) {
            e1.f_2.X("adapter");
            announcementAdapter2 = null;
        }
        recyclerView3.setAdapter(announcementAdapter2);
        TextView textView = this.emptyView;
        if (textView == null) {
            e1.f_2.X("tvEmpty");
            textView = null;
        }
        textView.setText(R.string.empty_news);
        SwipeRefreshLayout swipeRefreshLayout = this.swipeLayout;
        if (swipeRefreshLayout == null) {
            e1.f_2.X("swipe");
            swipeRefreshLayout = null;
        }
        swipeRefreshLayout.setOnRefreshListener(new l0.c_2(this, 1));
        // Stored items show immediately. A load starts here only when nothing is stored.
        showAnnouncements();
        if (Prefs.INSTANCE.getAnnouncements().isEmpty()) {
            refresh();
        }
    }

    /**
     * Replaces the adapter contents wholesale with the stored list, so calling this again cannot
     * duplicate rows.
     */
    public final void showAnnouncements() {
        List<Announcement> list = Prefs.INSTANCE.getAnnouncements();
        AnnouncementAdapter announcementAdapter = this.adapter;
        TextView textView = null;
        if (announcementAdapter == null) {
            e1.f_2.X("adapter");
            announcementAdapter = null;
        }
        ArrayList announcements = announcementAdapter.announcements;
        announcements.clear();
        announcements.addAll(list);
        announcementAdapter.d();
        TextView textView2 = this.emptyView;
        if (textView2 == null) {
            e1.f_2.X("tvEmpty");
        } else {
            textView = textView2;
        }
        // 0 and 8 are View.VISIBLE and View.GONE. The empty text takes space only when the list is
        // empty.
        textView.setVisibility(list.isEmpty() ? 0 : 8);
    }

    public final void refresh() {
        SwipeRefreshLayout swipeRefreshLayout = this.swipeLayout;
        if (swipeRefreshLayout == null) {
            e1.f_2.X("swipe");
            swipeRefreshLayout = null;
        }
        // The spinner is turned on before launching, so it shows at once.
        swipeRefreshLayout.setRefreshing(true);
        v0.d1_2 viewLifecycleOwner = P;
        // Valid only between onCreateView and onDestroyView. Calling refresh outside that window
        // throws.
        if (viewLifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        // Launched against the view's lifecycle owner rather than the fragment's own.
        v1.h0_2.F(j4.s_2.C(viewLifecycleOwner), null, new AnnouncementLoadCoroutine(this, null), 3);
    }
}
