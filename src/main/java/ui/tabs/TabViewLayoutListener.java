/*
 * Tells a tab view to update whenever a watched view changes layout while visible.
 */
package ui.tabs;

import android.view.View;

public final class TabViewLayoutListener implements View.OnLayoutChangeListener {

  public final TabEntryView tabView;
  public final View view;
  
  public TabViewLayoutListener(TabEntryView tabView,View view){
    this.tabView = tabView;
    this.view = view;
  }
  
  @Override
  public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // Invisible or gone views are skipped, so onViewLaidOut sees only views actually shown.
    if (view.getVisibility() == View.VISIBLE) {
      tabView.onViewLaidOut(view);
    }
  }

}
