package app.ui;

import android.widget.Button;

import com.ai47.vpn.R;

public final class RegisterDialogReset extends c4.h_2 implements b4.a_2 {
    public final c4.k_2 busyFlag;
    public final Button button;

    public final f.l_2 dialog;

    public RegisterDialogReset(c4.k_2 busyFlag, Button button, f.l_2 alertDialog) {
        super(0);
        this.busyFlag = busyFlag;
        this.button = button;
        this.dialog = alertDialog;
    }

    @Override
    public final Object a() {

        // The busy flag is cleared first so the next tap is accepted. Then the register button and
        // the dialog's -2 button are enabled again.
        busyFlag.c = false;

        button.setEnabled(true);

        button.setText(R.string.register);

        dialog.k(-2).setEnabled(true);
        return p3.h_2.a;
    }
}
