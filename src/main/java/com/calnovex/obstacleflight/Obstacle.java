/*
 * A single intersection test against an AirPlane, implemented by LaserGrid.
 */
package com.calnovex.obstacleflight;

interface Obstacle {

	boolean checkIntersection(AirPlane airPlane);
}
