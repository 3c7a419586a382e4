package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ai47.vpn.R;
import com.ai47.vpn.data.Announcement;
import com.ai47.vpn.data.Prefs;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Announcement list that always displays the copy stored in Prefs.
 */
public final class AnnouncementsFragment extends Fragment {
    public SwipeRefreshLayout swipeLayout;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public AnnouncementAdapter adapter;

    public AnnouncementsFragment() {
        super(R.layout.fragment_list);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        View view2 = view.findViewById(R.id.swipe);
        Intrinsics.checkNotNullExpressionValue(view2, "findViewById(...)");
        this.swipeLayout = (SwipeRefreshLayout) view2;
        View view3 = view.findViewById(R.id.recycler);
        Intrinsics.checkNotNullExpressionValue(view3, "findViewById(...)");
        this.recyclerView = (RecyclerView) view3;
        View view4 = view.findViewById(R.id.tvEmpty);
        Intrinsics.checkNotNullExpressionValue(view4, "findViewById(...)");
        this.emptyView = (TextView) view4;
        this.adapter = new AnnouncementAdapter();
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            recyclerView2 = null;
        }
        Context context = requireContext();
        recyclerView2.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView recyclerView3 = this.recyclerView;
        if (recyclerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            recyclerView3 = null;
        }
        AnnouncementAdapter announcementAdapter2 = this.adapter;
        if (announcementAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            announcementAdapter2 = null;
        }
        recyclerView3.setAdapter(announcementAdapter2);
        TextView textView = this.emptyView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvEmpty");
            textView = null;
        }
        textView.setText(R.string.empty_news);
        SwipeRefreshLayout swipeRefreshLayout = this.swipeLayout;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipe");
            swipeRefreshLayout = null;
        }
        swipeRefreshLayout.setOnRefreshListener(this::refresh);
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
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            announcementAdapter = null;
        }
        ArrayList announcements = announcementAdapter.announcements;
        announcements.clear();
        announcements.addAll(list);
        announcementAdapter.notifyDataSetChanged();
        TextView textView2 = this.emptyView;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvEmpty");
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
            Intrinsics.throwUninitializedPropertyAccessException("swipe");
            swipeRefreshLayout = null;
        }
        // The spinner is turned on before launching, so it shows at once.
        swipeRefreshLayout.setRefreshing(true);
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        // Valid only between onCreateView and onDestroyView. Calling refresh outside that window
        // throws.
        if (viewLifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        // Launched against the view's lifecycle owner rather than the fragment's own.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> AnnouncementLoadCoroutineKt.announcementLoadCoroutine(this, cont));
    }
}
