// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.ExoPlayerFactory (not served): the one
// 5-argument newSimpleInstance the app calls. Own code written from the callers.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {

	private ExoPlayerFactory() {
	}

	/**
	 * The track selector, load control, DRM session manager (the app passes null) and extension
	 * flag are taken for the call's form only: the stand-in plays through android.media.MediaPlayer.
	 */
	public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
			DefaultLoadControl loadControl, Object drmSessionManager, boolean preferExtensionDecoders) {
		return new SimpleExoPlayer(context);
	}
}
