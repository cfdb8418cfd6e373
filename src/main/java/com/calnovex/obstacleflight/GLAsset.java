/*
 * Per-asset bookkeeping: a count, a texture count starting at 1, and integer handles keyed by
 * vertex attribute and by texture slot.
 */
package com.calnovex.obstacleflight;

import java.util.EnumMap;

final class GLAsset {

	int count;

	int textureCount = 1;

	EnumMap<GLAttribute, Integer> buffers = new EnumMap<>(GLAttribute.class);

	EnumMap<GLTexture, Integer> textures = new EnumMap<>(GLTexture.class);

	GLAsset() {
		super();
	}
}
