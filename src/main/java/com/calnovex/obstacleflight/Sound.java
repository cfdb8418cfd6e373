package com.calnovex.obstacleflight;

/**
 * An enumeration for the {@link Sound}s in the simulation.
 */
public enum Sound implements com.calnovex.util.Sound {
    /**
     * ordinal() follows the declaration order, so reordering the constants changes each one's
     * ordinal.
     */
    ROTOR,
    EXPLOSION,
}
