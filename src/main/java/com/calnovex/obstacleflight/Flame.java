/*
 * A flame particle that grows, spins and drifts on each step, then faces the camera when its
 * matrices are rebuilt.
 */
package com.calnovex.obstacleflight;

import android.opengl.Matrix;

import com.calnovex.simulation.Camera;
import com.calnovex.simulation.Particle;

import java.io.Serializable;

final class Flame extends Particle implements Animated, Serializable {

	@Override
	public void animate(float deltaTime) {
		// The radius grows linearly: a scaleFactor of 2 over a 0.5 s step adds 1.
		this.radius += this.scaleFactor * deltaTime;
		this.size.set(this.radius, this.radius, 1f);
		/* Star Spin */
		if (this.aliveTime < 0.3f) {
			this.orientation.z += 100f * deltaTime * this.rotationDirection;
		} else {
			this.orientation.z += 20f * deltaTime * this.rotationFactor * this.rotationDirection;
		}
		this.position.add(this.velocity, this.speed * deltaTime);
	}

	@Override
	public void update(Camera camera) {
		com.calnovex.util.Math.setMatrix(this.modelMatrix, this.position, camera.eyeNormal, camera.up);
		// The matrix built from the position and the camera vectors is inverted before orientation
		// and size are applied to it.
		Matrix.invertM(this.modelMatrix, 0, this.modelMatrix, 0);
		this.setModelMatrixOrientation();
		this.setModelMatrixSize();
		this.setModelViewProjectionMatrix(camera.viewProjectionMatrix);
		this.setDistanceToView(camera.viewMatrix);
	}
}
