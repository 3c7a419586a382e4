/*
 * Value type for one node-list row that holds a group header pair, a node, or both. Equality, hash
 * and text are each built from both fields.
 */
package app.ui;

import com.ai47.vpn.data.Node;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/** 节点列表的一行：分组标题或节点。 */
public final class NodeRow {
    public final Pair header;
    /**
     * Either field may be null; equals, hashCode and toString all treat null as an ordinary value.
     */
    public final Node node;

    public NodeRow(Pair header, Node node) {
        this.header = header;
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
        if (!Intrinsics.areEqual(this.header, nodeRow.header)) {
            return false;
        }
        return Intrinsics.areEqual(this.node, nodeRow.node);
    }

    public final int hashCode() {
        Pair header = this.header;
        // Combines the fields with the usual multiplier 31 and uses 0 for a null field, so a
        // header-only row hashes to header.hashCode() * 31.
        int hash = (header == null ? 0 : header.hashCode()) * 31;
        Node node = this.node;
        return hash + (node != null ? node.hashCode() : 0);
    }

    public final String toString() {
        return "Row(header=" + this.header + ", node=" + this.node + ")";
    }
}
