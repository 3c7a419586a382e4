/*
 * Holds the views of one device row, found once at creation: status dot, name, tag, description,
 * meta text and kick button. It also keeps the DeviceListAdapter that created it.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai47.vpn.R;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceHolder extends RecyclerView.ViewHolder {
    /**
     * The only view kept as a plain View rather than cast to TextView.
     */
    public final View dotView;
    public final TextView nameView;
    public final TextView tagView;
    public final TextView descView;
    public final TextView metaView;
    public final TextView kickButton;
    /**
     * Lets click handling built from this holder reach the adapter's listener.
     */
    public final DeviceListAdapter adapter;

    public DeviceHolder(DeviceListAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
        View dot = v.findViewById(R.id.vDevDot);
        Intrinsics.checkNotNullExpressionValue(dot, "findViewById(...)");
        this.dotView = dot;
        View name = v.findViewById(R.id.tvDevName);
        Intrinsics.checkNotNullExpressionValue(name, "findViewById(...)");
        this.nameView = (TextView) name;
        View tag = v.findViewById(R.id.tvDevTag);
        Intrinsics.checkNotNullExpressionValue(tag, "findViewById(...)");
        this.tagView = (TextView) tag;
        View desc = v.findViewById(R.id.tvDevDesc);
        Intrinsics.checkNotNullExpressionValue(desc, "findViewById(...)");
        this.descView = (TextView) desc;
        View meta = v.findViewById(R.id.tvDevMeta);
        Intrinsics.checkNotNullExpressionValue(meta, "findViewById(...)");
        this.metaView = (TextView) meta;
        View kick = v.findViewById(R.id.btnKick);
        Intrinsics.checkNotNullExpressionValue(kick, "findViewById(...)");
        // The kick element must be a TextView or a subclass such as Button, or this cast throws
        // ClassCastException.
        this.kickButton = (TextView) kick;
    }
}
