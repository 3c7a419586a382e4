/*
 * When the activity's context becomes available, installs the AppCompat view factory on the
 * owner's delegate, then passes the delegate the state saved under the appcompat key, which
 * consumes that state from the registry.
 */
package app.menu;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public final class SavedStateRestorer implements OnContextAvailableListener {

    /**
     * The activity whose delegate and saved-state registry are used each time a context becomes
     * available.
     */
    public final AppCompatActivity owner;

    @Override
    public final void onContextAvailable(Context context)
    {
        AppCompatDelegate delegate = this.owner.getDelegate();
        delegate.installViewFactory();
        // This read sits between installViewFactory() and onCreate() on the delegate; keep that order.
        Bundle state = this.owner.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat");
        delegate.onCreate(state);
    }

    public SavedStateRestorer(AppCompatActivity owner) 
    {
        this.owner = owner;
    }
}
