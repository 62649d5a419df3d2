package com.soltaza.thechaek.v3.mediaplayer;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * A media source given by URIs: a video URI and a separate audio URI, either of which may be null.
 * Without an audio URI the audio comes from the video URI; an audio-only source has a null video
 * URI, and then getVideoExtractor() returns null.
 */
public class UriSource implements MediaSource
{
	private final Context m_context;
	private final Uri m_uriVideo;
	private final Uri m_uriAudio;

	public UriSource(Context context, Uri videoUri, Uri audioUri)
	{
		m_context = context;
		m_uriVideo = videoUri;
		m_uriAudio = audioUri;
	}

	private MediaExtractor openExtractor(Uri uri) throws IOException
	{
		MediaExtractor extractor = new MediaExtractor();
		// A failing setDataSource releases the extractor, and its exception still reaches the
		// caller.
		boolean bOpened = false;
		try
		{
			extractor.setDataSource(m_context, uri, null);
			bOpened = true;
		}
		finally
		{
			if (!bOpened)
			{
				extractor.release();
			}
		}
		// The caller owns the opened extractor and must release it.
		return extractor;
	}

	@Override
	public MediaExtractor getVideoExtractor() throws IOException
	{
		// Every call opens a new extractor.
		return m_uriVideo == null ? null : openExtractor(m_uriVideo);
	}

	@Override
	public MediaExtractor getAudioExtractor() throws IOException
	{
		// The audio URI is used before the video URI.
		Uri uri = m_uriAudio != null ? m_uriAudio : m_uriVideo;
		return uri == null ? null : openExtractor(uri);
	}
}
