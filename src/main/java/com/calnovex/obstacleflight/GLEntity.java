/*
 * Wraps a simulation Entity for transparent drawing; draw passes itself to the renderer, whose
 * GLEntity overload is chosen at compile time, and get returns the wrapped object.
 */
package com.calnovex.obstacleflight;

import com.calnovex.rendering.Instance;
import com.calnovex.simulation.Entity;

final class GLEntity extends Instance<Entity, GLAsset> implements GLTransparent {

	private final GLTransparencyRenderer renderer;

	GLEntity(GLTransparencyRenderer renderer) {
		super();
		this.renderer = renderer;
	}

	@Override
	public void draw() {
		this.renderer.draw(this);
	}

	@Override
	public Entity get() {
		return this.object;
	}
}
