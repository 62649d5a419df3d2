// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.Timeline (not served): a type only,
// named by the app's onTimelineChanged(Timeline, Object). The stand-in player never reports a timeline.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
