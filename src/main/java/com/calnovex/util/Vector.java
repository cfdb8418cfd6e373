package com.calnovex.util;

import java.io.Serializable;

/**
 * A mutable 3D vector with a w component for 4D products. Every method changes this vector in
 * place.
 */
public final class Vector implements Serializable {
    public float x;
    public float y;
    public float z;
    public float w;

    public Vector() {
    }

    public Vector(float x, float y, float z) {
        set(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Vector vector) {
        set(vector.x, vector.y, vector.z);
    }

    public void add(float x, float y, float z) {
        set(this.x + x, this.y + y, this.z + z);
    }

    public void add(Vector vector) {
        add(vector, 1f);
    }

    /**
     * Adds vector scaled by factor.
     */
    public void add(Vector vector, float factor) {
        add(vector.x * factor, vector.y * factor, vector.z * factor);
    }

    public void sub(Vector vector) {
        add(vector, -1f);
    }

    public void sub(Vector vector, float factor) {
        add(vector, -factor);
    }

    public void mult(float factor) {
        set(x * factor, y * factor, z * factor);
    }

    public void div(float divisor) {
        set(x / divisor, y / divisor, z / divisor);
    }

    public float length() {
        return Math.length(this);
    }

    /**
     * A vector shorter than Math.PSEUDO_ZERO stays as it is.
     */
    public void normalize() {
        Math.normalize(this, this);
    }

    public float dotProduct(Vector vector) {
        return Math.dot(this, vector);
    }

    /**
     * Adds the given fraction of vector, at most all of it, so that a step towards a target never
     * passes it.
     */
    public void addTruncated(Vector vector, float fraction) {
        add(vector, fraction < 1f ? fraction : 1f);
    }

    /**
     * Removes the part along vector, which need not be unit length, and scales the rest to unit
     * length.
     */
    public void perpendicular(Vector vector) {
        final float squaredLength = vector.dotProduct(vector);
        if (squaredLength > Math.PSEUDO_ZERO) {
            sub(vector, dotProduct(vector) / squaredLength);
        }
        normalize();
    }
}
