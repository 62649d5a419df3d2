// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter (not
// served): the app creates one and hands it to the track selection and data source factories; the
// stand-in measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
