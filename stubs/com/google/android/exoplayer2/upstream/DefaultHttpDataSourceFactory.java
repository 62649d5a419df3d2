// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
// (not served), in the (user agent, listener) form the app calls. android.media.MediaPlayer makes its
// own HTTP requests, so the arguments are not needed.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

	public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
	}
}
