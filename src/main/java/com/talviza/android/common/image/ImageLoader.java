package com.talviza.android.common.image;

import android.content.Context;

/**
 * Image loader of the list adapters. The adapters only build it; images are shown through the
 * shared Universal Image Loader of DefaultActivity_v3.
 */
public class ImageLoader {

	/**
	 * The object holds no state; the context is not kept.
	 */
	public ImageLoader(Context context) {
	}
}
