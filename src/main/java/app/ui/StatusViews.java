/*
 * Groups the main screen's status widgets, namely the dot, the status, node and traffic labels,
 * and the connect button, so they can be passed and updated together. Equality compares the five
 * views with equals, which for views is identity, so two holders match only when they wrap the
 * same view instances.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

public final class StatusViews {

    @NonNull
    public final View vDot;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final TextView tvNode;

    @NonNull
    public final TextView tvTraffic;

    @NonNull
    public final Button btnConnect;

    public StatusViews(@NonNull View vDot, @NonNull TextView tvStatus, @NonNull TextView tvNode, @NonNull TextView tvTraffic, @NonNull Button btnConnect) {
        this.vDot = vDot;
        this.tvStatus = tvStatus;
        this.tvNode = tvNode;
        this.tvTraffic = tvTraffic;
        this.btnConnect = btnConnect;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StatusViews)) {
            return false;
        }
        StatusViews that = (StatusViews) other;
        if (!Intrinsics.areEqual(vDot, that.vDot)) {
            return false;
        }
        if (!Intrinsics.areEqual(tvStatus, that.tvStatus)) {
            return false;
        }
        if (!Intrinsics.areEqual(tvNode, that.tvNode)) {
            return false;
        }
        if (!Intrinsics.areEqual(tvTraffic, that.tvTraffic)) {
            return false;
        }
        if (!Intrinsics.areEqual(btnConnect, that.btnConnect)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the five view hashes with multiplier 31 in field order, vDot first, staying
        // consistent with equals.
        return btnConnect.hashCode() + ((tvTraffic.hashCode() + ((tvNode.hashCode() + ((tvStatus.hashCode() + (vDot.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "StatusViews(vDot=" + vDot + ", tvStatus=" + tvStatus + ", tvNode=" + tvNode + ", tvTraffic=" + tvTraffic + ", btnConnect=" + btnConnect + ")";
    }
}
