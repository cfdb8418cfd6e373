/*
 * Shares one animation frame counter across all arrows and refreshes each arrow's
 * model-view-projection matrix from the camera.
 */
package com.calnovex.obstacleflight;

import com.calnovex.simulation.Camera;
import com.calnovex.simulation.Entity;

import java.io.Serializable;

final class Arrow extends Entity implements Serializable {
    private final static int FRAME_COUNT = 11;
    private static float elapsedTime = 0;
    private final static float ANIMATION_DURATION = 0.75f;
    static int frameNr = 0;

    /**
     * Advances the shared clock and restarts it at 0 once it passes 0.75, dropping the overshoot;
     * the frame is floor(elapsed / 0.75 * 11), clamped to 10, so 0.4 gives 5.
     */
    static void setFrameNr(float deltaTime) {
        elapsedTime = elapsedTime + deltaTime;
        if (elapsedTime > ANIMATION_DURATION) {
            elapsedTime = 0.0f;
        }
        frameNr = (int) ((elapsedTime / ANIMATION_DURATION) * FRAME_COUNT);
        frameNr = Math.min(frameNr, FRAME_COUNT - 1);
    }

    @Override
    public void update(Camera camera) {
        setModelViewProjectionMatrix(camera.viewProjectionMatrix);
    }
}
