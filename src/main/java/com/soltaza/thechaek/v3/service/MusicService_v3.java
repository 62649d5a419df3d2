/*
 * Runs audio playback as a started service driven by action Intents: onStartCommand dispatches
 * each action to a process*Request method, and results go back as ACTION_RECIEV broadcasts tagged
 * with MUSIC_BCAST_TYPE. Which player backs every call is fixed in onCreate, either the app's v3
 * MediaPlayer or the platform android.media.MediaPlayer, each kept in its own field. An ACTION_URL
 * request must come first to create the player and load a source; play, pause, seek and speed then
 * act on it, and stop releases it. While mState is Playing, a Handler task re-broadcasts duration
 * and position every 100 ms.
 */
package com.soltaza.thechaek.v3.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.v3.mediaplayer.MediaPlayer;
import com.soltaza.thechaek.v3.mediaplayer.UriSource;
import com.soltaza.thechaek.v3.musicplayer.State;

import java.util.HashMap;
import java.util.Map;

/** 
 * <p>Service that controls the media player. Requests are given via Intent with start command.
 */
public class MusicService_v3 extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnPreparedListener
{
	static final String TAG = "RandomMusicPlayer";
	
    // Actions requests - all forwarded via startService(Intent) with command Intent
    public static final String ACTION_PLAY = "com.talviza.android.musicPlayer.action.PLAY";
    public static final String ACTION_STOP = "com.talviza.android.musicPlayer.action.STOP";
    public static final String ACTION_PAUSE = "com.talviza.android.musicPlayer.action.PAUSE";
    public static final String ACTION_REWIND = "com.talviza.android.musicPlayer.action.REWIND";
    public static final String ACTION_SEEK = "com.talviza.android.musicPlayer.action.SEEK";
    public static final String ACTION_SPEED = "com.talviza.android.musicPlayer.action.SPEED";
    public static final String ACTION_ERR_LOADING = "com.talviza.android.musicPlayer.action.ERR_LOADING";

    
    public static final String ACTION_URL = "com.talviza.android.musicPlayer.action.URL";
    
    public static final String ACTION_RECIEV = "com.talviza.android.musicPlayer.action.RECIEV";
    /**
     * Holds a numeric string: seek reads it as milliseconds and speed reuses it as a float rate.
     */
    public static final String PARAM_SEEK_MSEC = "MSEC";
    
    public final static float DUCK_VOLUME = 0.1f;
    /**
     * Built in a field initializer, so it binds to the Looper of the thread that creates the
     * service, and the position task runs there.
     */
    public Handler mHandler = new Handler();

    /**
     * Only the field matching m_bSupportV3MediaPlayer is used; it stays null until the first
     * ACTION_URL and becomes null again after relaxResources(true).
     */
    MediaPlayer mPlayer = null;
    android.media.MediaPlayer mPlayerOld = null;
    
    // our current state
    State mState = State.Retrieving;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered, so clients reach the service only through startService Intents
		// and hear back through broadcasts.
		return null;
	}
	
	private boolean m_bSupportV3MediaPlayer = false;
	/**
	 * True from a play request until pause or stop; lets the platform player's onPrepared start
	 * playback by itself when a new source is loaded during play.
	 */
	private boolean m_bPlaying1 = false;
	
    @Override
    public void onCreate() {
    	Log.i(TAG, "debug: Creating service");
    	// Read only here, so every later call in this service instance takes the same player
    	// branch.
    	m_bSupportV3MediaPlayer = MainApplication.getApp().IsSupportV3MediaPlayer();
    }
    
    void createMediaPlayerIfNeeded()
    {
    	if(m_bSupportV3MediaPlayer)
    	{
    		if(mPlayer==null)
	    	{
	    		mPlayer = new MediaPlayer();
	
	            mPlayer.setOnCompletionListener(this); // we listen for when this finishes
	            mPlayer.setOnWaveDataListener(MainApplication.getApp());
	            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
					}
				});
	            mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						return false;
					}
				});
	            mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
					}
				});
	    	}
    	} else {
    		if(mPlayerOld==null)
        	{
    			mPlayerOld = new android.media.MediaPlayer();
    			mPlayerOld.setOnCompletionListener(this); // we listen for when this finishes
        		mPlayerOld.setOnPreparedListener(this);
        	}else{
        		// The platform player must be back in its idle state before setDataSource can be
        		// called again, which reset() does.
        		mPlayerOld.reset();
        	}
    	}
    }
    

	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	String action = intent.getAction();
    	
    	try
    	{
	    	// Other actions, such as ACTION_REWIND, fall through and are ignored.
	    	if (action.equals(ACTION_PLAY))
	    	{
	    		processPlayRequest();
	    	}
	    	else if (action.equals(ACTION_PAUSE))
	    	{
	    		processPauseRequest();
	        }
	    	else if (action.equals(ACTION_STOP))
	    	{
	    		processStopRequest();
	        }
	    	else if (action.equals(ACTION_SEEK))
	    	{
	    		processSeekRequest(intent);
	    	}
	    	else if (action.equals(ACTION_URL))
	    	{
	    		processAddRequest(intent);
	    	}
	    	else if (action.equals(ACTION_SPEED))
	    	{
	    		processSpeedRequest(intent);
	    	}
    	}
    	catch(Exception ex)
    	{
    		// A failure in any handler, such as a play request before any ACTION_URL, is reported
    		// as EVENT_TYPE_ERR instead of ending the service.
    		ex.printStackTrace();
    		sendBroadcastRecive("EVENT_TYPE_ERR");
    	}
        return START_NOT_STICKY; // Means we started the service, but don't want it to restart in case it's killed.
    }
    
    void sendBroadcastRecive(String strEventType)
    {
		Intent intent = new Intent(ACTION_RECIEV);
		// Position fields are added only while Playing; other states send just the event type, and
		// setDuration here restarts the 100 ms tick on each playing broadcast.
		if ( mState == State.Playing )
		{
			if(m_bSupportV3MediaPlayer)
        	{
				intent.putExtra("MUSIC_BCAST_DURATION", String.valueOf(mPlayer.getDuration()));
				intent.putExtra("MUSIC_BCAST_CUR_DURATION", String.valueOf(mPlayer.getCurrentPosition()));
				setDuration();
        	}
			else
			{
				intent.putExtra("MUSIC_BCAST_DURATION", String.valueOf(mPlayerOld.getDuration()));
				intent.putExtra("MUSIC_BCAST_CUR_DURATION", String.valueOf(mPlayerOld.getCurrentPosition()));
				setDuration();
			}
		}
		intent.putExtra("MUSIC_BCAST_TYPE", strEventType);
		sendBroadcast(intent);
    }
    
    public Runnable mUpdateTimeTask = new Runnable() {
    	public void run() {			 
    	    try {
    	    	Map<String,String> params = null;
    	    	params = new HashMap<String, String>();
    	    	
    	    	if (m_bSupportV3MediaPlayer)
    	    	{
    	    		params.put("MUSIC_BCAST_DURATION", String.valueOf(mPlayer.getDuration()));
    	    		params.put("MUSIC_BCAST_CUR_DURATION", String.valueOf(mPlayer.getCurrentPosition()));
    	    	}
    	    	else
    	    	{
    	    		params.put("MUSIC_BCAST_DURATION", String.valueOf(mPlayerOld.getDuration()));
    	    		params.put("MUSIC_BCAST_CUR_DURATION", String.valueOf(mPlayerOld.getCurrentPosition()));
    	    	}
    	    	
    	    	sendBroadcastRecive("EVENT_TYPE_CHG_POSITION");
    	    	
    	    	// The loop ends once state leaves Playing, as pause, stop and completion do.
    	    	if(mState == State.Playing)
    	    	{
        	    	// report the position again while playing
        	    	mHandler.postDelayed(this, 100);
    	    	}
    	    } catch (Exception exc) {
    	    	Log.e(TAG, "Error :"+exc.toString());
    	    }
    	}
    };
    
    public void setDuration()
    {
    	// Removing first means this call replaces a pending tick instead of adding one; when not
    	// Playing it only cancels the loop.
    	mHandler.removeCallbacks(mUpdateTimeTask);
    	if(mState == State.Playing)
    	{	
    		mHandler.postDelayed(mUpdateTimeTask, 100);
    	}
    }

    /**
     * Releases resources used by the service for playback. This includes the "foreground service"
     * status and possibly the MediaPlayer.
     * 
     * @param releaseMediaPlayer Indicates whether the Media Player should also be released or not
     */
    void relaxResources(boolean releaseMediaPlayer) {
        // stop being a foreground service
        stopForeground(true);

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mPlayer != null)
        {
            mPlayer.stop();
            // stop() also releases this player's source, and the next URL request builds a new
            // player.
            mPlayer = null;
        }
        
        if (releaseMediaPlayer && mPlayerOld != null)
        {
            // The platform player needs an explicit release to free its native resources before
            // the reference is dropped.
            mPlayerOld.stop();
            mPlayerOld.release();
            mPlayerOld = null;
        }
    }
    
    void processAddRequest(Intent intent) {
        // For the platform player this also resets an existing instance, discarding its old
        // source.
        createMediaPlayerIfNeeded();
        
        if ( m_bSupportV3MediaPlayer )
        {
            try {
            	mPlayer.stop();
            	
				// A missing data URI throws inside this try and is reported as
				// EVENT_TYPE_ERR_LOADING.
				mPlayer.setDataSource(new UriSource(getApplicationContext(), null, Uri.parse(intent.getData().toString())));
				
				// INIT is sent as soon as the source is set, since this player's prepared listener
				// does nothing.
				sendBroadcastRecive("EVENT_TYPE_INIT");
            }
            catch (Exception e) {
            	e.printStackTrace();
            	sendBroadcastRecive("EVENT_TYPE_ERR_LOADING");
            }
        }
        else
        {
			try
			{
				mPlayerOld.setDataSource(intent.getData().toString());
				// prepare() runs synchronously on the thread that delivered onStartCommand and
				// blocks it until the source is ready.
				mPlayerOld.prepare();
				mPlayerOld.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} catch (Exception ex) {
				ex.printStackTrace();
				sendBroadcastRecive("EVENT_TYPE_ERR_LOADING");
			}
        }
    }

    void processPlayRequest() {
    	
    	Log.d(TAG, "processPlayRequest S");
    	if(m_bSupportV3MediaPlayer)
    	{
	        mPlayer.start();
    	}
    	else
    	{
    		mPlayerOld.start();
    	}
    	
        // State becomes Playing before the broadcast so it carries duration and position and
        // starts the tick loop.
        mState = State.Playing;
		sendBroadcastRecive("EVENT_TYPE_PLAY");
		setDuration();
		
		m_bPlaying1 = true;

		Log.d(TAG, "processPlayRequest E");
    }
    
    void processPauseRequest() {
        // Only a Playing service pauses, so a pause while paused or stopped sends no broadcast.
        if (mState == State.Playing)
        {
            // Changing state first keeps position fields out of the PAUSE broadcast and lets the
            // tick loop stop at its next run.
            mState = State.Paused;
            
            if(m_bSupportV3MediaPlayer)
            {
            	mPlayer.pause();
            }
            else
            {
            	mPlayerOld.pause();
            }

            m_bPlaying1 = false;
            
    		sendBroadcastRecive("EVENT_TYPE_PAUSE");
        }
    }
    
    void processSeekRequest(Intent intent) {
        // A seek always ends in processPlayRequest, so it resumes playback even from Paused.
        if (mState == State.Playing) {
            if(m_bSupportV3MediaPlayer)
            {
            	mPlayer.pause();
            }
            else
            {
            	mPlayerOld.pause();
            }
        }
		String strMsec = intent.getStringExtra(PARAM_SEEK_MSEC);        	
		try
		{
			if(m_bSupportV3MediaPlayer)
            {
				// The extra is whole milliseconds, e.g. "90000" seeks to 1:30; a missing or
				// non-numeric value throws and is swallowed below, so there is no seek, no resume
				// and no error broadcast.
				mPlayer.seekTo(Integer.parseInt(strMsec));
            }
            else
            {
            	mPlayerOld.seekTo(Integer.parseInt(strMsec));
            }
			
			processPlayRequest();
		} catch(Exception ex) {
		}
    }

    void processSpeedRequest(Intent intent) {
    	if (mState == State.Playing) {
            if(m_bSupportV3MediaPlayer)
            {
            	mPlayer.pause();
            }
            else
            {
            	mPlayerOld.pause();
            }
        }
		String strMsec = intent.getStringExtra(PARAM_SEEK_MSEC);        	
		try
		{
			// playback speed is only supported by the v3 player
			if(m_bSupportV3MediaPlayer)
            {
				// e.g. "1.5" gives one and a half times speed; the platform branch skips this but
				// still resumes below.
				mPlayer.setPlaybackSpeed(Float.parseFloat(strMsec));
            }
			
			processPlayRequest();
		} catch(Exception ex) {
		}
    }
    
    void processStopRequest() {
        // Forced, so a stop request runs whatever the current state.
        processStopRequest(true);
    }

    void processStopRequest(boolean force) {
    	Log.d(TAG, "processStopRequest S");
        // Without force, only Playing or Paused leads to a stop.
        if (mState == State.Playing || mState == State.Paused || force)
        {
        	Log.d(TAG, "processStopRequest   111");
            mState = State.Stopped;
            
            if(m_bSupportV3MediaPlayer)
            {
            	if(mPlayer!=null) mPlayer.stop();
            }
            else
            {
            	if(mPlayerOld!=null) mPlayerOld.stop();
            }
            // Both players are released and nulled, so after a stop the next play needs a new
            // ACTION_URL first.
            relaxResources(true);
            m_bPlaying1 = false;
        
    		// State is already Stopped, so this broadcast has no position fields; stopSelf then
    		// ends the service.
    		sendBroadcastRecive("EVENT_TYPE_STOP");
    		
    		// service is no longer necessary. Will be started again if needed.
    		stopSelf();
        }
        
        Log.d(TAG, "processStopRequest E");
    }

    @Override
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        mState = State.Stopped;
        // With state already Stopped, a tick still queued will not schedule another.
        relaxResources(true);
    }

    /** Called when media player is done playing current song. */
    @Override
    public void onCompletion(MediaPlayer player) {
    	// Completion is reported as Paused, which ends the tick loop without releasing the player.
    	mState = State.Paused;
    	sendBroadcastRecive("EVENT_TYPE_COMPLATE");
    }

    /** Called when media player is done preparing. */
    @Override
    public void onPrepared(MediaPlayer player) {
        {
        	mState = State.Preparing;
    		sendBroadcastRecive("EVENT_TYPE_INIT");
        }
    }

    /** Called when there's an error playing media. */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // After the message, both players are released, so a new ACTION_URL must rebuild them.
        Toast.makeText(getApplicationContext(), "Media player error! Resetting.", Toast.LENGTH_SHORT).show();
        Log.e(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
        
        mState = State.Stopped;
        relaxResources(true);
        
        return true; // true indicates we handled the error
    }

	@Override
	public void onPrepared(android.media.MediaPlayer mp) {

		{
			// INIT goes out with no position; if a play request is in effect, playback starts at
			// once and the PLAY broadcast, now sent while Playing, carries position and restarts
			// the tick loop.
			mState = State.Preparing;
			sendBroadcastRecive("EVENT_TYPE_INIT");

			if(m_bPlaying1)
			{
				mp.start();
				mState = State.Playing;
	    		sendBroadcastRecive("EVENT_TYPE_PLAY");
			}
        }
	}

	@Override
	public void onCompletion(android.media.MediaPlayer mp) {
    	// m_bPlaying1 is left as it is, so a source loaded after completion still auto-starts in
    	// onPrepared.
    	mState = State.Paused;
    	sendBroadcastRecive("EVENT_TYPE_COMPLATE");
	}
}
