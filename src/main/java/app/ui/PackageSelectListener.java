/*
 * Keeps a set of selected packages in step with a multi-choice dialog: checking item which adds
 * pkgs[which] to the set and unchecking removes it.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.annotation.NonNull;


import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class PackageSelectListener implements DialogInterface.OnMultiChoiceClickListener {

    @NonNull
    public final Set selected;

    @NonNull
    public final List pkgs;

    public PackageSelectListener(@NonNull Set selected, @NonNull ArrayList pkgs) {
        this.selected = selected;
        this.pkgs = pkgs;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which indexes pkgs, so the list must match the dialog item order; an out-of-range index
        // throws. Adding an entry already present or removing an absent one leaves the set as it
        // was.
        Object pkg = pkgs.get(which);
        if (isChecked) {
            Intrinsics.checkNotNullExpressionValue(pkg, "get(...)");
            selected.add(pkg);
        } else {
            selected.remove(pkg);
        }
    }
}
