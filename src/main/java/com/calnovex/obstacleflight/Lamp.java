/*
 * An entity carrying a white light of radius 150 that shares the entity's position object, so
 * moving the lamp also moves its light.
 */
package com.calnovex.obstacleflight;

import com.calnovex.simulation.Camera;
import com.calnovex.simulation.Entity;
import com.calnovex.simulation.Light;

import java.io.Serializable;

final class Lamp extends Entity implements Serializable {

	final Light light = new Light();

	Lamp() {
		super();
		this.radius = 150f;
		this.light.position = this.position;
		this.light.color.set(1f, 1f, 1f);
		// Copied once here; later changes to this.radius do not reach the light.
		this.light.radius = this.radius;
		this.light.size.set(this.light.radius, this.light.radius, this.light.radius);
	}

	@Override
	public void update(Camera camera) {
		this.setModelViewProjectionMatrix(camera.viewProjectionMatrix);
		this.light.setModelViewProjectionMatrix(camera.viewProjectionMatrix);
	}
}
