// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.trackselection.TrackSelection (not
// served): the nested Factory type the app names. The stand-in player plays the media's default tracks.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

	interface Factory {
	}
}
