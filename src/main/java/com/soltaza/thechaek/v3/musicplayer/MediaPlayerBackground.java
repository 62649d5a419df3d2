/*
 * Runs playback in MusicService_v4 rather than in this process: each command becomes an explicit
 * startService intent with its own action, and state comes back as broadcasts with the RECIEV
 * action. A receiver registered by init decodes each broadcast into mState or into the cached
 * duration, position and buffer, then forwards the event name to the callback. The getters
 * therefore return the last broadcast values, not a live query. stop unregisters the receiver, and
 * later broadcasts go unseen until init, setCallBack or changeReceiver registers it again.
 */
package com.soltaza.thechaek.v3.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.soltaza.thechaek.v3.service.MusicService_v4;

public class MediaPlayerBackground implements CustomMediaPlayer {
    public String TAG = "MusicPlayerBackground";
    IMusicPlayerCallback callback;
    Context context;
    String path = "";
    /**
     * Filled only by EVENT_TYPE_CHG_POSITION broadcasts, so they stay 0 until the first one
     * arrives.
     */
    int duration = 0;
    int position = 0;
    int buffer = 0;
    /**
     * Changed only by the receiver, so it lags each command until the service answers.
     */
    State mState = State.Retrieving;
    /**
     * Mirrors whether mReceiver is registered, and changeReceiver reads it.
     */
    RState mRState = RState.UnRegist;
    private BroadcastReceiver mReceiver = null;
    /**
     * Kept so unregistering uses the context that registered, even after context is replaced.
     */
    private Context mReceiverContext = null;

    public int totalDuration = 0;

    public Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

        }
    };
    public float m_fCurSpeed = 1f;

    @Override
    public void init(Context context, IMusicPlayerCallback event) {
        this.context = context;
        callback = event;
        changeReceiver();
    }

    /**
     * Same as init: it swaps the context and callback and re-registers the receiver on the new
     * context.
     */
    public void setCallBack(Context context, IMusicPlayerCallback event) {
        this.context = context;
        callback = event;
        changeReceiver();

    }


    @Override
    public void setPath(String path) {
        this.path = path;
        Intent i = new Intent(context, MusicService_v4.class);
        i.setAction("com.talviza.android.musicPlayer.action.URL");
        Uri uri = Uri.parse(path);
        // The path travels as the intent's data URI.
        i.setData(uri);
        context.startService(i);
    }




    @Override
    public void seekTo(int nMSec) {
        Intent i = new Intent(context, MusicService_v4.class);
        i.setAction("com.talviza.android.musicPlayer.action.SEEK");
        // The position goes as a decimal string extra under "MSEC"; for example, 15000 becomes
        // "15000".
        i.putExtra("MSEC", String.valueOf(nMSec));
        context.startService(i);

    }

    @Override
    public void start() {
        Intent i = new Intent(context, MusicService_v4.class);
        i.setAction("com.talviza.android.musicPlayer.action.PLAY");
        context.startService(i);
    }

    @Override
    public void pause() {
        Intent i = new Intent(context, MusicService_v4.class);
        i.setAction("com.talviza.android.musicPlayer.action.PAUSE");
        context.startService(i);
    }


    @Override
    public void stop() {
        Intent i = new Intent(context, MusicService_v4.class);
        i.setAction("com.talviza.android.musicPlayer.action.STOP");
        context.startService(i);
        // From here on no broadcasts are received, so mState and the cached positions keep their
        // last values.
        unregisterReceiver();
    }

    @Override
    public void reset() {

    }


    @Override
    public void onDestroy() {

        try {
        stop();
        // stop has already unregistered, so this call does nothing because mReceiver is null by
        // then.
        unregisterReceiver();
        } catch (Exception ign) {

        }

    }

    /**
     * The receiver is created only when none is registered; while mReceiver is non-null, a second
     * call does nothing.
     */
    private void registerReceiver() {
        if (mReceiver == null) {
            IntentFilter theFilter = new IntentFilter();
            theFilter.addAction("com.talviza.android.musicPlayer.action.RECIEV");
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String MUSIC_BCAST_TYPE = intent.getStringExtra("MUSIC_BCAST_TYPE");
                    // The compared strings are the same values as the IMusicPlayerCallback event
                    // constants.
                    if (MUSIC_BCAST_TYPE.equals("EVENT_TYPE_INIT")) {
                        mState = State.Preparing;
                    } else if (MUSIC_BCAST_TYPE.equals("EVENT_TYPE_PLAY")) {
                        mState = State.Playing;
                    } else if (MUSIC_BCAST_TYPE.equals("EVENT_TYPE_PAUSE")) {
                        mState = State.Paused;
                    } else if (MUSIC_BCAST_TYPE.equals("EVENT_TYPE_STOP")) {
                        mState = State.Stopped;
                    } else if (MUSIC_BCAST_TYPE.equals("EVENT_TYPE_CHG_POSITION")) {
                        try {
                            String strDuration = intent.getStringExtra("MUSIC_BCAST_DURATION");
                            String strPosition = intent.getStringExtra("MUSIC_BCAST_CUR_DURATION");
                            String strBuffer = intent.getStringExtra("MUSIC_BCAST_BUFF_DURATUIN");

                            // Parsing runs in order: if a later value is missing or malformed, the
                            // earlier fields keep their new values and the later ones keep their
                            // old ones; a bad position leaves duration updated and buffer
                            // unchanged.
                            duration = Integer.parseInt(strDuration);
                            position = Integer.parseInt(strPosition);
                            buffer = Integer.parseInt(strBuffer);
                        } catch (Exception ex) {

                        }
                    } else if (MUSIC_BCAST_TYPE.equals("EVENT_TYPE_COMPLATE")) {
                        // Completion and HTTP errors both end in Stopped.
                        mState = State.Stopped;
                    } else if (MUSIC_BCAST_TYPE.equals("EVENT_TYPE_ERR_HTTP")) {
                        mState = State.Stopped;
                    }
                    // Every broadcast is forwarded, including types that nothing above handles.
                    if (callback != null)
                        callback.event(MUSIC_BCAST_TYPE);
                }

            };
            mReceiverContext = context;
            mReceiverContext.registerReceiver(mReceiver, theFilter);
            mRState = RState.Regist;
        }

    }

    /**
     * It unregisters from the context the receiver was registered with, and clears mReceiver.
     */
    private void unregisterReceiver() {
        if (mReceiver != null) {
            mReceiverContext.unregisterReceiver(mReceiver);
            mReceiver = null;
            mReceiverContext = null;
            mRState = RState.UnRegist;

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
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public int getBufferedPosition() {
        return buffer;
    }


    @Override
    public boolean isPlaying() {
        // Reflects the last broadcast, not a direct query of the service's player.
        return mState == State.Playing;
    }

    @Override
    public boolean isPause() {
        return mState == State.Paused;
    }


    public void changeReceiver() {
        // Unregistering first lets the receiver be rebuilt on the current context, since
        // registerReceiver does nothing while mReceiver is set.
        if (mRState == RState.Regist) {
            unregisterReceiver();
            mRState = RState.UnRegist;
        }
        registerReceiver();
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
        m_fCurSpeed = fSpeed;
        Intent i = new Intent(context, MusicService_v4.class);
        i.setAction("com.talviza.android.musicPlayer.action.SPEED");
        // The speed goes under the same "MSEC" key as seeks, as a float string such as "1.5".
        i.putExtra("MSEC", String.valueOf(fSpeed));
        context.startService(i);

        // The callback is told at once, without waiting for the service to confirm.
        if (callback != null)
            callback.event(IMusicPlayerCallback.EVENT_TYPE_CHG_SPEED);
        return fCur;
    }

    @Override
    public boolean isLoadError() {
        // This backend does not track load failures.
        return false;
    }

}
