package app.ui;

import com.ai47.vpn.data.ApiClient;

import kotlin.jvm.functions.Function0;
import app.util.LambdaBase;

public final class RemoveOtherDevicesAction extends LambdaBase implements Function0 {

    /**
     * Holds no state, so one shared instance serves every call. invoke returns ApiClient's result
     * as is.
     */
    public static final RemoveOtherDevicesAction INSTANCE = new RemoveOtherDevicesAction();

    public RemoveOtherDevicesAction() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return ApiClient.INSTANCE.removeOtherDevices();
    }
}
