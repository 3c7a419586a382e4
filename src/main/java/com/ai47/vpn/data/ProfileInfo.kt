/*
 * Holds the signed-in user's profile: account, token expiry, current device, device limits and
 * counts, node count and days left, all built from one JSON object by fromJson.
 */
package com.ai47.vpn.data

import org.json.JSONObject

data class ProfileInfo(
    val user: UserInfo, val tokenExpiresAt: String,
    val deviceId: String, val deviceName: String,
    val maxDevices: Int, val onlineDevices: Int, val knownDevices: Int,
    val nodeCount: Int, val daysLeft: Int
) {
    companion object {
        /**
         * Only "user" is required and throws if absent. A missing max_devices reads as 1, and a
         * missing days_left reads as -1.
         */
        fun fromJson(o: JSONObject): ProfileInfo = ProfileInfo(
            user = UserInfo.fromJson(o.getJSONObject("user")),
            tokenExpiresAt = o.optString("token_expires_at"),
            deviceId = o.optString("device_id"),
            deviceName = o.optString("device_name"),
            maxDevices = o.optInt("max_devices", 1),
            onlineDevices = o.optInt("online_devices"),
            knownDevices = o.optInt("known_devices"),
            nodeCount = o.optInt("node_count"),
            daysLeft = o.optInt("days_left", -1)
        )
    }
}
