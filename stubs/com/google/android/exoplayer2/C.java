// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.C (not served): only the content types
// the app switches on. Own code written from the callers (ExoPlayerProgress, MusicService_v4).
package com.google.android.exoplayer2;

public final class C {

	/** An HLS playlist (.m3u8). */
	public static final int TYPE_HLS = 2;
	/** Anything else: a plain media file or stream. */
	public static final int TYPE_OTHER = 3;

	private C() {
	}
}
