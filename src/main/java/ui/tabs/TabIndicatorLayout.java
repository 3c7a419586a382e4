package ui.tabs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.google.android.material.animation.AnimationUtils;

import animators.IndicatorAnimatorUpdateListener;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.tabs.TabLayout;


public final class TabIndicatorLayout extends LinearLayout {

  public static final int DEFAULT_POSITION = 0;
  public ValueAnimator animator;
  public final TabLayout tabLayout;
  /** The position the indicator sits on or moves to; -1 before the first layout. */
  public int indicatorPosition = -1;
  /** The scroll state of the pager that drives the tabs; 0 is idle. */
  public int scrollState;
  public final IndicatorInterpolator interpolator = new IndicatorInterpolator(0);

  public TabIndicatorLayout(TabLayout tabLayout, Context context) {
    super(context);
    this.tabLayout = tabLayout;
    // A ViewGroup skips draw() by default, and without this the indicator would never be painted.
    setWillNotDraw(false);
  }

  /**
   * Left and right of -1 mean the indicator has no tab to sit on (see setIndicatorOffset). The
   * snap happens only in that state or when scrollState is 0.
   */
  public final void jumpIndicatorTo(int position) {
    boolean hasNoMatches =
        tabLayout.getTabSelectedIndicator().getBounds().left == -1
            && tabLayout.getTabSelectedIndicator().getBounds().right == -1;

    if (scrollState == 0 || hasNoMatches) {
      View currentView = getChildAt(position);
      Drawable indicator = tabLayout.getTabSelectedIndicator();
      RectF indicatorRect = IndicatorInterpolator.indicatorBounds(tabLayout, currentView);
      indicator.setBounds(
          (int) indicatorRect.left, indicator.getBounds().top, (int) indicatorRect.right, indicator.getBounds().bottom);
      indicatorPosition = position;
    }
  }

  public final void setIndicatorHeight(int height) {
    Rect bounds = tabLayout.getTabSelectedIndicator().getBounds();
    tabLayout.getTabSelectedIndicator().setBounds(bounds.left, 0, bounds.right, height);
    requestLayout();
  }

  /**
   * If the start view is missing or not yet measured, the indicator is hidden by setting left and
   * right to -1 instead of interpolating.
   */
  public final void setIndicatorOffset(View start, View end, float offset) {
    if (start != null && start.getWidth() > 0) {
      interpolator.setIndicatorBoundsForOffset(tabLayout, start, end, offset, tabLayout.getTabSelectedIndicator());
    } else {
      Drawable indicator = tabLayout.getTabSelectedIndicator();
      indicator.setBounds(-1, indicator.getBounds().top, -1, tabLayout.getTabSelectedIndicator().getBounds().bottom);
    }
    ViewCompat.postInvalidateOnAnimation(this);
  }

  /**
   * Returns early when position is already the target. With init false the running animator is
   * kept and only its listener is swapped, so the motion bends toward the new end view without
   * restarting. duration is then unused, which is why onLayout passes -1.
   */
  public final void animateIndicatorTo(final int position, int duration, boolean init) {
    if (indicatorPosition == position) {
      return;
    }

    final View startTitle = getChildAt(tabLayout.getSelectedTabPosition());
    final View endTitle = getChildAt(position);
    if (endTitle == null) {
      // If we don't have a view to animate to, we can't animate. Snap to the selection instead.
      jumpIndicatorTo(tabLayout.getSelectedTabPosition());
      return;
    }

    // The target is recorded before animating, so a repeat call for the same position stops at the
    // check above.
    indicatorPosition = position;

    final IndicatorAnimatorUpdateListener updateListener =
        new IndicatorAnimatorUpdateListener(1, startTitle, endTitle, this);
    
    if (init) {
      // Start from scratch
      if (animator != null) {
        animator.cancel();
      }
      animator = new ValueAnimator();
      animator.setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
      animator.setDuration(duration);
      animator.setFloatValues(0, 1);
      animator.addUpdateListener(updateListener);
      animator.start();
    } else {
      this.animator.removeAllUpdateListeners();
      this.animator.addUpdateListener(updateListener);
    }
  }

  @Override
  public final void draw(Canvas canvas) {
    int indicatorHeight = tabLayout.getTabSelectedIndicator().getBounds().height();
    if (indicatorHeight < 0) {
      indicatorHeight = tabLayout.getTabSelectedIndicator().getIntrinsicHeight();
    }

    // Gravity 0 puts the indicator at the bottom edge, 1 centres it, 2 puts it at the top edge
    // and 3 spans the full height. Any other value gives zero height. Example for gravity 1 with
    // height 48 and indicator 4: top 22, bottom 26.
    int gravity = this.tabLayout.getTabIndicatorGravity();
    int indicatorTop =
        gravity != 0
            ? gravity != 1
                ? 0
                : (getHeight() - indicatorHeight) / 2
            : getHeight() - indicatorHeight;
    
    int indicatorBottom =
        gravity != 0
            ? gravity != 1
                ? gravity != 2
                    ? gravity != 3 ? 0 : getHeight()
                    : indicatorHeight
                : (getHeight() + indicatorHeight) / 2
            : getHeight();

    // Draw the selection indicator.
    if (tabLayout.getTabSelectedIndicator().getBounds().width() > 0) {
      Rect indicatorBounds = tabLayout.getTabSelectedIndicator().getBounds();
      // Update the indicator bounds
      tabLayout.getTabSelectedIndicator().setBounds(
          indicatorBounds.left, indicatorTop, indicatorBounds.right, indicatorBottom);
      
      tabLayout.getTabSelectedIndicator().draw(canvas);
    }
    // The indicator is drawn before the children so the tab views paint over it.
    super.draw(canvas);
  }

  @Override
  public final void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    if ((animator != null) && animator.isRunning()) {
      // Retarget the running animation to the selected tab
      animateIndicatorTo(this.tabLayout.getSelectedTabPosition(), -1, false);
    } else {
      // -1 means no position has been recorded yet.
      if (indicatorPosition == -1) {
        indicatorPosition = tabLayout.getSelectedTabPosition();
      }
      jumpIndicatorTo(indicatorPosition);
    }
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Only an exact width is adjusted. Any other spec keeps the first measure pass.
    if (View.MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
      return;
    }

    // Every tab is set to the widest visible tab if all of them fit in the width minus a 16dp
    // gutter on each side. Otherwise tab gravity becomes fill and all are remeasured. Example: with a
    // 320px width and a 32px gutter there are 256px left, so 3 tabs of 80px (240px) fit.
    if (tabLayout.getTabGravity() == TabLayout.GRAVITY_CENTER || tabLayout.getTabMode() == TabLayout.MODE_AUTO) {

      int count = getChildCount();
      boolean remeasure = false;
      int largestTabWidth = 0;

      for (int i = 0; i < count; i++) {
        View child = getChildAt(i);

        if (child.getVisibility() == View.VISIBLE) {
          largestTabWidth = Math.max(largestTabWidth, child.getMeasuredWidth());
        }
      }

      // With no visible measured tab there is nothing to equalize.
      if (largestTabWidth <= 0) {
        return;
      }

      int gutter = (int) ViewUtils.dpToPx(getContext(), 16);
      boolean remeasureWithoutFixedMode = largestTabWidth * count <= getMeasuredWidth() - 2 * gutter;

      if (remeasureWithoutFixedMode) {
        for (int i = 0; i < count; i++) {
          LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getChildAt(i).getLayoutParams();

          // Remeasure is flagged only when a param actually changes, which avoids an extra pass.
          if (lp.width != largestTabWidth || lp.weight != 0) {
            lp.width = largestTabWidth;
            lp.weight = 0;
            remeasure = true;
          }
        }
      } else {
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        remeasure = true;
      }

      if (remeasure) {
        // Re-measure the TabItems to fill the width of the TabLayout
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
    }
  }
  
  @Override
  public final void onRtlPropertiesChanged(int layoutDirection) {
    super.onRtlPropertiesChanged(layoutDirection);
  }
}
