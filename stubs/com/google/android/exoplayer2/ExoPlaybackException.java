// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.ExoPlaybackException (not served):
// what SimpleExoPlayer hands to onPlayerError when the android.media.MediaPlayer fails.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

	ExoPlaybackException(String message, Throwable cause) {
		super(message, cause);
	}
}
