/*
 * Checks the playback notification's action button and content tap, which the app routes through
 * NotificationProcessingReceiver. The helper puts a MediaPlayerBackground into the application's
 * m_curMPBack and broadcasts a play event as MusicService_v4 would, after which exactly one
 * notification must be posted. The button's pending intent must start MusicService_v4 with
 * ACTION_PAUSE while playing and ACTION_PLAY after a pause event. The content intent must start
 * MyBookActivity_v3 with FLAG_ACTIVITY_NEW_TASK.
 */
package com.soltaza.thechaek.v3.notificationproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.v3.AppTestBase;
import com.soltaza.thechaek.v3.MyBookActivity_v3;
import com.soltaza.thechaek.v3.musicplayer.MediaPlayerBackground;
import com.soltaza.thechaek.v3.service.MusicService_v4;

import org.junit.Test;

/** The playback notification's button and tap, through NotificationProcessingReceiver. */
public class NotificationJobsTest extends AppTestBase {

	/** A book playing in the background, as the service reports it to the app: its notification shows. */
	public static NotificationManager playingWithItsNotification(MainApplication app) {
		// The player is stored in m_curMPBack before the play event is broadcast, so the event
		// finds it there.
		MediaPlayerBackground mp = new MediaPlayerBackground();
		mp.init(app, null);
		app.m_curMPBack = mp;
		app.sendBroadcast(new Intent(MusicService_v4.ACTION_RECIEV).putExtra("MUSIC_BCAST_TYPE", "EVENT_TYPE_PLAY"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected; callers read it at index 0.
		assertTrue(waitFor(() -> shadowOf(nm).size() == 1));
		return nm;
	}

	@Test
	public void notificationButtonTogglesPlaybackAndItsTapOpensTheLibrary() throws Exception {
		MainApplication app = MainApplication.getApp();
		NotificationManager nm = playingWithItsNotification(app);
		Notification n = shadowOf(nm).getAllNotifications().get(0);

		// While the player counts as playing, the button asks the app to start the service with
		// ACTION_PAUSE.
		n.actions[0].actionIntent.send();
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedService() != null));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MusicService_v4.class.getName(), service.getComponent().getClassName());
		assertEquals(MusicService_v4.ACTION_PAUSE, service.getAction());
		// The service reports the pause; the same button then plays again.
		app.sendBroadcast(new Intent(MusicService_v4.ACTION_RECIEV).putExtra("MUSIC_BCAST_TYPE", "EVENT_TYPE_PAUSE"));
		// Waits for the player to report it is not playing before pressing again; this wait itself
		// is not asserted.
		waitFor(() -> !app.m_curMPBack.isPlaying());
		// The notification is read again from the manager rather than reusing n, so its action
		// reflects the pause.
		shadowOf(nm).getAllNotifications().get(0).actions[0].actionIntent.send();
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedService() != null));
		assertEquals(MusicService_v4.ACTION_PLAY, shadowOf(app).getNextStartedService().getAction());

		// The tap opens the library from the application context, which is why the intent must
		// carry FLAG_ACTIVITY_NEW_TASK.
		n.contentIntent.send();
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent library = shadowOf(app).getNextStartedActivity();
		assertEquals(MyBookActivity_v3.class.getName(), library.getComponent().getClassName());
		assertTrue((library.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
