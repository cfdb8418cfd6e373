/*
 * Drives each player action end to end through a GameHost: taps and gestures go to the view, and
 * frames run on its GL thread. State is read back through renderer.simulation and, for private
 * renderer fields, by reflection. Most tests first reach flight with startFlight, which can
 * replace the simulation until its corridor suits the test. Crash tests then add crashIntoCube and
 * waitForTheFlames. A test must assign host before calling any helper except startFlight(), which
 * creates its own.
 */
package com.calnovex.obstacleflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.calnovex.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The player's jobs, each driven as a player drives it: touches through the view, the back key
 * through the activity, the lifecycle through the activity controller, frames on the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /**
     * Interface coordinates for tapInterface: START_Y and RESTART_Y lie on the screen's vertical
     * centre line. The corner point toggles the music on the start screen and pause in flight, as
     * the sound and pause tests show.
     */
    private static final float START_Y = 0.3f;
    private static final float RESTART_Y = 0.2f;
    private static final float CORNER = 0.1f;
    private static final float CORNER_Y = 0.9f;

    private GameHost host;

    /**
     * Read anew on each call, since startFlight and a restart replace renderer.simulation.
     */
    private Simulation simulation() {
        return host.renderer.simulation;
    }

    private AirPlane airPlane() {
        return simulation().airPlane;
    }

    /**
     * The horizontal centre in interface units, half of width over height; a 1080 by 1920 view
     * gives 0.28125.
     */
    private float centreX() {
        return host.view.getWidth() / 2f / host.view.getHeight();
    }

    /**
     * Makes new simulations, as the renderer does for a new game, until its corridor is as wanted,
     * taps Start and draws frames until the plane flies.
     */
    private void startFlight(BooleanSupplier wanted) {
        // Runs on the GL thread so a replacement cannot interleave with onDrawFrame. After 100
        // tries the last simulation is kept even if wanted is still false, and nothing asserts it.
        host.onGlThread(() -> {
            for (int tries = 0; tries < 100 && !wanted.getAsBoolean(); tries++) {
                host.renderer.simulation = new Simulation(host.renderer);
            }
        });
        host.tapInterface(centreX(), START_Y);
        // 1.5 s covers the drive phase; the start test shows 1.3 s is enough to reach FLIGHT.
        host.run(1.5f);
        assertEquals(AirPlane.FLIGHT, (int) airPlane().state);
    }

    private void startFlight() {
        host = new GameHost();
        startFlight(() -> true);
    }

    /**
     * Taps the middle of the screen cell that moves the plane to the grid cell: locationID is
     * column * 3 + row, with the rows counted from the bottom.
     */
    private void tapCell(int cell) {
        final float third = host.view.getHeight() / 3f;
        // Columns split the width and rows the height, with rows counted up from the bottom. For
        // cell 8 (column 2, row 2), x is 2.5 thirds of the width and y is one sixth of the height:
        // the top right cell.
        host.tap((cell / 3 + 0.5f) * host.view.getWidth() / 3f, host.view.getHeight() - (cell % 3 + 0.5f) * third);
    }

    /**
     * The grid cell in front of the start, where a point of the front corridor lies.
     */
    private int cellOf(Vector point) {
        // Cells are looked up in the table for flying to the front with up as up. The match needs
        // exactly equal x and y.
        final Vector[] cells = airPlane().desiredPositions[Simulation.FRONT][Simulation.UP];
        for (int cell = 0; cell < cells.length; cell++) {
            if (cells[cell].x == point.x && cells[cell].y == point.y) {
                return cell;
            }
        }
        throw new AssertionError("No cell at " + point.x + ", " + point.y);
    }

    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LaserNCubes", Context.MODE_PRIVATE);
    }

    /**
     * Starts in a corridor whose first obstacle is a cube wall with a cube outside the start cell,
     * taps that cube's cell and flies on until the plane explodes.
     */
    private void crashIntoCube() {
        // The wanted corridor has a first cube wall at z 800 holding more than one cube; the last
        // cube's cell is tapped.
        startFlight(() -> !simulation().cubeWalls.isEmpty() && simulation().cubeWalls.get(0).position.z == 800
                && simulation().cubeWalls.get(0).cubes.size() > 1);
        final ArrayList<Cube> cubes = simulation().cubeWalls.get(0).cubes;
        tapCell(cellOf(cubes.get(cubes.size() - 1).position));
        // At most 300 frames of 16 ms, about 4.8 s; the loop ends early on DESTROYED and asserts
        // nothing itself.
        for (int frames = 0; frames < 300 && airPlane().state != AirPlane.DESTROYED; frames++) {
            host.run(0.016f);
        }
    }

    private void waitForTheFlames() {
        // Runs until the explosion's particles are gone, at most 200 frames. The extra 0.1 s gives
        // the renderer frames after that point, where the end-screen state checked later is read.
        for (int frames = 0; frames < 200 && !simulation().explosionEmitter.particles.isEmpty(); frames++) {
            host.run(0.016f);
        }
        host.run(0.1f);
    }

    @Test
    public void launchDrawsTheStartScreen() {
        host = new GameHost();
        host.run(0.3f);
        assertEquals(AirPlane.STOP, (int) airPlane().state);
        assertTrue(host.renderer.mediaPlayer.isPlaying());
        // Each name is a private renderer field read by reflection; all must be set after 0.3 s of
        // frames on a created surface.
        for (String made : new String[] {"p_Texture", "p_Normal", "p_Color", "p_Light", "p_Particle", "p_Final",
                "p_Depth", "p_ModelNormal", "fb_Normal", "fb_DepthNear", "fb_DepthFar", "fb_Albedo", "fb_Light"}) {
            assertNotNull(made, ReflectionHelpers.getField(host.renderer, made));
        }
        assertTrue(host.frames > 10);
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void startDrivesThenFliesAndCountsTheDistance() {
        host = new GameHost();
        host.run(0.1f);
        // A tap at the centre but at y 0.6 is off the Start button, so the plane stays stopped and
        // the music goes on.
        host.tapInterface(centreX(), 0.6f);
        assertEquals(AirPlane.STOP, (int) airPlane().state);
        assertTrue(host.renderer.mediaPlayer.isPlaying());

        host.tapInterface(centreX(), START_Y);
        // DRIVE is seen at once because tap waits for the GL thread to handle the gesture.
        assertEquals(AirPlane.DRIVE, (int) airPlane().state);
        host.run(1.3f);
        assertEquals(AirPlane.FLIGHT, (int) airPlane().state);
        final float distance = airPlane().distance;
        host.run(0.5f);
        assertTrue(airPlane().distance > distance);
        assertTrue((int) ReflectionHelpers.getField(host.renderer, "airPlaneDistance") > 0);
    }

    @Test
    public void tapAndLongPressMoveThePlaneToTheirCell() {
        host = new GameHost();
        startFlight(() -> simulation().corridorLength == 500);
        tapCell(8);
        // The tap sets locationID at once; the position only reaches the cell, within 2 units,
        // after a second of frames.
        assertEquals(8, airPlane().locationID);
        host.run(1f);
        final Vector cell = airPlane().desiredPositions[Simulation.FRONT][Simulation.UP][8];
        assertEquals(cell.x, airPlane().position.x, 2f);
        assertEquals(cell.y, airPlane().position.y, 2f);

        // One sixth of the width and five sixths of the height is the bottom left cell, locationID
        // 0. Moving there from cell 8 gives a positive x velocity.
        host.longPress(host.view.getWidth() / 6f, host.view.getHeight() * 5 / 6f);
        assertEquals(0, airPlane().locationID);
        host.run(0.2f);
        assertTrue(airPlane().velocity.x > 0);
    }

    @Test
    public void flingPastTheCorridorEndTurnsIntoAnOpenExitOnly() {
        host = new GameHost();
        // With fewer than four exits the loop below finds both an open and a closed turn; each
        // variable keeps the last one found.
        startFlight(() -> simulation().corridorLength == 500 && simulation().possibleDirections.size() < 4);
        // Swipe i goes with turn i; screen y grows downward, so a swipe of -300 in y turns UP.
        final float[][] swipes = {{-300, 0}, {300, 0}, {0, -300}, {0, 300}};
        final int[] turns = {Simulation.LEFT, Simulation.RIGHT, Simulation.UP, Simulation.DOWN};
        int open = -1;
        int closed = -1;
        for (int i = 0; i < turns.length; i++) {
            if (simulation().possibleDirections.contains(turns[i])) {
                open = i;
            } else {
                closed = i;
            }
        }

        // A fling toward an open exit before the corridor's end leaves the direction at FRONT.
        host.fling(swipes[open][0], swipes[open][1]);
        assertEquals(Simulation.FRONT, airPlane().directionID);

        // Flies until z is more than 50 past the corridor's length, at most 100 frames.
        for (int frames = 0; frames < 100 && airPlane().position.z <= simulation().corridorLength + 50; frames++) {
            host.run(0.016f);
        }
        host.fling(swipes[closed][0], swipes[closed][1]);
        assertEquals(Simulation.FRONT, airPlane().directionID);

        host.fling(swipes[open][0], swipes[open][1]);
        assertEquals(turns[open], airPlane().directionID);
        assertEquals(Simulation.FRONT, airPlane().directionPreviousID);
        final Vector direction = airPlane().desiredDirections[turns[open]];
        // The camera aims 55 units back along the new direction, and the assert below checks for a
        // tile wall 150 past the corridor's length along it.
        assertEquals(-55 * direction.x, simulation().playerCamera.desiredPositionDirection.x, 0f);
        assertEquals(-55 * direction.y, simulation().playerCamera.desiredPositionDirection.y, 0f);
        boolean endWallAhead = false;
        for (TileWall wall : simulation().tileWalls) {
            endWallAhead |= wall.position.dotProduct(direction) == simulation().corridorLength + 150;
        }
        assertTrue(endWallAhead);
        host.run(1f);
        assertEquals(AirPlane.FLIGHT, (int) airPlane().state);
        final Vector behind = new Vector();
        behind.set(simulation().playerCamera.position);
        behind.sub(airPlane().position);
        // After a second the camera sits about 55 units from the plane, within 5.
        assertEquals(55, behind.length(), 5f);
    }

    @Test
    public void twoFingerTwistRollsThePlaneBothWaysInItsCell() {
        startFlight();
        final Vector cell = airPlane().desiredPositions[Simulation.FRONT][Simulation.UP][airPlane().locationID];
        // A clockwise twist makes RIGHT the plane's up; assertSame shows the cell's Vector is the
        // very object in the UP table, so the plane keeps its place.
        host.twist(true);
        assertEquals(Simulation.RIGHT, airPlane().upID);
        assertSame(cell, airPlane().desiredPositions[Simulation.FRONT][Simulation.RIGHT][airPlane().locationID]);
        // Two counter-clockwise twists step RIGHT to UP, then UP to LEFT.
        host.twist(false);
        assertEquals(Simulation.UP, airPlane().upID);
        host.twist(false);
        assertEquals(Simulation.LEFT, airPlane().upID);
        assertSame(cell, airPlane().desiredPositions[Simulation.FRONT][Simulation.LEFT][airPlane().locationID]);
    }

    @Test
    public void pauseStopsTheFlightAndPlayResumesIt() {
        startFlight();
        host.tapInterface(CORNER, CORNER_Y);
        assertFalse(simulation().isUpdating);
        final float z = airPlane().position.z;
        final int location = airPlane().locationID;
        // A tap on cell 8 while paused must change neither locationID nor z.
        host.tap(host.view.getWidth() * 5 / 6f, host.view.getHeight() / 6f);
        host.run(0.3f);
        assertEquals(location, airPlane().locationID);
        assertEquals(z, airPlane().position.z, 0f);

        host.tapInterface(CORNER, CORNER_Y);
        assertTrue(simulation().isUpdating);
        host.run(0.3f);
        assertTrue(airPlane().position.z > z);
    }

    @Test
    public void soundButtonStopsAndRestartsTheMusic() {
        host = new GameHost();
        // Before a flight the corner button toggles isMuted and with it the music.
        host.tapInterface(CORNER, CORNER_Y);
        assertTrue(host.renderer.isMuted);
        assertFalse(host.renderer.mediaPlayer.isPlaying());
        host.tapInterface(CORNER, CORNER_Y);
        assertFalse(host.renderer.isMuted);
        assertTrue(host.renderer.mediaPlayer.isPlaying());

        // The old Android player is captured before load, so the assert below can check that
        // loading again ends it.
        final android.media.MediaPlayer music = ReflectionHelpers.getField(host.renderer.mediaPlayer, "mediaPlayer");
        // As on a device, a player that was never prepared does not start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        host.onGlThread(() -> {
            try {
                host.renderer.mediaPlayer.load(host.activity, "BackGround.mp3", true);
                host.renderer.mediaPlayer.play();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertTrue("music loaded again plays", host.renderer.mediaPlayer.isPlaying());
    }

    @Test
    public void crashIntoACubeExplodes() throws Exception {
        host = new GameHost();
        crashIntoCube();
        assertEquals(AirPlane.DESTROYED, (int) airPlane().state);
        // An explosion yields 14 particles, and the crash stops the music.
        assertEquals(14, simulation().explosionEmitter.particles.size());
        assertFalse(host.renderer.mediaPlayer.isPlaying());
        final SoundPool soundPool = ReflectionHelpers.getField(host.renderer.soundPlayer, "soundPool");
        final AssetFileDescriptor explosion = host.activity.getAssets().openFd("Explosion.mp3");
        // The SoundPool shadow records sounds loaded from an asset descriptor under a path built
        // from its start offset and length, so this checks Explosion.mp3 was played.
        assertTrue(shadowOf(soundPool).wasPathPlayed("asset:" + explosion.getStartOffset() + ":" + explosion.getLength()));
    }

    @Test
    public void endScreenKeepsTheHighScore() {
        // A stored high score of 1000000 is out of reach, so it is kept and not flagged as new.
        preferences().edit().putInt("HIGHSCORE", 1000000).commit();
        host = new GameHost();
        crashIntoCube();
        waitForTheFlames();
        assertFalse(ReflectionHelpers.getField(host.renderer, "isNewHighScore"));
        assertEquals(1000000, (int) ReflectionHelpers.getField(host.renderer, "highScore"));
        assertEquals(1000000, preferences().getInt("HIGHSCORE", 0));

        // With the stored score set to 0, a second crash sets a new high score equal to the whole
        // distance flown.
        preferences().edit().putInt("HIGHSCORE", 0).commit();
        host.tapInterface(centreX(), RESTART_Y);
        crashIntoCube();
        waitForTheFlames();
        assertTrue(ReflectionHelpers.getField(host.renderer, "isNewHighScore"));
        assertEquals((int) airPlane().distance, preferences().getInt("HIGHSCORE", 0));
    }

    @Test
    public void restartOnceTheFlamesAreGoneBringsBackTheStartScreen() {
        host = new GameHost();
        crashIntoCube();
        // A restart while the flames still burn is ignored; once they are gone it resets the plane
        // to distance 0 at y -45.
        host.tapInterface(centreX(), RESTART_Y);
        assertEquals(AirPlane.DESTROYED, (int) airPlane().state);

        waitForTheFlames();
        host.tapInterface(centreX(), RESTART_Y);
        assertEquals(AirPlane.STOP, (int) airPlane().state);
        assertEquals(0, airPlane().distance, 0f);
        assertEquals(-45, airPlane().position.y, 0f);
        assertTrue(simulation().airPlanes.contains(airPlane()));
        assertTrue(host.renderer.mediaPlayer.isPlaying());
    }

    @Test
    public void backAsksAndNoRestoresThePauseStateWhileYesFinishes() {
        startFlight();
        // For both pause states, Back opens a dialog and frames run paused while it shows. No
        // brings back the earlier state, and Yes finishes the activity.
        for (boolean updating : new boolean[] {true, false}) {
            simulation().isUpdating = updating;
            host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Idling the main looper lets the dialog show before it is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            host.run(0.05f);
            assertFalse(simulation().isUpdating);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            host.run(0.05f);
            assertEquals(updating, simulation().isUpdating);
        }
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void recreatedActivityGoesOnWithTheSavedFlight() {
        host = new GameHost();
        crashIntoCube();
        final Simulation saved = simulation();
        final Bundle state = new Bundle();
        host.controller.saveInstanceState(state);

        // An unparcelled Bundle hands back the very Simulation object that was saved.
        host = new GameHost(state);
        assertSame(saved, simulation());

        // Writing the Bundle through a Parcel serialises the simulation, so a different object
        // comes back with the same distance, camera z and particles.
        final Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final Bundle parcelled = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader lets the Bundle unmarshal the app's own saved classes.
        parcelled.setClassLoader(MainActivity.class.getClassLoader());
        host = new GameHost(parcelled);
        assertNotEquals(saved, simulation());
        assertEquals(AirPlane.DESTROYED, (int) airPlane().state);
        assertEquals(saved.airPlane.distance, airPlane().distance, 0f);
        assertEquals(saved.playerCamera.position.z, simulation().playerCamera.position.z, 0f);
        assertEquals(14, simulation().explosionEmitter.particles.size());
        waitForTheFlames();
        assertFalse(host.activity.isFinishing());
        assertTrue(simulation().explosionEmitter.particles.isEmpty());
    }

    @Test
    public void pauseStopsTheMusicResumePlaysItAndDestroyReleasesThePlayers() throws Exception {
        host = new GameHost();
        host.controller.pause();
        // The empty job waits until the GL thread has handled what pausing queued.
        host.onGlThread(() -> { });
        assertFalse(host.renderer.mediaPlayer.isPlaying());
        host.controller.resume();
        // After resume the surface is created again, as on a device, and the music plays again.
        host.createSurface();
        assertTrue(host.renderer.mediaPlayer.isPlaying());

        final com.calnovex.util.MediaPlayer mediaPlayer = host.renderer.mediaPlayer;
        final com.calnovex.util.SoundPlayer soundPlayer = host.renderer.soundPlayer;
        // Destroying the activity sets both players' inner objects to null.
        host.controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(mediaPlayer, "mediaPlayer"));
        assertNull(ReflectionHelpers.getField(soundPlayer, "soundPool"));
    }
}
