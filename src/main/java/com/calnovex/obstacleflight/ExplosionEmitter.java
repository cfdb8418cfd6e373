/*
 * Keeps a fixed pool of 14 Flame particles and launches all of them at once from one point as a
 * single explosion. The constructor fills the released list with new flames. createExplosion then
 * moves flames from the end of that list into the live particle list, giving each a direction, a
 * spin sense and a random size, speed, lifetime and growth. Both lists are inherited from Emitter.
 */
package com.calnovex.obstacleflight;

import com.calnovex.simulation.Emitter;
import com.calnovex.util.Vector;

import java.io.Serializable;
import java.util.ArrayList;

final class ExplosionEmitter extends Emitter<Flame> implements Serializable {

	/**
	 * Equals the number of flames one createExplosion call takes: 4 + 4 + 4 + 1 + 1 = 14.
	 */
	final private static int MAX_PARTICLES = 14;

	ExplosionEmitter() {
		this.particles = new ArrayList<>(MAX_PARTICLES);
		this.releasedParticles = new ArrayList<>(MAX_PARTICLES);
		// Only the released list is filled here; the live list stays empty until an explosion is
		// created.
		for (int i = 0; i < MAX_PARTICLES; i++) this.releasedParticles.add(new Flame());
	}

	/**
	 * Each call removes 14 flames from the end of the released list, so that list must hold at
	 * least 14; get on an empty list throws IndexOutOfBoundsException.
	 */
	void createExplosion(Vector particleVector) {
		// Flipped before every flame, so spin senses alternate +1, -1, +1 across all 14 flames;
		// the last two get +1 and -1.
		int direction = -1;
		Flame item;
		for (int i = 0; i < 4; i++) {
			double radians = Math.toRadians(90f * i);
			direction *= -1f;
			item = this.releasedParticles.get(this.releasedParticles.size() - 1);
			this.releasedParticles.remove(item);
			item.position.set(particleVector);
			// For i = 0..3 this gives the horizontal directions (0,0,1), (1,0,0), (0,0,-1) and
			// (-1,0,0), up to float rounding of sine and cosine.
			item.velocity.set((float) Math.sin(radians), 0f, (float) Math.cos(radians));
			item.rotationDirection = direction;
			item.radius = com.calnovex.util.Math.random(11f, 15f);
			item.speed = com.calnovex.util.Math.random(12f, 18f);
			item.liveTime = com.calnovex.util.Math.random(0.5f, 0.6f);
			item.aliveTime = 0f;
			item.scaleFactor = com.calnovex.util.Math.random(1.5f, 3f);
			item.rotationFactor = com.calnovex.util.Math.random(1f, 2f);
			this.particles.add(item);
		}

		for (int i = 0; i < 4; i++) {
			double radians = Math.toRadians(90f * i);
			direction *= -1f;
			item = this.releasedParticles.get(this.releasedParticles.size() - 1);
			this.releasedParticles.remove(item);
			item.position.set(particleVector);
			// The same four headings tilted down: y = -sin 45° ≈ -0.707, so these vectors have
			// length about 1.22, not 1.
			item.velocity.set((float) Math.sin(radians), -(float) Math.sin(Math.toRadians(45)), (float) Math.cos(radians));
			item.rotationDirection = direction;
			item.radius = com.calnovex.util.Math.random(11f, 15f);
			item.speed = com.calnovex.util.Math.random(12f, 18f);
			item.liveTime = com.calnovex.util.Math.random(0.5f, 0.6f);
			item.aliveTime = 0f;
			item.scaleFactor = com.calnovex.util.Math.random(1.5f, 3f);
			item.rotationFactor = com.calnovex.util.Math.random(1f, 2f);
			this.particles.add(item);
		}

		for (int i = 0; i < 4; i++) {
			double radians = Math.toRadians(90f * i);
			direction *= -1f;
			item = this.releasedParticles.get(this.releasedParticles.size() - 1);
			this.releasedParticles.remove(item);
			item.position.set(particleVector);
			// Negating sin(-45°) gives y ≈ +0.707, which makes this the upward-tilted ring.
			item.velocity.set((float) Math.sin(radians), -(float) Math.sin(Math.toRadians(-45)), (float) Math.cos(radians));
			item.rotationDirection = direction;
			item.radius = com.calnovex.util.Math.random(11f, 15f);
			item.speed = com.calnovex.util.Math.random(12f, 18f);
			item.liveTime = com.calnovex.util.Math.random(0.5f, 0.6f);
			item.aliveTime = 0f;
			item.scaleFactor = com.calnovex.util.Math.random(1.5f, 3f);
			item.rotationFactor = com.calnovex.util.Math.random(1f, 2f);
			this.particles.add(item);
		}

		direction *= -1f;
		item = this.releasedParticles.get(this.releasedParticles.size() - 1);
		this.releasedParticles.remove(item);
		item.position.set(particleVector);
		item.velocity.set(0f, 1f, 0f);
		item.rotationDirection = direction;
		item.radius = com.calnovex.util.Math.random(11f, 15f);
		item.speed = com.calnovex.util.Math.random(12f, 18f);
		item.liveTime = com.calnovex.util.Math.random(0.5f, 0.6f);
		item.aliveTime = 0f;
		item.scaleFactor = com.calnovex.util.Math.random(1.5f, 3f);
		item.rotationFactor = com.calnovex.util.Math.random(1f, 2f);
		this.particles.add(item);

		direction *= -1f;
		item = this.releasedParticles.get(this.releasedParticles.size() - 1);
		this.releasedParticles.remove(item);
		item.position.set(particleVector);
		item.velocity.set(0f, -1f, 0f);
		item.rotationDirection = direction;
		item.radius = com.calnovex.util.Math.random(11f, 15f);
		item.speed = com.calnovex.util.Math.random(12f, 18f);
		item.liveTime = com.calnovex.util.Math.random(0.5f, 0.6f);
		item.aliveTime = 0f;
		item.scaleFactor = com.calnovex.util.Math.random(1.5f, 3f);
		item.rotationFactor = com.calnovex.util.Math.random(1f, 2f);
		this.particles.add(item);
	}
}
