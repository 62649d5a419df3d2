// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.DefaultLoadControl (not served): the
// app only creates one to hand to ExoPlayerFactory; android.media.MediaPlayer does its own buffering.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
