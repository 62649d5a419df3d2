/*
 * Plays a path with Android's MediaPlayer in this process. It prepares synchronously, so setPath
 * blocks until the source is ready. getmPlayer creates the player on first use and creates it
 * again after stop releases it. Events go straight to the callback; a completion sets the state to
 * Stopped, which makes the next setPath start playing at once. Speed is only stored, never
 * applied.
 */
package com.soltaza.thechaek.v3.musicplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MediaPlayerStatic implements CustomMediaPlayer, MediaPlayer.OnCompletionListener {

    Context context;
    MediaPlayer mPlayer;
    public String TAG = "MusicPlayerStatic";
    IMusicPlayerCallback callback = null;
    State mState = State.Retrieving;
    public float m_fCurSpeed = 1f;

    @Override
    public void init(Context context, IMusicPlayerCallback event) {
        this.context = context;
        callback = event;
        // The player is created on first use by getmPlayer.
        mPlayer = null;
    }

    public MediaPlayer getmPlayer() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setLooping(false);
        }
        return mPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        callback.event(IMusicPlayerCallback.EVENT_TYPE_COMPLATE);
        mState = State.Stopped;
    }

    @Override
    public void setPath(String path) {
        try {

            getmPlayer().setDataSource(path);
            // prepare() blocks the calling thread until the source is ready, network paths
            // included.
            getmPlayer().prepare();
            getmPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
            callback.event(IMusicPlayerCallback.EVENT_TYPE_INIT);
            // Stopped is set only by onCompletion, so this starts the next track after a previous
            // one finished.
            if (mState == State.Stopped)
                start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(int nMSec) {
        getmPlayer().seekTo(nMSec);
        // Seeking always resumes playback, even from a pause.
        start();
    }

    @Override
    public void start() {
        getmPlayer().start();
        // The state becomes Playing and PLAY is sent right after the start call.
        mState = State.Playing;
        callback.event(IMusicPlayerCallback.EVENT_TYPE_PLAY);
    }

    @Override
    public void pause() {
        mState = State.Paused;
        // Setting Paused first does not affect this check, because isPlaying asks the MediaPlayer
        // itself.
        if (isPlaying())
            getmPlayer().pause();
        callback.event(IMusicPlayerCallback.EVENT_TYPE_PAUSE);
    }

    @Override
    public boolean isPlaying() {
        boolean bContinue = false;
        try {
            if (mPlayer != null)
                bContinue = mPlayer.isPlaying();
        } catch (Exception ign) {

        }
        return bContinue;
    }

    @Override
    public void reset() {
        try {
            // A null mPlayer throws here and the exception is swallowed, so a reset before first
            // use does nothing.
            mPlayer.reset();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {
        try {
            if(mPlayer != null)
                mPlayer.release();
        } catch (Exception ex) {

        }
    }

    /**
     * The player is released only while it is playing. mPlayer is then cleared, so getmPlayer
     * creates a new instance on next use.
     */
    @Override
    public void stop() {
        try {
            if(isPlaying()) {
                getmPlayer().stop();
                getmPlayer().release();
                mPlayer = null;
            }
            // STOP is sent even when nothing was playing, in which case a paused player is kept
            // and not released.
            callback.event(IMusicPlayerCallback.EVENT_TYPE_STOP);
        } catch (Exception ex) {

        }
    }

    @Override
    public void speedUp() {

    }

    @Override
    public void speedDown() {

    }

    @Override
    public int getDuration() {
        // This creates a fresh, unprepared player if none exists.
        return getmPlayer().getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return getmPlayer().getCurrentPosition();
    }

    @Override
    public int getBufferedPosition() {
        // Buffering is not tracked on this backend.
        return 0;
    }


    @Override
    public boolean isPause() {
        return false;
    }

    @Override
    public void setVolumn(float fValue) {

    }

    @Override
    public float getSpeed() {
        return m_fCurSpeed;
    }


    @Override
    public float setSpeed(float fSpeed) {
        float fCur = m_fCurSpeed;
        // Only stored and returned by getSpeed; the MediaPlayer's rate is never changed.
        m_fCurSpeed = fSpeed;
        return fCur;
    }

    @Override
    public boolean isLoadError() {
        return false;
    }
}
