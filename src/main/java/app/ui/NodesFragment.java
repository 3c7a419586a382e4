/*
 * Screen listing the nodes stored in Prefs. onViewCreated finds the views and builds the adapter,
 * whose select callback saves the node id and re-applies the list. When the host is MainActivity,
 * it also hands over the status views and the connect button. applyNodes reads the nodes, can sort
 * them by last latency, collapses groups that hold exclusive nodes, and pushes everything into the
 * adapter. refresh and restartPingLoop launch coroutines on the view lifecycle scope, and
 * onDestroyView cancels the tracked ping job and detaches the status views.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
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
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class NodesFragment extends Fragment {
    public NodeListAdapter adapter;
    public RecyclerView recycler;
    public TextView emptyView;
    public SwipeRefreshLayout swipeLayout;

    /**
     * Holds only the job started by restartPingLoop; refresh does not store its job here.
     */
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

        View swipeView = view.findViewById(R.id.swipe);
        Intrinsics.checkNotNullExpressionValue(swipeView, "findViewById(...)");
        this.swipeLayout = (SwipeRefreshLayout) swipeView;
        View recyclerView = view.findViewById(R.id.recycler);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "findViewById(...)");
        this.recycler = (RecyclerView) recyclerView;
        View emptyTextView = view.findViewById(R.id.tvEmpty);
        Intrinsics.checkNotNullExpressionValue(emptyTextView, "findViewById(...)");
        this.emptyView = (TextView) emptyTextView;

        // The id is saved first, because applyNodes reads the selection back from Prefs into the
        // adapter's selectedId.
        Function1 onSelect = node -> {
            Prefs.INSTANCE.setSelectedNodeId(((Node) node).getId());
            applyNodes();
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).refreshStatus();
            }
            return Unit.INSTANCE;
        };
        this.adapter = new NodeListAdapter(onSelect);
        RecyclerView layoutRecycler = this.recycler;
        // Each late-initialised field is checked before use, and an unset one throws with the
        // field's name.
        if (layoutRecycler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            throw null;
        }
        Context context = requireContext();
        layoutRecycler.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView adapterRecycler = this.recycler;
        if (adapterRecycler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            throw null;
        }
        NodeListAdapter nodeAdapter = this.adapter;
        if (nodeAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        adapterRecycler.setAdapter(nodeAdapter);
        TextView emptyText = this.emptyView;
        if (emptyText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvEmpty");
            throw null;
        }
        emptyText.setText(R.string.empty_nodes);
        SwipeRefreshLayout swipe = this.swipeLayout;
        if (swipe == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipe");
            throw null;
        }
        // Pull-to-refresh calls the same refresh used for the first empty load.
        swipe.setOnRefreshListener(this::refresh);

        // Status views are wired only when the host is MainActivity. onDestroyView sets them back to null so
        // the activity stops holding this layout's views.
        MainActivity mainActivity = getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
        if (mainActivity != null) {
            Button button = view.findViewById(R.id.btnConnect);
            // StatusViews takes the dot, status, node, traffic and connect views in that order;
            // the connect button's clicks go to kind 0 of ActionClickListener.
            mainActivity.statusViews = new StatusViews(view.findViewById(R.id.vDot), view.findViewById(R.id.tvStatus), view.findViewById(R.id.tvNode), view.findViewById(R.id.tvTraffic), button);
            button.setOnClickListener(new ActionClickListener(mainActivity, 0));
            mainActivity.refreshStatus();
        }
        applyNodes();
        // Fetches only when nothing is stored, so opening the screen with cached nodes makes no
        // network call.
        if (Prefs.INSTANCE.getNodes().isEmpty()) {
            refresh();
        }
    }

    public final void applyNodes() {
        Prefs prefs = Prefs.INSTANCE;
        List<Node> nodes = prefs.getNodes();
        // Nodes with no recorded latency, or a negative (timeout) one, get Integer.MAX_VALUE and
        // sink to the end. Example: latencies {1:80, 2:-1, 3:40} sort to 3, 1, 2. Arrays.sort on
        // objects is stable, so ties keep their stored order.
        if (prefs.getSortByLatency()) {

            Map<Integer, Integer> latencyMap = prefs.getLastLatencyMap();
            Function1 latencyKey = node -> {
                Integer latency = latencyMap.get(((Node) node).getId());
                return latency != null && latency >= 0 ? latency : Integer.MAX_VALUE;
            };
            Comparator comparator = ComparisonsKt.compareBy(new Function1[]{latencyKey});
            Intrinsics.checkNotNullParameter(nodes, "<this>");
            // Sorting runs on the array from toArray, so the list read from Prefs keeps its order;
            // with 0 or 1 nodes the list only passes through toList.
            if (nodes.size() > 1) {
                Object[] sorted = nodes.toArray(new Object[0]);
                Intrinsics.checkNotNullParameter(sorted, "<this>");
                if (sorted.length > 1) {
                    Arrays.sort(sorted, comparator);
                }
                nodes = (List) ArraysKt.asList(sorted);
            } else {
                nodes = CollectionsKt.toList(nodes);
            }
        }
        NodeListAdapter nodeAdapter = adapter;
        if (nodeAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        int selectedNodeId = prefs.getSelectedNodeId();
        Intrinsics.checkNotNullParameter(nodes, "list");
        nodeAdapter.nodes = nodes;
        // Grouping is repeated here, the same way rebuildRows does it, only to find which groups
        // hold an exclusive node.
        LinkedHashMap groups = new LinkedHashMap();
        for (Node node : nodes) {
            String group = node.getDisplayGroup();
            Object members = groups.get(group);
            if (members == null) {
                members = new ArrayList();
                groups.put(group, members);
            }
            ((List) members).add(node);
        }
        Iterator it = groups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String gName = (String) entry.getKey();
            List gNodes = (List) entry.getValue();
            // The scan stops at the first exclusive node in the group.
            boolean hasExclusive = false;
            Iterator nodeIterator = gNodes.iterator();
            while (nodeIterator.hasNext()) {
                if (((Node) nodeIterator.next()).getExclusive()) {
                    hasExclusive = true;
                    break;
                }
            }
            // groups with exclusive nodes start collapsed unless the user expanded them
            if (hasExclusive && !nodeAdapter.expandedGroups.contains(gName)) {
                // collapsedGroups only grows here. Such a group is collapsed again on every
                // applyNodes until the user opens it and it enters expandedGroups.
                nodeAdapter.collapsedGroups.add(gName);
            }
        }
        // selectedId and rows must both be set before notifyDataSetChanged redraws the list.
        nodeAdapter.selectedId = selectedNodeId;
        nodeAdapter.rebuildRows();
        nodeAdapter.notifyDataSetChanged();
        TextView emptyText = emptyView;
        if (emptyText != null) {
            // The empty message is shown exactly when the current node list has no entries.
            emptyText.setVisibility(nodes.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvEmpty");
            throw null;
        }
    }

    public final void refresh() {
        SwipeRefreshLayout swipe = this.swipeLayout;
        if (swipe == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipe");
            throw null;
        }
        // The spinner is turned on before the work starts.
        swipe.setRefreshing(true);
        // Running in the view lifecycle scope ties the coroutine to the fragment's view and
        // cancels it when the view is destroyed.
        LifecycleOwner owner = getViewLifecycleOwner();
        if (owner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        // RefreshNodesTask receives this fragment and the continuation. The returned Job is not
        // kept, so a second refresh can run beside the first.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> RefreshNodesTaskKt.RefreshNodesTask(this, cont));
    }

    /**
     * Any earlier job receives cancel(null) and is then replaced, so refreshJob refers only to the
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
        // Stored so the next restart and onDestroyView can cancel it.
        this.refreshJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> PingNodesTaskKt.PingNodesTask(this, cont));
    }

    @Override
    public final void onDestroyView() {
        // The ping job is cancelled before teardown, and statusViews is cleared before
        // super.onDestroyView runs.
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
