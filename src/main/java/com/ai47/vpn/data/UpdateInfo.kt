/*
 * Parses an update-check JSON object; has_update and force count as true only when exactly 1, so a
 * missing key reads as false.
 */
package com.ai47.vpn.data

import org.json.JSONObject

data class UpdateInfo(
    val hasUpdate: Boolean,
    val force: Boolean,
    val latest: AppVersion?
) {
    companion object {
        fun fromJson(o: JSONObject): UpdateInfo {
            return UpdateInfo(
                hasUpdate = o.optInt("has_update") == 1,
                force     = o.optInt("force") == 1,
                latest    = AppVersion.fromJson(o.optJSONObject("latest"))
            )
        }
    }
}
