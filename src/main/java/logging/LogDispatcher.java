/*
 * A stateless singleton Kotlin function that turns each message into a string and appends it to
 * VpnLog, returning Unit.
 */
package logging;

import app.vpn.service.VpnLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Hands the proxy core's messages to VpnLog. */
public final class LogDispatcher implements Function1<Object, Unit> {
    public static final LogDispatcher INSTANCE = new LogDispatcher();

    private LogDispatcher() {
    }

    @Override
    public Unit invoke(Object msg) {
        // String.valueOf turns a null message into the text "null" rather than throwing.
        VpnLog.log(String.valueOf(msg));
        return Unit.INSTANCE;
    }
}
