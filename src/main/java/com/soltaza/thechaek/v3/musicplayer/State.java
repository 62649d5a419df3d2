/*
 * Playback states the players track; Retrieving is the initial value, and Stopped makes the
 * ExoPlayer and MediaPlayer backends auto-start on the next setPath.
 */
package com.soltaza.thechaek.v3.musicplayer;

public enum State {
    Retrieving, Stopped, Preparing, Playing, Paused
}
