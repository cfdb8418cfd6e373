/*
 * Stand-in for the audio device's sound pool, not the project's code: Robolectric's sound pool
 * gives no sound id for a sample loaded from an asset file descriptor, so this loads it under the
 * name "asset:<start offset>:<length>", which gives it a sound id and lets Robolectric record each
 * play of it under that name.
 */
package com.calnovex.stubs;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class SoundPoolStub extends ShadowSoundPool {

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        return load("asset:" + afd.getStartOffset() + ":" + afd.getLength(), priority);
    }
}
