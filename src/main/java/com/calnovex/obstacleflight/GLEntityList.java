/*
 * An instance list whose entity array is fixed at 1000 slots when it is constructed.
 */
package com.calnovex.obstacleflight;

import com.calnovex.rendering.InstanceList;
import com.calnovex.simulation.Entity;

final class GLEntityList extends InstanceList<Entity, GLAsset> {

	GLEntityList() {
		this.objects = new Entity[1000];
	}
}
