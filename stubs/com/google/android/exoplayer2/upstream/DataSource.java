// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.upstream.DataSource (not served): the
// nested Factory type the app names. android.media.MediaPlayer loads the media itself.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

	interface Factory {
	}
}
