package com.calnovex.obstacleflight;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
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
        createSurface();
    }

    /**
     * What a device's GLSurfaceView does when it gets a new surface, at start and on resume.
     */
    void createSurface() {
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

    /**
     * Taps a point given in the interface units of GLES20Renderer.setButtonsAndLabels: x from 0 to
     * width over height, y from 0 at the bottom to 1 at the top.
     */
    void tapInterface(float x, float y) {
        tap(x * view.getHeight(), (1f - y) * view.getHeight());
    }

    /**
     * Taps a point in pixels and waits until the GL thread has handled the gesture.
     */
    void tap(float x, float y) {
        final long down = SystemClock.uptimeMillis();
        touch(down, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(down, 50, MotionEvent.ACTION_UP, x, y);
        onGlThread(() -> { });
    }

    void longPress(float x, float y) {
        final long down = SystemClock.uptimeMillis();
        touch(down, 0, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(down, 600, MotionEvent.ACTION_UP, x, y);
        onGlThread(() -> { });
    }

    /**
     * Swipes from the view's centre over the given pixels in 30 ms.
     */
    void fling(float dx, float dy) {
        final float x = view.getWidth() / 2f;
        final float y = view.getHeight() / 2f;
        final long down = SystemClock.uptimeMillis();
        touch(down, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(down, 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(down, 20, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(down, 30, MotionEvent.ACTION_UP, x + dx, y + dy);
        onGlThread(() -> { });
    }

    /**
     * Two fingers 200 px apart across the centre turn by a quarter, clockwise on the screen or
     * not, and lift.
     */
    void twist(boolean clockwise) {
        final float x = view.getWidth() / 2f;
        final float y = view.getHeight() / 2f;
        final float turned = clockwise ? 100 : -100;
        final long down = SystemClock.uptimeMillis();
        touch(down, 0, MotionEvent.ACTION_DOWN, x - 100, y);
        touch(down, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x - 100, y, x + 100, y);
        touch(down, 20, MotionEvent.ACTION_MOVE, x, y - turned, x, y + turned);
        touch(down, 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x, y - turned, x, y + turned);
        touch(down, 40, MotionEvent.ACTION_UP, x, y - turned);
        onGlThread(() -> { });
    }

    /**
     * Sends one event with a pointer at each x, y pair given.
     */
    private void touch(long down, long after, int action, float... xy) {
        final int count = xy.length / 2;
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + after, action, count, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0));
    }
}
