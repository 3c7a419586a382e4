package animators;

import android.animation.ValueAnimator;
import android.view.View;

import ui.tabs.TabIndicatorLayout;

/** Moves a tab indicator from start to end as the animation runs. */
public final class IndicatorAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final View start;
    public final View end;
    public final TabIndicatorLayout layout;

    public IndicatorAnimatorUpdateListener(int kind, View start, View end, TabIndicatorLayout layout) {
        this.kind = kind;
        this.start = start;
        this.end = end;
        this.layout = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        layout.setIndicatorOffset(start, end, animator.getAnimatedFraction());
    }
}
