/*
 * An entity of radius 500 whose update only recomputes its model-view and model-view-projection
 * matrices from the camera's matrices.
 */
package com.calnovex.obstacleflight;

import com.calnovex.simulation.Camera;
import com.calnovex.simulation.Entity;

import java.io.Serializable;

final class Section extends Entity implements Serializable {


    Section() {
        super();
        radius = 500;
    }


    @Override
    public void update(Camera camera) {
        setModelViewMatrix(camera.viewMatrix);
        setModelViewProjectionMatrix(camera.viewProjectionMatrix);
    }


}
