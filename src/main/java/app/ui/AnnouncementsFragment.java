/*
 * Announcement list screen. onViewCreated wires the views, attaches a fresh AnnouncementAdapter
 * and hooks pull-to-refresh to refresh. showAnnouncements copies the list cached in Prefs into the
 * adapter and toggles the empty text. refresh turns on the spinner and starts
 * announcementLoadCoroutine in the view's lifecycle scope, passing it this fragment. The view
 * fields are set only in onViewCreated, so the other two methods must not run before it.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ai47.vpn.R;
import com.ai47.vpn.data.Announcement;
import com.ai47.vpn.data.Prefs;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class AnnouncementsFragment extends Fragment {
    /**
     * These four fields are set in onViewCreated; until then they are null, and each access below
     * throws an uninitialized-property exception.
     */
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
        View foundSwipe = view.findViewById(R.id.swipe);
        Intrinsics.checkNotNullExpressionValue(foundSwipe, "findViewById(...)");
        this.swipeLayout = (SwipeRefreshLayout) foundSwipe;
        View foundRecycler = view.findViewById(R.id.recycler);
        Intrinsics.checkNotNullExpressionValue(foundRecycler, "findViewById(...)");
        this.recyclerView = (RecyclerView) foundRecycler;
        View foundEmpty = view.findViewById(R.id.tvEmpty);
        Intrinsics.checkNotNullExpressionValue(foundEmpty, "findViewById(...)");
        this.emptyView = (TextView) foundEmpty;
        // Each view creation gets a new adapter, so a recreated view never reuses the previous
        // one.
        this.adapter = new AnnouncementAdapter();
        RecyclerView recycler = this.recyclerView;
        if (recycler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            recycler = null;
        }
        Context context = requireContext();
        recycler.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView adapterRecycler = this.recyclerView;
        if (adapterRecycler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            adapterRecycler = null;
        }
        AnnouncementAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            adapter = null;
        }
        adapterRecycler.setAdapter(adapter);
        TextView emptyText = this.emptyView;
        if (emptyText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvEmpty");
            emptyText = null;
        }
        emptyText.setText(R.string.empty_news);
        SwipeRefreshLayout swipe = this.swipeLayout;
        if (swipe == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipe");
            swipe = null;
        }
        // A swipe calls refresh; refresh only turns the spinner on and never turns it off itself.
        swipe.setOnRefreshListener(this::refresh);
        // Cached announcements are shown at once.
        showAnnouncements();
        // A network load starts on its own only when the cache is empty; otherwise it waits for a
        // swipe.
        if (Prefs.INSTANCE.getAnnouncements().isEmpty()) {
            refresh();
        }
    }

    public final void showAnnouncements() {
        List<Announcement> list = Prefs.INSTANCE.getAnnouncements();
        AnnouncementAdapter adapter = this.adapter;
        TextView emptyText = null;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            adapter = null;
        }
        // The adapter's list is cleared and refilled in place, because the adapter holds it in a
        // final field that cannot be replaced.
        ArrayList announcements = adapter.announcements;
        announcements.clear();
        announcements.addAll(list);
        adapter.notifyDataSetChanged();
        TextView emptyField = this.emptyView;
        if (emptyField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvEmpty");
        } else {
            emptyText = emptyField;
        }
        // Visibility follows the cached list read at the top, e.g. an empty Prefs list shows the
        // empty text and a list of three hides it.
        emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void refresh() {
        SwipeRefreshLayout swipe = this.swipeLayout;
        if (swipe == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipe");
            swipe = null;
        }
        swipe.setRefreshing(true);
        // The view's lifecycle scope cancels the load when the view is destroyed, so the coroutine
        // cannot outlive the layout it updates.
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        if (viewLifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> AnnouncementLoadCoroutineKt.announcementLoadCoroutine(this, cont));
    }
}
