package com.soltaza.thechaek.v3.mediaplayer;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * The demuxer a MediaSource hands to MediaPlayer: reads the encoded samples of one selected track.
 * The work is done by android.media.MediaExtractor (a final class, hence this wrapper).
 */
public class MediaExtractor {

	/**
	 * Each wrapper owns one extractor, and it is not to be used after release().
	 */
	private final android.media.MediaExtractor m_extractor = new android.media.MediaExtractor();

	/** Opens uri (a file, content or http(s) URI); headers may be null. */
	public final void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
		m_extractor.setDataSource(context, uri, headers);
	}

	public final int getTrackCount() {
		return m_extractor.getTrackCount();
	}

	public MediaFormat getTrackFormat(int index) {
		return m_extractor.getTrackFormat(index);
	}

	/**
	 * Only selected tracks give samples to readSampleData() and advance().
	 */
	public void selectTrack(int index) {
		m_extractor.selectTrack(index);
	}

	/** mode is one of android.media.MediaExtractor's SEEK_TO_* constants. */
	public void seekTo(long timeUs, int mode) {
		m_extractor.seekTo(timeUs, mode);
	}

	/**
	 * False once there is no further sample.
	 */
	public boolean advance() {
		return m_extractor.advance();
	}

	/** Size of the sample read into buffer, or -1 at the end of the stream. */
	public int readSampleData(ByteBuffer buffer, int offset) {
		return m_extractor.readSampleData(buffer, offset);
	}

	/** Presentation time of the current sample in microseconds, or -1 at the end. */
	public long getSampleTime() {
		return m_extractor.getSampleTime();
	}

	/** Microseconds of data buffered ahead for a network source, or -1 when not known. */
	public long getCachedDuration() {
		return m_extractor.getCachedDuration();
	}

	/**
	 * Together with getCachedDuration(), tells a source that has stopped loading apart from one
	 * that has loaded everything.
	 */
	public boolean hasCacheReachedEndOfStream() {
		return m_extractor.hasCacheReachedEndOfStream();
	}

	public void release() {
		m_extractor.release();
	}
}
