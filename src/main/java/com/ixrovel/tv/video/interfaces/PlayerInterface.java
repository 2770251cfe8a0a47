/*
 * Contract the app drives playback through: set up with initPlayer and setView, then startPlay,
 * query duration and position, pause, resume, seek, stop and destroy, while progress and state
 * come back through a PlayerInfoUpdate listener.
 */
package com.ixrovel.tv.video.interfaces;

import android.view.View;

public interface PlayerInterface {
    void initPlayer();
    void setView(View view);
    void startPlay(String url);
    long getDuration();
    long  getCurrentPosition();
    void pause();
    void stop();
    void destroy();
    /**
     * 是否启用硬件解码
     * @param enable
     */
    void enableHardWareDecode(boolean enable);

    /**
     * 跳到哪个时间点
     * @param msc
     */
    void seek(long msc);
    void togglePlayer();
    void resume();
    void setInfoUpdateListener(PlayerInfoUpdate listener);
    void setScreenSizeType(int screenSizeType);

    /**
     * 是否正在播放
     * @return
     */
    boolean isPlaying();

    /**
     * 设置开始播放时间，单位秒
     * @param sec
     */
    void setStartTime(int sec);

    void setAutoPlay(boolean auto_play);

}
