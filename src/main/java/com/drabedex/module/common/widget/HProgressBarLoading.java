/*
 * A custom view that draws a filled rectangle covering the progress percentage of its width.
 * startProgress animates the stored progress toward a target with a ValueAnimator and fires the
 * end callback only when that run finishes without being cancelled; setNormalProgress jumps
 * straight to a value. Both first cancel any running animator, so at most one run drives the bar.
 * Every value passes through setProgress, which clamps it to 0-100 and redraws.
 */
package com.drabedex.module.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A thin horizontal bar filled to its progress (0-100), which can run to a target over time. */
public class HProgressBarLoading extends View {

    public interface OnEndListener {
        void onEnd();
    }

    private final Paint paint = new Paint();
    private int progress;
    private ValueAnimator animator;

    public HProgressBarLoading(Context context) {
        this(context, null);
    }

    public HProgressBarLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2E7D32);
    }

    /** Runs the bar from where it is to target in millis, then calls listener. */
    public void startProgress(int target, int millis, final OnEndListener listener) {
        // Cancelling first stops the old animator writing values, so the new run starts from a
        // settled progress.
        cancel();
        animator = ValueAnimator.ofInt(progress, target);
        animator.setDuration(millis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // A per-run flag: onAnimationEnd also fires after a cancel, and this keeps a stopped
            // or replaced run from calling the listener.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onEnd();
                }
            }
        });
        animator.start();
    }

    /** Shows the progress at once, stopping a run in progress. */
    public void setNormalProgress(int progress) {
        cancel();
        setProgress(progress);
    }

    private void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void setProgress(int progress) {
        // Clamps the value, so 130 becomes 100 and -5 becomes 0, and the drawn width never exceeds
        // the view.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Float division: a width of 300 with progress 40 gives 120 pixels.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
