package com.calnovex.simulation;

import com.calnovex.util.Vector;

/**
* This abstract class declares a basic particle object for the astro journey
* particle system.
*/
public abstract class Particle extends Entity {
	
	/** The overall life span of this particle.*/
	public float liveTime;
	/** The actual age of the particle.*/
	public float aliveTime;
	/** The scale factor while growing.*/
	public float scaleFactor;
	/** The speed of the particle in units per second.*/
	public float speed;
	/** The velocity vector of the particle.*/
	public Vector velocity;
	/** The rotation factor of the particle.*/
	public float rotationFactor;
	/** The rotation direction of the particle.*/
	public int	 rotationDirection;
	
	/**
	 * Speed is in units per second, so over the default liveTime of 3 seconds a particle at speed
	 * 50 covers 150 units. Velocity starts as a new, unset Vector.
	 */
	public Particle() {		
		liveTime = 3.0f;
		aliveTime = 0.0f;
		scaleFactor = 2.0f;
		speed = 50.0f;
		velocity = new Vector();
		rotationFactor = 1.0f;
		rotationDirection = 1;
	}
}
