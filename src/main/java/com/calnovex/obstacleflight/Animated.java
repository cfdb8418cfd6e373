/*
 * Contract for objects advanced by a per-frame time step.
 */
package com.calnovex.obstacleflight;

interface Animated {
    void animate(float deltaTime);
}
