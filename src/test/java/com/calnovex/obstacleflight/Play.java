package com.calnovex.obstacleflight;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game and lets it run for -Dseconds (3 by default), printing once a second what it is
 * doing: mvn -q test -Dtest=Play -Dseconds=5
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    private static final String[] STATES = {"STOP", "DRIVE", "FLIGHT", "DESTROYED"};

    @Test
    public void play() {
        // The game's log lines, errors among them, show in the output.
        ShadowLog.stream = System.out;
        final GameHost host = new GameHost();
        final int seconds = Integer.parseInt(System.getProperty("seconds", "3"));
        for (int second = 1; second <= seconds; second++) {
            host.run(1f);
            final Simulation simulation = host.renderer.simulation;
            System.out.println("second " + second + ": state " + STATES[(int) simulation.airPlane.state]
                    + ", distance " + (int) simulation.airPlane.distance + ", frames drawn " + host.frames
                    + ", music " + (host.renderer.mediaPlayer.isPlaying() ? "playing" : "stopped")
                    + ", activity " + (host.activity.isFinishing() ? "finished" : "running"));
        }
        assertFalse("the activity finished", host.activity.isFinishing());
    }
}
