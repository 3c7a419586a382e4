package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ai47.vpn.R;
import com.ai47.vpn.data.Node;
import com.ai47.vpn.data.Prefs;
import com.ai47.vpn.ui.MainActivity;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Shows the cached node list, refreshes it and runs a ping job. The job and MainActivity's status
 * views are bound to this view's lifetime.
 */
public final class NodesFragment extends Fragment {
    public NodeListAdapter adapter;
    public RecyclerView recycler;
    public TextView emptyView;
    public SwipeRefreshLayout swipeLayout;

    public Job refreshJob;

    public static final int VISIBLE = View.VISIBLE;
    public boolean hasLoaded;
    public boolean selectFastestAfterPing;

    public NodesFragment() {
        super(R.layout.fragment_nodes);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        View findViewById = view.findViewById(R.id.swipe);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.swipeLayout = (SwipeRefreshLayout) findViewById;
        View findViewById2 = view.findViewById(R.id.recycler);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.recycler = (RecyclerView) findViewById2;
        View findViewById3 = view.findViewById(R.id.tvEmpty);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.emptyView = (TextView) findViewById3;

        Function1 onSelect = node -> {
            Prefs.INSTANCE.setSelectedNodeId(((Node) node).getId());
            applyNodes();
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).refreshStatus();
            }
            return Unit.INSTANCE;
        };
        this.adapter = new NodeListAdapter(onSelect);
        RecyclerView recyclerView = this.recycler;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            throw null;
        }
        Context context = requireContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView recyclerView2 = this.recycler;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            throw null;
        }
        NodeListAdapter nodeListAdapter2 = this.adapter;
        if (nodeListAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        recyclerView2.setAdapter(nodeListAdapter2);
        TextView textView = this.emptyView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvEmpty");
            throw null;
        }
        textView.setText(R.string.empty_nodes);
        SwipeRefreshLayout swipeRefreshLayout = this.swipeLayout;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipe");
            throw null;
        }
        swipeRefreshLayout.setOnRefreshListener(this::refresh);

        // Status views are wired only when the host is MainActivity. u() sets them back to null so
        // the activity stops holding this layout's views.
        MainActivity mainActivity = getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
        if (mainActivity != null) {
            Button button = (Button) view.findViewById(R.id.btnConnect);
            mainActivity.statusViews = new StatusViews(view.findViewById(R.id.vDot), (TextView) view.findViewById(R.id.tvStatus), (TextView) view.findViewById(R.id.tvNode), (TextView) view.findViewById(R.id.tvTraffic), button);
            button.setOnClickListener(new ActionClickListener(mainActivity, 0));
            mainActivity.refreshStatus();
        }
        // Cached nodes are shown first. The network fetch runs here only when the cache is empty,
        // and later refreshes come from the swipe gesture.
        applyNodes();
        if (Prefs.INSTANCE.getNodes().isEmpty()) {
            refresh();
        }
    }

    public final void applyNodes() {
        Prefs prefs = Prefs.INSTANCE;
        List<Node> arrayList = prefs.getNodes();
        // The sort works on an array copy, so the list from Prefs is not reordered in place.
        // Arrays.sort on objects is stable, so equal keys keep their Prefs order. Lists of zero or
        // one node skip the sort.
        if (prefs.getSortByLatency()) {

            Map<Integer, Integer> latencyMap = prefs.getLastLatencyMap();
            Function1 latencyKey = node -> {
                Integer latency = latencyMap.get(((Node) node).getId());
                return latency != null && latency >= 0 ? latency : Integer.MAX_VALUE;
            };
            Comparator comparator = ComparisonsKt.compareBy(new Function1[]{latencyKey});
            Intrinsics.checkNotNullParameter(arrayList, "<this>");
            if (arrayList.size() > 1) {
                Object[] arrobject = arrayList.toArray(new Object[0]);
                Intrinsics.checkNotNullParameter(arrobject, "<this>");
                if (arrobject.length > 1) {
                    Arrays.sort(arrobject, comparator);
                }
                arrayList = (List) ArraysKt.asList(arrobject);
            } else {
                arrayList = CollectionsKt.toList(arrayList);
            }
        }
        NodeListAdapter nodeListAdapter = adapter;
        if (nodeListAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        int selectedNodeId = prefs.getSelectedNodeId();
        Intrinsics.checkNotNullParameter(arrayList, "list");
        nodeListAdapter.nodes = arrayList;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // Uses the same grouping as rebuildRows, but only to decide which groups start collapsed.
        for (Node node : arrayList) {
            String string = node.getDisplayGroup();
            Object obj = linkedHashMap.get(string);
            if (obj == null) {
                obj = new ArrayList();
                linkedHashMap.put(string, obj);
            }
            ((List) obj).add(node);
        }
        Iterator it = linkedHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String gName = (String) entry.getKey();
            List gNodes = (List) entry.getValue();
            boolean hasExclusive = false;
            Iterator nodeIterator = gNodes.iterator();
            while (nodeIterator.hasNext()) {
                if (((Node) nodeIterator.next()).getExclusive()) {
                    hasExclusive = true;
                    break;
                }
            }
            // groups with exclusive nodes start collapsed unless the user expanded them
            if (hasExclusive && !nodeListAdapter.expandedGroups.contains(gName)) {
                // This runs on every call, and collapsedGroups is never emptied here.
                // Non-exclusive groups are never added by this loop.
                nodeListAdapter.collapsedGroups.add(gName);
            }
        }
        nodeListAdapter.selectedId = selectedNodeId;
        // Must run after the collapse pass, because rebuildRows reads collapsedGroups.
        nodeListAdapter.rebuildRows();
        nodeListAdapter.notifyDataSetChanged();
        TextView textView = emptyView;
        if (textView != null) {
            // 0 is View.VISIBLE and 8 is View.GONE, so the empty text shows only for an empty
            // list.
            textView.setVisibility(arrayList.isEmpty() ? 0 : 8);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvEmpty");
            throw null;
        }
    }

    public final void refresh() {
        SwipeRefreshLayout swipeRefreshLayout = this.swipeLayout;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipe");
            throw null;
        }
        // The spinner is turned on before launch. Calling this while no view exists throws,
        // because the task is bound to the view's lifecycle owner.
        swipeRefreshLayout.setRefreshing(true);
        LifecycleOwner owner = getViewLifecycleOwner();
        if (owner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> RefreshNodesTaskKt.RefreshNodesTask(this, cont));
    }

    /**
     * Any earlier job receives a(null) and is then replaced, so refreshJob refers only to the
     * newest ping job.
     */
    public final void restartPingLoop() {
        Job job = this.refreshJob;
        if (job != null) {
            job.cancel((CancellationException) null);
        }
        LifecycleOwner owner = getViewLifecycleOwner();
        if (owner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        this.refreshJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> PingNodesTaskKt.PingNodesTask(this, cont));
    }

    @Override
    public final void onDestroyView() {
        // Handles the job the same way as restartPingLoop, and drops statusViews when the host is
        // MainActivity.
        Job job = this.refreshJob;
        if (job != null) {
            job.cancel((CancellationException) null);
        }
        MainActivity mainActivity = getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
        if (mainActivity != null) {
            mainActivity.statusViews = null;
        }
        super.onDestroyView();
    }
}
