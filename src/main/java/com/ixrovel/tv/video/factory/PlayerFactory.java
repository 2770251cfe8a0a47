/*
 * Maps a player-type string to a playback engine: only "ijk" yields an IJKPlayer built with the
 * given context; "tecent" and every other value throw IllegalArgumentException, and a null type
 * throws NullPointerException.
 */
package com.ixrovel.tv.video.factory;

import android.content.Context;

import com.ixrovel.tv.video.implementes.IJKPlayer;
import com.ixrovel.tv.video.interfaces.PlayerInterface;

/**
 * 播放内核工厂类
 */
public class PlayerFactory {

    public static PlayerInterface createPlayer(String playerType,Context context) {
        PlayerInterface playerInterface = null;
        if (playerType.equals("tecent")) {
            throw new IllegalArgumentException();
        } else if (playerType.equals("ijk")) {
            playerInterface = new IJKPlayer(context);
        } else {
            throw new IllegalArgumentException();
        }
        return playerInterface;
    }

}
