/*
 * Sets the horizontal bounds of a tab indicator drawable while it moves between two tabs at a
 * fraction offset from 0 to 1. Mode 0 slides and stretches it with eased edges. Other modes fade
 * it out on the start tab and back in on the end tab. Top and bottom are always kept from the
 * drawable's current bounds.
 */
package ui.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.tabs.TabLayout;

public final class IndicatorInterpolator {

  /**
   * 0 selects the slide; any other value selects the fade.
   */
  public final int mode;

  public IndicatorInterpolator(int mode) {
    this.mode = mode;
  }

  /** The bounds of a tab that the indicator covers: the whole tab view, or nothing without one. */
  public static RectF indicatorBounds(TabLayout tabLayout, View tab) {
    if (tab == null) {
      return new RectF();
    }
    return new RectF(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
  }

  public final void setIndicatorBoundsForOffset(TabLayout tabLayout, View startTitle, View endTitle, float offset, Drawable indicator) {
    switch (mode) {
      case 0:
        RectF startRect = indicatorBounds(tabLayout, startTitle);
        RectF endRect = indicatorBounds(tabLayout, endTitle);

        float leftStartFraction;
        float rightEndFraction;
        // Example moving right at offset 0.5: left fraction 1−cos(π/4)≈0.29 and right fraction
        // sin(π/4)≈0.71. The leading right edge runs ahead, so the indicator stretches, and both
        // fractions reach 1 at offset 1.
        if (startRect.left < endRect.left) {
          // Moving to the right
          leftStartFraction = (float) (1f - Math.cos(offset * Math.PI / 2f));
          rightEndFraction = (float) Math.sin(offset * Math.PI / 2f);
        } else {
          // Moving to the left
          leftStartFraction = (float) Math.sin(offset * Math.PI / 2f);
          // Moving left swaps the curves, so the left edge leads instead.
          rightEndFraction = (float) (1f - Math.cos(offset * Math.PI / 2f));
        }

        // Set bounds using interpolation between start and end rects
        indicator.setBounds(
            AnimationUtils.lerp((int) startRect.left, (int) endRect.left, leftStartFraction),
            indicator.getBounds().top,
            AnimationUtils.lerp((int) startRect.right, (int) endRect.right, rightEndFraction),
            indicator.getBounds().bottom);
        return;
      default:
        // Below 0.5 the indicator stays on the start tab, and from 0.5 on it jumps to the end tab.
        RectF tabCenterRect = indicatorBounds(tabLayout, offset < 0.5f ? startTitle : endTitle);

        // Example: offset 0.25 gives alpha 0.5 and offset 0.5 gives 0. Offset 0.75 gives 0.5
        // again, and offset 1 gives full opacity.
        float alpha =
            offset < 0.5f
                ? AnimationUtils.lerp(1, 0, 0, 0.5f, offset)
                : AnimationUtils.lerp(0, 1, 0.5f, 1, offset);

        indicator.setBounds(
            (int) tabCenterRect.left,
            indicator.getBounds().top,
            (int) tabCenterRect.right,
            indicator.getBounds().bottom);
        // Drawable alpha runs 0 to 255, so the 0 to 1 fraction is scaled.
        indicator.setAlpha((int) (alpha * 255));
        return;
    }
  }
}
