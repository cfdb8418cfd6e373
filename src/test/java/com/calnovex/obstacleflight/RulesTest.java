/*
 * Checks the game's rules on the real classes under Robolectric, which supplies Android's matrix
 * code and the assets the meshes load from. flyPast sweeps an AirPlane between two updated poses
 * against an obstacle mesh and reports whether checkIntersection hit, also checking the state this
 * leaves. The corridor tests inspect the Simulation's lists after each restartEnvironment call and
 * after the camera passes the corridor end, so list sizes express the layout rules and the pool
 * returns. The last tests cover pooled gesture runnables, texture frame chains, the arrow frame
 * number and the far-first order of transparent items.
 */
package com.calnovex.obstacleflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import com.calnovex.rendering.Mesh;
import com.calnovex.simulation.Camera;
import com.calnovex.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The rules under the player's jobs: collisions, the corridor and its pools, gesture dispatch and
 * the drawing order.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Flies a plane 6 units along z from z = -10 past an obstacle at the origin, moved to x and
     * turned about z by the given degrees.
     */
    private static boolean flyPast(String obstacle, float x, float turn, float endZ) throws Exception {
        // The obstacle's vertices come from its asset with no material, so only positions matter
        // here.
        final float[] vertices = new Mesh(RuntimeEnvironment.getApplication(), obstacle, null).vertices;
        final float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, x, 0, 0);
        // Matrix.translateM and rotateM each multiply on the right, so vertices are first turned
        // about z and then moved along x.
        Matrix.rotateM(model, 0, turn, 0, 0, 1);
        final AirPlane airPlane = new AirPlane();
        // Starting in FLIGHT lets the final assertion tell a hit, which must switch to DESTROYED,
        // from a miss.
        airPlane.state = AirPlane.FLIGHT;
        final Camera camera = new Camera();
        airPlane.position.set(0, 0, -10);
        airPlane.update(camera);
        // Copying the pose at z = -10 into the previous fields, the lights' included, fixes the
        // start of the sweep before the plane jumps to endZ.
        airPlane.positionPrevious.set(airPlane.position);
        airPlane.leftLightPreviousPosition.set(airPlane.leftLight.position);
        airPlane.rightLightPreviousPosition.set(airPlane.rightLight.position);
        airPlane.position.set(0, 0, endZ);
        // The second update brings the lights along to the end pose, so previous and current light
        // positions bracket the sweep.
        airPlane.update(camera);
        final boolean hit = airPlane.checkIntersection(model, vertices);
        assertEquals(hit ? AirPlane.DESTROYED : AirPlane.FLIGHT, (int) airPlane.state);
        return hit;
    }

    @Test
    public void theBodyHitsAWallAndTheWingsABarThatTheBodyPasses() throws Exception {
        // Ending at z = 1 carries the body through the wall at the origin; stopping at z = -6
        // leaves it short.
        assertTrue(flyPast("TileWall.obj", 0, 0, 1));
        assertFalse(flyPast("TileWall.obj", 0, 0, -6));
        // The wing tips, 11.1 to each side, reach z = 1 while the body stays at z = -4.
        assertTrue(flyPast("LaserGrid.obj", 6, 90, -4));
        // Shifted to x = 16 the turned grid lies beyond the wing tips, so the same flight misses.
        assertFalse(flyPast("LaserGrid.obj", 16, 90, -4));
    }

    @Test
    public void theCorridorEndsInItsOpeningsAndReusesItsPools() {
        final Simulation simulation = new Simulation(() -> { });
        // Forty rounds apply the checks to many corridors built by restartEnvironment, reusing the
        // pools each time.
        for (int corridor = 0; corridor < 40; corridor++) {
            final int openings = simulation.possibleDirections.size();
            // One section per 500 units of length: a corridorLength of 2500 gives 5.
            final int sections = (int) simulation.corridorLength / 500;
            assertTrue(openings >= 1 && openings <= 4);
            assertEquals(openings, new HashSet<>(simulation.possibleDirections).size());
            assertTrue(Arrays.asList(Simulation.LEFT, Simulation.RIGHT, Simulation.UP, Simulation.DOWN)
                    .containsAll(simulation.possibleDirections));
            // One tile wall plus one for each closed side: with 3 openings, 1 + 4 - 3 = 2.
            assertEquals(1 + 4 - openings, simulation.tileWalls.size());
            assertEquals(openings, simulation.arrowWalls.get(0).arrows.size());
            // With 2 openings and 5 sections this expects 2 + 2 + 4 = 8 entries.
            assertEquals(2 + openings + sections - 1, simulation.sections.size());
            // Each of the sections - 1 obstacles is a cube wall or a laser grid, so 5 sections
            // give 4 in total.
            assertEquals(sections - 1, simulation.cubeWalls.size() + simulation.laserGrids.size());
            assertEquals(2 + sections - 1, simulation.lamps.size());
            for (CubeWall wall : simulation.cubeWalls) {
                assertTrue(wall.cubes.size() <= 8);
            }
            if (!simulation.cubeWalls.isEmpty()) {
                // The first wall blocks the cell the plane held before this corridor.
                final CubeWall first = simulation.cubeWalls.get(0);
                // The cell's offset is looked up by FRONT, UP and the plane's previous location
                // ID; only its x and y are compared below.
                final Vector cell = simulation.airPlane.desiredPositions[Simulation.FRONT][Simulation.UP][simulation.airPlane.locationPreviousID];
                boolean blocked = false;
                for (Cube cube : first.cubes) {
                    blocked |= cube.position.x == first.position.x + cell.x && cube.position.y == first.position.y + cell.y;
                }
                assertTrue(blocked);
            }
            simulation.restartEnvironment();
        }
    }

    @Test
    public void everythingFarBehindTheCameraGoesBackToItsPool() {
        final Simulation simulation = new Simulation(() -> { });
        simulation.update(0.016f);
        assertFalse(simulation.sections.isEmpty());
        // Placing the camera 1000 units past the corridor end leaves every object far behind it,
        // so one update must empty each list.
        simulation.playerCamera.position.z = simulation.corridorLength + 1000;
        simulation.update(0.016f);
        assertTrue(simulation.sections.isEmpty());
        assertTrue(simulation.tileWalls.isEmpty());
        assertTrue(simulation.arrowWalls.isEmpty());
        assertTrue(simulation.lamps.isEmpty());
        assertTrue(simulation.cubeWalls.isEmpty() && simulation.laserGrids.isEmpty());
        // Twenty rebuilds after the lists were emptied check that the pools refill the corridor
        // without failing.
        for (int corridor = 0; corridor < 20; corridor++) {
            simulation.restartEnvironment();
        }
    }

    @Test
    public void gestureRunnablesCallTheirEventsListenerAndReturnToThePool() {
        final ArrayList<String> calls = new ArrayList<>();
        final GLGestureRunnable.Listener listener = new GLGestureRunnable.Listener() {
            public void onPush(float x, float y) { calls.add("push " + x + " " + y); }
            public void onLongPush(float x, float y) { calls.add("long " + x + " " + y); }
            public void onSwipe(float distance1X, float distance1Y, float velocityX, float velocityY) {
                calls.add("swipe " + distance1X + " " + distance1Y + " " + velocityX + " " + velocityY);
            }
            public void onRotation(float distance1X, float distance1Y, float distance2X, float distance2Y) {
                calls.add("rotation " + distance1X + " " + distance1Y + " " + distance2X + " " + distance2Y);
            }
        };
        final GLGestureRunnable runnable = GLGestureRunnable.obtain();
        // The first runnable has not been returned, so a second obtain must hand out another one.
        assertNotSame(runnable, GLGestureRunnable.obtain());
        runnable.listener = listener;
        runnable.x = 1;
        runnable.y = 2;
        runnable.distance1X = 3;
        runnable.distance1Y = 4;
        runnable.distance2X = 5;
        runnable.distance2Y = 6;
        runnable.velocityX = 7;
        runnable.velocityY = 8;
        // Each run returns the runnable to the pool, so the next obtain yields that same instance
        // and takes it out again before the next event.
        for (GLInputEvent event : GLInputEvent.values()) {
            runnable.event = event;
            runnable.run();
            assertSame(runnable, GLGestureRunnable.obtain());
        }
        // Calls follow GLInputEvent's declaration order; push and long push pass x and y, swipe
        // the first distance and the velocity, rotation both distances.
        assertEquals(Arrays.asList("swipe 3.0 4.0 7.0 8.0", "long 1.0 2.0", "push 1.0 2.0",
                "rotation 3.0 4.0 5.0 6.0"), calls);
    }

    @Test
    public void texturesStepThroughTheirFramesAndTransparentItemsSortFarthestFirst() {
        // next(n) steps n frames along the texture chain and gives null past its end.
        assertSame(GLTexture.LUMINOUS_0, GLTexture.ALBEDO_0.next(10));
        assertSame(GLTexture.AMBIENT_OCCLUSION, GLTexture.HEIGHT.next(1));
        assertNull(GLTexture.AMBIENT_OCCLUSION.next(1));

        // The expected frames are 0 for 1, 5 for 0.4 and 10 for 0.3.
        Arrow.setFrameNr(1f);
        assertEquals(0, Arrow.frameNr);
        Arrow.setFrameNr(0.4f);
        assertEquals(5, Arrow.frameNr);
        Arrow.setFrameNr(0.3f);
        assertEquals(10, Arrow.frameNr);

        final ArrayList<GLTransparent> items = new ArrayList<>();
        // The NaN item checks that compare treats it as equal to another item; it is removed
        // before sorting.
        for (float distance : new float[] {5, 50, Float.NaN, 20}) {
            final GLEntity item = new GLEntity(null);
            item.object = new Arrow();
            item.object.distanceToView = distance;
            items.add(item);
        }
        final SortByDistance sortByDistance = new SortByDistance();
        assertEquals(0, sortByDistance.compare(items.get(2), items.get(1)));
        items.remove(2);
        // The greatest distance comes first: 50, 20, then 5.
        items.sort(sortByDistance);
        assertEquals(50, items.get(0).get().distanceToView, 0f);
        assertEquals(20, items.get(1).get().distanceToView, 0f);
        assertEquals(5, items.get(2).get().distanceToView, 0f);
    }
}
