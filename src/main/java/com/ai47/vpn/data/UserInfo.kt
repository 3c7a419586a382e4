/*
 * Holds user account fields parsed from a JSON object; the class is Serializable.
 */
package com.ai47.vpn.data

import org.json.JSONObject
import java.io.Serializable

data class UserInfo(
    val id: Int,
    val username: String,
    val email: String,
    val level: Int,
    val status: String,
    val expireAt: String?,
    val maxDevices: Int,
    val createdAt: String = ""
) : Serializable {
    companion object {
        /**
         * Missing keys fall back to 0 or an empty string, except status, which defaults to active;
         * expire_at becomes null when absent or JSON null rather than an empty string.
         */
        fun fromJson(o: JSONObject): UserInfo = UserInfo(
            id         = o.optInt("id"),
            username   = o.optString("username"),
            email      = o.optString("email"),
            level      = o.optInt("level"),
            status     = o.optString("status", "active"),
            expireAt   = if (o.isNull("expire_at")) null else o.optString("expire_at"),
            maxDevices = o.optInt("max_devices"),
            createdAt  = o.optString("created_at")
        )
    }
}
