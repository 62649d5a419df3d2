// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory (not
// served), in the (Context, listener, base factory) form the app calls. android.media.MediaPlayer
// loads the media itself, so the arguments are not needed.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

	public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener,
			DataSource.Factory baseDataSourceFactory) {
	}
}
