/*
 * Serializable no-argument callback for collisions.
 */
package com.calnovex.obstacleflight;

import java.io.Serializable;

public interface CollisionListener extends Serializable {
    void onCollision();
}
