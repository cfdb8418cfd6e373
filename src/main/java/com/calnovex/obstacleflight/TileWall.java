/*
 * An obstacle entity of radius 50: update refreshes its matrices from the camera, and
 * checkIntersection hands the plane this wall's model matrix and the static source array.
 */
package com.calnovex.obstacleflight;

import com.calnovex.simulation.Camera;
import com.calnovex.simulation.Entity;

import java.io.Serializable;

final class TileWall extends Entity implements Obstacle, Serializable {


    static float[] source;


    TileWall() {
        super();
        radius = 50;
    }


    @Override
    public void update(Camera camera) {
        setModelViewMatrix(camera.viewMatrix);
        setModelViewProjectionMatrix(camera.viewProjectionMatrix);
    }

    @Override
    public boolean checkIntersection(AirPlane airPlane) {
        return airPlane.checkIntersection(modelMatrix, source);
    }


}
