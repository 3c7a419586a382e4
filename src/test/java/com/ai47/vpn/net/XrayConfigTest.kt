/*
 * Checks XrayConfig.buildConfig, which turns a Node and a routing mode name into an Xray JSON
 * config string. Each test builds a loopback node for one protocol, passing the protocol's own
 * fields as a JSON string in extra, and hands it to proxyOutbound. That helper parses the config
 * for both the "global" and "cn" modes, asserts what the two share and where they differ, and
 * returns the proxy outbound. The tests then check how that outbound maps the node's fields into
 * settings and streamSettings, including the defaults filled in where extra leaves a field out.
 */
package com.ai47.vpn.net

import app.xray.XrayConfig
import com.ai47.vpn.data.Node
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class XrayConfigTest {

    private fun node(protocol: String, extra: String, user: String = "", pass: String = "") =
        Node(1, "n-$protocol", "127.0.0.1", 18081, protocol, authUser = user, authPass = pass, extra = extra)

    /** Builds the config in both modes, checks what the modes share and differ in, returns the proxy outbound. */
    private fun proxyOutbound(node: Node): JSONObject {
        val global = JSONObject(XrayConfig.buildConfig(node, "global"))
        val cn = JSONObject(XrayConfig.buildConfig(node, "cn"))
        // Both modes must keep the same skeleton: the tun inbound first, the outbounds in a fixed
        // tag order, DNS traffic matched by the first rule, and a catch-all to the proxy as the
        // last rule.
        for (c in listOf(global, cn)) {
            assertEquals("tun", c.getJSONArray("inbounds").getJSONObject(0).getString("protocol"))
            val outs = c.getJSONArray("outbounds")
            assertEquals("proxy", outs.getJSONObject(0).getString("tag"))
            // Comparing the whole tag list also pins the outbound count at four, so adding or
            // reordering an outbound fails here.
            assertEquals(listOf("proxy", "direct", "block", "dns-out"), (0 until outs.length()).map { outs.getJSONObject(it).getString("tag") })
            val rules = c.getJSONObject("routing").getJSONArray("rules")
            assertEquals("dns-out", rules.getJSONObject(0).getString("outboundTag"))
            assertEquals("proxy", rules.getJSONObject(rules.length() - 1).getString("outboundTag"))
            assertEquals("0.0.0.0/0", rules.getJSONObject(rules.length() - 1).getJSONArray("ip").getString(0))
        }
        // The routing mode may change routing and DNS only; the proxy outbound must serialize
        // identically in both modes.
        assertEquals(global.getJSONArray("outbounds").getJSONObject(0).toString(), cn.getJSONArray("outbounds").getJSONObject(0).toString())
        assertEquals("AsIs", global.getJSONObject("routing").getString("domainStrategy"))
        // Only cn mode resolves domains that match no domain rule to IPs and carries a geoip:cn
        // rule; global routes as is and must not mention geoip:cn at all.
        assertEquals("IPIfNonMatch", cn.getJSONObject("routing").getString("domainStrategy"))
        assertFalse(global.getJSONObject("routing").toString().contains("geoip:cn"))
        assertTrue(cn.getJSONObject("routing").toString().contains("geoip:cn"))
        assertEquals("tcp://1.1.1.1", global.getJSONObject("dns").getJSONArray("servers").getJSONObject(1).getString("address"))
        assertEquals("223.5.5.5", cn.getJSONObject("dns").getJSONArray("servers").getJSONObject(0).getString("address"))
        // The global copy is returned, which the equality check above shows is the same as cn's.
        return global.getJSONArray("outbounds").getJSONObject(0)
    }

    @Test
    fun socks5WithAuth() {
        // With an empty extra, socks5 takes its credentials from authUser and authPass and gets no
        // streamSettings.
        val out = proxyOutbound(node("socks5", "", "u1", "p1"))
        assertEquals("socks", out.getString("protocol"))
        val s = out.getJSONObject("settings")
        assertEquals("127.0.0.1", s.getString("address"))
        assertEquals(18081, s.getInt("port"))
        assertEquals("u1", s.getString("user"))
        assertEquals("p1", s.getString("pass"))
        assertFalse(out.has("streamSettings"))
    }

    @Test
    fun vmessOverWsWithTls() {
        // The host doubles as the TLS serverName because extra gives no sni. The alpn string "h2,
        // ,http/1.1" is split on commas, trimmed, and the blank middle entry dropped, giving two
        // entries; org.json escapes the slash as \/ when it prints the array.
        val out = proxyOutbound(node("vmess", """{"id":"uuid-1","network":"ws","path":"/ws","host":"cdn.example.com","tls":"tls","alpn":"h2, ,http/1.1"}"""))
        assertEquals("vmess", out.getString("protocol"))
        val user = out.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0).getJSONArray("users").getJSONObject(0)
        assertEquals("uuid-1", user.getString("id"))
        // extra sets no security, so the vmess user gets "auto".
        assertEquals("auto", user.getString("security"))
        val ss = out.getJSONObject("streamSettings")
        assertEquals("ws", ss.getString("network"))
        assertEquals("/ws", ss.getJSONObject("wsSettings").getString("path"))
        assertEquals("cdn.example.com", ss.getJSONObject("wsSettings").getJSONObject("headers").getString("Host"))
        assertEquals("tls", ss.getString("security"))
        assertEquals("cdn.example.com", ss.getJSONObject("tlsSettings").getString("serverName"))
        assertEquals("""["h2","http\/1.1"]""", ss.getJSONObject("tlsSettings").getJSONArray("alpn").toString())
    }

    @Test
    fun vlessWithReality() {
        // extra names no network, so the stream falls back to tcp. The fingerprint "chrome" and
        // spiderX "/" are defaults, while sni, pbk and sid map to serverName, publicKey and
        // shortId.
        val out = proxyOutbound(node("vless", """{"id":"uuid-2","flow":"xtls-rprx-vision","tls":"reality","sni":"www.example.com","pbk":"KEY","sid":"ab12"}"""))
        assertEquals("vless", out.getString("protocol"))
        val user = out.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0).getJSONArray("users").getJSONObject(0)
        assertEquals("uuid-2", user.getString("id"))
        assertEquals("none", user.getString("encryption"))
        assertEquals("xtls-rprx-vision", user.getString("flow"))
        val ss = out.getJSONObject("streamSettings")
        assertEquals("tcp", ss.getString("network"))
        assertEquals("reality", ss.getString("security"))
        val r = ss.getJSONObject("realitySettings")
        assertEquals("www.example.com", r.getString("serverName"))
        assertEquals("chrome", r.getString("fingerprint"))
        assertEquals("KEY", r.getString("publicKey"))
        assertEquals("ab12", r.getString("shortId"))
        assertEquals("/", r.getString("spiderX"))
    }

    @Test
    fun trojanOverGrpc() {
        // Trojan puts its password in settings.servers rather than vnext, and for grpc the path
        // value becomes serviceName with multiMode off.
        val out = proxyOutbound(node("trojan", """{"password":"pw","network":"grpc","path":"svc","tls":"tls","sni":"t.example.com"}"""))
        assertEquals("trojan", out.getString("protocol"))
        val server = out.getJSONObject("settings").getJSONArray("servers").getJSONObject(0)
        assertEquals("pw", server.getString("password"))
        assertEquals(18081, server.getInt("port"))
        val ss = out.getJSONObject("streamSettings")
        assertEquals("grpc", ss.getString("network"))
        assertEquals("svc", ss.getJSONObject("grpcSettings").getString("serviceName"))
        assertFalse(ss.getJSONObject("grpcSettings").getBoolean("multiMode"))
        assertEquals("t.example.com", ss.getJSONObject("tlsSettings").getString("serverName"))
    }
}
