/*
 * Holds one announcement parsed from a JSON object or array, using org.json opt accessors so that
 * a missing key yields a default rather than an exception.
 */
package com.ai47.vpn.data

import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

data class Announcement(
    val id: Int,
    val title: String,
    val content: String,
    val level: String = "info",
    val pinned: Boolean = false,
    val publishedAt: String = ""
) : Serializable {
    companion object {
        /**
         * Pinned is true only when the JSON value is the integer 1, and a missing level falls back
         * to info.
         */
        fun fromJson(o: JSONObject) = Announcement(
            id = o.optInt("id"),
            title = o.optString("title"),
            content = o.optString("content"),
            level = o.optString("level", "info"),
            pinned = o.optInt("pinned") == 1,
            publishedAt = o.optString("published_at")
        )
        /**
         * getJSONObject throws if an element is not an object, so one bad entry fails the whole
         * list.
         */
        fun fromJsonArray(arr: JSONArray) = (0 until arr.length()).map { fromJson(arr.getJSONObject(it)) }
    }
}
