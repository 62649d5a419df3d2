// Stand-in for ExoPlayer r2.0's com.google.android.exoplayer2.util.Util (not served): the two helpers
// the app calls. Own code written from the callers.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.exoplayer2.C;

public final class Util {

	private Util() {
	}

	/** "<applicationName>/<app version> (Android <release>)". */
	public static String getUserAgent(Context context, String applicationName) {
		String strVersion = "?";
		try {
			strVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return applicationName + "/" + strVersion + " (Android " + Build.VERSION.RELEASE + ")";
	}

	/** A file name ending in .m3u8 is HLS; anything else, null included, is TYPE_OTHER. */
	public static int inferContentType(String fileName) {
		// An .mpd name gives TYPE_OTHER here, unlike ExoPlayer, which gives TYPE_DASH.
		if (fileName != null && fileName.toLowerCase().endsWith(".m3u8"))
			return C.TYPE_HLS;
		return C.TYPE_OTHER;
	}
}
