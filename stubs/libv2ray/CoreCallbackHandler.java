// Stands in for libv2ray.CoreCallbackHandler, the callback interface of the native proxy core (Xray over gomobile).
package libv2ray;

public interface CoreCallbackHandler {
    long onEmitStatus(long code, String msg);

    long shutdown();

    long startup();
}
