/*
 * Plays short sounds through one SoundPool, looked up by Sound keys. loadSound maps a key to its
 * sample id; playSound starts the sound and records its stream id; setVolume and stopSound act on
 * that stream. A sound must be loaded before it is played.
 */
package com.calnovex.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public final class SoundPlayer {

    private SoundPool soundPool;
    /**
     * Key to the sample id returned by SoundPool.load.
     */
    private HashMap<Sound, Integer> soundIDs = new HashMap<Sound, Integer>();
    /**
     * Key to the stream id of its latest play. A second play replaces the first, so stopSound and
     * setVolume reach only the newest stream.
     */
    private HashMap<Sound, Integer> streamIDs = new HashMap<Sound, Integer>();

    public SoundPlayer(Activity app, int simultaneousSounds) {
        // SoundPool.Builder exists from API 21; older versions use the constructor with the music
        // stream.
        if(Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder().setMaxStreams(simultaneousSounds);
            soundPool = builder.build();
        }
        else {
            soundPool = new SoundPool(simultaneousSounds, AudioManager.STREAM_MUSIC, 0);
        }
        this.audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        app.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void loadSound(Context context, Sound sound,
                          String filename) throws Exception {
        try {
            AssetFileDescriptor file = context.getAssets().openFd(filename);
            try {
                soundIDs.put(sound, soundPool.load(file, 1));
            } finally {
                file.close();
            }
        } catch (Exception e) {
            Log.e("Sound not loaded", "Exception " + e);
            throw e;
        }
    }

    private AudioManager audioManager;

    public void playSound(Sound sound) {
        // Volume follows the music stream's level; 7 of 15 gives about 0.47 on both channels.
        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        streamIDs.put(sound, soundPool.play(soundIDs.get(sound), volume, volume, 1, 0, 1));
    }

    public void setVolume(Sound sound, float left, float right) {
        soundPool.setVolume(streamIDs.get(sound), left, right);
    }

    public void stopSound(Sound sound) {
        soundPool.stop(streamIDs.get(sound));
        streamIDs.remove(sound);
    }

    public void dispose() {
        soundPool.release();
        soundPool = null;
    }

}
