/*
 * Plays one audio file from a path as soon as the dialog is built, and shows elapsed time, total
 * time and a seek bar until it closes. The constructor prepares and starts a MediaPlayer
 * synchronously, finds the views, then calls setDuration. setDuration refreshes the labels and bar
 * and reposts mUpdateTimeTask every 100 ms on mHandler while the player is playing. Releasing the
 * seek bar seeks the player, and the confirm button or the end of playback dismisses the dialog,
 * which stops and releases the player. The player is held in a static field, so every instance
 * reads the one most recently constructed.
 */
package com.soltaza.thechaek.v3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.talviza.android.common.util.CommonUtil;
import com.talviza.android.common.util.Utils;

import java.io.IOException;
import java.util.Map;

public class AudioPrevDialog_v3 extends Dialog implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener{

    public int progress = 0;
    TextView audioCurrentDurationLabel;
    TextView audioTotalDurationLabel;
    private SeekBar audioProgressBar;
    private Handler mHandler = new Handler();
    /**
     * Static, so constructing a second dialog replaces the player that setDuration, seeking and
     * dismiss use in the first one.
     */
    private static MediaPlayer mPlayer;


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_confirm:
                    dismiss();
                    break;
            }
        }

    };

    /**
     * Any exception from setDuration is caught and dropped, so a failed refresh ends the polling
     * loop instead of propagating on the handler's thread.
     */
    public Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                setDuration();
            }catch(Exception e) {

            }
        }
    };



    public AudioPrevDialog_v3(Context context, String title, String path) {
        super(context, R.style.NewDialog);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_book_preview);

        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setLooping(false);
        // prepare() blocks the constructor until the source is ready; on IOException or
        // IllegalStateException the trace is printed and construction goes on with a player that
        // is not playing.
        try {

            mPlayer.reset();
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.start();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        audioProgressBar = (SeekBar) findViewById(R.id.playerSeekBar);
        TextView txtTitle = (TextView) findViewById(R.id.bookTitleTV);


        txtTitle.setText(title);
        audioProgressBar.setOnSeekBarChangeListener(this);
        audioCurrentDurationLabel = (TextView) findViewById(R.id.playTimeTV);
        audioTotalDurationLabel = (TextView) findViewById(R.id.playTotalTimeTV);


        View btn_close = findViewById(R.id.bt_confirm);
        btn_close.setOnClickListener(clickListener);

        // Must run after the label and seek bar lookups because setDuration writes to them; it
        // starts the 100 ms update loop only if start() succeeded.
        setDuration();
    }

    /**
     * Finds a TextView by id in this dialog's layout and shows "title : value", with value read
     * from bookdata under key through CommonUtil.getString.
     */
    public void setData(Map<String, Object> bookdata, String key, int id, String title) {
        TextView tv = (TextView) findViewById(id);
        String data = CommonUtil.getString(bookdata, key, "");
        tv.setText(title + " : " + data);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks only when the drag ends, converting the bar's progress into a position in milliseconds
     * against the total duration; onProgressChanged is empty, so moving the thumb alone does not
     * seek.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int currentPosition = Utils.progressToTimer(seekBar.getProgress(), mPlayer.getDuration());

        mPlayer.seekTo(currentPosition);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        dismiss();
    }

    /**
     * Removing pending callbacks first keeps at most one queued update, even when setDuration is
     * called from both the constructor and the task.
     */
    public void setDuration(){
        mHandler.removeCallbacks(mUpdateTimeTask);

        long totalDuration = mPlayer.getDuration();
        long currentDuration = mPlayer.getCurrentPosition();

        // Displaying Total Duration time
        audioTotalDurationLabel.setText(""+Utils.milliSecondsToTimer(totalDuration));
        // Displaying time completed playing
        audioCurrentDurationLabel.setText(""+Utils.milliSecondsToTimer(currentDuration));
        progress = Utils.getProgressPercentage(currentDuration, totalDuration);
        audioProgressBar.setProgress(progress);

        // Schedule the next update after 100 milliseconds
        if(mPlayer.isPlaying()){
            mHandler.postDelayed(mUpdateTimeTask, 100);
        }
    }


    /**
     * stop() throws IllegalStateException in states where stopping is invalid, such as after a
     * failed prepare; catching it lets release() and super.dismiss() still run.
     */
    @Override
    public void dismiss(){
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
        }
        super.dismiss();
    }
}
