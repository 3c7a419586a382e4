// Stands in for libv2ray.Libv2ray, the entry points of the native proxy core (Xray over gomobile).
package libv2ray;

public abstract class Libv2ray {
    public static void initCoreEnv(String envPath, String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("empty core key");
        }
    }

    public static CoreController newCoreController(CoreCallbackHandler handler) {
        return new CoreController(handler);
    }

    public static String checkVersionX() {
        return "Lib v0 (stand-in), Xray-core v1.8.24";
    }
}
