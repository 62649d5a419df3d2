// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.ExoPlayer (not served): the listener
// interface and the playback states the app reads. Own code written from the callers
// (ExoPlayerProgress, MusicService_v4); SimpleExoPlayer reports these states.
package com.google.android.exoplayer2;

public interface ExoPlayer {

	/** No source is prepared (initial state, after stop() and after an error). */
	int STATE_IDLE = 1;
	/** A source is being prepared, or playback waits for data. */
	int STATE_BUFFERING = 2;
	/** The source is prepared and can play at once. */
	int STATE_READY = 3;
	/** Playback reached the end of the source. */
	int STATE_ENDED = 4;

	interface EventListener {
		void onTimelineChanged(Timeline timeline, Object manifest);

		void onLoadingChanged(boolean isLoading);

		void onPlayerStateChanged(boolean playWhenReady, int playbackState);

		void onPlayerError(ExoPlaybackException error);

		void onPositionDiscontinuity();
	}
}
