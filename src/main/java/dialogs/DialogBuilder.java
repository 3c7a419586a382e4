package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.menu.DialogParams;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** Collects a dialog's parts in {@link DialogParams}; show() builds it with MaterialAlertDialogBuilder. */
public final class DialogBuilder {
    public final Object params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    private DialogParams p() {
        return (DialogParams) params;
    }

    public void setTitleRes(int id) {
        p().title = p().context.getText(id);
    }

    public void setTitleText(CharSequence title) {
        p().title = title;
    }

    public void setMessageText(CharSequence message) {
        p().message = message;
    }

    public void setView(View view) {
        p().view = view;
    }

    public void setPositiveButtonRes(int id, DialogInterface.OnClickListener listener) {
        p().positiveText = p().context.getText(id);
        p().positiveListener = listener;
    }

    public void setNegativeButtonRes(int id, DialogInterface.OnClickListener listener) {
        p().negativeText = p().context.getText(id);
        p().negativeListener = listener;
    }

    public AlertDialog show() {
        DialogParams p = p();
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
