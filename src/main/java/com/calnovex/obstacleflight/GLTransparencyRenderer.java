/*
 * One draw overload per wrapper type, so each wrapper's draw reaches its own case.
 */
package com.calnovex.obstacleflight;

interface GLTransparencyRenderer {

	void draw(GLEntity entity);

	void draw(GLParticle particle);
}
