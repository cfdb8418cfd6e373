package com.calnovex.util;

/**
 * Implementations serve only as HashMap keys in SoundPlayer.
 */
public interface Sound {
    // empty interface for sound identifying
}
