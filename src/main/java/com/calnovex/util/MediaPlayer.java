package com.calnovex.util;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

/**
 * load must come before the other calls. After dispose the field is null, so any further call
 * except load throws NullPointerException.
 */
public final class MediaPlayer {
    private android.media.MediaPlayer mediaPlayer;
    private boolean isPrepared = false;

    public void load(Activity app, String filename, boolean looping) throws Exception {
        // A player from an earlier load is released, and the new one must be prepared before it
        // starts.
        if (this.mediaPlayer != null) {
            this.dispose();
        }
        this.isPrepared = false;
        try {
            this.mediaPlayer = new android.media.MediaPlayer();
            AssetFileDescriptor afd = app.getAssets().openFd(filename);
            try {
                this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            this.mediaPlayer.setLooping(looping);
        } catch (Exception e) {
            // The error is logged and rethrown, so the caller still sees the failure. The new
            // player is released, as after dispose.
            Log.e("Source not loaded!", "Exception " + e);
            this.dispose();
            throw e;
        }
    }

    public void play() throws Exception {
        try {
            if (this.mediaPlayer.isPlaying()) {
                return;
            }
            // A stopped Android MediaPlayer must be prepared again before start, so stop clears
            // this flag.
            if (!this.isPrepared) {
                this.mediaPlayer.prepare();
                this.isPrepared = true;
            }
            this.mediaPlayer.start();
        } catch (Exception e) {
            Log.e("Player not playing!", "Exception " + e);
            throw e;
        }
    }

    public boolean isPlaying() {
        return this.mediaPlayer.isPlaying();
    }

    public void stop() {
        this.mediaPlayer.stop();
        this.isPrepared = false;
    }

    public void dispose() {
        this.mediaPlayer.release();
        this.mediaPlayer = null;
    }

}
