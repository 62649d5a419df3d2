/*
 * Stores a context and URI as a MediaSource, but both extractor getters return null rather than an
 * extractor, so callers receive no video or audio extractor.
 */
package com.soltaza.thechaek.v3.mediaplayer;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public class M3U8UriSource implements MediaSource
{
	private Context m_context = null;
	private Uri m_urlMedia = null;

	public M3U8UriSource(Context context, Uri urlMedia)
	{
		m_context = context;
		m_urlMedia = urlMedia;
	}

	@Override
	public MediaExtractor getVideoExtractor() throws IOException
	{
		return null;
	}

	@Override
	public MediaExtractor getAudioExtractor() throws IOException
	{
		return null;
	}
}
