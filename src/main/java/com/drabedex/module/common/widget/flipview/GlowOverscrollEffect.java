/*
 * Draws the standard edge glow when a FlipView is scrolled past either end. overscroll clamps each
 * position to the bound that was crossed. It feeds the excess into the start or the end
 * EdgeEffectCompat as a fraction of the view's height or width, chosen by the flip direction. draw
 * rotates and shifts the canvas so each active glow lies along its own edge, and reports whether
 * another frame is needed, so the glows only animate while the caller keeps drawing. release lets
 * both glows fade and zeroes the summed excess.
 */
package com.drabedex.module.common.widget.flipview;

import android.graphics.Canvas;
import android.support.v4.widget.EdgeEffectCompat;

public class GlowOverscrollEffect implements OverscrollEffect{
    private EdgeEffectCompat startGlow;
    private EdgeEffectCompat endGlow;
    /**
     * Sum of the raw excess passed to overscroll since the last release: negative past the start,
     * positive past the end; getOffset returns it as is.
     */
    private float offset;
    private FlipView flipView;

    public GlowOverscrollEffect(FlipView flipView) {
        this.flipView = flipView;
        startGlow = new EdgeEffectCompat(flipView.getContext());
        endGlow = new EdgeEffectCompat(flipView.getContext());
    }

    @Override
    public float overscroll(final float newPosition, final float scrollBegin,
                            final float scrollEnd) {
        // Overscroll is measured from the bound that was crossed. Below 0 that is scrollBegin;
        // otherwise it is scrollEnd. Example: newPosition -30 with scrollBegin 0 gives diff -30.
        float diff = newPosition - (newPosition < 0 ? scrollBegin : scrollEnd);
        offset += diff;

        // The pull is normalized by the view's extent on the flip axis: a diff of 50 on a
        // 1000-pixel-high vertical view calls onPull(0.05). A diff of exactly 0 pulls neither
        // glow.
        if (diff > 0) {
            endGlow.onPull(diff
                    / (flipView.isFlippingVertically() ? flipView.getHeight()
                    : flipView.getWidth()));
        } else if (diff < 0) {
            startGlow.onPull(-diff
                    / (flipView.isFlippingVertically() ? flipView.getHeight()
                    : flipView.getWidth()));
        }

        return newPosition < 0 ? scrollBegin : scrollEnd;
    }


    @Override
    public boolean draw(final Canvas canvas) {
        boolean redraw = drawStartGlow(canvas);
        // A compound assignment always evaluates its right side, so the end glow is still drawn
        // when the start glow has already asked for a redraw.
        redraw |= drawEndGlow(canvas);
        return redraw;
    }


    private boolean drawStartGlow(final Canvas canvas) {
        boolean redraw = false;
        if (!startGlow.isFinished()) {
            // save and restore bracket the rotation so the caller's canvas transform is unchanged
            // afterwards.
            canvas.save();
            if (flipView.isFlippingVertically()) {
                startGlow.setSize(flipView.getWidth(), flipView.getHeight());
                canvas.rotate(0);
            } else {
                // Sized height by width because the glow is drawn turned on its side: rotating by
                // 270 and shifting by minus the height puts the glow's top edge on the view's left
                // edge.
                startGlow.setSize(flipView.getHeight(), flipView.getWidth());
                canvas.rotate(270);
                canvas.translate(-flipView.getHeight(), 0);
            }
            redraw |= startGlow.draw(canvas);
            canvas.restore();
        }
        return redraw;
    }

    private boolean drawEndGlow(final Canvas canvas) {
        boolean redraw = false;

        if (!endGlow.isFinished()) {
            canvas.save();
            if (flipView.isFlippingVertically()) {
                endGlow.setSize(flipView.getWidth(), flipView.getHeight());
                // Turned by 180 and shifted back by the full size, the glow's top edge lands on
                // the view's bottom edge.
                canvas.rotate(180);
                canvas.translate(-flipView.getWidth(), -flipView.getHeight());
            } else {
                endGlow.setSize(flipView.getHeight(), flipView.getWidth());
                canvas.rotate(90);
                canvas.translate(0, -flipView.getWidth());
            }
            redraw |= endGlow.draw(canvas);
            canvas.restore();
        }
        return redraw;
    }

    @Override
    public void release() {
        startGlow.onRelease();
        endGlow.onRelease();
        offset = 0;
    }

    @Override
    public float getOffset() {
        return offset;
    }
}
