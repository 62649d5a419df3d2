// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.trackselection.DefaultTrackSelector (not
// served), in the (Handler, TrackSelection.Factory) form the app calls. The stand-in player plays the
// media's default tracks, so it selects nothing.
package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

public final class DefaultTrackSelector extends MappingTrackSelector {

	public DefaultTrackSelector(Handler eventHandler, TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
	}
}
