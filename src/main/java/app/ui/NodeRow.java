package app.ui;

import com.ai47.vpn.data.Node;

/** 节点列表的一行：分组标题或节点。 */
public final class NodeRow {
    public final p3.b_2 header;
    public final Node node;

    /**
     * Either field may be null. hashCode is 31*hash(header)+hash(node), with null counting as 0,
     * and equals compares both fields.
     */
    public NodeRow(p3.b_2 pair, Node node) {
        this.header = pair;
        this.node = node;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NodeRow)) {
            return false;
        }
        NodeRow nodeRow = (NodeRow) other;
        if (!e1.f_2.e(this.header, nodeRow.header)) {
            return false;
        }
        return e1.f_2.e(this.node, nodeRow.node);
    }

    public final int hashCode() {
        p3.b_2 pair = this.header;
        int hash = (pair == null ? 0 : pair.hashCode()) * 31;
        Node node = this.node;
        return hash + (node != null ? node.hashCode() : 0);
    }

    public final String toString() {
        return "Row(header=" + this.header + ", node=" + this.node + ")";
    }
}
