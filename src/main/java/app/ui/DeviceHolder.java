package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai47.vpn.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Caches the views of one device row and keeps the owning adapter alongside them.
 */
public final class DeviceHolder extends RecyclerView.ViewHolder {
    public final View dotView;
    public final TextView nameView;
    public final TextView tagView;
    public final TextView descView;
    public final TextView metaView;
    public final TextView kickButton;
    public final DeviceListAdapter adapter;

    public DeviceHolder(DeviceListAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
        View findViewById = v.findViewById(R.id.vDevDot);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        // The status dot is kept as a plain View, so its layout element may be any view type. The
        // other five ids must be TextViews, or the casts throw.
        this.dotView = findViewById;
        View findViewById2 = v.findViewById(R.id.tvDevName);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.nameView = (TextView) findViewById2;
        View findViewById3 = v.findViewById(R.id.tvDevTag);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.tagView = (TextView) findViewById3;
        View findViewById4 = v.findViewById(R.id.tvDevDesc);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.descView = (TextView) findViewById4;
        View findViewById5 = v.findViewById(R.id.tvDevMeta);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.metaView = (TextView) findViewById5;
        View findViewById6 = v.findViewById(R.id.btnKick);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
        this.kickButton = (TextView) findViewById6;
    }
}
