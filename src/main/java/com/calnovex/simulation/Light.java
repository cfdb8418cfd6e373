package com.calnovex.simulation;

import com.calnovex.util.Vector;

import java.io.Serializable;

/**
* This Entity is a generic class for holding all information needed to simulate and render 
* any light source for the use in astro journey.
*/
public class Light extends Entity implements Serializable {
	
	/**
	 * The reference is final, so change the color by setting its components.
	 */
	public final Vector color;
	
	public Light() {
		color = new Vector();
	}
}
