/*
 * Obstacle cube whose collision test sends the shared vertex list and this cube's model matrix to
 * the airplane.
 */
package com.calnovex.obstacleflight;

import com.calnovex.simulation.Camera;
import com.calnovex.simulation.Entity;

import java.io.Serializable;

final class Cube extends Entity implements Obstacle, Serializable {
    /**
     * Object-space triangle list shared by every Cube, 9 floats per triangle.
     */
    static float[] source;

    @Override
    public boolean checkIntersection(AirPlane airPlane) {
        return airPlane.checkIntersection(modelMatrix, source);
    }

    @Override
    public void update(Camera camera) {
        setModelViewMatrix(camera.viewMatrix);
        setModelViewProjectionMatrix(camera.viewProjectionMatrix);
    }
}
