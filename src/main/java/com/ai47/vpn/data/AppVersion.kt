/*
 * Describes an app release read from a JSON object, where fromJson returns null for null input and
 * otherwise builds the record without throwing on missing keys.
 */
package com.ai47.vpn.data

import org.json.JSONObject
import java.io.Serializable

data class AppVersion(
    val versionCode: Int,
    val versionName: String,
    val changelog: String,
    val apkUrl: String,
    val apkSize: Long,
    val forceUpdate: Boolean,
    val channel: String,
    val apkSha256: String = ""
) : Serializable {
    companion object {
        /**
         * forceUpdate is true only for the integer 1, and channel falls back to default when its
         * key is absent.
         */
        fun fromJson(json: JSONObject?): AppVersion? {
            if (json == null) return null
            return AppVersion(
                versionCode = json.optInt("version_code"),
                versionName = json.optString("version_name"),
                changelog = json.optString("changelog"),
                apkUrl = json.optString("apk_url"),
                apkSize = json.optLong("apk_size"),
                forceUpdate = json.optInt("force_update") == 1,
                channel = json.optString("channel", "default"),
                apkSha256 = json.optString("apk_sha256")
            )
        }
    }
}
