/*
 * Four swipe directions: left, right, up and down.
 */
package com.calnovex.obstacleflight;

enum GLSwipeGesture {

	LEFT,

	RIGHT,

	UP,

	DOWN
}
