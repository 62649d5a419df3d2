// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.SimpleExoPlayer (not served), with the
// members ExoPlayerProgress and MusicService_v4 call, including setPlaybackSpeed(float), which the app
// calls although r2.0 has no such method. Own code written from the callers: the playing is handed to
// android.media.MediaPlayer, and its progress is reported to the listeners as player states:
//  - prepare(): a new MediaPlayer is given the source's URI and prepared asynchronously -> STATE_BUFFERING;
//  - prepared -> STATE_READY (output starts when playWhenReady is true);
//  - the MediaPlayer waits for data while playing -> STATE_BUFFERING, and back -> STATE_READY;
//  - the end of the media -> STATE_ENDED;
//  - stop() -> STATE_IDLE; a MediaPlayer error -> onPlayerError, then STATE_IDLE.
// onPlayerStateChanged is called whenever playWhenReady or the state changes, on the thread that made
// the player. A new source starts at 0, or at the position of a seekTo made while no source was ready.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer, this player never calls onTimelineChanged, onLoadingChanged or
 * onPositionDiscontinuity.
 */
public class SimpleExoPlayer implements ExoPlayer, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener {

	private static final String TAG = "SimpleExoPlayer";

	private final Context m_context;
	private final Handler m_handler;
	private final CopyOnWriteArrayList<EventListener> m_listeners = new CopyOnWriteArrayList<EventListener>();

	private MediaPlayer m_player = null;
	private Uri m_uri = null;
	private boolean m_bPrepared = false;
	private boolean m_bPlayWhenReady = false;
	private int m_nState = STATE_IDLE;
	private long m_lStartPosition = 0;
	private int m_nBufferedPercent = -1;
	private float m_fSpeed = 1f;

	private boolean m_bReportedPlayWhenReady = false;
	private int m_nReportedState = STATE_IDLE;

	SimpleExoPlayer(Context context) {
		m_context = context;
		Looper looper = Looper.myLooper();
		m_handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	public void addListener(EventListener listener) {
		m_listeners.add(listener);
	}

	public boolean getPlayWhenReady() {
		return m_bPlayWhenReady;
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		m_bPlayWhenReady = playWhenReady;
		if (m_bPrepared && m_nState != STATE_ENDED) {
			if (playWhenReady) {
				startOutput();
			} else if (m_player.isPlaying()) {
				m_player.pause();
			}
		}
		reportState();
	}

	/**
	 * Drops the current source and prepares the new one. resetState is not needed here: the
	 * listeners and playWhenReady are kept either way.
	 */
	public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
		// resetState is ignored here, unlike ExoPlayer, where true also clears the timeline and
		// manifest.
		releasePlayer();
		if (resetPosition)
			m_lStartPosition = 0;
		m_uri = mediaSource.getUri();
		m_nBufferedPercent = -1;

		final MediaPlayer player = new MediaPlayer();
		m_player = player;
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnBufferingUpdateListener(this);
		m_nState = STATE_BUFFERING;
		reportState();
		try {
			player.setDataSource(m_context, m_uri);
			player.prepareAsync();
		} catch (final Exception ex) {
			// Reported later, as a failure while loading is, so that the caller's prepare returns first.
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					if (m_player == player)
						fail("cannot open " + m_uri, ex);
				}
			});
		}
	}

	public void seekTo(long positionMs) {
		if (!m_bPrepared) {
			m_lStartPosition = positionMs;
			return;
		}
		m_player.seekTo((int) positionMs);
		if (m_nState == STATE_ENDED) {
			m_nState = STATE_READY;
			if (m_bPlayWhenReady)
				startOutput();
			reportState();
		}
	}

	public void stop() {
		releasePlayer();
		m_lStartPosition = 0;
		m_nState = STATE_IDLE;
		reportState();
	}

	/** Frees the MediaPlayer; the player is not used again. */
	public void release() {
		releasePlayer();
	}

	/** Applies the speed to the playing media at once, otherwise when the output starts. */
	public void setPlaybackSpeed(float speed) {
		m_fSpeed = speed;
		if (m_bPrepared && m_player.isPlaying())
			applySpeed();
	}

	/** The media's length in ms, 0 until the source is prepared. */
	public long getDuration() {
		// Gives 0 while the length is unknown, unlike ExoPlayer, which gives C.TIME_UNSET.
		return m_bPrepared ? Math.max(0, m_player.getDuration()) : 0;
	}

	public long getCurrentPosition() {
		return m_bPrepared ? m_player.getCurrentPosition() : m_lStartPosition;
	}

	/**
	 * A streamed source: the share of the length the MediaPlayer reported as buffered (the current
	 * position before the first report). A local source is buffered whole.
	 */
	public long getBufferedPosition() {
		if (!m_bPrepared)
			return m_lStartPosition;
		String scheme = m_uri.getScheme();
		boolean bStreamed = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		if (!bStreamed)
			return getDuration();
		if (m_nBufferedPercent < 0)
			return getCurrentPosition();
		return getDuration() * m_nBufferedPercent / 100;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != m_player)
			return;
		m_bPrepared = true;
		if (m_lStartPosition > 0)
			mp.seekTo((int) m_lStartPosition);
		m_nState = STATE_READY;
		if (m_bPlayWhenReady)
			startOutput();
		reportState();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != m_player || !m_bPrepared)
			return;
		m_nState = STATE_ENDED;
		reportState();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == m_player)
			fail("MediaPlayer error " + what + ", " + extra, null);
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (mp != m_player || !m_bPrepared || m_nState == STATE_ENDED)
			return false;
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			m_nState = STATE_BUFFERING;
			reportState();
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			m_nState = STATE_READY;
			reportState();
		}
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mp == m_player)
			m_nBufferedPercent = percent;
	}

	private void startOutput() {
		if (!m_player.isPlaying())
			m_player.start();
		if (m_fSpeed != 1f)
			applySpeed();
	}

	/** PlaybackParams exist from API 23; before that the media plays at its normal speed. */
	private void applySpeed() {
		if (Build.VERSION.SDK_INT < 23)
			return;
		try {
			m_player.setPlaybackParams(new PlaybackParams().setSpeed(m_fSpeed));
		} catch (RuntimeException ex) {
			Log.w(TAG, "speed " + m_fSpeed + " not applied", ex);
		}
	}

	private void fail(String message, Throwable cause) {
		releasePlayer();
		m_nState = STATE_IDLE;
		ExoPlaybackException error = new ExoPlaybackException(message, cause);
		for (EventListener listener : m_listeners)
			listener.onPlayerError(error);
		reportState();
	}

	private void releasePlayer() {
		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
		m_bPrepared = false;
	}

	private void reportState() {
		if (m_bReportedPlayWhenReady == m_bPlayWhenReady && m_nReportedState == m_nState)
			return;
		m_bReportedPlayWhenReady = m_bPlayWhenReady;
		m_nReportedState = m_nState;
		for (EventListener listener : m_listeners)
			listener.onPlayerStateChanged(m_bPlayWhenReady, m_nState);
	}
}
