/*
 * Supplies separate video and audio extractors, each possibly failing with IOException.
 */
package com.soltaza.thechaek.v3.mediaplayer;

import java.io.IOException;

public interface MediaSource
{
	MediaExtractor getVideoExtractor() throws IOException;
    MediaExtractor getAudioExtractor() throws IOException;
}
