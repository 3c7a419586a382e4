/*
 * Models a device record parsed from one JSON object or an array, and derives a short display line
 * from its version and model fields.
 */
package com.ai47.vpn.data

import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

data class DeviceInfo(
    val deviceId: String,
    val deviceName: String,
    val model: String,
    val androidVer: String,
    val appVer: String,
    val ip: String,
    val lastSeenAt: String,
    val createdAt: String,
    val current: Boolean,
    val online: Boolean,
    val shortId: String
) : Serializable {
    companion object {
        /**
         * Current and online are true only when their JSON value is the integer 1, so a missing
         * key or any other number gives false.
         */
        fun fromJson(o: JSONObject) = DeviceInfo(
            deviceId = o.optString("device_id"),
            deviceName = o.optString("device_name"),
            model = o.optString("model"),
            androidVer = o.optString("android_ver"),
            appVer = o.optString("app_ver"),
            ip = o.optString("ip"),
            lastSeenAt = o.optString("last_seen_at"),
            createdAt = o.optString("created_at"),
            current = o.optInt("current") == 1,
            online = o.optInt("online") == 1,
            shortId = o.optString("short_id")
        )
        fun fromJsonArray(arr: JSONArray) = (0 until arr.length()).map { fromJson(arr.getJSONObject(it)) }
    }
    /**
     * Joins only the non-blank parts with a middle dot, so androidVer 14, a blank model and appVer
     * 2.1 give Android 14 · v2.1.
     */
    val desc: String get() = listOf(
        if (androidVer.isNotBlank()) "Android $androidVer" else "",
        if (model.isNotBlank()) model else "",
        if (appVer.isNotBlank()) "v$appVer" else ""
    ).filter { it.isNotBlank() }.joinToString(" · ")
}
