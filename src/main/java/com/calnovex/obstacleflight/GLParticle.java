/*
 * Wraps a simulation Particle with an asset fixed at construction; draw passes itself to the
 * renderer's GLParticle overload, and get's Particle return type requires Particle to be an
 * Entity.
 */
package com.calnovex.obstacleflight;

import com.calnovex.rendering.Instance;
import com.calnovex.simulation.Particle;

final class GLParticle extends Instance<Particle, GLAsset> implements GLTransparent {

	private final GLTransparencyRenderer renderer;

	GLParticle(GLTransparencyRenderer renderer, GLAsset asset) {
		super();
		this.renderer = renderer;
		this.asset = asset;
	}

	@Override
	public void draw() {
		this.renderer.draw(this);
	}

	@Override
	public Particle get() {
		return this.object;
	}
}
