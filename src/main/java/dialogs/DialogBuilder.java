package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.menu.DialogParams;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** Collects a dialog's parts in {@link DialogParams}; show() builds it with MaterialAlertDialogBuilder. */
public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public void setTitleRes(int id) {
        params.title = params.context.getText(id);
    }

    public void setTitleText(CharSequence title) {
        params.title = title;
    }

    public void setMessageText(CharSequence message) {
        params.message = message;
    }

    public void setView(View view) {
        params.view = view;
    }

    public void setPositiveButtonRes(int id, DialogInterface.OnClickListener listener) {
        params.positiveText = params.context.getText(id);
        params.positiveListener = listener;
    }

    public void setNegativeButtonRes(int id, DialogInterface.OnClickListener listener) {
        params.negativeText = params.context.getText(id);
        params.negativeListener = listener;
    }

    public AlertDialog show() {
        DialogParams p = params;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(p.context)
                .setTitle(p.title)
                .setMessage(p.message)
                .setView(p.view)
                .setPositiveButton(p.positiveText, p.positiveListener)
                .setNegativeButton(p.negativeText, p.negativeListener)
                .setNeutralButton(p.neutralText, p.neutralListener);
        if (p.items != null) {
            if (p.singleChoice) {
                builder.setSingleChoiceItems(p.items, p.checkedItem, p.itemClickListener);
            } else {
                builder.setItems(p.items, p.itemClickListener);
            }
        }
        return builder.show();
    }
}
