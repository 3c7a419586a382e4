/*
 * A plain holder for one tab's text, icon, description, custom view and links to its parent layout
 * and view, with position and tabId starting at -1.
 */
package ui.tabs;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public final class TabEntry {
    public CharSequence contentDescription;
    public Drawable icon;
    public TabLayout parent;
    public int position = -1;
    public TabEntryView tabView;
    public CharSequence text;
    public View customView;
    public int tabId = -1;
}
