package com.soltaza.thechaek.v3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaFormat;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.soltaza.thechaek.v3.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The players nothing in the app starts, driven through their public members: TTSPlayer reads a text line
 * by line, V3MediaPlayerStatic plays a stream through the app's own MediaPlayer.
 */
public class PlayerEnginesTest extends AppTestBase {

	final Application app = RuntimeEnvironment.getApplication();
	final List<String> events = new ArrayList<>();

	/** One second of 8 kHz mono PCM at url, and a decoder that passes it through. */
	public static void serveOneSecond(Application app, String url) {
		MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
		format.setLong(MediaFormat.KEY_DURATION, 1000000L);
		byte[] pcm = new byte[16000];
		for (int i = 0; i < pcm.length; i += 2)
			pcm[i + 1] = (byte) (i % 64);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, Uri.parse(url)), format, pcm);
		ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(20000, 20000, (in, out) -> out.put(in)));
	}

	@Test
	public void ttsPlayerReadsLinesPausesAndResumesWhereItWas() {
		TTSPlayer tts = new TTSPlayer("B0001", "첫 줄\n둘째 줄\n\n새 문단");
		tts.init(app, events::add);
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		tts.start();
		assertEquals(Arrays.asList("첫 줄", "둘째 줄", "", "새 문단"), engine.getSpokenTextList());
		assertTrue(tts.isPlaying());
		assertFalse(tts.isPause());

		engine.getUtteranceProgressListener().onStart("1");
		assertEquals(1, tts.getCurrentPosition());
		assertEquals(3, tts.getNextParagraph());
		tts.pause();
		assertTrue(tts.isPause());
		assertFalse(tts.isPlaying());

		tts.speedUp();
		assertEquals(1.2f, tts.getSpeed(), 0.01f);
		assertEquals("둘째 줄", engine.getSpokenTextList().get(4));
		tts.stop();
		assertEquals(Arrays.asList("EVENT_TYPE_INIT", "EVENT_TYPE_PLAY", "EVENT_TYPE_PAUSE", "EVENT_TYPE_PLAY", "EVENT_TYPE_STOP"), events);

		TTSPlayer again = new TTSPlayer("B0001", "첫 줄\n둘째 줄\n\n새 문단");
		again.init(app, events::add);
		assertEquals(1, again.getCurrentPosition());
	}

	@Test
	public void v3MediaPlayerStaticPlaysToTheEndAndGoesOn() {
		String url = "http://service.bookstore.example/media/audio/k.wav";
		serveOneSecond(app, url);
		V3MediaPlayerStatic mp = new V3MediaPlayerStatic();
		mp.init(app, events::add);
		mp.setPath(url);
		assertFalse(mp.isLoadError());
		assertEquals(1000, mp.getDuration());
		mp.start();
		assertTrue(waitFor(() -> events.contains("EVENT_TYPE_COMPLATE")));
		assertFalse(mp.isPlaying());

		mp.setPath(url);	// after the end of one source the next one plays at once
		mp.setSpeed(1.5f);
		assertEquals(1.5f, mp.getSpeed(), 0f);
		mp.pause();
		assertFalse(mp.isPlaying());
		mp.seekTo(500);
		assertEquals(Arrays.asList("EVENT_TYPE_INIT", "EVENT_TYPE_PLAY", "EVENT_TYPE_COMPLATE", "EVENT_TYPE_INIT",
				"EVENT_TYPE_PLAY", "EVENT_TYPE_CHG_SPEED", "EVENT_TYPE_PAUSE", "EVENT_TYPE_PLAY"), events);
		mp.setPath("http://service.bookstore.example/media/audio/none.wav");
		assertTrue(mp.isLoadError());
	}
}
