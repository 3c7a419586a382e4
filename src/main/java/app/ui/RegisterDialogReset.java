package app.ui;

import android.widget.Button;

import com.ai47.vpn.R;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class RegisterDialogReset extends Lambda implements Function0 {
    public final Ref.BooleanRef busyFlag;
    public final Button button;

    public final AlertDialog dialog;

    public RegisterDialogReset(Ref.BooleanRef busyFlag, Button button, AlertDialog dialog) {
        super(0);
        this.busyFlag = busyFlag;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {

        // The busy flag is cleared first so the next tap is accepted. Then the register button and
        // the dialog's negative button are enabled again.
        busyFlag.element = false;

        button.setEnabled(true);

        button.setText(R.string.register);

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
        return Unit.INSTANCE;
    }
}
