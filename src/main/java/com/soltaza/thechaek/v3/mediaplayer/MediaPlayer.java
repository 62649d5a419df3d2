package com.soltaza.thechaek.v3.mediaplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Audio player for a MediaSource. It plays the source's audio track only (a video track is not
 * rendered): the samples come from the source's MediaExtractor, are decoded by a
 * android.media.MediaCodec and played by a android.media.AudioTrack, on a thread of the player.
 *
 * Unlike android.media.MediaPlayer:
 * - setDataSource() prepares at once (there is no prepare()); it may be called in any state and
 *   replaces the current source.
 * - stop() releases the source; start() then needs a new setDataSource(). stop() on an idle
 *   player does nothing. A failure while playing releases it too, and is reported as completion
 *   (as android.media.MediaPlayer does without an error listener).
 * - setPlaybackSpeed() works in any state; from API 23 the pitch is kept, below it the pitch
 *   follows the speed.
 * - the decoded sound is handed to an OnWaveDataListener as one byte per audio frame, the frame's
 *   loudness from 0 (silence) to 127.
 *
 * Prepared is reported on the thread that calls setDataSource(); completion, info and buffering
 * on the main thread; wave data on the player's thread.
 */
public class MediaPlayer
{
	private static final String TAG = MediaPlayer.class.getSimpleName();

	private static final long DEF_CODEC_TIMEOUT_US = 10000;
	private static final int DEF_WRITE_CHUNK = 4096;
	private static final long DEF_BUFFERING_REPORT_MS = 1000;
	/** The end counts as played out when the audio position has not moved for this long. */
	private static final long DEF_STALL_MS = 1000;

	public interface OnPreparedListener
	{
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener
	{
		void onCompletion(MediaPlayer mp);
	}

	public interface OnInfoListener
	{
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener
	{
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnWaveDataListener
	{
		/** One byte per played audio frame: its loudness, 0 to 127. */
		void onWaveData(MediaPlayer mp, byte[] waveData);
	}

	private enum PlayerState
	{
		IDLE, PREPARED, STARTED, PAUSED, COMPLETED
	}

	private OnPreparedListener m_onPreparedListener = null;
	private OnCompletionListener m_onCompletionListener = null;
	private OnInfoListener m_onInfoListener = null;
	private OnBufferingUpdateListener m_onBufferingUpdateListener = null;
	private OnWaveDataListener m_onWaveDataListener = null;

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Object m_lock = new Object();

	/** The following are guarded by m_lock. */
	private PlayerState m_state = PlayerState.IDLE;
	private PlaybackThread m_thread = null;
	private float m_fSpeed = 1.0f;
	private long m_lDurationUs = 0;

	public void setOnPreparedListener(OnPreparedListener listener)
	{
		m_onPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener)
	{
		m_onCompletionListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener)
	{
		m_onInfoListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
	{
		m_onBufferingUpdateListener = listener;
	}

	public void setOnWaveDataListener(OnWaveDataListener listener)
	{
		m_onWaveDataListener = listener;
	}

	/**
	 * Stops what is playing, opens the source's audio track and prepares its decoder. Throws
	 * IOException when the source cannot be read or has no audio track.
	 */
	public void setDataSource(MediaSource source) throws IOException
	{
		stop();

		MediaExtractor extractor = source.getAudioExtractor();
		if (extractor == null)
		{
			throw new IOException("no audio source");
		}
		MediaCodec codec = null;
		MediaFormat format = null;
		try
		{
			for (int i = 0; i < extractor.getTrackCount(); i++)
			{
				MediaFormat trackFormat = extractor.getTrackFormat(i);
				String strMime = trackFormat.getString(MediaFormat.KEY_MIME);
				if (strMime != null && strMime.startsWith("audio/"))
				{
					extractor.selectTrack(i);
					format = trackFormat;
					break;
				}
			}
			if (format == null)
			{
				throw new IOException("no audio track");
			}
			codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
			codec.configure(format, null, null, 0);
			codec.start();
		}
		catch (IOException e)
		{
			releaseQuietly(extractor, codec);
			throw e;
		}
		catch (RuntimeException e)
		{
			releaseQuietly(extractor, codec);
			throw new IOException("cannot decode the audio track", e);
		}

		PlaybackThread thread = new PlaybackThread(extractor, codec);
		synchronized (m_lock)
		{
			m_lDurationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
			m_thread = thread;
			m_state = PlayerState.PREPARED;
		}
		thread.start();

		if (m_onPreparedListener != null)
		{
			m_onPreparedListener.onPrepared(this);
		}
	}

	private static void releaseQuietly(MediaExtractor extractor, MediaCodec codec)
	{
		try
		{
			if (codec != null)
			{
				codec.release();
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			extractor.release();
		}
		catch (Exception e)
		{
		}
	}

	/** Plays from the current position; after the end, from the beginning. */
	public void start()
	{
		synchronized (m_lock)
		{
			if (m_thread == null || m_state == PlayerState.IDLE)
			{
				throw new IllegalStateException("start() without a data source");
			}
			if (m_state == PlayerState.COMPLETED)
			{
				m_thread.requestSeek(0);
			}
			m_state = PlayerState.STARTED;
			m_thread.playTrack();
			m_lock.notifyAll();
		}
	}

	public void pause()
	{
		synchronized (m_lock)
		{
			if (m_state == PlayerState.STARTED)
			{
				m_state = PlayerState.PAUSED;
				m_thread.pauseTrack();
			}
		}
	}

	/** Stops playing and releases the source. Does nothing when there is none. */
	public void stop()
	{
		synchronized (m_lock)
		{
			if (m_thread != null)
			{
				m_thread.quit();
				m_thread = null;
			}
			m_state = PlayerState.IDLE;
			m_lDurationUs = 0;
			m_lock.notifyAll();
		}
	}

	/** Moves to msec; a player that had played to the end is then paused there. */
	public void seekTo(int msec)
	{
		synchronized (m_lock)
		{
			if (m_thread == null)
			{
				return;
			}
			if (m_state == PlayerState.COMPLETED)
			{
				m_state = PlayerState.PAUSED;
			}
			m_thread.requestSeek(Math.max(0, msec) * 1000L);
			m_lock.notifyAll();
		}
	}

	/** 1.0 is normal speed. */
	public void setPlaybackSpeed(float fSpeed)
	{
		if (fSpeed <= 0.f)
		{
			return;
		}
		synchronized (m_lock)
		{
			m_fSpeed = fSpeed;
			if (m_thread != null)
			{
				m_thread.applySpeed();
			}
		}
	}

	/** Duration in ms, 0 when not known. */
	public int getDuration()
	{
		synchronized (m_lock)
		{
			return (int) (m_lDurationUs / 1000);
		}
	}

	/** Position in ms. */
	public int getCurrentPosition()
	{
		synchronized (m_lock)
		{
			return m_thread == null ? 0 : (int) (m_thread.getPositionUs() / 1000);
		}
	}

	public boolean isPlaying()
	{
		synchronized (m_lock)
		{
			return m_state == PlayerState.STARTED;
		}
	}

	/**
	 * Decodes and plays one source. Only this thread creates, feeds and releases the codec, the
	 * extractor and the audio track; other threads touch the track under m_lock.
	 */
	private class PlaybackThread extends Thread
	{
		private final MediaExtractor m_extractor;
		private final MediaCodec m_codec;

		/** The following are guarded by m_lock. */
		private boolean m_bQuit = false;
		private long m_lPendingSeekUs = -1;
		private AudioTrack m_track = null;
		private int m_nSampleRate = 0;
		private int m_nFrameSize = 0;
		private int m_nChannels = 0;
		/** Media time at which the current track started, and frames written to it since. */
		private long m_lBaseUs = 0;
		private long m_lFramesWritten = 0;

		private long m_lLastBufferingReport = 0;
		private boolean m_bBuffering = false;

		PlaybackThread(MediaExtractor extractor, MediaCodec codec)
		{
			super("MediaPlayer");
			m_extractor = extractor;
			m_codec = codec;
		}

		/** Called with m_lock held. */
		void quit()
		{
			m_bQuit = true;
			if (m_track != null)
			{
				// A write blocked on a paused, full track returns once the data is flushed.
				m_track.pause();
				m_track.flush();
			}
		}

		/** Called with m_lock held. */
		void requestSeek(long lTimeUs)
		{
			m_lPendingSeekUs = lTimeUs;
			if (m_track != null && m_state != PlayerState.STARTED)
			{
				m_track.pause();
				m_track.flush();
			}
		}

		/** Called with m_lock held. */
		void playTrack()
		{
			if (m_track != null)
			{
				m_track.play();
			}
		}

		/** Called with m_lock held. */
		void pauseTrack()
		{
			if (m_track != null)
			{
				m_track.pause();
			}
		}

		/** Called with m_lock held. */
		void applySpeed()
		{
			if (m_track == null)
			{
				return;
			}
			try
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					m_track.setPlaybackParams(new PlaybackParams().setSpeed(m_fSpeed).setPitch(1.0f));
				}
				else
				{
					m_track.setPlaybackRate((int) (m_nSampleRate * m_fSpeed));
				}
			}
			catch (RuntimeException e)
			{
				Log.e(TAG, "speed " + m_fSpeed + " not supported", e);
			}
		}

		/** Called with m_lock held. */
		long getPositionUs()
		{
			if (m_lPendingSeekUs >= 0)
			{
				return m_lPendingSeekUs;
			}
			long lUs = m_lBaseUs;
			if (m_track != null && m_nSampleRate > 0)
			{
				long lPlayed = Math.min(m_lFramesWritten, m_track.getPlaybackHeadPosition() & 0xffffffffL);
				lUs += lPlayed * 1000000L / m_nSampleRate;
			}
			return m_lDurationUs > 0 ? Math.min(lUs, m_lDurationUs) : lUs;
		}

		@Override
		public void run()
		{
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean bInputDone = false;
			boolean bOutputDone = false;
			long lLastHead = -1;
			long lHeadMovedAt = 0;
			try
			{
				while (true)
				{
					long lSeekUs;
					synchronized (m_lock)
					{
						if (!m_bQuit && m_lPendingSeekUs < 0 && m_state != PlayerState.STARTED)
						{
							while (!m_bQuit && m_lPendingSeekUs < 0 && m_state != PlayerState.STARTED)
							{
								m_lock.wait();
							}
							// A pause does not count as the track standing still.
							lHeadMovedAt = SystemClock.elapsedRealtime();
						}
						if (m_bQuit)
						{
							break;
						}
						lSeekUs = m_lPendingSeekUs;
					}

					if (lSeekUs >= 0)
					{
						seek(lSeekUs);
						bInputDone = false;
						bOutputDone = false;
						continue;
					}

					if (bOutputDone)
					{
						// Everything is written: wait until the track has played it.
						boolean bPlayedOut;
						synchronized (m_lock)
						{
							long lHead = m_track == null ? m_lFramesWritten : m_track.getPlaybackHeadPosition() & 0xffffffffL;
							long lNow = SystemClock.elapsedRealtime();
							if (lHead != lLastHead)
							{
								lLastHead = lHead;
								lHeadMovedAt = lNow;
							}
							bPlayedOut = lHead >= m_lFramesWritten || lNow - lHeadMovedAt > DEF_STALL_MS;
							if (bPlayedOut)
							{
								m_state = PlayerState.COMPLETED;
							}
							else
							{
								m_lock.wait(20);
							}
						}
						if (bPlayedOut)
						{
							postCompletion();
						}
						continue;
					}

					if (!bInputDone)
					{
						bInputDone = feedInput();
					}
					bOutputDone = drainOutput(info);
					if (bOutputDone)
					{
						lLastHead = -1;
						lHeadMovedAt = SystemClock.elapsedRealtime();
					}
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "playback failed", e);
			}
			finally
			{
				boolean bFailed;
				synchronized (m_lock)
				{
					if (m_track != null)
					{
						m_track.release();
						m_track = null;
					}
					// Only a failure ends the thread of the current source.
					bFailed = m_thread == this;
					if (bFailed)
					{
						m_state = PlayerState.IDLE;
					}
				}
				try
				{
					m_codec.stop();
				}
				catch (Exception e)
				{
				}
				releaseQuietly(m_extractor, m_codec);
				if (bFailed)
				{
					postCompletion();
				}
			}
		}

		private void seek(long lTimeUs)
		{
			m_extractor.seekTo(lTimeUs, android.media.MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			m_codec.flush();
			long lSampleUs = m_extractor.getSampleTime();
			synchronized (m_lock)
			{
				// A new track starts counting its frames from the new position.
				if (m_track != null)
				{
					m_track.release();
					m_track = null;
				}
				m_lBaseUs = lSampleUs >= 0 ? lSampleUs : lTimeUs;
				m_lFramesWritten = 0;
				if (m_lPendingSeekUs == lTimeUs)
				{
					m_lPendingSeekUs = -1;
				}
			}
		}

		/** Queues one sample; true once the end of the stream has been queued. */
		private boolean feedInput()
		{
			int nIndex = m_codec.dequeueInputBuffer(DEF_CODEC_TIMEOUT_US);
			if (nIndex < 0)
			{
				return false;
			}
			ByteBuffer buffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
					? m_codec.getInputBuffer(nIndex) : m_codec.getInputBuffers()[nIndex];
			buffer.clear();
			int nSize = m_extractor.readSampleData(buffer, 0);
			if (nSize < 0)
			{
				m_codec.queueInputBuffer(nIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				return true;
			}
			m_codec.queueInputBuffer(nIndex, 0, nSize, m_extractor.getSampleTime(), 0);
			m_extractor.advance();
			reportBuffering();
			return false;
		}

		/** Plays one decoded buffer; true once the end of the stream came out of the decoder. */
		private boolean drainOutput(MediaCodec.BufferInfo info) throws InterruptedException
		{
			int nIndex = m_codec.dequeueOutputBuffer(info, DEF_CODEC_TIMEOUT_US);
			if (nIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
			{
				createTrack(m_codec.getOutputFormat());
				return false;
			}
			if (nIndex < 0)
			{
				return false;
			}
			byte[] pcm = new byte[info.size];
			if (info.size > 0)
			{
				ByteBuffer buffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
						? m_codec.getOutputBuffer(nIndex) : m_codec.getOutputBuffers()[nIndex];
				buffer.position(info.offset);
				buffer.limit(info.offset + info.size);
				buffer.get(pcm);
			}
			boolean bEnd = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
			m_codec.releaseOutputBuffer(nIndex, false);
			if (pcm.length > 0)
			{
				int nChannels;
				synchronized (m_lock)
				{
					if (m_track == null)
					{
						createTrack(m_codec.getOutputFormat());
					}
					nChannels = m_nChannels;
				}
				writePcm(nChannels > 2 ? toStereo(pcm, nChannels) : pcm);
			}
			return bEnd;
		}

		/** A 16 bit PCM track for format, continuing at the current position. */
		private void createTrack(MediaFormat format)
		{
			synchronized (m_lock)
			{
				long lPositionUs = getPositionUs();
				if (m_track != null)
				{
					m_track.release();
					m_track = null;
				}
				int nChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
				m_nSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				m_nChannels = nChannels;
				m_nFrameSize = 2 * Math.min(nChannels, 2);
				// Mono stays mono; two channels or more are played as stereo (the first two channels).
				int nChannelMask = nChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
				int nMinBuffer = AudioTrack.getMinBufferSize(m_nSampleRate, nChannelMask, AudioFormat.ENCODING_PCM_16BIT);
				m_track = new AudioTrack(AudioManager.STREAM_MUSIC, m_nSampleRate, nChannelMask,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(nMinBuffer * 2, DEF_WRITE_CHUNK), AudioTrack.MODE_STREAM);
				m_lBaseUs = lPositionUs;
				m_lFramesWritten = 0;
				applySpeed();
				if (m_state == PlayerState.STARTED)
				{
					m_track.play();
				}
			}
		}

		/** Writes pcm while playing; gives up when the player quits or seeks. */
		private void writePcm(byte[] pcm) throws InterruptedException
		{
			if (m_onWaveDataListener != null)
			{
				m_onWaveDataListener.onWaveData(MediaPlayer.this, toWaveData(pcm));
			}
			int nOffset = 0;
			while (nOffset < pcm.length)
			{
				AudioTrack track;
				synchronized (m_lock)
				{
					while (!m_bQuit && m_lPendingSeekUs < 0 && m_state != PlayerState.STARTED)
					{
						m_lock.wait();
					}
					if (m_bQuit || m_lPendingSeekUs >= 0 || m_track == null)
					{
						return;
					}
					track = m_track;
				}
				int nWritten = track.write(pcm, nOffset, Math.min(DEF_WRITE_CHUNK, pcm.length - nOffset));
				if (nWritten < 0)
				{
					return;
				}
				if (nWritten == 0)
				{
					Thread.sleep(10);
					continue;
				}
				nOffset += nWritten;
				synchronized (m_lock)
				{
					m_lFramesWritten += nWritten / m_nFrameSize;
				}
			}
		}

		/** The first two channels of each 16 bit frame of nChannels channels. */
		private byte[] toStereo(byte[] pcm, int nChannels)
		{
			int nFrames = pcm.length / (2 * nChannels);
			byte[] stereo = new byte[nFrames * 4];
			for (int f = 0; f < nFrames; f++)
			{
				System.arraycopy(pcm, f * 2 * nChannels, stereo, f * 4, 4);
			}
			return stereo;
		}

		/** The loudest channel of each 16 bit little-endian frame, scaled to 0..127. */
		private byte[] toWaveData(byte[] pcm)
		{
			int nFrameSize = m_nFrameSize > 0 ? m_nFrameSize : 2;
			byte[] wave = new byte[pcm.length / nFrameSize];
			for (int f = 0; f < wave.length; f++)
			{
				int nMax = 0;
				for (int i = f * nFrameSize; i + 1 < (f + 1) * nFrameSize; i += 2)
				{
					int nSample = Math.abs((short) ((pcm[i + 1] << 8) | (pcm[i] & 0xff)));
					nMax = Math.max(nMax, nSample);
				}
				wave[f] = (byte) Math.min(127, nMax >> 8);
			}
			return wave;
		}

		/** Reports how much of a network source is buffered, and stalls, about once a second. */
		private void reportBuffering()
		{
			long lNow = SystemClock.elapsedRealtime();
			if (lNow - m_lLastBufferingReport < DEF_BUFFERING_REPORT_MS)
			{
				return;
			}
			m_lLastBufferingReport = lNow;
			long lCachedUs = m_extractor.getCachedDuration();
			long lDurationUs;
			synchronized (m_lock)
			{
				lDurationUs = m_lDurationUs;
			}
			int nPercent = 100;
			if (lCachedUs >= 0 && lDurationUs > 0 && !m_extractor.hasCacheReachedEndOfStream())
			{
				long lSampleUs = Math.max(0, m_extractor.getSampleTime());
				nPercent = (int) Math.min(100, (lSampleUs + lCachedUs) * 100 / lDurationUs);
			}
			postBufferingUpdate(nPercent);

			boolean bBuffering = lCachedUs == 0 && !m_extractor.hasCacheReachedEndOfStream();
			if (bBuffering != m_bBuffering)
			{
				m_bBuffering = bBuffering;
				postInfo(bBuffering ? android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START : android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END);
			}
		}

		private boolean isCurrent()
		{
			synchronized (m_lock)
			{
				return m_thread == this;
			}
		}

		private void postCompletion()
		{
			m_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (isCurrent() && m_onCompletionListener != null)
					{
						m_onCompletionListener.onCompletion(MediaPlayer.this);
					}
				}
			});
		}

		private void postBufferingUpdate(final int nPercent)
		{
			m_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (isCurrent() && m_onBufferingUpdateListener != null)
					{
						m_onBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, nPercent);
					}
				}
			});
		}

		private void postInfo(final int nWhat)
		{
			m_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (isCurrent() && m_onInfoListener != null)
					{
						m_onInfoListener.onInfo(MediaPlayer.this, nWhat, 0);
					}
				}
			});
		}
	}
}
