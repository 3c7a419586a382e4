/*
 * A one-argument function that passes a Socket to the service's protectSafely and returns its
 * Boolean result.
 */
package app.vpn.service;

import com.ai47.vpn.net.Socks5VpnService;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

import java.net.Socket;

public final class ProtectSocketFunction extends Lambda implements Function1 {

    /**
     * Both branches in protect and invoke do the same thing, so every mode value behaves alike.
     */
    public final int mode;
    public final Socks5VpnService service;

    public ProtectSocketFunction(Socks5VpnService service, int mode) {
        super(1);
        this.mode = mode;
        this.service = service;
    }

    public final Boolean protect(Socket socket) {
        switch (this.mode) {
            case 0:
                // A null socket throws here before the service is called.
                Intrinsics.checkNotNullParameter(socket, "s");
                return this.service.protectSafely(socket);
            default:
                Intrinsics.checkNotNullParameter(socket, "s");
                return this.service.protectSafely(socket);
        }
    }

    @Override
    public final Object invoke(Object socket) {
        switch (this.mode) {
            case 0:
                // A non-Socket argument throws ClassCastException.
                return protect((Socket) socket);
            default:
                return protect((Socket) socket);
        }
    }
}
