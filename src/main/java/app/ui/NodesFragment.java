package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ai47.vpn.R;
import com.ai47.vpn.data.Node;
import com.ai47.vpn.data.Prefs;
import com.ai47.vpn.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the cached node list, refreshes it and runs a ping job. The job and MainActivity's status
 * views are bound to this view's lifetime.
 */
public final class NodesFragment extends v0.s_2 {
    public NodeListAdapter adapter;
    public RecyclerView recycler;
    public TextView emptyView;
    public SwipeRefreshLayout swipeLayout;

    public j4.a1_2 refreshJob;

    public static final int VISIBLE = View.VISIBLE;
    public boolean hasLoaded;

    public NodesFragment() {
        super(R.layout.fragment_nodes);
    }

    @Override
    public final void A(View view) {
        e1.f_2.j(view, "view");

        View findViewById = view.findViewById(R.id.swipe);
        e1.f_2.i(findViewById, "findViewById(...)");
        this.swipeLayout = (SwipeRefreshLayout) findViewById;
        View findViewById2 = view.findViewById(R.id.recycler);
        e1.f_2.i(findViewById2, "findViewById(...)");
        this.recycler = (RecyclerView) findViewById2;
        View findViewById3 = view.findViewById(R.id.tvEmpty);
        e1.f_2.i(findViewById3, "findViewById(...)");
        this.emptyView = (TextView) findViewById3;

        androidx.work.m_2 onSelect = new androidx.work.m_2(this, 4);
        this.adapter = new NodeListAdapter(onSelect);
        RecyclerView recyclerView = this.recycler;
        if (recyclerView == null) {
            e1.f_2.X("recycler");
            throw null;
        }
        F();
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        RecyclerView recyclerView2 = this.recycler;
        if (recyclerView2 == null) {
            e1.f_2.X("recycler");
            throw null;
        }
        NodeListAdapter nodeListAdapter2 = this.adapter;
        if (nodeListAdapter2 == null) {
            e1.f_2.X("adapter");
            throw null;
        }
        recyclerView2.setAdapter(nodeListAdapter2);
        TextView textView = this.emptyView;
        if (textView == null) {
            e1.f_2.X("tvEmpty");
            throw null;
        }
        textView.setText(R.string.empty_nodes);
        SwipeRefreshLayout swipeRefreshLayout = this.swipeLayout;
        if (swipeRefreshLayout == null) {
            e1.f_2.X("swipe");
            throw null;
        }
        swipeRefreshLayout.setOnRefreshListener(new l0.c_2(this, 2));

        // Status views are wired only when the host is MainActivity. u() sets them back to null so
        // the activity stops holding this layout's views.
        MainActivity mainActivity = f() instanceof MainActivity ? (MainActivity) f() : null;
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

            s3.a_2 comparator = new s3.a_2(new b4.l_2[]{new androidx.work.m_2(prefs.getLastLatencyMap(), 5), c1.a_2.i});
            e1.f_2.j(arrayList, "<this>");
            if (arrayList.size() > 1) {
                Object[] arrobject = arrayList.toArray(new Object[0]);
                e1.f_2.j(arrobject, "<this>");
                if (arrobject.length > 1) {
                    Arrays.sort(arrobject, comparator);
                }
                arrayList = (List) q3.i_2.a0(arrobject);
            } else {
                arrayList = q3.l_2.P0(arrayList);
            }
        }
        NodeListAdapter nodeListAdapter = adapter;
        if (nodeListAdapter == null) {
            e1.f_2.X("adapter");
            throw null;
        }
        int selectedNodeId = prefs.getSelectedNodeId();
        e1.f_2.j(arrayList, "list");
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
        nodeListAdapter.d();
        TextView textView = emptyView;
        if (textView != null) {
            // 0 is View.VISIBLE and 8 is View.GONE, so the empty text shows only for an empty
            // list.
            textView.setVisibility(arrayList.isEmpty() ? 0 : 8);
        } else {
            e1.f_2.X("tvEmpty");
            throw null;
        }
    }

    public final void refresh() {
        SwipeRefreshLayout swipeRefreshLayout = this.swipeLayout;
        if (swipeRefreshLayout == null) {
            e1.f_2.X("swipe");
            throw null;
        }
        // The spinner is turned on before launch. Calling this while no view exists throws,
        // because the task is bound to the view's lifecycle owner.
        swipeRefreshLayout.setRefreshing(true);
        v0.d1_2 owner = P;
        if (owner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        v1.h0_2.F(j4.s_2.C(owner), null, new RefreshNodesTask(this, null), 3);
    }

    /**
     * Any earlier job receives a(null) and is then replaced, so refreshJob refers only to the
     * newest ping job.
     */
    public final void restartPingLoop() {
        j4.t0_2 job = this.refreshJob;
        if (job != null) {
            job.a(null);
        }
        v0.d1_2 owner = P;
        if (owner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        this.refreshJob = v1.h0_2.F(j4.s_2.C(owner), null, new PingNodesTask(this, null), 3);
    }

    @Override
    public final void u() {
        // Handles the job the same way as restartPingLoop, and drops statusViews when the host is
        // MainActivity.
        j4.t0_2 job = this.refreshJob;
        if (job != null) {
            job.a(null);
        }
        MainActivity mainActivity = f() instanceof MainActivity ? (MainActivity) f() : null;
        if (mainActivity != null) {
            mainActivity.statusViews = null;
        }
        this.E = true;
    }
}
