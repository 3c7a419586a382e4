/*
 * Holds a node row's root view and its six text views. Each is looked up once by id when the
 * holder is created, so binding does not search the layout again. It also keeps the adapter passed
 * in by its creator.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai47.vpn.R;

import kotlin.jvm.internal.Intrinsics;

/** 节点行：root + 6 个 TextView。 */
public final class NodeViewHolder extends RecyclerView.ViewHolder {
    /**
     * Stored from the constructor; this class does not use it itself.
     */
    public final NodeListAdapter adapter;
    public final View root;
    /**
     * These six views cover flag, name, VIP mark, region, latency and load. This class only finds
     * them and never sets their contents.
     */
    public final TextView flagView;
    public final TextView nameView;
    public final TextView vipView;
    public final TextView regionView;
    public final TextView latencyView;
    public final TextView loadView;

    public NodeViewHolder(NodeListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // Every lookup is null-checked, so a layout missing any of the seven ids fails at
        // construction rather than during binding.
        View rootView = view.findViewById(R.id.root);
        Intrinsics.checkNotNullExpressionValue(rootView, "findViewById(...)");
        this.root = rootView;
        View flag = view.findViewById(R.id.tvFlag);
        Intrinsics.checkNotNullExpressionValue(flag, "findViewById(...)");
        this.flagView = (TextView) flag;
        View name = view.findViewById(R.id.tvName);
        Intrinsics.checkNotNullExpressionValue(name, "findViewById(...)");
        this.nameView = (TextView) name;
        View vip = view.findViewById(R.id.tvVip);
        Intrinsics.checkNotNullExpressionValue(vip, "findViewById(...)");
        this.vipView = (TextView) vip;
        View region = view.findViewById(R.id.tvRegion);
        Intrinsics.checkNotNullExpressionValue(region, "findViewById(...)");
        this.regionView = (TextView) region;
        View latency = view.findViewById(R.id.tvLatency);
        Intrinsics.checkNotNullExpressionValue(latency, "findViewById(...)");
        this.latencyView = (TextView) latency;
        View load = view.findViewById(R.id.tvLoad);
        Intrinsics.checkNotNullExpressionValue(load, "findViewById(...)");
        this.loadView = (TextView) load;
    }
}
