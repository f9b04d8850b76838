/*
 * Gives a damped stretch past the scroll bounds and draws nothing. Each overscroll call adds the
 * new excess to offset and maps the total through a power curve capped at 70 either way. It
 * returns the crossed bound shifted by that amount, and release zeroes both fields so the next
 * drag starts unstretched.
 */
package com.drabedex.module.common.widget.flipview;

import android.graphics.Canvas;

public class RubberBandOverscrollEffect implements OverscrollEffect {
    private float offset, dragging;

    @Override
    public float overscroll(float newPosition, float scrollBegin,
                            float scrollEnd) {
        float diff;
        if (newPosition < scrollBegin) {
            diff = newPosition - scrollBegin - dragging;
        } else {
            diff = newPosition - scrollEnd - dragging;
        }
        offset += diff;
        float sign = Math.signum(offset);
        float absOffset = Math.abs(offset);

        // Example: offset 100 gives 100^0.85, about 50.1, so the view sits about 50 past the end;
        // offset 200 gives about 90.4, which is clamped to 70.
        dragging = (float) Math.pow(absOffset, .85f) * sign;
        if (dragging < 0) {
            dragging = Math.max(-70, dragging);
        } else {
            dragging = Math.min(70, dragging);
        }

        return (dragging < 0 ? scrollBegin : scrollEnd) + dragging;
    }

    @Override
    public void release() {
        offset = 0;
        dragging = 0;
    }

    @Override
    public float getOffset() {
        return offset;
    }

    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }
}
