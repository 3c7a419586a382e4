package app.ui;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ai47.vpn.R;
import com.ai47.vpn.data.DeviceInfo;

import java.util.ArrayList;

/**
 * 设备列表 Adapter：当前登录设备显示标签、不可下线；其他设备显示 "下线" 按钮。
 */
public final class DeviceListAdapter extends b1.g0_2 {

    public final b4.l_2 listener;
    public final ArrayList devices;

    public DeviceListAdapter(androidx.work.m_2 listener) {
        this.listener = listener;
        this.devices = new ArrayList<>();
    }

    @Override
    public final int a() {
        return this.devices.size();
    }

    @Override
    public final void f(b1.h1_2 viewHolder, int i) {
        // Holders come only from g below, so this cast always holds.
        DeviceHolder deviceHolder = (DeviceHolder) viewHolder;
        DeviceInfo deviceInfo = (DeviceInfo) this.devices.get(i);
        e1.f_2.j(deviceInfo, "d");
        deviceHolder.dotView.setBackgroundResource(deviceInfo.getOnline() ? R.drawable.bg_dot_connected : R.drawable.bg_dot_idle);
        String deviceName = deviceInfo.getDeviceName();
        // The name falls back to the model, then to a fixed label, each time the value fails the
        // S0 check.
        if (i4.g_2.S0(deviceName)) {
            deviceName = deviceInfo.getModel();
            if (i4.g_2.S0(deviceName)) {
                deviceName = "未知设备";
            }
        }
        deviceHolder.nameView.setText(deviceName);
        // The tag and the kick button exclude each other: the current device shows the tag and
        // never offers the kick button.
        deviceHolder.tagView.setVisibility(deviceInfo.getCurrent() ? View.VISIBLE : View.GONE);
        String desc = deviceInfo.getDesc();
        if (i4.g_2.S0(desc)) {
            desc = deviceInfo.getShortId();
        }
        deviceHolder.descView.setText(desc);
        String ip = deviceInfo.getIp();
        if (i4.g_2.S0(ip)) {
            ip = "-";
        }
        String lastSeenAt = deviceInfo.getLastSeenAt();
        if (i4.g_2.S0(lastSeenAt)) {
            lastSeenAt = "-";
        }
        // A missing IP or last-seen time shows as "-", e.g. "IP - · 最近活跃 -".
        deviceHolder.metaView.setText("IP " + ip + " · 最近活跃 " + lastSeenAt);
        View kickButton = deviceHolder.kickButton;
        kickButton.setVisibility(!deviceInfo.getCurrent() ? View.VISIBLE : View.GONE);
        // A new listener is made on every bind so it carries the device now in this row, not one
        // from a recycled row.
        kickButton.setOnClickListener(new ItemClickListener(0, deviceHolder.adapter, deviceInfo));
    }

    @Override
    public final b1.h1_2 g(RecyclerView viewGroup, int i) {
        e1.f_2.j(viewGroup, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still applies its layout params.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device, viewGroup, false);
        e1.f_2.g(inflate);
        return new DeviceHolder(this, inflate);
    }
}
