package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai47.vpn.R;
import com.ai47.vpn.data.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Flattens nodes into group header rows and node rows. rows changes only in rebuildRows, so edits
 * to nodes or collapsedGroups appear after that call.
 */
public final class NodeListAdapter extends b1.g0_2 {
    public final b4.l_2 onSelect;
    public List<Node> nodes;
    public final LinkedHashSet<String> collapsedGroups;
    public final LinkedHashSet<String> expandedGroups;
    public final ArrayList<NodeRow> rows;
    public final LinkedHashMap<Integer, Integer> latencyById = new LinkedHashMap<>();

    /**
     * -1 means no selection. A node row is highlighted only when its id equals this value.
     */
    public int selectedId = -1;

    public NodeListAdapter(androidx.work.m_2 onSelect) {
        this.onSelect = onSelect;
        ArrayList<NodeRow> arrayList = new ArrayList<>();
        this.rows = arrayList;
        this.selectedId = -1;
        this.nodes = q3.n_2.c;
        this.collapsedGroups = new LinkedHashSet<>();
        this.expandedGroups = new LinkedHashSet<>();
    }

    @Override
    public final int a() {
        return this.rows.size();
    }

    @Override
    public final int c(int i) {
        // Header rows give type 0 and node rows type 1. g inflates by the same two values, so both
        // must change together.
        return this.rows.get(i).header != null ? 0 : 1;
    }

    @Override
    public final void f(b1.h1_2 holder, int i) {
        NodeViewHolder nodeHolder;
        NodeRow nodeRow = this.rows.get(i);
        p3.b_2 pair = nodeRow.header;
        if (pair != null) {
            GroupHeaderViewHolder headerHolder = (GroupHeaderViewHolder) holder;
            String group = (String) pair.c;
            int intValue = ((Number) pair.d).intValue();
            // The count shown is the full group size even when the group is collapsed, because
            // rebuildRows counts members before it skips them.
            boolean contains = this.collapsedGroups.contains(nodeRow.header.c);
            androidx.work.m_2 toggle = new androidx.work.m_2(this, 3);

            e1.f_2.j(group, "group");
            String arrow = contains ? "▸" : "▾";
            String collapsedSuffix = contains ? "（已折叠）" : "";
            String text = arrow + " " + group + " · " + intValue + " 个节点" + collapsedSuffix;
            TextView header = headerHolder.headerText;
            header.setText(text);
            header.setOnClickListener(new DispatchingClickListener(1, toggle, group));
            return;
        }
        nodeHolder = (NodeViewHolder) holder;
        Node node = nodeRow.node;
        e1.f_2.g(node);

        String flag = node.getFlag();
        if (i4.g_2.S0(flag)) {
            flag = "🌐";
        }
        nodeHolder.flagView.setText(flag);
        nodeHolder.nameView.setText(node.getName());
        // Exclusive outranks VIP, so a node that is both shows only the exclusive badge.
        if (node.getExclusive()) {
            nodeHolder.vipView.setText("独享");
            nodeHolder.vipView.setVisibility(View.VISIBLE);
        } else if (node.isVip()) {
            nodeHolder.vipView.setText("VIP");
            nodeHolder.vipView.setVisibility(View.VISIBLE);
        } else {
            nodeHolder.vipView.setVisibility(View.GONE);
        }
        StringBuilder label = new StringBuilder();
        // The bracketed protocol label is left out only for socks5.
        if (!e1.f_2.e(node.getProtocol(), "socks5")) {
            String protoLabel = node.getProtoLabel();
            label.append("[").append(protoLabel).append("] ");
        }
        String region = node.getRegion();
        label.append(i4.g_2.S0(region) ? (node.getHost() + ":" + node.getPort()) : region);
        nodeHolder.regionView.setText(label);
        NodeListAdapter adapter = nodeHolder.adapter;
        // A latency stored in this adapter wins over the node's own value. A negative entry shows
        // fixed text instead of a number. A node value of 0 or less shows nothing.
        Integer latency = adapter.latencyById.get(node.getId());
        String latencyText;
        if (latency == null && node.getLatencyMs() > 0) {
            latencyText = node.getLatencyMs() + "ms";
        } else if (latency == null) {
            latencyText = "";
        } else {
            latencyText = (latency < 0 ? "超时" : latency + "ms");
        }
        nodeHolder.latencyView.setText(latencyText);
        // A load of 0 or less leaves the label empty. A load of 35 ends in "35%".
        String loadStr = node.getLoadPercent() > 0 ? ("负载 " + node.getLoadPercent() + "%") : "";
        nodeHolder.loadView.setText(loadStr);

        int background = node.getId() == adapter.selectedId ? R.drawable.bg_item_selected : R.drawable.bg_item;

        nodeHolder.rootView.setBackgroundResource(background);
        nodeHolder.rootView.setOnClickListener(new DispatchingClickListener(2, adapter, node));
    }

    @Override
    public final b1.h1_2 g(RecyclerView parent, int viewType) {
        b1.h1_2 holder;
        e1.f_2.j(parent, "parent");
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_node_group_header, parent, false);
            e1.f_2.g(v);
            holder = new GroupHeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_node, parent, false);
            e1.f_2.g(v);
            holder = new NodeViewHolder(this, v);
        }
        return holder;
    }

    /**
     * Groups keep the first-seen order of nodes, and nodes keep list order within each group.
     * Every group gets a header, and a collapsed group gets only its header. An empty node list
     * leaves rows empty. Example: A(g1), B(g2), C(g1) with g2 collapsed gives g1(2), A, C, g2(1).
     */
    public final void rebuildRows() {
        ArrayList arrayList = this.rows;
        arrayList.clear();
        LinkedHashMap groups = new LinkedHashMap();
        Iterator<Node> it = this.nodes.iterator();
        while (it.hasNext()) {
            Node node = it.next();
            String group = node.getDisplayGroup();
            Object obj = groups.get(group);
            if (obj == null) {
                obj = new ArrayList();
                groups.put(group, obj);
            }
            ((List) obj).add(node);
        }
        Iterator iterator = groups.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String gName = (String) entry.getKey();
            List gNodes = (List) entry.getValue();
            Integer size = gNodes.size();
            p3.b_2 pair = new p3.b_2(gName, size);

            arrayList.add(new NodeRow(pair, null));
            if (this.collapsedGroups.contains(gName)) {
                continue;
            }
            Iterator it2 = gNodes.iterator();
            while (it2.hasNext()) {
                Node node = (Node) it2.next();
                arrayList.add(new NodeRow(null, node));
            }
        }
    }

}
