package com.drabedex.module.common.widget.flipview;

import android.graphics.Canvas;

/**
 * Definition of an overscroll effect.
 */
public interface OverscrollEffect {

    /**
     * Indicate the overscroll of the view.
     *
     * @param newPosition  Current position
     * @param scrollBegin Scrollable begin
     * @param scrollEnd   Scrollable end
     * @return The actual clamped position
     */
    public float overscroll(float newPosition,
                            float scrollBegin, float scrollEnd);

    /**
     * Gets the current offset.
     *
     * @return The current offset.
     */
    public float getOffset();

    /**
     * Draws the current overscroll onto the view.
     *
     * @param canvas The view canvas
     * @return Indicates if the view needs to be redrawn
     */
    public boolean draw(Canvas canvas);

    /**
     * Will be called on touch release.
     */
    public void release();
}
