/*
 * Maps an OverscrollMode to its effect: GLOW gives a glow drawn on the given FlipView, RUBBER_BAND
 * a rubber band that needs no view, and any other mode gives null, which callers must handle.
 */
package com.drabedex.module.common.widget.flipview;

public class OverscrollEffectFactory {
    static OverscrollEffect create(final FlipView flipview, final OverscrollMode overscrollMode) {
        switch (overscrollMode) {
            case GLOW:
                return new GlowOverscrollEffect(flipview);
            case RUBBER_BAND:
                return new RubberBandOverscrollEffect();
            default:
                return null;
        }
    }
}
