/*
 * Groups arrows with a yellow light whose radius flickers, and forwards camera updates to the
 * active arrows.
 */
package com.calnovex.obstacleflight;

import com.calnovex.simulation.Camera;
import com.calnovex.simulation.Entity;
import com.calnovex.simulation.Light;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Contains {@link Arrow}s.
 */
final class ArrowWall extends Entity implements Animated, Serializable {
    final static int MAX_ARROW_COUNT = 4;

    final ArrayList<Arrow> arrows = new ArrayList<>();
    final ArrayList<Arrow> releasedArrows = new ArrayList<>();

    final Light light = new Light();

    ArrowWall() {
        radius = 110;
        light.color.set(1, 1, 0);
    }

    private final static float COLOR_PERIOD = 0.08f;
    private float unchangedColorPeriod = 0;

    /**
     * Randomly changes the radius of the {@link #light}.
     *
     * @param deltaTime time between two frames in seconds
     */
    @Override
    public void animate(float deltaTime) {
        unchangedColorPeriod += deltaTime;
        // Each time more than 0.08 has accumulated, a new radius comes from random(90, 110), size
        // is matched to it and the light's model matrix is rebuilt; the timer restarts at 0,
        // dropping the overshoot.
        if (unchangedColorPeriod > COLOR_PERIOD) {
            light.radius = com.calnovex.util.Math.random(90, 110);
            light.size.set(light.radius, light.radius, light.radius);
            light.resetModelMatrix();
            light.setModelMatrixPosition();
            light.setModelMatrixSize();
            unchangedColorPeriod = 0;
        }
    }

    @Override
    public void update(Camera camera) {
        // Only the arrows list is updated, releasedArrows is skipped, and the light's
        // model-view-projection matrix is refreshed last.
        for (int i = 0; i < arrows.size(); ++i) {
            arrows.get(i).update(camera);
        }
        light.setModelViewProjectionMatrix(camera.viewProjectionMatrix);
    }
}
