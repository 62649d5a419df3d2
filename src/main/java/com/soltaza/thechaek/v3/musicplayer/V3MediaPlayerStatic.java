/*
 * Adapts the v3 MediaPlayer to the CustomMediaPlayer interface for a single URI source, reporting
 * each state change as a string event to the callback given to init. The player is built lazily by
 * getmPlayer, which the playback, seek and query methods call, so init must run first to supply
 * the context and callback. setPath loads a source and starts playback at once if the previous
 * source had finished. seekTo and setSpeed both leave the player playing, and duration and
 * position come straight from the underlying player.
 */
package com.soltaza.thechaek.v3.musicplayer;

import android.content.Context;
import android.net.Uri;

import com.soltaza.thechaek.v3.mediaplayer.MediaPlayer;
import com.soltaza.thechaek.v3.mediaplayer.UriSource;

public class V3MediaPlayerStatic implements CustomMediaPlayer, MediaPlayer.OnCompletionListener {
    public String TAG = V3MediaPlayerStatic.class.getSimpleName();
    Context context;
    MediaPlayer mPlayer;
    IMusicPlayerCallback callback = null;


    State mState = State.Retrieving;

    @Override
    public void init(Context context, IMusicPlayerCallback event) {
        this.context = context;
        this.callback = event;
    }


    /**
     * Creates the player on first use and registers this object for completion; the other
     * listeners do nothing. After onDestroy clears mPlayer, the next call builds a fresh player.
     */
    public MediaPlayer getmPlayer() {

        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(V3MediaPlayerStatic.this);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                }
            });


            mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer mp, int whatInfo, int extra) {
                    return false;
                }
            });


            mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });


        }
        return mPlayer;
    }


    /**
     * Stopped set here is what makes the next setPath start the new source automatically.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        callback.event("EVENT_TYPE_COMPLATE");
        mState = State.Stopped;


    }

    boolean m_bSetPathError = false;

    @Override
    public void setPath(String path) {
        // The error flag is cleared first so that isLoadError reflects only the latest path; any
        // exception from parsing or setDataSource sets it instead of propagating, and in that case
        // the INIT event is not sent.
        m_bSetPathError = false;
        try {
            getmPlayer().setDataSource(new UriSource(this.context, null, Uri.parse(path)));

            callback.event("EVENT_TYPE_INIT");
            if (mState == State.Stopped) {
                this.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            m_bSetPathError = true;
        }
    }


    @Override
    public void seekTo(int milaSecond) {
        // The position is in milliseconds, and the seek always resumes playback, even from pause.
        getmPlayer().seekTo(milaSecond);
        start();
    }



    @Override
    public void start() {

        // The speed is applied before every start so that a rate chosen earlier also holds after
        // pauses and for new sources.
        getmPlayer().setPlaybackSpeed(m_fCurSpeed);

        getmPlayer().start();


        mState = State.Playing;

        callback.event("EVENT_TYPE_PLAY");
    }

    @Override
    public void pause() {
        mState = State.Paused;
        // Only a player that is actually playing is paused, so pausing an idle player just updates
        // the state and reports the event.
        if (isPlaying()) {
            getmPlayer().pause();
        }
        callback.event("EVENT_TYPE_PAUSE");
    }

    @Override
    public void stop() {
        try {
            if (isPlaying()) {
                getmPlayer().stop();
            }
            callback.event("EVENT_TYPE_STOP");
        } catch (Exception ex) {
            //
        }
    }

    @Override
    public int getDuration() {
        return getmPlayer().getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return getmPlayer().getCurrentPosition();
    }

    @Override
    public int getBufferedPosition() {
        return 0;
    }

    @Override
    public void speedUp() {
    }

    @Override
    public void speedDown() {
    }


    @Override
    public boolean isPlaying() {
        // Any exception while querying the player is treated as not playing.
        try {
            if (mPlayer != null && mPlayer.isPlaying()) {
                return true;
            }

        } catch (Exception ex) {
            //
        }
        return false;
    }

    @Override
    public boolean isPause() {
        return false;
    }

    @Override
    public void reset() {
        try {
            mPlayer.stop();
            mPlayer.start();
        } catch (Exception ex) {
            //
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer = null;
            }
        } catch (Exception ex) {

        }
    }


    @Override
    public void setVolumn(float fValue) {

    }

    public float m_fCurSpeed = 1.0f;
    @Override
    public float getSpeed() {
        return m_fCurSpeed;
    }

    @Override
    public float setSpeed(final float fSpeed) {
        // Returns the previous speed; the pause, rate change and restart apply the new rate, so
        // this call also starts playback if the player was paused.
        float fCur = this.m_fCurSpeed;
        this.m_fCurSpeed = fSpeed;

        getmPlayer().pause();
        getmPlayer().setPlaybackSpeed(m_fCurSpeed);
        getmPlayer().start();

        callback.event("EVENT_TYPE_CHG_SPEED");

        return fCur;
    }

    @Override
    public boolean isLoadError() {

        return m_bSetPathError;
    }
}
