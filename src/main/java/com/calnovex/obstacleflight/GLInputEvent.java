/*
 * Gesture kinds read by GLGestureRunnable.run, each mapped to one Listener callback.
 */
package com.calnovex.obstacleflight;

enum GLInputEvent {

	FLING,

	SHOW_PRESS,

	SINGLE_TAP_UP,

	ACTION_MOVE
}
