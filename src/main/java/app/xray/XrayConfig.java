/*
 * Turns a chosen node and a routing mode into a complete Xray JSON configuration string, and
 * prepares the native core environment. initCoreEnv does its work only on the first call: it sets
 * the shared started flag, gives the native bridge the application context, and derives a 32-byte
 * Base64 key from the device ID or a random UUID. buildConfig keeps no state between calls. It
 * builds log and policy settings, one TUN inbound, and a proxy outbound shaped by the node's
 * protocol, transport and security fields. It then adds fixed direct, block and DNS outbounds,
 * ordered routing rules and DNS servers, and serialises the whole tree.
 */
package app.xray;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.ai47.vpn.data.Node;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import libv2ray.Libv2ray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责：初始化 libv2ray 核心环境、根据节点与分流模式生成 Xray 配置 JSON。
 * 输出 Xray 格式：TUN 入站、proxy/direct/block/dns-out 出站与路由规则。
 */
public abstract class XrayConfig {

    /**
     * Process-wide latch read and set only through compareAndSet in initCoreEnv; nothing in this
     * class resets it to false.
     */
    public static final AtomicBoolean started = new AtomicBoolean(false);

    /** 支持的节点协议 */
    public static final LinkedHashSet<String> protocols =
            new LinkedHashSet<>(Arrays.asList("socks5", "vmess", "vless", "trojan"));

    /** 仅首次调用生效：注入 libv2ray 的 Seq 上下文，并初始化核心环境 */
    public static void initCoreEnv(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The check and the set happen as one atomic step, so when two threads race only one gets
        // past this line; every other caller returns at once, even with a different context.
        if (!started.compareAndSet(false, true)) return;

        // Passes the process-lived application context rather than the caller's own context.
        go.Seq.setContext(context.getApplicationContext());

        String path = context.getFilesDir().getAbsolutePath();
        String key;
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null or whitespace-only ID counts as absent, and any exception while reading the
            // setting lands in the same fallback below.
            key = (id == null || StringsKt.isBlank(id)) ? null : id;
        } catch (Throwable e) {
            key = null;
        }
        // Random fallback, so without a usable device ID each process gets a different key.
        if (key == null) key = UUID.randomUUID().toString();

        // ID 字节补零或截断到 32 字节后编码为 Base64
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        // copyOf always yields exactly 32 bytes. For example, a 36-character UUID string is 36
        // UTF-8 bytes and loses its last 4, while a 16-character ID keeps its 16 bytes and is
        // followed by 16 zero bytes.
        byte[] truncated = Arrays.copyOf(raw, 32);
        // URL-safe alphabet, no '=' padding and no line breaks, so 32 bytes always encode to 43
        // characters (256 bits / 6 rounded up).
        String keyB64 = Base64.encodeToString(truncated, Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);

        Libv2ray.initCoreEnv(path, keyB64);
    }

    /**
     * 生成 Xray 完整配置 JSON。
     *
     * @param node 选中节点
     * @param mode 分流模式："cn" 为国内直连，其余为全局
     */
    public static String buildConfig(Node node, String mode) throws JSONException {
        Intrinsics.checkNotNullParameter(node, "node");
        Intrinsics.checkNotNullParameter(mode, "mode");
        // Only the exact string "cn" selects split routing; any other value gives global routing.
        boolean isCnMode = Intrinsics.areEqual(mode, "cn");

        JSONObject root = new JSONObject();

        // 日志级别 warning
        root.put("log", new JSONObject().put("loglevel", "warning"));

        // 统计
        root.put("stats", new JSONObject());

        // 策略：连接超时设置并开启 outbound 统计
        JSONObject levelPolicy = new JSONObject()
                .put("handshake", 4)
                .put("connIdle", 300)
                .put("uplinkOnly", 1)
                .put("downlinkOnly", 1);
        JSONObject systemPolicy = new JSONObject()
                .put("statsOutboundUplink", true)
                .put("statsOutboundDownlink", true);
        // Level "8" matches the userLevel of the TUN inbound and the level on each outbound user
        // or server, which is how those connections pick up the timeouts above.
        JSONObject policy = new JSONObject()
                .put("levels", new JSONObject().put("8", levelPolicy))
                .put("system", systemPolicy);
        root.put("policy", policy);

        // TUN 入站
        JSONObject tunSettings = new JSONObject()
                .put("name", "xray0")
                .put("MTU", 1500)
                .put("userLevel", 8);
        // Sniffing reads HTTP, TLS and QUIC to recover the domain, so the domain-based rules can
        // match connections that reach the TUN device as bare IPs.
        JSONObject sniffing = new JSONObject()
                .put("enabled", true)
                .put("destOverride", new JSONArray().put("http").put("tls").put("quic"));
        JSONObject tunInbound = new JSONObject()
                .put("tag", "tun")
                .put("protocol", "tun")
                .put("settings", tunSettings)
                .put("sniffing", sniffing);
        // Exactly one inbound; the DNS routing rule below matches on its "tun" tag.
        root.put("inbounds", new JSONArray().put(tunInbound));

        // 节点出站：vmess/vless/trojan，其余按 SOCKS
        JSONObject proxyOut = new JSONObject().put("tag", "proxy");
        JSONObject settings = new JSONObject();
        JSONObject extra = node.getProtoExtra();
        String network = extra.optString("network", "tcp");
        // optString returns the fallback only when the key is absent, so a present but blank value
        // is caught here instead; network is never empty after this line.
        if (StringsKt.isBlank(network)) network = "tcp";
        String security = extra.optString("tls", "");
        // security may end up as "", "tls", "reality" or any other string; only "tls" and
        // "reality" add a security block below.
        if (StringsKt.isBlank(security)) security = "";

        String serverHost = node.getHost();
        int serverPort = node.getPort();

        // A String switch throws NullPointerException on a null protocol; any unrecognised
        // protocol falls through to the SOCKS branch.
        switch (node.getProtocol()) {
            case "vmess":
                proxyOut.put("protocol", "vmess");
                JSONObject vmessUser = new JSONObject()
                        .put("id", extra.optString("id"))
                        .put("alterId", extra.optInt("alterId", 0));
                String cipher = extra.optString("security", "auto");
                if (StringsKt.isBlank(cipher)) cipher = "auto";
                vmessUser.put("security", cipher).put("level", 8);
                settings.put("vnext", new JSONArray().put(new JSONObject()
                        .put("address", serverHost).put("port", serverPort)
                        .put("users", new JSONArray().put(vmessUser))));
                break;
            case "vless":
                proxyOut.put("protocol", "vless");
                JSONObject vlessUser = new JSONObject()
                        .put("id", extra.optString("id"))
                        .put("encryption", "none")
                        .put("level", 8);
                String flow = extra.optString("flow", "");
                // flow is written only when non-blank, so a VLESS node without it carries no flow
                // field at all.
                if (!StringsKt.isBlank(flow)) vlessUser.put("flow", flow);
                settings.put("vnext", new JSONArray().put(new JSONObject()
                        .put("address", serverHost).put("port", serverPort)
                        .put("users", new JSONArray().put(vlessUser))));
                break;
            case "trojan":
                proxyOut.put("protocol", "trojan");
                JSONObject trojanServer = new JSONObject()
                        .put("address", serverHost).put("port", serverPort)
                        .put("password", extra.optString("password"))
                        .put("level", 8);
                // Trojan puts the address and password on a "servers" entry, not in the
                // vnext/users shape used by VMess and VLESS.
                settings.put("servers", new JSONArray().put(trojanServer));
                break;
            case "socks5":
            default:
                proxyOut.put("protocol", "socks");
                settings.put("address", serverHost).put("port", serverPort).put("level", 8);
                // Credentials are added only when the node says authentication is needed.
                if (node.getNeedAuth()) {
                    settings.put("user", node.getAuthUser()).put("pass", node.getAuthPass());
                }
                break;
        }
        proxyOut.put("settings", settings);

        // streamSettings：network/tls/传输层
        JSONObject streamSettings = new JSONObject().put("network", network);
        // Only ws, grpc and http add transport blocks; tcp and any other value keep just the
        // network field.
        switch (network) {
            case "ws":
                JSONObject wsSettings = new JSONObject()
                        .put("path", extra.optString("path", "/"));
                String wsPath = wsSettings.optString("path");
                // Reads the path back so that a present but blank value is replaced by "/".
                if (StringsKt.isBlank(wsPath)) wsSettings.put("path", "/");
                String wsHost = extra.optString("host", "");
                // A Host header is added only when a non-blank host is given.
                if (!StringsKt.isBlank(wsHost))
                    wsSettings.put("headers", new JSONObject().put("Host", wsHost));
                streamSettings.put("wsSettings", wsSettings);
                break;
            case "grpc":
                streamSettings.put("grpcSettings", new JSONObject()
                        .put("serviceName", extra.optString("path", ""))
                        .put("multiMode", Intrinsics.areEqual(extra.optString("headerType"), "multi")));
                break;
            case "http": {
                // TCP 传输 + HTTP/1.1 头部伪装
                String httpHost = extra.optString("host", "");
                // Replaces the network in the stream block with "tcp" and carries the HTTP
                // disguise in tcpSettings; the local network variable still holds "http".
                streamSettings.put("network", "tcp").put("tcpSettings", new JSONObject()
                        .put("header", new JSONObject()
                                .put("type", "http")
                                .put("request", new JSONObject()
                                        .put("version", "1.1").put("method", "GET")
                                        .put("path", new JSONArray().put(StringsKt.isBlank(extra.optString("path", "/")) ? "/" : extra.optString("path", "/")))
                                        .put("headers", new JSONObject()
                                                .put("Host", new JSONArray().put(httpHost))
                                                .put("User-Agent", new JSONArray().put("Mozilla/5.0"))
                                                .put("Accept-Encoding", new JSONArray().put("gzip, deflate")))
                                        .put("header", new JSONObject()))));
                break;
            }
        }

        // An empty or unrecognised value adds nothing, so the stream block has no security key.
        switch (security) {
            case "tls":
                JSONObject tls = new JSONObject();
                String serverName = extra.optString("sni", "");
                // SNI falls back to the host field; if both are blank, neither serverName nor
                // allowInsecure is written.
                if (StringsKt.isBlank(serverName)) serverName = extra.optString("host", "");
                if (!StringsKt.isBlank(serverName)) {
                    tls.put("serverName", serverName);
                    tls.put("allowInsecure", false);
                }
                String alpn = extra.optString("alpn", "");
                if (!StringsKt.isBlank(alpn)) {
                    JSONArray alpnValues = new JSONArray();
                    // Splits on commas, skips blank pieces and trims the rest. For example, "h2,
                    // ,http/1.1" becomes ["h2","http/1.1"]; if every piece is blank, an empty
                    // array is still written.
                    List<String> tokens = StringsKt.split(alpn, new char[]{','}, false, 0);
                    for (int i = 0; i < tokens.size(); ++i) {
                        String token = tokens.get(i);
                        if (token == null || StringsKt.isBlank(token))
                            continue;
                        alpnValues.put(StringsKt.trim(token).toString());
                    }
                    tls.put("alpn", alpnValues);
                }
                String fp = extra.optString("fp", "");
                if (!StringsKt.isBlank(fp)) {
                    tls.put("fingerprint", extra.optString("fp"));
                }
                streamSettings.put("security", "tls").put("tlsSettings", tls);
                break;
            case "reality":
                // Unlike the tls branch, every reality field is written even when empty;
                // fingerprint becomes "chrome" only when fp is absent, not when it is blank.
                JSONObject reality = new JSONObject()
                        .put("serverName", extra.optString("sni", ""))
                        .put("fingerprint", extra.optString("fp", "chrome"))
                        .put("publicKey", extra.optString("pbk", ""))
                        .put("shortId", extra.optString("sid", ""));
                String spiderX = extra.optString("path", "/");
                // spiderX is taken from the path field, with a blank value replaced by "/".
                reality.put("spiderX", StringsKt.isBlank(spiderX) ? "/" : spiderX);
                streamSettings.put("security", "reality").put("realitySettings", reality);
                break;
        }

        // The check uses the local network, still "http" in the HTTP case even though streamSettings
        // now says "tcp", so that case always emits streamSettings. Plain tcp with no security
        // omits the block.
        if (streamSettings.has("security")) {
            proxyOut.put("streamSettings", streamSettings);
        } else if (!Intrinsics.areEqual(network, "tcp")) {
            proxyOut.put("streamSettings", streamSettings);
        }

        // 静态出站：direct / block / dns
        JSONObject directOut = new JSONObject().put("tag", "direct").put("protocol", "freedom");
        JSONObject blockOut = new JSONObject().put("tag", "block").put("protocol", "blackhole");
        JSONObject dnsOut = new JSONObject().put("tag", "dns-out").put("protocol", "dns");

        // Order matters: Xray sends traffic that matches no rule to the first outbound, so proxy
        // must stay first.
        JSONArray outbounds = new JSONArray()
                .put(proxyOut).put(directOut).put(blockOut).put(dnsOut);
        root.put("outbounds", outbounds);

        // 路由：国内/全局模式
        JSONObject routing = new JSONObject();
        // IPIfNonMatch resolves a domain and retries the IP rules when no domain rule matches,
        // letting geoip:cn catch domains outside geosite:cn; global mode skips that lookup.
        routing.put("domainStrategy", isCnMode ? "IPIfNonMatch" : "AsIs");
        // Rules are checked top to bottom and the first match wins. The DNS rule therefore comes
        // first, then the direct rules, then the catch-all block and proxy rules.
        JSONArray rules = new JSONArray();

        // 1) TUN 内 53 端口 DNS 请求 → 内置 dns 出站
        rules.put(new JSONObject()
                .put("inboundTag", new JSONArray().put("tun"))
                .put("port", "53")
                .put("outboundTag", "dns-out"));

        // 2) cn 模式：私有与国内域名/IP 直连
        if (isCnMode) {
            // Private domains and ranges come before the cn sets, so LAN traffic goes direct in cn
            // mode; global mode has no direct rule.
            rules.put(new JSONObject().put("domain", new JSONArray().put("geosite:private"))
                    .put("outboundTag", "direct"));
            rules.put(new JSONObject().put("ip", new JSONArray().put("geoip:private"))
                    .put("outboundTag", "direct"));
            rules.put(new JSONObject().put("domain", new JSONArray().put("geosite:cn"))
                    .put("outboundTag", "direct"));
            rules.put(new JSONObject().put("ip", new JSONArray().put("geoip:cn"))
                    .put("outboundTag", "direct"));
        }

        // 3) ::/0 一律 block
        rules.put(new JSONObject().put("ip", new JSONArray().put("::/0")).put("outboundTag", "block"));

        // 4) 0.0.0.0/0 → proxy 兜底
        rules.put(new JSONObject().put("ip", new JSONArray().put("0.0.0.0/0")).put("outboundTag", "proxy"));

        routing.put("rules", rules);
        root.put("routing", routing);

        // DNS：国内模式国内域名用 223.5.5.5、其余用 8.8.8.8；全局模式用 8.8.8.8 与 1.1.1.1
        JSONArray dnsServers = new JSONArray();
        JSONObject dns = new JSONObject();
        if (isCnMode) {
            // This server is used only for geosite:cn and geosite:private domains; skipFallback
            // stops it being queried for any other domain, which go to the next server.
            dnsServers.put(new JSONObject().put("address", "223.5.5.5")
                    .put("domains", new JSONArray().put("geosite:cn").put("geosite:private"))
                    .put("skipFallback", true));
            dnsServers.put(new JSONObject().put("address", "tcp://8.8.8.8"));
        } else {
            dnsServers.put(new JSONObject().put("address", "tcp://8.8.8.8"));
            dnsServers.put(new JSONObject().put("address", "tcp://1.1.1.1"));
        }
        // UseIPv4 asks for IPv4 answers only, which matches the routing that blocks ::/0.
        dns.put("servers", dnsServers).put("queryStrategy", "UseIPv4");
        root.put("dns", dns);

        // Compact JSON with no indentation; a fresh tree is built on every call.
        return root.toString();
    }
}
