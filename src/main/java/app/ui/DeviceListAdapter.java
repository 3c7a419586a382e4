/*
 * Binds DeviceInfo entries from the devices list into item_device rows through DeviceHolder. Each
 * row shows an online dot, a name with fallbacks, a current-device tag, a description and an IP
 * and last-seen line. The kick button appears only on rows that are not the current device, and
 * its click goes to DispatchingClickListener with action 0, the adapter and that device. This
 * class never adds to the list; it only reads it.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ai47.vpn.R;
import com.ai47.vpn.data.DeviceInfo;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 设备列表 Adapter：当前登录设备显示标签、不可下线；其他设备显示 "下线" 按钮。
 */
public final class DeviceListAdapter extends RecyclerView.Adapter {

    /**
     * Callback received at construction; this class stores it but never calls it.
     */
    public final Function1 listener;
    /**
     * Backs both getItemCount and onBindViewHolder. It starts empty, so no rows show until entries
     * are added.
     */
    public final ArrayList devices;

    public DeviceListAdapter(Function1 listener) {
        this.listener = listener;
        this.devices = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        return this.devices.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Holders come only from onCreateViewHolder below, so this cast always holds.
        DeviceHolder holder = (DeviceHolder) viewHolder;
        DeviceInfo device = (DeviceInfo) this.devices.get(position);
        Intrinsics.checkNotNullParameter(device, "d");
        holder.dotView.setBackgroundResource(device.getOnline() ? R.drawable.bg_dot_connected : R.drawable.bg_dot_idle);
        String deviceName = device.getDeviceName();
        // The name falls back to the model, then to a fixed label, each time the value fails the
        // not-blank check.
        if (StringsKt.isBlank(deviceName)) {
            deviceName = device.getModel();
            if (StringsKt.isBlank(deviceName)) {
                deviceName = "未知设备";
            }
        }
        holder.nameView.setText(deviceName);
        holder.tagView.setVisibility(device.getCurrent() ? View.VISIBLE : View.GONE);
        // An empty description falls back to the device's short id, which is shown as is even if
        // it is also blank.
        String desc = device.getDesc();
        if (StringsKt.isBlank(desc)) {
            desc = device.getShortId();
        }
        holder.descView.setText(desc);
        String ip = device.getIp();
        // A blank IP or last-seen time becomes "-", so the meta line keeps its shape, e.g. "IP - ·
        // 最近活跃 -".
        if (StringsKt.isBlank(ip)) {
            ip = "-";
        }
        String lastSeenAt = device.getLastSeenAt();
        if (StringsKt.isBlank(lastSeenAt)) {
            lastSeenAt = "-";
        }
        holder.metaView.setText("IP " + ip + " · 最近活跃 " + lastSeenAt);
        View kickButton = holder.kickButton;
        // The tag and the kick button never show together: the current device gets only the tag,
        // and any other device gets only the button.
        kickButton.setVisibility(!device.getCurrent() ? View.VISIBLE : View.GONE);
        kickButton.setOnClickListener(new DispatchingClickListener(0, holder.adapter, device));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        Intrinsics.checkNotNull(row);
        return new DeviceHolder(this, row);
    }
}
