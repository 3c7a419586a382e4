package accessibility;

import android.view.View;

/** An accessibility action run on a view; true when it was performed. */
public interface ViewCommand {
    boolean dismissView(View view);
}
