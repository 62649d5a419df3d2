// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.source.MediaSource (not served). In the
// stand-in a source is just the URI that SimpleExoPlayer hands to android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

	Uri getUri();
}
