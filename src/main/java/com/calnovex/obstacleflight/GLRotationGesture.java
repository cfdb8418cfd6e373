/*
 * Two rotation senses: clockwise and counter-clockwise.
 */
package com.calnovex.obstacleflight;

enum GLRotationGesture {

	CLOCK_WISE,

	COUNTER_CLOCK_WISE
}
