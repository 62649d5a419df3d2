// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.trackselection.MappingTrackSelector (not
// served): the type the app keeps its selector as and hands to ExoPlayerFactory.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector {
}
