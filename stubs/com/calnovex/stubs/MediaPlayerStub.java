/*
 * Stand-in for the audio device's media player, not the project's code: Robolectric's media player
 * refuses a data source whose media it knows nothing of, so this tells it that each file descriptor
 * range handed in holds a playable sound of one second. Playing, looping and stopping stay
 * Robolectric's.
 */
package com.calnovex.stubs;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;

@Implements(MediaPlayer.class)
public class MediaPlayerStub extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo(1000, 0));
        super.setDataSource(fd, offset, length);
    }
}
