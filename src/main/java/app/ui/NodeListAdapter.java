/*
 * Shows nodes in a RecyclerView as groups, each a header row followed by its member rows unless
 * the group is collapsed. nodes is assigned from outside, then rebuildRows flattens it into rows.
 * getItemCount, getItemViewType and onBindViewHolder all read rows by position, so rows must be
 * rebuilt before the adapter is notified. Tapping a header moves the group between collapsedGroups
 * and expandedGroups and rebuilds. Tapping a node goes to a DispatchingClickListener that holds
 * this adapter. Binding reads selectedId and latencyById to mark the chosen node and show measured
 * latency.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NodeListAdapter extends RecyclerView.Adapter {
    /**
     * Stored from the constructor; binding hands the adapter itself, not this callback, to the
     * node click listener.
     */
    public final Function1 onSelect;
    public List<Node> nodes;
    /**
     * After a header toggle, a group name sits in at most one of these two sets. expandedGroups
     * remembers groups the user opened, so code that collapses groups by default can leave them
     * open.
     */
    public final LinkedHashSet<String> collapsedGroups;
    public final LinkedHashSet<String> expandedGroups;
    public final ArrayList<NodeRow> rows;
    /**
     * Node id mapped to a latency in ms. A value below zero is shown as a timeout label, and a
     * missing key falls back to the node's own latencyMs.
     */
    public final LinkedHashMap<Integer, Integer> latencyById = new LinkedHashMap<>();

    /**
     * Starts at -1 until a caller assigns it; the node whose id equals it is drawn with the
     * selected background.
     */
    public int selectedId = -1;

    public NodeListAdapter(Function1 onSelect) {
        this.onSelect = onSelect;
        ArrayList<NodeRow> rows = new ArrayList<>();
        this.rows = rows;
        this.nodes = CollectionsKt.emptyList();
        this.collapsedGroups = new LinkedHashSet<>();
        this.expandedGroups = new LinkedHashSet<>();
    }

    @Override
    public final int getItemCount() {
        return this.rows.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Header rows give type 0 and node rows type 1. onCreateViewHolder inflates by the same two values, so both
        // must change together.
        return this.rows.get(position).header != null ? 0 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NodeViewHolder nodeHolder;
        NodeRow nodeRow = this.rows.get(position);
        Pair header = nodeRow.header;
        if (header != null) {
            GroupHeaderViewHolder headerHolder = (GroupHeaderViewHolder) holder;
            String group = (String) header.getFirst();
            int count = ((Number) header.getSecond()).intValue();
            // Collapsed state is looked up by group name, so every group with the same name shares
            // one state.
            boolean collapsed = this.collapsedGroups.contains(nodeRow.header.getFirst());
            // If the name was in collapsedGroups, removing it opens the group and records it in
            // expandedGroups. Otherwise the group is collapsed and dropped from expandedGroups.
            // rebuildRows must run before notifyDataSetChanged, or the list would redraw the old
            // rows.
            Function1 toggle = name -> {
                if (collapsedGroups.remove(name)) {
                    expandedGroups.add((String) name);
                } else {
                    collapsedGroups.add((String) name);
                    expandedGroups.remove(name);
                }
                rebuildRows();
                notifyDataSetChanged();
                return Unit.INSTANCE;
            };

            Intrinsics.checkNotNullParameter(group, "group");
            // For a group A with 3 nodes, an open header reads "▾ A · 3" plus the count label. A
            // collapsed header uses ▸ and adds the collapsed suffix. The count is the full group
            // size either way.
            String arrow = collapsed ? "▸" : "▾";
            String collapsedSuffix = collapsed ? "（已折叠）" : "";
            String text = arrow + " " + group + " · " + count + " 个节点" + collapsedSuffix;
            TextView headerView = headerHolder.headerText;
            headerView.setText(text);
            // Kind 1 listener that runs the toggle for this group name.
            headerView.setOnClickListener(new DispatchingClickListener(1, toggle, group));
            return;
        }
        nodeHolder = (NodeViewHolder) holder;
        Node node = nodeRow.node;
        Intrinsics.checkNotNull(node);

        String flag = node.getFlag();
        // A blank flag falls back to a globe symbol, so the flag view is never left empty.
        if (StringsKt.isBlank(flag)) {
            flag = "🌐";
        }
        nodeHolder.flagView.setText(flag);
        nodeHolder.nameView.setText(node.getName());
        // Exclusive takes priority over VIP, so a node that is both shows only the exclusive
        // label. The GONE branch also hides a label left over from a recycled holder.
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
        if (!Intrinsics.areEqual(node.getProtocol(), "socks5")) {
            String protoLabel = node.getProtoLabel();
            label.append("[").append(protoLabel).append("] ");
        }
        String region = node.getRegion();
        label.append(StringsKt.isBlank(region) ? (node.getHost() + ":" + node.getPort()) : region);
        nodeHolder.regionView.setText(label);
        NodeListAdapter adapter = nodeHolder.adapter;
        Integer latency = adapter.latencyById.get(node.getId());
        String latencyText;
        // A measured value in latencyById wins. Without one, latencyMs is shown if it is above 0,
        // otherwise nothing. Example: map value -1 gives the timeout text; no map entry with
        // latencyMs 120 gives "120ms".
        if (latency == null && node.getLatencyMs() > 0) {
            latencyText = node.getLatencyMs() + "ms";
        } else if (latency == null) {
            latencyText = "";
        } else {
            latencyText = (latency < 0 ? "超时" : latency + "ms");
        }
        nodeHolder.latencyView.setText(latencyText);
        // The load label appears only above 0, e.g. 35 gives a label ending in "35%"; 0 leaves the
        // view blank.
        String loadStr = node.getLoadPercent() > 0 ? ("负载 " + node.getLoadPercent() + "%") : "";
        nodeHolder.loadView.setText(loadStr);

        int background = node.getId() == adapter.selectedId ? R.drawable.bg_item_selected : R.drawable.bg_item;

        nodeHolder.root.setBackgroundResource(background);
        // Kind 2 listener carrying this adapter and the tapped node.
        nodeHolder.root.setOnClickListener(new DispatchingClickListener(2, adapter, node));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        Intrinsics.checkNotNullParameter(parent, "parent");
        // View type 0 inflates the header layout; any other value inflates the node layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_node_group_header, parent, false);
            Intrinsics.checkNotNull(v);
            holder = new GroupHeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_node, parent, false);
            Intrinsics.checkNotNull(v);
            holder = new NodeViewHolder(this, v);
        }
        return holder;
    }

    /**
     * Groups nodes by getDisplayGroup into a LinkedHashMap, so groups appear in the order their
     * first node appears in nodes. Each group always emits a header holding (name, member count),
     * and its members follow only when it is not collapsed. Example: nodes A1, B1, A2 with B
     * collapsed give header A(2), A1, A2, header B(1).
     */
    public final void rebuildRows() {
        rows.clear();
        LinkedHashMap groups = new LinkedHashMap();
        Iterator<Node> it = this.nodes.iterator();
        while (it.hasNext()) {
            Node node = it.next();
            String group = node.getDisplayGroup();
            Object members = groups.get(group);
            if (members == null) {
                members = new ArrayList();
                groups.put(group, members);
            }
            ((List) members).add(node);
        }
        Iterator iterator = groups.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String gName = (String) entry.getKey();
            List gNodes = (List) entry.getValue();
            Integer size = gNodes.size();
            Pair pair = new Pair(gName, size);

            rows.add(new NodeRow(pair, null));
            if (this.collapsedGroups.contains(gName)) {
                continue;
            }
            Iterator memberIt = gNodes.iterator();
            while (memberIt.hasNext()) {
                Node node = (Node) memberIt.next();
                rows.add(new NodeRow(null, node));
            }
        }
    }

}
