/*
 * An obstacle entity with a green light and a laser-source entity that share its position, model
 * matrix and model-view-projection matrix objects. update refreshes those matrices from the
 * camera. checkIntersection asks the airplane to test the static source data, placed by this
 * grid's model matrix.
 */
package com.calnovex.obstacleflight;

import com.calnovex.simulation.Camera;
import com.calnovex.simulation.Entity;
import com.calnovex.simulation.Light;

import java.io.Serializable;

final class LaserGrid extends Entity implements Obstacle, Serializable {

	/**
	 * Shared by every grid and null until assigned, so it must be set before checkIntersection
	 * runs.
	 */
	static float[] source;

	final Light light = new Light();

	final Entity laserSource = new Entity();

	LaserGrid() {
		super();
		this.radius = 140f;
		this.laserSource.modelMatrix = this.modelMatrix;
		this.laserSource.modelViewProjectionMatrix = this.modelViewProjectionMatrix;
		this.light.color.set(0f, 1f, 0f);
		this.light.position = this.position;
		this.light.radius = this.radius;
		this.light.size.set(this.light.radius, this.light.radius, this.light.radius);
	}

	@Override
	public void update(Camera camera) {
		this.setModelViewProjectionMatrix(camera.viewProjectionMatrix);
		this.laserSource.setModelViewMatrix(camera.viewMatrix);
		this.light.setModelViewProjectionMatrix(camera.viewProjectionMatrix);
	}

	@Override
	public boolean checkIntersection(AirPlane airPlane) {
		return airPlane.checkIntersection(this.modelMatrix, LaserGrid.source);
	}
}
