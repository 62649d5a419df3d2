// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.extractor.DefaultExtractorsFactory (not
// served): the app only creates one for ExtractorMediaSource; android.media.MediaPlayer reads the
// container itself.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
