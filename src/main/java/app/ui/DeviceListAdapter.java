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

    public final Function1 listener;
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
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Holders come only from g below, so this cast always holds.
        DeviceHolder deviceHolder = (DeviceHolder) viewHolder;
        DeviceInfo deviceInfo = (DeviceInfo) this.devices.get(i);
        Intrinsics.checkNotNullParameter(deviceInfo, "d");
        deviceHolder.dotView.setBackgroundResource(deviceInfo.getOnline() ? R.drawable.bg_dot_connected : R.drawable.bg_dot_idle);
        String deviceName = deviceInfo.getDeviceName();
        // The name falls back to the model, then to a fixed label, each time the value fails the
        // S0 check.
        if (StringsKt.isBlank(deviceName)) {
            deviceName = deviceInfo.getModel();
            if (StringsKt.isBlank(deviceName)) {
                deviceName = "未知设备";
            }
        }
        deviceHolder.nameView.setText(deviceName);
        // The tag and the kick button exclude each other: the current device shows the tag and
        // never offers the kick button.
        deviceHolder.tagView.setVisibility(deviceInfo.getCurrent() ? View.VISIBLE : View.GONE);
        String desc = deviceInfo.getDesc();
        if (StringsKt.isBlank(desc)) {
            desc = deviceInfo.getShortId();
        }
        deviceHolder.descView.setText(desc);
        String ip = deviceInfo.getIp();
        if (StringsKt.isBlank(ip)) {
            ip = "-";
        }
        String lastSeenAt = deviceInfo.getLastSeenAt();
        if (StringsKt.isBlank(lastSeenAt)) {
            lastSeenAt = "-";
        }
        // A missing IP or last-seen time shows as "-", e.g. "IP - · 最近活跃 -".
        deviceHolder.metaView.setText("IP " + ip + " · 最近活跃 " + lastSeenAt);
        View kickButton = deviceHolder.kickButton;
        kickButton.setVisibility(!deviceInfo.getCurrent() ? View.VISIBLE : View.GONE);
        // A new listener is made on every bind so it carries the device now in this row, not one
        // from a recycled row.
        kickButton.setOnClickListener(new DispatchingClickListener(0, deviceHolder.adapter, deviceInfo));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still applies its layout params.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device, viewGroup, false);
        Intrinsics.checkNotNull(inflate);
        return new DeviceHolder(this, inflate);
    }
}
