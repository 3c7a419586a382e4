/*
 * Runs one of two service tasks: action 0 runs the scheduled core reload, and any other value runs
 * the stats loop.
 */
package app.vpn.service;

import com.ai47.vpn.net.Socks5VpnService;

public final class ServiceRunnable implements Runnable {

  public final int action;
  public final Socks5VpnService service;

  public ServiceRunnable(Socks5VpnService service, int action) {
    this.action = action;
    this.service = service;
  }

  @Override
  public final void run() {
    switch (this.action) {
      case 0:
        Socks5VpnService.runScheduledCoreReload(this.service);
        break;
      default:
        Socks5VpnService.runStatsLoop(this.service);
        break;
    }
  }
}
