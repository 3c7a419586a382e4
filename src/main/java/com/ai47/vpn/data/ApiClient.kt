package com.ai47.vpn.data

import android.os.Build
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * The account server's client. Every call POSTs a JSON body to `BASE_URL?action=<name>` and blocks
 * until the reply; a reply code other than 0 is thrown as ApiException.
 */
object ApiClient {
    /** The account server on this machine (stubs/accountserver listens here by default). */
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8047/index.php"

    val BASE_URL: String get() = Prefs.INSTANCE.baseUrl.ifBlank { DEFAULT_BASE_URL }

    /** code 1003: the session is missing, expired or revoked. Unchecked, so Java code may catch it directly. */
    class ApiException(val code: Int, message: String?) : RuntimeException(message)

    data class LoginResult(val token: String, val expiresAt: String, val user: UserInfo)

    data class BootstrapResult(val user: UserInfo, val nodes: List<Node>, val announcements: List<Announcement>)

    data class ServerConfig(
        val allowRegistration: Boolean, val minPasswordLength: Int, val registerDefaultDays: Int,
        val supportTgEnabled: Boolean, val supportTgUrl: String
    )

    private fun post(action: String, body: JSONObject = JSONObject()): JSONObject {
        val conn = URL("$BASE_URL?action=$action").openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 10_000
            conn.readTimeout = 15_000
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.setRequestProperty("X-Device-Id", Prefs.INSTANCE.deviceId)
            val token = Prefs.INSTANCE.token
            if (token.isNotBlank()) conn.setRequestProperty("Authorization", "Bearer $token")
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
            val reply = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            val code = reply.optInt("code", -1)
            if (code != 0) throw ApiException(code, reply.optString("msg").ifBlank { null })
            return reply.optJSONObject("data") ?: JSONObject()
        } finally {
            conn.disconnect()
        }
    }

    private fun withDevice(body: JSONObject, appVersion: String): JSONObject = body
        .put("app_ver", appVersion)
        .put("device_id", Prefs.INSTANCE.deviceId)
        .put("device_name", "${Build.MANUFACTURER} ${Build.MODEL}")
        .put("model", Build.MODEL)
        .put("android_ver", Build.VERSION.RELEASE)

    private fun loginResult(d: JSONObject) =
        LoginResult(d.optString("token"), d.optString("expires_at"), UserInfo.fromJson(d.getJSONObject("user")))

    private fun list(d: JSONObject, key: String): JSONArray = d.optJSONArray(key) ?: JSONArray()

    fun login(username: String, password: String, appVersion: String): LoginResult = loginResult(
        post("login", withDevice(JSONObject().put("username", username).put("password", password), appVersion))
    )

    fun register(username: String, password: String, email: String, appVersion: String): LoginResult = loginResult(
        post("register", withDevice(
            JSONObject().put("username", username).put("password", password).put("email", email), appVersion
        ))
    )

    fun bootstrap(versionCode: Int, channel: String): BootstrapResult {
        val d = post("bootstrap", JSONObject().put("version_code", versionCode).put("channel", channel))
        return BootstrapResult(
            UserInfo.fromJson(d.getJSONObject("user")),
            Node.fromJsonArray(list(d, "nodes")),
            Announcement.fromJsonArray(list(d, "announcements"))
        )
    }

    fun fetchNodes(): List<Node> = Node.fromJsonArray(list(post("nodes"), "nodes"))

    fun fetchAnnouncements(): List<Announcement> = Announcement.fromJsonArray(list(post("announcements"), "announcements"))

    fun config(): ServerConfig {
        val d = post("config")
        return ServerConfig(
            d.optBoolean("allow_registration"), d.optInt("min_password_length", 6),
            d.optInt("register_default_days"), d.optBoolean("support_tg_enabled"), d.optString("support_tg_url")
        )
    }

    fun profile(): ProfileInfo = ProfileInfo.fromJson(post("profile"))

    fun devices(): List<DeviceInfo> = DeviceInfo.fromJsonArray(list(post("devices"), "devices"))

    fun updateEmail(email: String): UserInfo = UserInfo.fromJson(post("update_email", JSONObject().put("email", email)).getJSONObject("user"))

    fun checkUpdate(versionCode: Int, channel: String): UpdateInfo =
        UpdateInfo.fromJson(post("check_update", JSONObject().put("version_code", versionCode).put("channel", channel)))

    // The calls below give Unit as a value (Unit?), so the Java actions can return it.

    fun logout(): Unit? = post("logout").let { }

    fun changePassword(oldPassword: String, newPassword: String): Unit? =
        post("change_password", JSONObject().put("old_password", oldPassword).put("new_password", newPassword)).let { }

    fun removeOtherDevices(): Unit? = post("kick_others").let { }

    fun kickDevice(deviceId: String): Unit? = post("kick_device", JSONObject().put("device_id", deviceId)).let { }
}
