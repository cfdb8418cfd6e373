/*
 * Common view of a drawable wrapper: the wrapped entity and a draw call.
 */
package com.calnovex.obstacleflight;

import com.calnovex.simulation.Entity;

interface GLTransparent {

	Entity get();

	void draw();
}
