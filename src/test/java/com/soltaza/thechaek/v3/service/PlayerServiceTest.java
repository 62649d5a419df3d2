package com.soltaza.thechaek.v3.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.v3.AppTestBase;
import com.soltaza.thechaek.v3.musicplayer.PlayerEnginesTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MusicService_v3, which nothing starts, driven by its intents as MusicService_v4 is. */
public class PlayerServiceTest extends AppTestBase {

	@Test
	public void musicServiceV3PlaysToTheEndWithWaveData() {
		Application app = RuntimeEnvironment.getApplication();
		String url = "http://service.bookstore.example/media/audio/k.wav";
		PlayerEnginesTest.serveOneSecond(app, url);
		MusicService_v3 service = Robolectric.buildService(MusicService_v3.class).create().get();
		service.onStartCommand(new Intent(MusicService_v3.ACTION_URL, Uri.parse(url)), 0, 1);
		service.onStartCommand(new Intent(MusicService_v3.ACTION_PLAY), 0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertTrue(waitFor(() -> types(app).contains("EVENT_TYPE_COMPLATE")));
		assertNotNull(MainApplication.getApp().getAudioData());
		service.onStartCommand(new Intent(MusicService_v3.ACTION_STOP), 0, 3);
		List<String> types = types(app);
		assertEquals("EVENT_TYPE_INIT EVENT_TYPE_PLAY", types.get(0) + " " + types.get(1));
		assertTrue(types.contains("EVENT_TYPE_CHG_POSITION"));
		assertEquals("EVENT_TYPE_STOP", types.get(types.size() - 1));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	static List<String> types(Application app) {
		List<String> types = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (MusicService_v3.ACTION_RECIEV.equals(i.getAction()))
				types.add(i.getStringExtra("MUSIC_BCAST_TYPE"));
		return types;
	}
}
