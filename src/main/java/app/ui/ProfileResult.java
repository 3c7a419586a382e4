/*
 * Immutable value holder for a profile fetch: the profile, its device list, an error message, an
 * invalid-session flag and the server config. Equality and hashing cover all five fields. The
 * two-argument constructor builds a failure result with no profile, no devices and no config.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai47.vpn.data.ApiClient;
import com.ai47.vpn.data.DeviceInfo;
import com.ai47.vpn.data.ProfileInfo;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileResult {
    @Nullable
    public final ProfileInfo profile;

    @NonNull
    public final List<DeviceInfo> devices;
    @Nullable
    public final String error;
    public final boolean sessionInvalid;

    @Nullable
    public final ApiClient.ServerConfig config;

    /**
     * devices must be non-null; profile, error and config may be null.
     */
    public ProfileResult(ProfileInfo profile, List devices, String error, boolean sessionInvalid, ApiClient.ServerConfig config) {
        Intrinsics.checkNotNullParameter(devices, "devices");
        this.profile = profile;
        this.devices = devices;
        this.error = error;
        this.sessionInvalid = sessionInvalid;
        this.config = config;
    }

    public ProfileResult(String error, boolean sessionInvalid) {
        // Uses the shared empty list, so callers can iterate devices without a null check.
        this(null, EmptyList.INSTANCE, error, sessionInvalid, null);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProfileResult)) {
            return false;
        }
        ProfileResult profileResult = (ProfileResult) other;
        if (!Intrinsics.areEqual(profile, profileResult.profile)) {
            return false;
        }
        if (!Intrinsics.areEqual(devices, profileResult.devices)) {
            return false;
        }
        if (!Intrinsics.areEqual(error, profileResult.error)) {
            return false;
        }
        if (sessionInvalid != profileResult.sessionInvalid) {
            return false;
        }
        if (!Intrinsics.areEqual(config, profileResult.config)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        ProfileInfo profileInfo = profile;
        // Folds the fields in declaration order with multiplier 31, null fields adding 0. E.g.
        // with only devices set and the flag false, the result is (devices.hashCode()*961 +
        // 1237)*31, since Boolean.hashCode(false) is 1237.
        int profileHash = (profileInfo == null ? 0 : profileInfo.hashCode()) * 31;
        int devicesHash = (devices.hashCode() + profileHash) * 31;
        String errorText = error;
        int errorHash = (devicesHash + (errorText == null ? 0 : errorText.hashCode())) * 31;
        int sessionHash = (Boolean.hashCode(sessionInvalid) + errorHash) * 31;
        ApiClient.ServerConfig serverConfig = config;
        return sessionHash + (serverConfig != null ? serverConfig.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ProfileResult(profile=" + profile + ", devices=" + devices + ", error=" + error + ", sessionInvalid=" + sessionInvalid + ", config=" + config + ")";
    }
}
