// Stand-in for io.codetail.animation.ViewAnimationUtils (the CircularReveal backport library, not
// served by Maven Central): hands the call to the platform's own circular reveal.
package io.codetail.animation;

import android.animation.Animator;
import android.view.View;

public class ViewAnimationUtils {

    /**
     * Needs API 21 for the platform call; the backport library also animates on older Android.
     */
    public static Animator createCircularReveal(View view, int centerX, int centerY,
                                                float startRadius, float endRadius) {
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                startRadius, endRadius);
    }
}
