/*
 * Callbacks through which a player reports duration, position, buffering, completion and state.
 */
package com.ixrovel.tv.video.interfaces;

public interface PlayerInfoUpdate {
    void updateDuration(long msc);

    void updateCurrent(long msc);

    void updateBuffer(long progress);

    void onPlayCompleted();

    void onSeekCompleted();

    void updatePlayerState(int state);
}
