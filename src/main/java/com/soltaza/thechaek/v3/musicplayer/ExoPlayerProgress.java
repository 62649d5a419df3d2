/*
 * Plays a local or streamed URI through ExoPlayer and reports transitions to an
 * IMusicPlayerCallback as event strings. It picks an HLS or extractor source from the path's
 * extension. init builds the data source factory, track selector and Handler, and must run before
 * any other call because getPlayer and setPath depend on them. The player is created lazily and is
 * built again after onDestroy. When a track ends or errors, m_State becomes Stopped, and the next
 * setPath then starts playback by itself, which chains tracks; load failures in setPath are kept
 * in a flag that isLoadError reads.
 */
package com.soltaza.thechaek.v3.musicplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

final public class ExoPlayerProgress implements CustomMediaPlayer, ExoPlayer.EventListener{
    public String TAG = ExoPlayerProgress.class.getSimpleName();
    /**
     * Reapplied on every start, so a stored speed carries over to new tracks and to a recreated
     * player.
     */
    public float m_fCurSpeed = 1f;
    // Bandwidth meter to measure and estimate bandwidth.
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private Context m_context;
    private Handler m_mainHandler = null;
    /**
     * Set when setPath throws, and cleared at the start of each setPath call.
     */
    private boolean m_bSetPathError = false;
    /**
     * Starts as Retrieving, so the first setPath only prepares and does not start playback.
     */
    private State m_State = State.Retrieving;
    private SimpleExoPlayer m_exoPlayer = null;
    private IMusicPlayerCallback m_callback = null;
    private MappingTrackSelector m_trackSelector = null;
    private DataSource.Factory m_mediaDataSourceFactory = null;



    @Override
    public void init(Context context, IMusicPlayerCallback event) {
        m_context = context;
        m_callback = event;
        // Handler() binds to the calling thread's Looper, which then receives the source and track
        // selector callbacks, so init must run on a thread with a Looper.
        m_mainHandler = new Handler();
        m_mediaDataSourceFactory = buildDataSourceFactory( BANDWIDTH_METER);
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
        m_trackSelector = new DefaultTrackSelector(m_mainHandler, videoTrackSelectionFactory);

    }

    /**
     * Lazily creates the player so that onDestroy, which releases and nulls it, lets the next call
     * build a fresh one. It starts with playWhenReady false, so preparing does not start audio.
     */
    public SimpleExoPlayer getPlayer()  {
        if(m_exoPlayer == null) {
            m_exoPlayer = ExoPlayerFactory.newSimpleInstance(m_context, m_trackSelector, new DefaultLoadControl(), null, false);
            m_exoPlayer.addListener(this);
            m_exoPlayer.setPlayWhenReady(false);
        }

        return m_exoPlayer;
    }

    @Override
    public void setPath(String path) {

        m_bSetPathError = false;
        // Any exception from parsing, building the source or preparing lands in the catch below
        // and only sets the error flag; no error event is sent.
        try{
            Uri uri = Uri.parse(path);
            // INIT is sent before the source is built, so a path with an unsupported type still
            // emits INIT before it fails.
            m_callback.event(IMusicPlayerCallback.EVENT_TYPE_INIT);
            MediaSource mediaSource = buildMediaSource(uri);
            // Preparing with resetPosition true starts the new source at its beginning, and
            // resetState false keeps the player state across a new source.
            getPlayer().prepare(mediaSource, true, false);
            // m_State is Stopped only after a completion or a player error, so this resumes
            // playback for the next track; while Playing, playWhenReady is already true, and after
            // a pause the new source waits.
            if(m_State == State.Stopped)
                start();
        }catch (Exception ex){
            m_bSetPathError = true;
            ex.printStackTrace();
        }
    }

    @Override
    public void seekTo(int nMSec) {
        // Passes the milliseconds straight through and leaves playWhenReady alone, so a paused
        // player stays paused.
        getPlayer().seekTo(nMSec);
    }

    @Override
    public void start() {
        // Speed is set before playWhenReady, so a freshly created player plays at the stored
        // speed.
        getPlayer().setPlaybackSpeed(m_fCurSpeed);
        getPlayer().setPlayWhenReady(true);
        m_State = State.Playing;
        m_callback.event(IMusicPlayerCallback.EVENT_TYPE_PLAY);

    }

    @Override
    public void pause() {
        // The state is set and PAUSE is emitted even when nothing is playing.
        m_State = State.Paused;
        if(isPlaying())
            getPlayer().setPlayWhenReady(false);
        m_callback.event(IMusicPlayerCallback.EVENT_TYPE_PAUSE);
    }



    @Override
    public void stop() {
        try{
            // The player is stopped only when playWhenReady is true, but STOP is emitted either
            // way and m_State is left unchanged.
            if(isPlaying())
                getPlayer().stop();
            m_callback.event(IMusicPlayerCallback.EVENT_TYPE_STOP);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int getDuration() {
        // Narrows ExoPlayer's long milliseconds to int, which is exact up to Integer.MAX_VALUE ms,
        // about 24.8 days.
        return (int)getPlayer().getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return (int)getPlayer().getCurrentPosition();
    }

    @Override
    public int getBufferedPosition() {
        return (int)getPlayer().getBufferedPosition();
    }


    @Override
    public void speedUp() {

    }

    @Override
    public void speedDown() {

    }

    @Override
    public boolean isPlaying() {
        // Reports playWhenReady rather than actual output, so it is true while buffering and false
        // before the player exists; it never creates the player.
        boolean bContinue = false;
        try{
            if(m_exoPlayer != null)
                bContinue = m_exoPlayer.getPlayWhenReady();
        }catch (Exception ign){

        }
        return bContinue;
    }

    @Override
    public boolean isPause() {
        // Always false on this backend, so callers cannot detect a pause through it.
        return false;
    }

    @Override
    public void reset() {
        try{
            // stop drops the prepared source; setting playWhenReady afterwards makes the next
            // prepare from setPath play at once.
            getPlayer().stop();
            getPlayer().setPlayWhenReady(true);
        }catch (Exception ex){

            ex.printStackTrace();

        }

    }

    @Override
    public void onDestroy() {
        try{
            // Checks the field rather than calling getPlayer, so destroying never creates a
            // player; nulling it lets getPlayer build a fresh one.
            if(m_exoPlayer != null) {
                m_exoPlayer.stop();
                m_exoPlayer.release();
                m_exoPlayer = null;
            }
        }catch (Exception ex){

            ex.printStackTrace();

        }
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
        // Returns the old speed, for example 1.0 when switching to 1.5; the field is updated
        // first, so later start calls also use 1.5.
        float fCur = m_fCurSpeed;
        m_fCurSpeed = fSpeed;
        // Playback is turned off around the change and always turned back on, so calling this
        // while paused resumes playback.
        getPlayer().setPlayWhenReady(false);
        getPlayer().setPlaybackSpeed(m_fCurSpeed);
        getPlayer().setPlayWhenReady(true);

        m_callback.event(IMusicPlayerCallback.EVENT_TYPE_CHG_SPEED);
        return fCur;
    }

    @Override
    public boolean isLoadError() {
        return m_bSetPathError;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Log.d(TAG, String.format("qqqq onTimelineChanged" ));

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, String.format("qqqq onLoadingChanged" ));

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, String.format("qqqq %b, %d", playWhenReady,playbackState ));

        // Completion is reported only while playWhenReady is true; reaching the end with it false
        // sends nothing.
        if (playWhenReady && playbackState == ExoPlayer.STATE_ENDED)
        {
            m_callback.event(IMusicPlayerCallback.EVENT_TYPE_COMPLATE);
            // Stopped makes the next setPath start the new track automatically.
            m_State = State.Stopped;

        }


    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d(TAG, String.format("qqqq onPlayerError"));
        // Every playback error is reported as an HTTP error, whatever its cause, and it marks the
        // state Stopped.
        m_callback.event(IMusicPlayerCallback.EVENT_TYPE_ERR_HTTP);
        m_State = State.Stopped;
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, String.format("qqqq onPositionDiscontinuity" ));

    }


    /**
     * Returns a new DataSource factory.
     *
     * @param bandwidthMeter The bandwidth meter to register listener to DefaultDataSource.
     * @return A new DataSource factory.
     */
    DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory serves file, asset and content URIs itself and hands network
        // URIs to the HTTP factory, with the meter observing transfers.
        return new DefaultDataSourceFactory(m_context, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Util.getUserAgent combines the given label with the app version, the Android release and
        // the ExoPlayer version.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(m_context, "MidiaSoltaza"), bandwidthMeter);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The type comes from the extension of the last path segment: "list.m3u8" gives HLS and
        // "song.mp3" gives TYPE_OTHER.
        int type = Util.inferContentType(uri.getLastPathSegment());
        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource(uri, m_mediaDataSourceFactory, m_mainHandler, null);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource(uri, m_mediaDataSourceFactory,
                        new DefaultExtractorsFactory(), m_mainHandler, null);
                break;
            default: {
                // DASH and SmoothStreaming paths, such as ".mpd", end here; setPath catches the
                // exception and sets the load-error flag.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return mediaSource;
    }


}
