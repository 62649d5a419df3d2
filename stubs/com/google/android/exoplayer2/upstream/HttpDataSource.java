// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.upstream.HttpDataSource (not served):
// the nested Factory type the app names.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

	interface Factory extends DataSource.Factory {
	}
}
