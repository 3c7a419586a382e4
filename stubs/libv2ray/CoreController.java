// Stands in for libv2ray.CoreController of the native proxy core (Xray over gomobile). It checks the
// config JSON and reports start and stop through the callback handler; it carries no traffic.
package libv2ray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CoreController {
    private final CoreCallbackHandler handler;
    private volatile boolean running;

    CoreController(CoreCallbackHandler handler) {
        this.handler = handler;
    }

    public void startLoop(String configContent, int tunFd) {
        if (running) {
            throw new IllegalStateException("core is already running");
        }
        try {
            JSONObject config = new JSONObject(configContent);
            if (config.getJSONArray("inbounds").length() == 0) {
                throw new IllegalArgumentException("config has no inbounds");
            }
            JSONArray outbounds = config.getJSONArray("outbounds");
            boolean proxy = false;
            for (int i = 0; i < outbounds.length(); i++) {
                JSONObject out = outbounds.getJSONObject(i);
                out.getString("protocol");
                if ("proxy".equals(out.optString("tag"))) {
                    out.getJSONObject("settings");
                    proxy = true;
                }
            }
            if (!proxy) {
                throw new IllegalArgumentException("config has no proxy outbound");
            }
            config.getJSONObject("routing").getJSONArray("rules");
        } catch (JSONException e) {
            throw new IllegalArgumentException("invalid config: " + e.getMessage(), e);
        }
        if (tunFd < 0) {
            throw new IllegalArgumentException("invalid tun fd " + tunFd);
        }
        running = true;
        handler.startup();
        handler.onEmitStatus(0, "started");
    }

    public void stopLoop() {
        if (!running) {
            return;
        }
        running = false;
        handler.shutdown();
    }

    public boolean getIsRunning() {
        return running;
    }

    /** Traffic counted for an outbound tag since the last query; the stand-in carries none. */
    public long queryStats(String tag, String direct) {
        return 0;
    }
}
