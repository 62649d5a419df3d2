package com.talviza.android.common.image;

import android.content.Context;

/**
 * Image loader of the list adapters. The adapters only build it; images are shown through the
 * shared Universal Image Loader of DefaultActivity_v3.
 */
public class ImageLoader {

	private final Context m_context;

	public ImageLoader(Context context) {
		// The application context, so a loader kept by an adapter does not hold its activity.
		m_context = context.getApplicationContext();
	}
}
