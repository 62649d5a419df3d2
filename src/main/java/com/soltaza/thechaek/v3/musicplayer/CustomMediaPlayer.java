/*
 * Common playback contract for the ExoPlayer, service-backed and MediaPlayer backends, which
 * report changes through IMusicPlayerCallback; times and positions are in milliseconds.
 */
package com.soltaza.thechaek.v3.musicplayer;

import android.content.Context;

public interface CustomMediaPlayer {
    int seekForwardTime = 5000; // 5000 milliseconds
    int seekBackwardTime = 5000; // 5000 milliseconds

    /**
     * init must run first, because it supplies the context and callback that the other methods
     * use.
     */
    public void init(Context context, IMusicPlayerCallback event);

    public void setPath(String path);

    public void seekTo(int nMSec);

    public void start();

    public void pause();

    public boolean isPlaying();

    public void reset();

    public void stop();

    public void onDestroy();

    public void speedUp();

    public void speedDown();

    public void setVolumn(float fValue);

    public float getSpeed();

    /**
     * Implementations store the new speed and return the previous one.
     */
    public float setSpeed(float fSpeed);

    public int getDuration();

    public int getCurrentPosition();

    public int getBufferedPosition();

    public boolean isPause();
    public boolean isLoadError();



}
