/*
 * Mutable quaternion with vector part x, y, z and scalar w, starting at the identity rotation.
 * set, rotationBetweenVectors and lookRotation overwrite all four fields, and multiply composes
 * rotations in place. multiplyVectorByQuaternion applies a rotation to a Vector using the same
 * matrix terms as Math.toMat4. Most methods expect unit input: unit axes and directions, and a
 * unit quaternion when rotating.
 */
package com.calnovex.util;

import java.io.Serializable;

public final class Quaternion implements Serializable {
    public float x;
    public float y;
    public float z;
    public float w;

    public Quaternion() {
        this.x = 0.f;
        this.y = 0.f;
        this.z = 0.f;
        this.w = 1.f;
    }

    /**
     * Axis-angle to quaternion using half the angle; the axis should be unit length. Axis (0,1,0)
     * with 90 degrees gives y and w both about 0.7071.
     */
    public Quaternion set(Vector rotationAxis, float angleDegrees) {
        double rad = java.lang.Math.toRadians(angleDegrees);
        double rSin = java.lang.Math.sin(rad / 2.0);
        x = rotationAxis.x * (float) rSin;
        y = rotationAxis.y * (float) rSin;
        z = rotationAxis.z * (float) rSin;
        w = (float) java.lang.Math.cos(rad / 2.0);
        return this;
    }

    /**
     * Sets this to this * q2, the Hamilton product with this on the left, and returns this. The
     * old components are copied first because each new component needs all four of them.
     */
    public Quaternion multiply(Quaternion q2) {
        float temp[] = {this.x, this.y, this.z, this.w};
        this.x = q2.w * temp[0] + temp[3] * q2.x + temp[1] * q2.z - temp[2] * q2.y;
        this.y = q2.w * temp[1] - temp[0] * q2.z + temp[3] * q2.y + temp[2] * q2.x;
        this.z = q2.w * temp[2] + temp[0] * q2.y - temp[1] * q2.x + temp[3] * q2.z;
        this.w = q2.w * temp[3] - temp[0] * q2.x - temp[1] * q2.y - temp[2] * q2.z;
        return this;
    }

    /**
     * Shortest rotation that turns start into dest; both should be unit vectors, since their dot
     * product is used as the cosine. s = sqrt(2(1 + cos)) equals 2 cos(half angle), so dividing
     * the cross product, whose length is the sine, by s gives sin(half angle). For start (1,0,0)
     * and dest (0,1,0): cos is 0, s is about 1.414, and z and w are about 0.7071, a quarter turn
     * about z.
     */
    public void rotationBetweenVectors(Vector start, Vector dest) {
        float s, invS, cosTheta;

        float startX = start.x;
        float startY = start.y;
        float startZ = start.z;

        float destX = dest.x;
        float destY = dest.y;
        float destZ = dest.z;

        cosTheta = Math.dot(start, dest);
        // For nearly opposite vectors this makes a half turn, with w = cos 90 degrees, which is
        // about 0. The axis is (0,0,1) x start, or (1,0,0) x start when start lies near z, made
        // unit length.
        if (cosTheta < -0.999f) {
            float rotAx = startZ * 0.f - startY * 1.f;
            float rotAy = startX * 1.f - startZ * 0.f;
            float rotAz = startY * 0.f - startX * 0.f;

            if ((float) java.lang.Math.sqrt((rotAx * rotAx + rotAy * rotAy + rotAz * rotAz)) < 0.01f)
            {
                rotAx = startZ * 0.f - startY * 0.f;
                rotAy = startX * 0.f - startZ * 1.f;
                rotAz = startY * 1.f - startX * 0.f;
            }

            s = (float) java.lang.Math.sin(java.lang.Math.PI / 2.0);
            x = rotAx * s;
            y = rotAy * s;
            z = rotAz * s;
            w = (float) java.lang.Math.cos(java.lang.Math.PI / 2.0);
            // The cross product has the length of start's part across the helper axis, so the
            // result is scaled to a unit quaternion.
            normalize();
            return;
        }

        s = (float) java.lang.Math.sqrt((1.f + cosTheta) * 2.f);
        invS = 1.f / s;

        // cross
        x = (startY * destZ - startZ * destY) * invS;
        y = (startZ * destX - startX * destZ) * invS;
        z = (startX * destY - startY * destX) * invS;
        w = s * 0.5f;
    }

    /**
     * Component form of the method above. In the opposite-vectors case it tries (1,0,0) x start
     * first and falls back to (0,0,1) x start.
     */
    public void rotationBetweenVectors(float startX, float startY, float startZ, float destX, float destY, float destZ) {
        float s, invS, cosTheta;

        cosTheta = startX * destX + startY * destY + startZ * destZ;
        if (cosTheta < -0.999f) {
            float rotAx = startZ * 0.f - startY * 0.f;
            float rotAy = startX * 0.f - startZ * 1.f;
            float rotAz = startY * 1.f - startX * 0.f;

            if ((float) java.lang.Math.sqrt((rotAx * rotAx + rotAy * rotAy + rotAz * rotAz)) < 0.01f)
            {
                rotAx = startZ * 0.f - startY * 1.f;
                rotAy = startX * 1.f - startZ * 0.f;
                rotAz = startY * 0.f - startX * 0.f;
            }

            s = (float) java.lang.Math.sin(java.lang.Math.PI / 2.0);
            x = rotAx * s;
            y = rotAy * s;
            z = rotAz * s;
            w = (float) java.lang.Math.cos(java.lang.Math.PI / 2.0);
            // The cross product has the length of start's part across the helper axis, so the
            // result is scaled to a unit quaternion.
            normalize();
            return;
        }

        s = (float) java.lang.Math.sqrt((1.f + cosTheta) * 2.f);
        invS = 1.f / s;

        // cross
        x = (startY * destZ - startZ * destY) * invS;
        y = (startZ * destX - startX * destZ) * invS;
        z = (startX * destY - startY * destX) * invS;
        w = s * 0.5f;
    }

    /**
     * Scales all four components by the inverse length, so the quaternion must not be all zero.
     */
    public void normalize() {
        float l = w * w + x * x + y * y + z * z;
        l = 1 / (float) java.lang.Math.sqrt(l);
        x *= l;
        y *= l;
        z *= l;
        w *= l;
    }

    /**
     * Converts the basis with columns right = up x eye, up and eye into a quaternion, using only
     * the trace branch: w is half of sqrt(1 + trace), and the other components are off-diagonal
     * differences over 4w. eye and up must be orthonormal, and 1 + trace must be positive for the
     * square root and the division to stay finite. Allocates one Vector per call.
     */
    public void lookRotation(Vector eye, Vector up) {
        Vector right = new Vector();

        Math.cross(right, up, eye); //UP cross eye

        float w = 0.5f * (float) java.lang.Math.sqrt(right.x + 1.f + up.y + eye.z);
        float s = 1.f / (4.f * w);
        x = (up.z - eye.y) * s;
        y = (eye.x - right.z) * s;
        z = (right.y - up.x) * s;
        // The local w shadows the field, so the field is written through this.
        this.w = w;
    }

    /**
     * Rotates v by the unit quaternion q into result, through the rotation matrix. result must not
     * be v, because result.x is written before v.x is read again.
     */
    public static void multiplyVectorByQuaternion(Quaternion q,
                                                  Vector v, Vector result) {
        // rotation matrix built from the quaternion, applied to v
        float x2 = q.x * 2.f;
        float y2 = q.y * 2.f;
        float z2 = 2.f * q.z;
        float xx = q.x * x2;
        float yy = q.y * y2;
        float zz = q.z * z2;
        float xy = q.x * y2;
        float xz = q.x * z2;
        float yz = q.y * z2;
        float wx = x2 * q.w;
        float wy = y2 * q.w;
        float wz = q.w * z2;

        result.x = (1.f - (yy + zz)) * v.x + (xy - wz) * v.y + (xz + wy) * v.z;
        result.y = (xy + wz) * v.x + (1.f - (zz + xx)) * v.y + (yz - wx) * v.z;
        result.z = (xz - wy) * v.x + (yz + wx) * v.y + (1.f - (xx + yy)) * v.z;
    }
}
