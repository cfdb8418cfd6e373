package com.calnovex.obstacleflight;

import com.calnovex.simulation.Camera;
import com.calnovex.simulation.Entity;
import com.calnovex.simulation.Light;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Contains the cubes of the wall and the sphere light.
 */
final class CubeWall extends Entity implements Obstacle, Serializable {
    /**
     * At most this many cubes per wall.
     */
    final static int MAX_CUBE_COUNT = 9;

    final ArrayList<Cube> cubes = new ArrayList<>();
    final ArrayList<Cube> releasedCubes = new ArrayList<>();

    final Light light = new Light();

    CubeWall() {
        radius = 100;
        // The light shares the wall's position vector, so it follows the wall without copying.
        light.position = position;
        light.color.set(1, 0, 0);
        light.radius = 100;
        light.size.set(light.radius, light.radius, light.radius);
    }

    /**
     * Checks for air plane collision with any cube.
     *
     * @param airPlane the {@link AirPlane}
     * @return true in case of collision
     */
    @Override
    public boolean checkIntersection(AirPlane airPlane) {
        // Returns on the first cube hit, so the remaining cubes are not tested.
        for (int i = 0; i < cubes.size(); ++i) {
            if (cubes.get(i).checkIntersection(airPlane)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void update(Camera camera) {
        // Cubes in releasedCubes are not updated here.
        for (int i = 0; i < cubes.size(); ++i) {
            cubes.get(i).update(camera);
        }
        light.setModelViewProjectionMatrix(camera.viewProjectionMatrix);
    }
}
