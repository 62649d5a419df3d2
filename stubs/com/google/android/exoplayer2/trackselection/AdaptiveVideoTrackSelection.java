// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection
// (not served): the Factory the app builds from its bandwidth meter; it selects nothing in the stand-in.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveVideoTrackSelection {

	private AdaptiveVideoTrackSelection() {
	}

	public static final class Factory implements TrackSelection.Factory {

		public Factory(DefaultBandwidthMeter bandwidthMeter) {
		}
	}
}
