/*
 * Static vector, matrix and intersection helpers over Vector, Quaternion, and float arrays in the
 * column-major layout of android.opengl.Matrix. Several methods write into an output supplied by
 * the caller and return it for chaining. The rotation and intersection methods keep their
 * intermediate values in private static fields, so each call overwrites the previous one and calls
 * must not overlap across threads. Both segment-triangle tests follow the same steps: build the
 * triangle edges and normal, test which side of the plane each end lies on, range-check the
 * crossing, then blend the corners with barycentric weights to get the hit point.
 */
package com.calnovex.util;

import android.opengl.Matrix;

public final class Math {
    private Math() {}
    // general purpose values
    public static final float PSEUDO_ZERO = 0.000001f;
    /**
     * Scratch arrays used by rotateVector.
     */
    private static final float[] matrix4x4 = new float[16];
    private static final float[] resultVec = new float[4];
    private static final float[] sourceVec = new float[4];
    // auxiliary vectors and variables for intersection functions calculations
    private static final Vector edgeAB = new Vector();
    private static final Vector edgeAC = new Vector();
    private static final Vector vectorQP = new Vector();
    private static final Vector vectorAP = new Vector();
    private static final Vector normalVector = new Vector();
    private static final Vector crossQPAP = new Vector();
    private static final Vector scratchQ = new Vector();

    /**
     * Returns false and leaves out untouched when the length is below PSEUDO_ZERO; otherwise
     * writes the unit vector. out may be vec itself, because all three arguments to set are
     * computed before set runs.
     */
    public static boolean normalize(Vector out, Vector vec) {
        float len = (float) java.lang.Math.sqrt((vec.x * vec.x + vec.y * vec.y + vec.z * vec.z));

        if (len < PSEUDO_ZERO) {
            return false;
        }

        out.set(vec.x / len, vec.y / len, vec.z / len);
        return true;
    }

    /**
     * Magnitude of v1 x v2, which is |v1||v2| times the sine of the angle between them, or twice
     * the area of the triangle they span; for example, (1,0,0) and (0,2,0) give 2.
     */
    public static float crossLength(Vector v1, Vector v2) {
        return length(v1.y * v2.z - v1.z * v2.y, v1.z * v2.x - v1.x * v2.z,
                v1.x * v2.y - v1.y * v2.x);
    }

    public static float length(float x, float y, float z) {
        return (float) java.lang.Math.sqrt(x * x + y * y + z * z);
    }

    public static float length(Vector vec) {
        return (float) java.lang.Math.sqrt(vec.x * vec.x + vec.y * vec.y + vec.z * vec.z);
    }

    /**
     * Draws a double from [min, max) and truncates it toward zero, so min 2 and max 5 give 2, 3 or
     * 4, never 5.
     */
    public static int random(int min, int max) {
        return (int) (java.lang.Math.random() * (max - min) + min);
    }

    public static float random(float min, float max) {
        return (float) (java.lang.Math.random() * (max - min) + min);
    }

    /**
     * Fills matrix with a view transform whose rows are u, v and -n, post-multiplied by a
     * translation by -eye. vFront must be non-zero and not parallel to vUp, or a zero length makes
     * a reciprocal infinite.
     */
    public static void setMatrix(float[] matrix, Vector eye, Vector vFront, Vector vUp) {
        // n = az
        float n0 = -vFront.x;
        float n1 = -vFront.y;
        float n2 = -vFront.z;
        float n3 = 1.f / Matrix.length(n0, n1, n2);
        n0 *= n3;
        n1 *= n3;
        n2 *= n3;
        // u = ax
        float u0 = vUp.z * n1 - vUp.y * n2;
        float u1 = vUp.x * n2 - vUp.z * n0;
        float u2 = vUp.y * n0 - vUp.x * n1;
        float n4 = 1.f / Matrix.length(u0, u1, u2);
        u0 *= n4;
        u1 *= n4;
        u2 *= n4;
        // v = ay = cross(u,n)
        float v0 = u1 * n2 - u2 * n1;
        float v1 = u2 * n0 - u0 * n2;
        float v2 = u0 * n1 - u1 * n0;
        // translation
        float tx = -eye.x;
        float ty = -eye.y;
        float tz = -eye.z;

        // result matrix
        matrix[0] = u0;
        matrix[1] = v0;
        matrix[2] = -n0;
        matrix[3] = 0.f;
        matrix[4] = u1;
        matrix[5] = v1;
        matrix[6] = -n1;
        matrix[7] = 0.f;
        matrix[8] = u2;
        matrix[9] = v2;
        matrix[10] = -n2;
        matrix[11] = 0.f;
        matrix[12] = 0.f;
        matrix[13] = 0.f;
        matrix[14] = 0.f;
        matrix[15] = 1.f;

        // translateM multiplies on the right, so points are shifted by -eye before the rotation is
        // applied.
        Matrix.translateM(matrix, 0, tx, ty, tz);
    }

    /**
     * Copies the upper-left 3x3 of a column-major 4x4, dropping indices 3, 7 and 11 and the
     * translation at 12 to 15, and returns mat3x3.
     */
    public static float[] mat4x4To3x3(float[] mat4x4, float[] mat3x3) {
        mat3x3[0] = mat4x4[0];
        mat3x3[1] = mat4x4[1];
        mat3x3[2] = mat4x4[2];
        mat3x3[3] = mat4x4[4];
        mat3x3[4] = mat4x4[5];
        mat3x3[5] = mat4x4[6];
        mat3x3[6] = mat4x4[8];
        mat3x3[7] = mat4x4[9];
        mat3x3[8] = mat4x4[10];

        return mat3x3;
    }

    /**
     * Rotates the point (x, y, z) by Euler angles in degrees. Each rotateM multiplies on the
     * right, so the vector is turned about z first, then x, then y. Uses the shared static arrays.
     */
    public static void rotateVector(Vector destVec, float x, float y, float z, float xDeg, float yDeg, float zDeg) {
        float[] matrix = matrix4x4;
        float[] result = resultVec;
        float[] source = sourceVec;

        Matrix.setIdentityM(matrix, 0);
        Matrix.rotateM(matrix, 0, yDeg, 0.f, 1.f, 0.f);
        Matrix.rotateM(matrix, 0, xDeg, 1.f, 0.f, 0.f);
        Matrix.rotateM(matrix, 0, zDeg, 0.f, 0.f, 1.f);

        source[0] = x;
        source[1] = y;
        source[2] = z;
        // The matrix holds no translation, so w = 1 does not change the result.
        source[3] = 1.f;
        Matrix.multiplyMV(result, 0, matrix, 0, source, 0);

        destVec.x = result[0];
        destVec.y = result[1];
        destVec.z = result[2];
    }

    /**
     * out must be a different object from v1 and v2, because out.x is written before v1.x and v2.x
     * are read again for out.y.
     */
    public static void cross(Vector out, Vector v1, Vector v2) {
        out.x = v1.y * v2.z - v1.z * v2.y;
        out.y = v1.z * v2.x - v1.x * v2.z;
        out.z = v1.x * v2.y - v1.y * v2.x;
    }

    public static float dot(Vector first, Vector second) {
        return first.x * second.x + first.y * second.y + first.z * second.z;
    }

    /**
     * Writes a column-major translation * rotation * scale matrix. The rotation columns come from
     * a unit quaternion, each scaled by one scale component, and the translation fills indices 12
     * to 14. The identity quaternion (0,0,0,1) puts sx, sy and sz on the diagonal.
     */
    public static void toMat4(float[] out, Quaternion quat, Vector translation, Vector scale) {
        // Quaternion math
        float x = quat.x,
                y = quat.y,
                z = quat.z,
                w = quat.w;
        // Doubling the components turns the products below into the 2xy-style terms of the
        // rotation matrix.
        float x2 = x + x;
        float y2 = y + y;
        float z2 = z + z;

        float xx = x * x2;
        float xy = x * y2;
        float xz = x * z2;
        float yy = y * y2;
        float yz = y * z2;
        float zz = z * z2;
        float wx = w * x2;
        float wy = w * y2;
        float wz = w * z2;

        float sx = scale.x;
        float sy = scale.y;
        float sz = scale.z;

        out[0] = (1.f - (yy + zz)) * sx;
        out[1] = (xy + wz) * sx;
        out[2] = (xz - wy) * sx;
        out[3] = 0.f;
        out[4] = (xy - wz) * sy;
        out[5] = (1.f - (xx + zz)) * sy;
        out[6] = (yz + wx) * sy;
        out[7] = 0.f;
        out[8] = (xz + wy) * sz;
        out[9] = (yz - wx) * sz;
        out[10] = (1.f - (xx + yy)) * sz;
        out[11] = 0.f;
        out[12] = translation.x;
        out[13] = translation.y;
        out[14] = translation.z;
        out[15] = 1.f;
    }

    /**
     * Transforms v as a point with w = 1 and ignores the bottom row, so no perspective divide is
     * done. out must not be v, since out.x is written before v.x is read again.
     */
    public static Vector multiplyM4V3(Vector out, float[] m, Vector v) {
        out.x = (v.x * m[0] + v.y * m[4] + v.z * m[8] + m[12]);
        out.y = (v.x * m[1] + v.y * m[5] + v.z * m[9] + m[13]);
        out.z = (v.x * m[2] + v.y * m[6] + v.z * m[10] + m[14]);

        return out;
    }

    /**
     * Full 4x4 times 4-vector product; out must not be v, for the same reason as in multiplyM4V3.
     */
    public static Vector multiplyM4V4(Vector out, float[] m, Vector v) {
        out.x = (v.x * m[0] + v.y * m[4] + v.z * m[8] + v.w * m[12]);
        out.y = (v.x * m[1] + v.y * m[5] + v.z * m[9] + v.w * m[13]);
        out.z = (v.x * m[2] + v.y * m[6] + v.z * m[10] + v.w * m[14]);
        out.w = (v.x * m[3] + v.y * m[7] + v.z * m[11] + v.w * m[15]);

        return out;
    }

    /**
     * Copies source.length entries; target must be at least that long, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public static float[] copyMatrix(float[] source, float[] target) {
        for (int i = 0, len = source.length; i < len; i++) {
            target[i] = source[i];
        }
        return target;
    }

    /**
     * Single-sided test of the segment from p to q against triangle a, b, c, where the front is
     * the side that the normal AB x AC points to. It returns true and writes the hit point to out
     * only when p is on or in front of the plane, q is on or behind it, and the crossing lies
     * inside or on the triangle.
     */
    public static boolean intersectionSegmentTriangle(Vector p, Vector q, Vector a, Vector b, Vector c, Vector out) {
        Math.edgeAB.x = b.x - a.x;
        Math.edgeAB.y = b.y - a.y;
        Math.edgeAB.z = b.z - a.z;

        Math.edgeAC.x = c.x - a.x;
        Math.edgeAC.y = c.y - a.y;
        Math.edgeAC.z = c.z - a.z;

        Math.vectorQP.x = p.x - q.x;
        Math.vectorQP.y = p.y - q.y;
        Math.vectorQP.z = p.z - q.z;
        Math.cross(Math.normalVector, Math.edgeAB, Math.edgeAC);

        // denom is the extent of p to q along the normal. Zero means the segment is parallel or
        // the triangle is degenerate; a negative value means the segment comes from the back. Both
        // are rejected.
        float denom = Math.dot(Math.vectorQP, Math.normalVector);
        if (denom <= 0.f) {
            return false;
        }

        Math.vectorAP.x = p.x - a.x;
        Math.vectorAP.y = p.y - a.y;
        Math.vectorAP.z = p.z - a.z;
        // t / denom is the fraction of the way from p to q at which the plane is crossed, so t
        // must lie in [0, denom].
        float t = Math.dot(Math.vectorAP, Math.normalVector);
        if (t < 0.f) {// check "from" direction of ray
            return false;
        }

        // this is common part for doublesided and single sided
        if (t > denom) {
            return false;
        }

        // v and u are the barycentric coordinates of the crossing for b and c, scaled by denom;
        // each must lie in [0, denom] and their sum must be at most denom.
        Math.cross(Math.crossQPAP, Math.vectorQP, Math.vectorAP);

        float v = Math.dot(Math.edgeAC, Math.crossQPAP);
        if (v < 0.f || v > denom) {
            return false;
        }
        float u = -Math.dot(Math.edgeAB, Math.crossQPAP);
        if (u < 0.f || v + u > denom) {
            return false;
        }
        // barycentric weights of the intersection point
        float invDenom = 1.f / denom;
        float weightB = v * invDenom;
        float weightC = u * invDenom;
        float weightA = 1.f - weightB - weightC;
        out.x = a.x * weightA + b.x * weightB + c.x * weightC;
        out.y = a.y * weightA + b.y * weightB + c.y * weightC;
        out.z = a.z * weightA + b.z * weightB + c.z * weightC;

        return true;
    }

    /**
     * Same test, but it accepts hits from either side. A back-side hit is handled by walking the
     * segment from q to p instead, after which denom is positive and the single-sided steps apply
     * unchanged.
     */
    public static boolean intersectionSegmentDoubleSidedTriangle(Vector p, Vector q, Vector a, Vector b, Vector c, Vector out) {
        Math.edgeAB.x = b.x - a.x;
        Math.edgeAB.y = b.y - a.y;
        Math.edgeAB.z = b.z - a.z;

        Math.edgeAC.x = c.x - a.x;
        Math.edgeAC.y = c.y - a.y;
        Math.edgeAC.z = c.z - a.z;

        Math.vectorQP.x = p.x - q.x;
        Math.vectorQP.y = p.y - q.y;
        Math.vectorQP.z = p.z - q.z;
        Math.cross(Math.normalVector, Math.edgeAB, Math.edgeAC);

        float denom = Math.dot(Math.vectorQP, Math.normalVector);
        // Only an exactly parallel segment or a degenerate triangle is rejected here.
        if (denom == 0.f) {
            return false;
        }

        // segment hits the back side: swap its ends
        if (denom < 0.f) {
            denom = -denom;
            Math.vectorQP.x = q.x - p.x;
            Math.vectorQP.y = q.y - p.y;
            Math.vectorQP.z = q.z - p.z;
            Math.vectorAP.x = q.x - a.x;
            Math.vectorAP.y = q.y - a.y;
            Math.vectorAP.z = q.z - a.z;
        }
        else {
            Math.vectorAP.x = p.x - a.x;
            Math.vectorAP.y = p.y - a.y;
            Math.vectorAP.z = p.z - a.z;
        }

        // this is common part for doublesided and single sided
        float t = Math.dot(Math.vectorAP, Math.normalVector);
        if (t < 0.f) {
            return false;
        }
        if (t > denom) {
            return false;
        }

        Math.cross(Math.crossQPAP, Math.vectorQP, Math.vectorAP);
        float v = Math.dot(Math.edgeAC, Math.crossQPAP);
        if (v < 0.f || v > denom) {
            return false;
        }
        float u = -Math.dot(Math.edgeAB, Math.crossQPAP);
        if (u < 0.f || v + u > denom) {
            return false;
        }

        // barycentric weights of the intersection point
        float invDenom = 1.f / denom;
        float weightB = v * invDenom;
        float weightC = u * invDenom;
        float weightA = 1.f - weightB - weightC;
        out.x = a.x * weightA + b.x * weightB + c.x * weightC;
        out.y = a.y * weightA + b.y * weightB + c.y * weightC;
        out.z = a.z * weightA + b.z * weightB + c.z * weightC;

        return true;
    }
}
