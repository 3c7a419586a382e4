/*
 * Dialog button handler that finishes the main activity only when built with finishActivity set;
 * with false, the click does nothing in this class.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.ai47.vpn.ui.MainActivity;


/** 对话框按钮点击后按需关闭 MainActivity */
public final class FinishOnClickListener implements DialogInterface.OnClickListener {

    public final boolean finishActivity;

    @NonNull
    public final MainActivity activity;

    public FinishOnClickListener(@NonNull MainActivity activity, boolean finishActivity) {
        this.finishActivity = finishActivity;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (finishActivity) {
            activity.finish();
        }
    }
}
