/*
 * Carries one gesture's values to a Listener as a pooled Runnable. obtain hands out a released
 * runnable when there is one and otherwise creates one. run calls the listener method for the
 * event, then puts its own index back on the released list. Fields are not cleared on reuse, so
 * the caller sets the event, the listener and the values that event reads.
 */
package com.calnovex.obstacleflight;

import android.util.Log;

import java.util.ArrayList;

final class GLGestureRunnable implements Runnable {

	final private Integer index;

	float x;
	float y;
	float distance1X;
	float distance1Y;
	float distance2X;
	float distance2Y;
	float velocityX;
	float velocityY;
	GLInputEvent event;
	Listener listener;

	private GLGestureRunnable() {
		// Called only inside obtain under the releasedRunnables lock, right before the runnable is
		// appended, so index equals the runnable's position in runnables.
		this.index = GLGestureRunnable.count++;
	}

	interface Listener {
		void onPush(float x, float y);
		void onLongPush(float x, float y);
		void onSwipe(float distance1X, float distance1Y, float velocityX, float velocityY);
		void onRotation(float distance1X, float distance1Y, float distance2X, float distance2Y);
	}

	@Override
	public void run() {
		// A null event makes this switch throw NullPointerException before the index is released.
		switch (this.event) {
			case SINGLE_TAP_UP:
				this.listener.onPush(this.x, this.y);
				break;
			case SHOW_PRESS:
				this.listener.onLongPush(this.x, this.y);
				break;
			case ACTION_MOVE:
				this.listener.onRotation(this.distance1X, this.distance1Y, this.distance2X, this.distance2Y);
				break;
			case FLING:
				this.listener.onSwipe(this.distance1X, this.distance1Y, this.velocityX, this.velocityY);
				break;
			default:
				Log.e("ERROR", "No Event");
				break;
		}
		// Released only after the listener returns, so obtain cannot hand this runnable out again
		// while its callback is still running.
		synchronized (GLGestureRunnable.releasedRunnables) {
			GLGestureRunnable.releasedRunnables.add(this.index);
		}
	}

	private static int count = 0;

	final private static ArrayList<GLGestureRunnable> runnables = new ArrayList<>(100);

	final private static ArrayList<Integer> releasedRunnables = new ArrayList<>(100);

	static GLGestureRunnable obtain() {
		synchronized (GLGestureRunnable.releasedRunnables) {
			final int size = GLGestureRunnable.releasedRunnables.size();
			if (size == 0) {
				final GLGestureRunnable runnable = new GLGestureRunnable();
				GLGestureRunnable.runnables.add(runnable);
				return runnable;
			} else {
				final GLGestureRunnable runnable = GLGestureRunnable.runnables.get(GLGestureRunnable.releasedRunnables.get(size - 1));
				GLGestureRunnable.releasedRunnables.remove(size - 1);
				return runnable;
			}
		}
	}
}
