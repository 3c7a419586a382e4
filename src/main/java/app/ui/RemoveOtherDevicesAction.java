/*
 * Shared no-argument callback that calls the API client's remove-other-devices request and returns
 * its result; AccountDialogListener hands it to the user center's runAccountAction.
 */
package app.ui;

import com.ai47.vpn.data.ApiClient;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RemoveOtherDevicesAction extends Lambda implements Function0 {

    public static final RemoveOtherDevicesAction INSTANCE = new RemoveOtherDevicesAction();

    public RemoveOtherDevicesAction() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return ApiClient.INSTANCE.removeOtherDevices();
    }
}
