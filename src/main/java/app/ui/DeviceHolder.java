package app.ui;

import android.view.View;
import android.widget.TextView;

import com.ai47.vpn.R;

/**
 * Caches the views of one device row and keeps the owning adapter alongside them.
 */
public final class DeviceHolder extends b1.h1_2 {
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
        e1.f_2.i(findViewById, "findViewById(...)");
        // The status dot is kept as a plain View, so its layout element may be any view type. The
        // other five ids must be TextViews, or the casts throw.
        this.dotView = findViewById;
        View findViewById2 = v.findViewById(R.id.tvDevName);
        e1.f_2.i(findViewById2, "findViewById(...)");
        this.nameView = (TextView) findViewById2;
        View findViewById3 = v.findViewById(R.id.tvDevTag);
        e1.f_2.i(findViewById3, "findViewById(...)");
        this.tagView = (TextView) findViewById3;
        View findViewById4 = v.findViewById(R.id.tvDevDesc);
        e1.f_2.i(findViewById4, "findViewById(...)");
        this.descView = (TextView) findViewById4;
        View findViewById5 = v.findViewById(R.id.tvDevMeta);
        e1.f_2.i(findViewById5, "findViewById(...)");
        this.metaView = (TextView) findViewById5;
        View findViewById6 = v.findViewById(R.id.btnKick);
        e1.f_2.i(findViewById6, "findViewById(...)");
        this.kickButton = (TextView) findViewById6;
    }
}
