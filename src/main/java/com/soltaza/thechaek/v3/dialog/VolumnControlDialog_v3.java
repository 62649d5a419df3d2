/*
 * Binds a seek bar to the music stream volume. The bar's range is set to the stream maximum and
 * its position to the current volume. Every progress change, from the user or from code, is
 * written straight to AudioManager. The close button dismisses the dialog.
 */
package com.soltaza.thechaek.v3.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;

import com.soltaza.thechaek.R;

public class VolumnControlDialog_v3 extends Dialog implements View.OnClickListener
{
	public static String TAG = VolumnControlDialog_v3.class.getSimpleName();

	private Button m_btnClose = null;

	private Activity m_curActivity = null;

	private SeekBar m_sbVolumn = null;

	/**
	 * True between the start and end of a touch drag on the volume bar.
	 */
	private boolean m_bAdjistSeekBar = false;

	public VolumnControlDialog_v3(Context context)
	{
		super(context);

		getWindow().setGravity(Gravity.CENTER);
		setCancelable(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v3_volumn_dialog);

		m_btnClose = (Button)findViewById(R.id.m_btnClose);
		m_btnClose.setOnClickListener(this);

		m_sbVolumn = (SeekBar)findViewById(R.id.m_sbVolumn);
		m_sbVolumn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				m_bAdjistSeekBar = false;

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				m_bAdjistSeekBar = true;

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Uses m_curActivity, which the constructor assigns before setProgress can fire
				// this callback; moving setProgress above that assignment would leave it null
				// here.
				AudioManager am = (AudioManager)m_curActivity.getSystemService(Context.AUDIO_SERVICE);

				// Flag 0 applies the volume without showing the system volume UI.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

			}
		});

		// 최대 및 현재 볼륨값 설정
		m_curActivity = (Activity)context;
		AudioManager am = (AudioManager)m_curActivity.getSystemService(Context.AUDIO_SERVICE);
		int nMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int nCurVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The maximum is set before the progress so the position fits the stream's range, e.g. max
		// 15 with current 7 puts the thumb near the middle.
		m_sbVolumn.setMax(nMaxVolumn);
		m_sbVolumn.setProgress(nCurVolumn);

	}

	@Override
	public void onClick(View v)
	{
		if (v == m_btnClose)
		{
			dismiss();
		}

	}

}
