// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.source.hls.HlsMediaSource (not served):
// an HLS playlist, in the 4-argument form the app calls. android.media.MediaPlayer plays HLS itself.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {

	private final Uri m_uri;

	/** Only the URI is kept. The app passes null as the event listener. */
	public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
			Object eventListener) {
		m_uri = manifestUri;
	}

	@Override
	public Uri getUri() {
		return m_uri;
	}
}
