package com.calnovex.simulation;

import com.calnovex.util.Vector;

import java.io.Serializable;
import java.util.ArrayList;

/**
* This abstract class declares a basic particle emitter for the astro journey
* particle system. An emitter is used to create and reuse particles during 
* rendering.
*/
public abstract class Emitter<T> implements Serializable {
	
	/** The storage for all particles this emitter created and 
	* needs to be rendered */
	public ArrayList<T> particles;
	/** The mass storage for all particles this emitter can reuse */
	public ArrayList<T> releasedParticles;
	/** The position of the emitter in 3D space */
	public Vector position;
		
	/**
	 * particles and releasedParticles stay null here; a subclass must create both lists before
	 * use.
	 */
	public Emitter() {
		position = new Vector();
	}
}
