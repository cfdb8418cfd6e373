/*
 * Checks Entity's model matrix and view distance, and the camera's eye normal, using Android's
 * Matrix under Robolectric.
 */
package com.calnovex.simulation;

import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityTest {

    @Test
    public void modelMatrixScalesThenRotatesThenTranslatesAndDistanceIsDepthInFrontOfTheView() {
        final Entity entity = new Entity();
        entity.position.set(10, 0, 0);
        entity.orientation.set(0, 90, 0);
        entity.size.set(2, 2, 2);
        final Camera camera = new Camera();
        entity.update(camera);
        final float[] point = new float[4];
        // (1, 0, 0) scaled by 2 becomes (2, 0, 0), turned 90° about y becomes (0, 0, -2), then
        // moved 10 along x gives (10, 0, -2).
        Matrix.multiplyMV(point, 0, entity.modelMatrix, 0, new float[] {1, 0, 0, 1}, 0);
        assertEquals(10, point[0], 1e-5f);
        assertEquals(-2, point[2], 1e-5f);

        camera.position.set(10, 0, 30);
        camera.center.set(10, 0, 0);
        camera.up.set(0, 1, 0);
        camera.setViewMatrix();
        // The camera sits 30 units along z from the entity and looks at it, so the depth is 30.
        entity.setDistanceToView(camera.viewMatrix);
        assertEquals(30, entity.distanceToView, 1e-5f);
        camera.setEyeNormal();
        assertEquals(-1, camera.eyeNormal.z, 1e-6f);
    }
}
