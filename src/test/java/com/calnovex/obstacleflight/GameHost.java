package com.calnovex.obstacleflight;

import android.os.Bundle;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the GL host's part that Robolectric leaves out: on the view's own GL thread it creates and
 * sizes the surface for the renderer and draws its frames about every 16 ms.
 */
final class GameHost {

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final GLSimulationView view;
    final GLES20Renderer renderer;
    int frames;

    GameHost() {
        this(null);
    }

    /**
     * Starts MainActivity, with a saved instance state where one is given, and creates its surface.
     */
    GameHost(Bundle savedInstanceState) {
        controller = Robolectric.buildActivity(MainActivity.class);
        if (savedInstanceState == null) {
            controller.setup();
        } else {
            controller.setup(savedInstanceState);
        }
        activity = controller.get();
        view = (GLSimulationView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        renderer = view.renderer;
        onGlThread(() -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        });
    }

    /**
     * Runs the work on the GL thread after everything queued before it, and waits for it.
     */
    void onGlThread(Runnable work) {
        final CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(() -> {
            try {
                work.run();
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("The GL thread did not run the work");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Draws frames for the given seconds of real time, the clock the renderer reads.
     */
    void run(float seconds) {
        final long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            final long frameStart = System.nanoTime();
            onGlThread(() -> renderer.onDrawFrame(null));
            frames++;
            final long rest = 16 - (System.nanoTime() - frameStart) / 1000000;
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
