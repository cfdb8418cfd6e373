package com.calnovex.rendering;

import com.calnovex.simulation.Entity;

/**
 * An interface element drawn as the quad from -1 to 1. Its space runs from 0 to the view's width
 * over height on x and from 0 (bottom) to 1 (top) on y.
 */
public class Label extends Entity {

    /**
     * The view's height in pixels, the length of one interface unit.
     */
    protected float viewHeight;

    /**
     * Centres the label at (x, y) with the half extent size on both axes.
     */
    public void setSizePosition(int viewWidth, int viewHeight, float x, float y, float size) {
        this.viewHeight = viewHeight;
        position.set(x, y, 0f);
        this.size.set(size, size, 1f);
    }
}
