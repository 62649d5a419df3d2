/*
 * Whether MediaPlayerBackground's broadcast receiver is registered; changeReceiver reads it.
 */
package com.soltaza.thechaek.v3.musicplayer;

public enum RState {
    Regist, UnRegist
}
