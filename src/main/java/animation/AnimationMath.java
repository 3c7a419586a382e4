package animation;

import com.google.android.material.animation.AnimationUtils;

/** Linear interpolation for animations. */
public final class AnimationMath {
    private AnimationMath() {
    }

    /** start at fraction 0, end at fraction 1. */
    public static int lerp(int start, float fraction, int end) {
        return AnimationUtils.lerp(start, end, fraction);
    }

    /** Maps value from [inputMin, inputMax] onto [outputMin, outputMax]. */
    public static float lerpBetween(float outputMin, float outputMax, float inputMin, float inputMax, float value) {
        return AnimationUtils.lerp(outputMin, outputMax, inputMin, inputMax, value);
    }
}
