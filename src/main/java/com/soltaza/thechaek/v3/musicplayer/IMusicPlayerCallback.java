/*
 * Callback through which the players report state changes as one of the EVENT_TYPE strings; the
 * MUSIC_ constants are keys for broadcast extras.
 */
package com.soltaza.thechaek.v3.musicplayer;

public interface IMusicPlayerCallback {
    String EVENT_TYPE_INIT = "EVENT_TYPE_INIT";
    String EVENT_TYPE_PLAY = "EVENT_TYPE_PLAY";
    String EVENT_TYPE_PAUSE = "EVENT_TYPE_PAUSE";
    String EVENT_TYPE_STOP = "EVENT_TYPE_STOP";
    String EVENT_TYPE_CHG_POSITION = "EVENT_TYPE_CHG_POSITION";
    String EVENT_TYPE_COMPLATE = "EVENT_TYPE_COMPLATE";
    String EVENT_TYPE_ERR = "EVENT_TYPE_ERR";
    String EVENT_TYPE_ERR_HTTP = "EVENT_TYPE_ERR_HTTP";
    String EVENT_TYPE_ERR_LOADING = "EVENT_TYPE_ERR_LOADING";
    String EVENT_TYPE_CHG_SPEED = "EVENT_TYPE_CHG_SPEED";
    /**
     * These values match the literal extra names read in MediaPlayerBackground's receiver, so
     * renaming one side breaks parsing there.
     */
    String MUSIC_EVENT_TYPE = "MUSIC_BCAST_TYPE";
    String MUSIC_DURATION = "MUSIC_BCAST_DURATION";
    String MUSIC_CUR_POSITION = "MUSIC_BCAST_CUR_DURATION";
    String MUSIC_BUFF_POSITION = "MUSIC_BCAST_BUFF_DURATUIN";

    public void event(String event);
}
