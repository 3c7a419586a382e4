/*
 * Hands thread creation for an executor to Socks5VpnService.createTaskThread.
 */
package app.vpn.service;

import com.ai47.vpn.net.Socks5VpnService;

import java.util.concurrent.ThreadFactory;

public final class VpnThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable runnable) {
        return Socks5VpnService.createTaskThread(runnable);
    }
}
