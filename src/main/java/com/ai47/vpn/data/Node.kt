/*
 * Represents one proxy node received from the server as JSON, with display values (group name,
 * protocol label, region text) recomputed from the fields on each access. fromJson maps snake_case
 * keys to fields and fills in defaults, and fromJsonArray builds a list from an array in the same
 * order. protoExtra parses the extra string on first use and caches the result in a transient
 * field, so a deserialized or copied instance starts with an empty cache and parses again.
 */
package com.ai47.vpn.data

import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

data class Node(
    val id: Int, val name: String, val host: String, val port: Int,
    val protocol: String = "socks5", val country: String = "", val city: String = "",
    val flag: String = "", val bandwidthMbps: Int = 0, val loadPercent: Int = 0,
    val latencyMs: Int = 0, val isVip: Boolean = false, val status: String = "online",
    val authUser: String = "", val authPass: String = "",
    val groupId: Int = 0, val groupName: String = "",
    val exclusive: Boolean = false,
    val extra: String = ""
) : Serializable {

    /**
     * A name of only whitespace also counts as blank and gets the fallback label.
     */
    val displayGroup: String get() = groupName.ifBlank { "默认节点" }

    /**
     * Only the user name decides this; a password with a blank user does not turn authentication
     * on.
     */
    val needAuth: Boolean get() = authUser.isNotBlank()

    // 协议专属参数 JSON，为空或解析失败时返回空对象
    /** 解析一次后缓存 */
    @Transient private var protoExtraCache: JSONObject? = null
    /**
     * The fallback empty object is cached too, so a malformed extra string is parsed once and
     * never retried.
     */
    val protoExtra: JSONObject get() = protoExtraCache ?: (try {
        if (extra.isBlank()) JSONObject() else JSONObject(extra)
    } catch (e: Exception) { JSONObject() }).also { protoExtraCache = it }

    /** 协议显示标签：SOCKS5 / VMess / VLESS / Trojan */
    val protoLabel: String get() = when (protocol) {
        "vmess" -> "VMess"
        "vless" -> "VLESS"
        "trojan" -> "Trojan"
        else -> "SOCKS5"
    }

    /** 节点区域展示文本：国旗 + 国家 + 城市，跳过空项 */
    val region: String get() = listOf(flag, country, city).filter { it.isNotBlank() }.joinToString(" ").trim()

    companion object {
        // Missing keys become 0 or the empty string unless a default is given. The flags are true
        // only for exactly 1, so "is_vip": 2 gives false.
        fun fromJson(o: JSONObject): Node = Node(
            id = o.optInt("id"),
            name = o.optString("name"),
            host = o.optString("host"),
            port = o.optInt("port", 1080),
            protocol = o.optString("protocol", "socks5"),
            country = o.optString("country"),
            city = o.optString("city"),
            flag = o.optString("flag"),
            bandwidthMbps = o.optInt("bandwidth_mbps"),
            loadPercent = o.optInt("load_percent"),
            latencyMs = o.optInt("latency_ms"),
            isVip = o.optInt("is_vip") == 1,
            status = o.optString("status", "online"),
            authUser = o.optString("auth_user"),
            authPass = o.optString("auth_pass"),
            groupId = o.optInt("group_id"),
            groupName = o.optString("group_name"),
            exclusive = o.optInt("exclusive") == 1,
            extra = o.optString("extra")
        )

        // getJSONObject throws if any element is not an object, so one bad entry fails the whole
        // list.
        fun fromJsonArray(arr: JSONArray): List<Node> {
            val list = ArrayList<Node>(arr.length())
            for (i in 0 until arr.length()) list.add(fromJson(arr.getJSONObject(i)))
            return list
        }
    }
}
