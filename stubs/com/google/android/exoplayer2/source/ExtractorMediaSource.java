// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.source.ExtractorMediaSource (not served):
// a plain media file or stream, in the 5-argument form the app calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

	private final Uri m_uri;

	/**
	 * Only the URI is kept: android.media.MediaPlayer loads and reads the media itself. The app
	 * passes null as the event listener, so no load events are reported.
	 */
	public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
			DefaultExtractorsFactory extractorsFactory, Handler eventHandler, Object eventListener) {
		m_uri = uri;
	}

	@Override
	public Uri getUri() {
		return m_uri;
	}
}
