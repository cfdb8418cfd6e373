package com.calnovex.rendering;

/**
 * A label that reacts to taps within a rectangle of the given half width and half height around
 * its position, in the label's interface units.
 */
public abstract class Button extends Label {

    private final float halfWidth;
    private final float halfHeight;

    public Button(float halfWidth, float halfHeight) {
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
    }

    public abstract void onTap();

    /**
     * x and y are screen pixels with y growing downward, as touch events give them.
     */
    public boolean checkForTap(float x, float y) {
        return java.lang.Math.abs(x / viewHeight - position.x) <= halfWidth
                && java.lang.Math.abs(1f - y / viewHeight - position.y) <= halfHeight;
    }
}
