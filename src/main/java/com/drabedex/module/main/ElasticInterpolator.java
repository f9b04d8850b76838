/*
 * Eases an animation with a decaying sine that overshoots and then settles at 1. It also offers a
 * one-second scale-in of a view from half size, using that curve with a period of 0.4.
 */
package com.drabedex.module.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

    private float period;

    public ElasticInterpolator(float period) {
        this.period = period;
    }

    @Override
    public float getInterpolation(float input) {
        double times = Math.pow(2.0, (-10.0f * input));
        // At t=0 this gives 1·sin(−π/2)+1 = 0. With period 0.4, t=1 gives 1 + 2^−10·sin(4.5π) ≈
        // 1.001, so the output ends just above 1.
        return (float) (times * Math.sin((input - (period / 4)) * (2.0 * Math.PI) / period) + 1.0f);
    }

    /**
     * 缩放动画
     */
    public static void playScaleAnimation(View view) {

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new ElasticInterpolator(0.4f));
        animatorSet.playTogether(scaleX, scaleY);

        animatorSet.start();
    }

}
