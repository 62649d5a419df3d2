/*
 * Runs background audio playback as an Android started service. Each intent's action selects a
 * load, play, pause, stop, seek or speed handler, and every change is reported back by
 * broadcasting an ACTION_RECIEV intent whose MUSIC_BCAST_TYPE extra names the event. At creation
 * an application flag picks one of two backends: an ExoPlayer instance, whose HTTP-capable data
 * source and adaptive track selector are built in onCreate, or the platform
 * android.media.MediaPlayer. A URL request is expected first, since it creates the player that the
 * play, pause, seek and speed requests then use. mState holds the playback state that gates pause,
 * seek, timing extras and a Handler task that re-posts itself every 100 ms while Playing; stop
 * releases the player and ends the service.
 */
package com.soltaza.thechaek.v3.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.v3.mediaplayer.MediaPlayer;
import com.soltaza.thechaek.v3.musicplayer.State;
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

import java.util.HashMap;
import java.util.Map;

public class MusicService_v4 extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, ExoPlayer.EventListener {
    public static final float DUCK_VOLUME = 0.1f;

    /**
     * Intent actions compared in onStartCommand. ACTION_RECIEV is instead the action of the
     * broadcasts this service sends, and ACTION_REWIND and ACTION_ERR_LOADING are not matched
     * there.
     */
    public static final String ACTION_PLAY = "com.talviza.android.musicPlayer.action.PLAY";
    public static final String ACTION_PAUSE = "com.talviza.android.musicPlayer.action.PAUSE";
    public static final String ACTION_STOP = "com.talviza.android.musicPlayer.action.STOP";
    public static final String ACTION_URL = "com.talviza.android.musicPlayer.action.URL";
    public static final String ACTION_REWIND = "com.talviza.android.musicPlayer.action.REWIND";
    public static final String ACTION_SEEK = "com.talviza.android.musicPlayer.action.SEEK";
    public static final String ACTION_SPEED = "com.talviza.android.musicPlayer.action.SPEED";
    public static final String ACTION_ERR_LOADING = "com.talviza.android.musicPlayer.action.ERR_LOADING";
    public static final String ACTION_RECIEV = "com.talviza.android.musicPlayer.action.RECIEV";
    /**
     * Extra key read as a string by both kinds of request: seek parses it as an int of
     * milliseconds and speed parses it as a float.
     */
    public static final String PARAM_SEEK_MSEC = "MSEC";
    /**
     * Created when the service object is constructed, which happens on the main thread, so
     * mUpdateTimeTask runs on the main looper.
     */
    public Handler mHandler = new Handler();

    /**
     * Null until createMediaPlayerIfNeeded runs in ExoPlayer mode, and set back to null by
     * relaxResources.
     */
    SimpleExoPlayer m_exoPlayer = null;
    // Our current state
    State mState = State.Retrieving;

    /**
     * Set once in onCreate; true routes every request to ExoPlayer, false to the platform player.
     */
    private boolean m_bSupportV3MediaPlayer = false;
    android.media.MediaPlayer mPlayerOld = null;
    /**
     * True from a play request until a pause or stop; the prepared and buffering callbacks check
     * it to decide whether to move into Playing.
     */
    private boolean m_bPlaying1 = false;

    /**
     * These three are built only in onCreate when ExoPlayer is selected, and stay null for the
     * platform player.
     */
    private Handler m_mainHandler = null;
    private MappingTrackSelector m_trackSelector = null;
    private DataSource.Factory m_mediaDataSourceFactory = null;
    private Context m_context;

    /**
     * Broadcasts EVENT_TYPE_CHG_POSITION, which carries timing extras while Playing, and re-posts
     * itself 100 ms later only while mState is Playing.
     */
    public Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                Map<String, String> param = new HashMap<String, String>();
                if (m_bSupportV3MediaPlayer) {
                    param.put("MUSIC_BCAST_DURATION", String.valueOf(m_exoPlayer.getDuration()));
                    param.put("MUSIC_BCAST_CUR_DURATION", String.valueOf(m_exoPlayer.getCurrentPosition()));
                    param.put("MUSIC_BCAST_BUFF_DURATUIN", String.valueOf(m_exoPlayer.getBufferedPosition()));
                }

                sendBroadcastRecive("EVENT_TYPE_CHG_POSITION");

                if (mState == State.Playing)
                    mHandler.postDelayed(this, 100);
            } catch (Exception e) {
                Log.e(TAG, "Error :" + e.toString());
            }

        }
    };

    static final String TAG = "RandomMusicPlayer";

    // =================================================================================
    void createMediaPlayerIfNeeded() {

        // Builds the backend chosen in onCreate on first use; the ExoPlayer branch needs the track
        // selector from onCreate.
        if (m_bSupportV3MediaPlayer) {
            if (null == m_exoPlayer) {
                m_exoPlayer = ExoPlayerFactory.newSimpleInstance(m_context, m_trackSelector, new DefaultLoadControl(), null, false);

                m_exoPlayer.addListener(this);
                // Created paused, so loading a URL never starts sound by itself; only a play
                // request sets playWhenReady.
                m_exoPlayer.setPlayWhenReady(false);

            }
        } else {
            // An existing platform player is reset instead of rebuilt, which returns it to idle so
            // a new data source can be set.
            if (null == mPlayerOld) {
                mPlayerOld = new android.media.MediaPlayer();

                mPlayerOld.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(android.media.MediaPlayer mp) {
                        // Completion moves the state to Paused rather than Stopped, so the player
                        // is kept for a later play or seek.
                        mState = State.Paused;
                        sendBroadcastRecive("EVENT_TYPE_COMPLATE");
                    }
                });
                mPlayerOld.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(android.media.MediaPlayer mp) {
                        // INIT is always broadcast, then the player is started only if a play
                        // request is already pending.
                        mState = State.Preparing;
                        sendBroadcastRecive("EVENT_TYPE_INIT");

                        if (m_bPlaying1) {
                            mp.start();
                            mState = State.Playing;
                            sendBroadcastRecive("EVENT_TYPE_PLAY");
                        }
                    }
                });

            } else
                mPlayerOld.reset();
        }
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "debug: Creating service");
        // Read once per service instance; this flag decides whether the ExoPlayer objects below
        // are built at all.
        m_bSupportV3MediaPlayer = MainApplication.getApp().IsSupportV3MediaPlayer();

        if (m_bSupportV3MediaPlayer) {
            m_context = this;
            m_mainHandler = new Handler();
            // The data source factory and the track selector share the static BANDWIDTH_METER, so
            // its bandwidth estimates feed adaptive track selection.
            m_mediaDataSourceFactory = buildDataSourceFactory(BANDWIDTH_METER);
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
            m_trackSelector = new DefaultTrackSelector(m_mainHandler, videoTrackSelectionFactory);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        try {

            // Unmatched actions do nothing; an exception from any handler is printed and broadcast
            // as EVENT_TYPE_ERR.
            if (action.equals(ACTION_PLAY))
                processPlayRequest();
            else if (action.equals(ACTION_PAUSE))
                processPauseRequest();
            else if (action.equals(ACTION_STOP))
                processStopRequest();
            else if (action.equals(ACTION_SEEK))
                processSeekRequest(intent);
            else if (action.equals(ACTION_URL))
                processAddRequest(intent);
            else if (action.equals(ACTION_SPEED))
                processSpeedRequest(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            sendBroadcastRecive("EVENT_TYPE_ERR");
        }
        // Means we started the service, but don't want it to
        // restart in case it's killed.
        return START_NOT_STICKY;
    }

    /**
     * Every broadcast carries MUSIC_BCAST_TYPE. Timing extras, as decimal strings of milliseconds,
     * are added only in Playing state, and setDuration then restarts the position task.
     */
    void sendBroadcastRecive(String strType) {
        Intent intent = new Intent(ACTION_RECIEV);

        if (mState == State.Playing) {
            if (m_bSupportV3MediaPlayer) {
                intent.putExtra("MUSIC_BCAST_DURATION", String.valueOf(m_exoPlayer.getDuration()));
                intent.putExtra("MUSIC_BCAST_CUR_DURATION", String.valueOf(m_exoPlayer.getCurrentPosition()));
                intent.putExtra("MUSIC_BCAST_BUFF_DURATUIN", String.valueOf(m_exoPlayer.getBufferedPosition()));
                setDuration();
            } else {
                // The platform branch sends duration and current position only; it has no
                // buffered-position extra.
                intent.putExtra("MUSIC_BCAST_DURATION", String.valueOf(mPlayerOld.getDuration()));
                intent.putExtra("MUSIC_BCAST_CUR_DURATION", String.valueOf(mPlayerOld.getCurrentPosition()));
                setDuration();
            }
        }
        intent.putExtra("MUSIC_BCAST_TYPE", strType);
        sendBroadcast(intent);
    }

    // =================================================================================
    void processAddRequest(Intent intent) {
        // Ensures a player exists; for the platform player this also resets an existing one before
        // the new source is set.
        createMediaPlayerIfNeeded();
        if (m_bSupportV3MediaPlayer) {
            try {

                // Stopping first drops the previous source before the new one is prepared.
                m_exoPlayer.stop();
                String str = intent.getData().toString();
                Uri uri = Uri.parse(str);
                // Throws IllegalStateException for an unsupported content type; it is caught below
                // and broadcast as EVENT_TYPE_ERR_LOADING.
                MediaSource mediaSource = buildMediaSource(uri);
                // Prepared without resetting position or state, so the seekTo(0) that follows is
                // what starts the new source at its beginning.
                m_exoPlayer.prepare(mediaSource, false, false);

                m_exoPlayer.seekTo(0);
                // INIT is sent as soon as prepare is issued; a load failure arrives later through
                // onPlayerError as EVENT_TYPE_ERR_HTTP.
                sendBroadcastRecive("EVENT_TYPE_INIT");
            } catch (Exception e) {
                e.printStackTrace();
                sendBroadcastRecive("EVENT_TYPE_ERR_LOADING");
            }
        } else {
            try {
                // The legacy player prepares synchronously on this thread. A failure is sent as
                // EVENT_TYPE_ERR_LOADING.
                mPlayerOld.setDataSource(intent.getData().toString());
                mPlayerOld.prepare();
                mPlayerOld.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
                e.printStackTrace();
                sendBroadcastRecive("EVENT_TYPE_ERR_LOADING");
            }
        }
    }

    // =================================================================================
    void processPlayRequest() {
        Log.d(TAG, "processPlayRequest S");

        // Relies on a player created by a URL request; a null player throws here and
        // onStartCommand broadcasts EVENT_TYPE_ERR.
        if (m_bSupportV3MediaPlayer) {
            m_exoPlayer.setPlayWhenReady(true);
        } else
            mPlayerOld.start();

        // State is set before the broadcast so the PLAY event already carries timing extras.
        mState = State.Playing;
        sendBroadcastRecive("EVENT_TYPE_PLAY");
        setDuration(); // keep a single position-update task running
        // Set last; buffering callbacks that arrive after this switch the state to Playing.
        m_bPlaying1 = true;
        Log.d(TAG, "processPlayRequest E");
    }

    // =================================================================================
    void processPauseRequest() {

        // Acts only in Playing; in any other state no pause is issued and nothing is broadcast.
        if (mState == State.Playing) {
            mState = State.Paused;

            if (m_bSupportV3MediaPlayer) {
                m_exoPlayer.setPlayWhenReady(false);
            } else {

                mPlayerOld.pause();
            }
            m_bPlaying1 = false;
            sendBroadcastRecive("EVENT_TYPE_PAUSE");
        }
    }

    // =================================================================================
    void processSeekRequest(Intent intent) {
        // Playback is halted before seeking and resumed by processPlayRequest, so a successful
        // seek ends in Playing even if it began Paused.
        if (mState == State.Playing) {
            if (m_bSupportV3MediaPlayer) {
                m_exoPlayer.setPlayWhenReady(false);
            } else {
                mPlayerOld.pause();
            }
        }

        String strMsec = intent.getStringExtra(PARAM_SEEK_MSEC);
        try {
            if (m_bSupportV3MediaPlayer) {
                // For example the extra "15000" seeks to 15 s. A missing or non-numeric extra
                // throws before playback resumes, and the empty catch leaves the player halted.
                m_exoPlayer.seekTo(Integer.parseInt(strMsec));
            } else {
                mPlayerOld.seekTo(Integer.parseInt(strMsec));
            }

            processPlayRequest();
        } catch (Exception e) {

        }
    }

    /**
     * Reuses PARAM_SEEK_MSEC to carry the speed, e.g. "1.5"; only the ExoPlayer branch applies it,
     * but both backends resume through processPlayRequest.
     */
    void processSpeedRequest(Intent intent) {
        if (mState == State.Playing) {
            if (m_bSupportV3MediaPlayer) {
                m_exoPlayer.setPlayWhenReady(false);
            } else {
                mPlayerOld.pause();
            }
        }

        String strMsec = intent.getStringExtra(PARAM_SEEK_MSEC);
        try {
            if (m_bSupportV3MediaPlayer) {
                m_exoPlayer.setPlaybackSpeed(Float.parseFloat(strMsec));
            }

            processPlayRequest();
        } catch (Exception e) {

        }
    }

    // =================================================================================
    void processStopRequest() {
        // Passes force=true, so the stop goes ahead whatever the current state.
        processStopRequest(true);
    }

    // =================================================================================
    void processStopRequest(boolean force) {
        Log.d(TAG, "processStopRequest S");
        // Without force, only a Playing or Paused player is stopped.
        if (mState == State.Playing || mState == State.Paused || force) {
            Log.d(TAG, "processStopRequest   111");
            mState = State.Stopped;

            // let go of all resources...
            if (m_bSupportV3MediaPlayer) {
                if (m_exoPlayer != null)
                    m_exoPlayer.stop();
            } else {
                if (mPlayerOld != null)
                    mPlayerOld.stop();
            }
            // Releases and nulls the player, so the next URL request has to build a fresh one.
            relaxResources(true);
            m_bPlaying1 = false;
            // Sent after mState became Stopped, so this broadcast has no timing extras.
            sendBroadcastRecive("EVENT_TYPE_STOP");
            // service is no longer necessary. Will be started again if needed.
            stopSelf();
        }
        Log.d(TAG, "processStopRequest E");
    }

    // =================================================================================
    void relaxResources(boolean releaseMediaPlayer) {
        // stop being a foreground service

        stopForeground(true);

        // stop and release the Media Player, if it's available

        if (releaseMediaPlayer && m_exoPlayer != null) {
            // Nulling after release lets createMediaPlayerIfNeeded rebuild the player and makes
            // the stop path's null checks skip it.
            m_exoPlayer.stop();
            m_exoPlayer.release();
            m_exoPlayer = null;
        }
        if (releaseMediaPlayer && mPlayerOld != null) {
            mPlayerOld.stop();
            mPlayerOld.release();
            mPlayerOld = null;
        }
    }

    public void setDuration() {
        // Clears any pending update before scheduling a new one; outside Playing this only cancels
        // the task.
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (mState == State.Playing)
            mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    // =================================================================================
    private MediaSource buildMediaSource(Uri uri) {
        // The type comes from the last path segment's extension: one ending in .m3u8 gives
        // TYPE_HLS, while .mp3 gives TYPE_OTHER. DASH and SmoothStreaming types reach the default
        // branch and throw.
        int type = Util.inferContentType(uri.getLastPathSegment());

        MediaSource ms;
        switch (type) {
            case C.TYPE_HLS:
                ms= new HlsMediaSource(uri, m_mediaDataSourceFactory, m_mainHandler, null);
                break;
            case C.TYPE_OTHER:
                ms = new ExtractorMediaSource(uri, m_mediaDataSourceFactory, new DefaultExtractorsFactory(), m_mainHandler, null);
                break;
            default:
               throw new IllegalStateException("Unsupported type: " + type);
        }

        return ms;
    }

    public void onCompletion(MediaPlayer player) {
        // Broadcasts completion without changing mState.
        sendBroadcastRecive("EVENT_TYPE_COMPLATE");
    }

    /**
     * Called when media player is done preparing.
     */
    public void onPrepared(MediaPlayer player) {
        // Marks Preparing and reports INIT, but does not start playback.
        mState = State.Preparing;
        sendBroadcastRecive("EVENT_TYPE_INIT");
    }

    // Error listener
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Shows a toast, logs both codes, marks Stopped and releases the players, then returns
        // true.
        Toast.makeText(getApplicationContext(), "Media player error! Resetting.", Toast.LENGTH_SHORT).show();
        Log.e(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));

        mState = State.Stopped;
        relaxResources(true);
        return true;
    }

    @Override
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        mState = State.Stopped;
        // Covers the service being destroyed without a stop request, so the players are still
        // released.
        relaxResources(true);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null means clients cannot bind; they drive the service only through
        // startService intents.
        return null;
    }

    // =========================================================================
    /** ExoPlayer */
    DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Local and asset URIs go to DefaultDataSourceFactory's built-in sources, while network
        // URIs use the HTTP factory below.
        return new DefaultDataSourceFactory(m_context, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent string is built from the app context plus a fixed application name.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(m_context, "SampleMediaApp"), bandwidthMeter);
    }

    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, String.format("qqqq onLoadingChanged"));
    }

    /**
     * Starts true, is cleared after a completion broadcast, and is set again when ExoPlayer
     * reports STATE_IDLE with playWhenReady, so repeated ENDED reports produce one
     * EVENT_TYPE_COMPLATE.
     */
    boolean m_bIdle = true;

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, String.format("qqqq %b, %d", playWhenReady, playbackState));

        // report completion only once until the player goes idle again
        if (m_bIdle && playWhenReady && playbackState == ExoPlayer.STATE_ENDED) {
            mState = State.Paused;
            sendBroadcastRecive("EVENT_TYPE_COMPLATE");
            m_bIdle = false;
        } else if (playWhenReady && playbackState == ExoPlayer.STATE_IDLE) {
            m_bIdle = true;

        } else if (playWhenReady && playbackState == ExoPlayer.STATE_BUFFERING) {
            // Each buffering report sends INIT, then PLAY if a play request is active, so one
            // playback can produce several INIT and PLAY pairs; reports with playWhenReady false
            // are ignored.
            mState = State.Preparing;
            sendBroadcastRecive("EVENT_TYPE_INIT");

            if (m_bPlaying1) {
                mState = State.Playing;
                sendBroadcastRecive("EVENT_TYPE_PLAY");
            }
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Only logged; timeline changes do not affect state or broadcasts.
        Log.d(TAG, String.format("qqqq onTimelineChanged"));
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.d(TAG, String.format("qqqq onPlayerError"));
        // Broadcast before mState becomes Stopped, so if playback was running it still carries
        // timing extras.
        sendBroadcastRecive("EVENT_TYPE_ERR_HTTP");
        mState = State.Stopped;
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, String.format("qqqq onPositionDiscontinuity"));
    }

}
