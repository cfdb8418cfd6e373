/*
 * Checks the util geometry routines on small cases worked by hand: segment-triangle hits for the
 * single- and double-sided tests, Vector.addTruncated and perpendicular, and Quaternion rotation,
 * composition and rotationBetweenVectors. Results are compared per component within EPSILON.
 */
package com.calnovex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The vector, quaternion and intersection rules that steering, turning and collisions rest on.
 */
public class GeometryTest {

    private static final float EPSILON = 1e-5f;

    private static void assertVector(float x, float y, float z, Vector vector) {
        assertEquals(x, vector.x, EPSILON);
        assertEquals(y, vector.y, EPSILON);
        assertEquals(z, vector.z, EPSILON);
    }

    /**
     * The triangle (0,0,0), (1,0,0), (0,1,0) runs counter-clockwise seen from +z, its front.
     */
    private static boolean hits(boolean doubleSided, Vector p, Vector q, Vector out) {
        final Vector a = new Vector(0, 0, 0);
        final Vector b = new Vector(1, 0, 0);
        final Vector c = new Vector(0, 1, 0);
        return doubleSided ? Math.intersectionSegmentDoubleSidedTriangle(p, q, a, b, c, out)
                : Math.intersectionSegmentTriangle(p, q, a, b, c, out);
    }

    @Test
    public void segmentsHitTrianglesOnlyWhereTheyCrossThem() {
        // (0.2, 0.3) lies inside the triangle because 0.2 + 0.3 < 1, and the segment crosses z = 0
        // there.
        final Vector front = new Vector(0.2f, 0.3f, 1);
        final Vector back = new Vector(0.2f, 0.3f, -1);
        for (boolean doubleSided : new boolean[] {false, true}) {
            final Vector out = new Vector();
            assertTrue(hits(doubleSided, front, back, out));
            assertVector(0.2f, 0.3f, 0, out);
            assertFalse("beside", hits(doubleSided, new Vector(2, 2, 1), new Vector(2, 2, -1), out));
            // Both ends at z = 1 keep the segment in a plane parallel to the triangle's.
            assertFalse("parallel", hits(doubleSided, front, new Vector(0.5f, 0.3f, 1), out));
            // Ending at z = 0.5 the segment stops before the triangle's plane.
            assertFalse("short", hits(doubleSided, front, new Vector(0.2f, 0.3f, 0.5f), out));
        }
        final Vector out = new Vector();
        // Running from -z to +z meets the back face, which only the double-sided test accepts, at
        // the same point.
        assertFalse("back face, single-sided", hits(false, back, front, out));
        assertTrue("back face, double-sided", hits(true, back, front, out));
        assertVector(0.2f, 0.3f, 0, out);
    }

    @Test
    public void addTruncatedAddsTheFractionAndAtMostAllOfTheVector() {
        final Vector vector = new Vector(1, 0, 0);
        // (3, 4, 0) has length 5; half of it, (1.5, 2, 0), is added to (1, 0, 0).
        vector.addTruncated(new Vector(3, 4, 0), 0.5f);
        assertVector(2.5f, 2, 0, vector);
        // A fraction of 2 is capped at the whole vector, so only (0, 0, 1) is added.
        vector.addTruncated(new Vector(0, 0, 1), 2);
        assertVector(2.5f, 2, 1, vector);
    }

    @Test
    public void perpendicularRemovesThePartAlongTheVectorAndKeepsUnitLength() {
        final Vector up = new Vector(3, 4, 0);
        // Removing the x part of (3, 4, 0) leaves (0, 4, 0), scaled to unit length.
        up.perpendicular(new Vector(5, 0, 0));
        assertVector(0, 1, 0, up);
        final Vector tilted = new Vector(0, 2, 2);
        // The reference's length and sign do not matter: (0, 2, 2) loses its z part and (0, 2, 0)
        // becomes (0, 1, 0).
        tilted.perpendicular(new Vector(0, 0, -0.5f));
        assertVector(0, 1, 0, tilted);
    }

    @Test
    public void quaternionsRotateComposeAndTurnOneDirectionIntoAnother() {
        final Quaternion quarter = new Quaternion().set(new Vector(0, 1, 0), 90);
        final Vector rotated = new Vector();
        Quaternion.multiplyVectorByQuaternion(quarter, new Vector(1, 0, 0), rotated);
        // By the right-hand rule a 90° turn about +y takes +x to -z.
        assertVector(0, 0, -1, rotated);

        // Composing two quarter turns about y gives a half turn, taking +x to -x.
        final Quaternion half = new Quaternion().set(new Vector(0, 1, 0), 90).multiply(quarter);
        Quaternion.multiplyVectorByQuaternion(half, new Vector(1, 0, 0), rotated);
        assertVector(-1, 0, 0, rotated);

        // One perpendicular pair and three opposite pairs, for which the cross product of the two
        // vectors is zero.
        final Vector[][] pairs = {
                {new Vector(1, 0, 0), new Vector(0, 1, 0)},
                {new Vector(1, 0, 0), new Vector(-1, 0, 0)},
                {new Vector(0, 0, 1), new Vector(0, 0, -1)},
                {new Vector(0.6f, 0, 0.8f), new Vector(-0.6f, 0, -0.8f)}};
        for (Vector[] pair : pairs) {
            final Quaternion between = new Quaternion();
            between.rotationBetweenVectors(pair[0], pair[1]);
            Quaternion.multiplyVectorByQuaternion(between, pair[0], rotated);
            assertVector(pair[1].x, pair[1].y, pair[1].z, rotated);
            // The float overload must give the same rotation as the Vector one.
            between.rotationBetweenVectors(pair[0].x, pair[0].y, pair[0].z, pair[1].x, pair[1].y, pair[1].z);
            Quaternion.multiplyVectorByQuaternion(between, pair[0], rotated);
            assertVector(pair[1].x, pair[1].y, pair[1].z, rotated);
        }
    }
}
