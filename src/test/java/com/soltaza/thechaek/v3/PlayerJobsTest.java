/*
 * Drives AudioPlayActivity_v4 and the screens around it under Robolectric, and checks what the
 * app's player, database, screens and notification report afterwards. Every service intent the app
 * sends is handed by runService to a single MusicService_v4 built on first need. That service
 * object, kept in the service field for the whole test, holds the player's state between intents.
 * The after method advances the main looper clock, and settle polls a condition. Both hand over
 * pending service intents first, so each effect can pass from the activity to the service and back
 * before anything is checked. shortMedia runs before each test and makes every stream 1500 ms long
 * unless a test installs its own provider.
 */
package com.soltaza.thechaek.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.db.DBHander_v3;
import com.soltaza.thechaek.v3.dialog.AudioPrevDialog_v3;
import com.soltaza.thechaek.v3.dialog.SleepTimerSetDialog_v3;
import com.soltaza.thechaek.v3.musicplayer.MediaPlayerBackground;
import com.soltaza.thechaek.v3.service.MusicService_v4;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The player's jobs: AudioPlayActivity_v4 from each of its starts, its controls, chapters and bookmarks, the
 * sleep timer and dialogs, and the mini player with the background service and its notification. The
 * service the app starts is run here as the system would run it; every stream plays 1.5 s unless said.
 */
public class PlayerJobsTest extends AppTestBase {

	/**
	 * Tag uid sent as the "uid" extra; the recent-list check expects this same value stored as the
	 * row's tagid.
	 */
	static final String TAG_B0001 = "04a1b2c3d4e5f6";
	MainApplication app;
	/**
	 * Stays null until the first started-service intent arrives, so a test that never starts the
	 * service never builds one.
	 */
	MusicService_v4 service;

	@Before
	public void shortMedia() {
		app = MainApplication.getApp();
		// MediaInfo takes a duration and a preparation delay, so every data source is 1500 ms long
		// and prepares at once; tests that need longer streams replace the provider.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1500, 0));
	}

	/** Hands the service intents the app sent to one MusicService_v4. */
	void runService() {
		Intent i;
		// The queue is drained until it is empty, so intents started while earlier ones are
		// handled are delivered in the same call.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			// Only one instance is ever created, so state kept in the service lasts across every
			// intent of the test.
			if (service == null)
				service = Robolectric.buildService(MusicService_v4.class).create().get();
			service.onStartCommand(i, 0, 0);
		}
	}

	boolean settle(BooleanSupplier c) {
		// Pending service intents are delivered before each check, so a condition that depends on
		// the service's reply can turn true while polling.
		return waitFor(() -> { runService(); return c.getAsBoolean(); });
	}

	/** Lets ms of playing time pass, the service's and the app's answers included. */
	void after(long ms) {
		// Six rounds, and only round 2 moves the clock, by ms. Rounds 0 and 1 run work that is
		// already due. Rounds 3 to 5 carry the results of the jump, such as a chapter ending,
		// through the service and back. For example, after(1600) with 1500 ms streams passes the
		// end in round 2, and the next chapter starts in the later rounds.
		for (int n = 0; n < 6; n++) {
			runService();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(n == 2 ? ms : 0));
		}
	}

	boolean playing(String chapter) {
		MediaPlayerBackground mp = app.getMediaControl();
		// The player is null once playback has been stopped. String.valueOf turns a missing
		// chapter into the text "null" instead of throwing, and a book whose chapters have no
		// names reports "".
		return mp != null && mp.isPlaying() && chapter.equals(String.valueOf(app.getCurPlayInfo().get("chapter")));
	}

	Intent player() {
		return new Intent(app, AudioPlayActivity_v4.class);
	}

	AudioPlayActivity_v4 play(Intent intent, String chapter) {
		// setup runs the activity up to resumed; the test then fails unless the given chapter
		// reaches playing.
		AudioPlayActivity_v4 act = Robolectric.buildActivity(AudioPlayActivity_v4.class, intent).setup().get();
		assertTrue(settle(() -> playing(chapter)));
		return act;
	}

	@Test
	public void eachStartLoadsItsBookAndPlays() {
		// NFC tag and finished payment; recent list (tag only); home strip (tag, no bookId); free strip.
		Object[][] starts = {
			{ player().putExtra("uid", TAG_B0001).putExtra("TAGDETECT", true), "달빛 아래 작은 숲", "1장. 숲의 밤", "1장. 숲의 밤", TAG_B0001 },
			{ player().putExtra("uid", "04aabbccddeeff"), "용감한 꼬마 기차", "", "Chapter 1", "04aabbccddeeff" },
			{ player().putExtra("uid", TAG_B0001).putExtra("bookId", (String) null).putExtra("FROM", true), "달빛 아래 작은 숲", "1장. 숲의 밤", "1장. 숲의 밤", TAG_B0001 },
			{ player().putExtra("uid", "OKK").putExtra("bookId", "B0002").putExtra("freedate", "20240101~20991231").putExtra("FROM", true), "바다로 간 고양이", "1장. 항구의 아침", "1장. 항구의 아침", "" },
		};
		// Each row holds the intent, the expected title, the chapter the play info reports, the
		// chapter the screen shows, and the tagid expected in the recent list. In the second row
		// the play info reports "" while the screen shows a numbered name, and the free strip
		// start expects an empty tagid.
		for (Object[] start : starts) {
			AudioPlayActivity_v4 act = play((Intent) start[0], (String) start[2]);
			assertEquals(start[1], text(act, R.id.txt_title));
			assertEquals(start[3], text(act, R.id.m_txtChapter));
			assertEquals(start[1], app.getBookInfo().get("title"));
			boolean bRecent = false;
			for (Map<String, Object> row : new DBHander_v3(app, null, null, 7).getRecentBookList())
				bRecent |= row.get("bookid").equals(app.m_playBookInfo.get("bookId")) && row.get("tagid").equals(start[4]);
			assertTrue(bRecent);
		}
		// The detail preview stops the playing book; a book played after it leaves the stopped book's place as it was.
		Activity detail = Robolectric.buildActivity(BookDetailActivity_v3.class, new Intent(app, BookDetailActivity_v3.class).putExtra("bookId", "B0002")).setup().get();
		assertTrue(settle(() -> "바다로 간 고양이".equals(text(detail, R.id.txt_title))));
		// Half a second into the detail screen, playback is expected to have been stopped; the
		// next line waits for the player to be gone.
		after(500);
		assertTrue(settle(() -> app.getMediaControl() == null));
		play(player().putExtra("uid", TAG_B0001), "1장. 숲의 밤");
		// 1600 ms passes the end of the 1500 ms first chapter, so play moves on to chapter 2.
		after(1600);
		assertTrue(settle(() -> playing("2장. 길 잃은 토끼")));
		play((Intent) starts[3][0], "1장. 항구의 아침");
	}

	@Test
	public void pricedBookGoesToPaymentWhileThePlayingBookStays() {
		AudioPlayActivity_v4 act = play(player().putExtra("uid", TAG_B0001), "1장. 숲의 밤");
		act.reqBookInfo("04112233445566");	// a priced book's tag over the player
		// The payment screen is started asynchronously, so the test only peeks while waiting and
		// consumes the intent on the next line.
		assertTrue(settle(() -> shadowOf(act).peekNextStartedActivity() != null));
		Intent pay = shadowOf(act).getNextStartedActivity();
		assertEquals(BookPaymentActivity_v3.class.getName(), pay.getComponent().getClassName());
		// While payment is pending, the book info already holds the priced book; once the payment
		// screen has started, the lines below expect it back on the playing book.
		assertEquals("별을 세는 아이", app.getBookInfo().get("title"));
		Robolectric.buildActivity(BookPaymentActivity_v3.class, pay).setup();
		assertTrue(playing("1장. 숲의 밤"));
		assertEquals("달빛 아래 작은 숲", app.getBookInfo().get("title"));
		assertEquals("1장. 숲의 밤", text(act, R.id.m_txtChapter));
	}

	@Test
	public void controlsActOnThePlayer() {
		// Ten-second streams leave room to seek. The seek check expects progress 60 to reach at
		// least 6000 ms of the 10000 ms stream.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		AudioPlayActivity_v4 act = play(player().putExtra("uid", TAG_B0001).putExtra("TAGDETECT", true), "1장. 숲의 밤");
		// The same player object is reused below after chapter changes, including the speed check,
		// so next, previous and chapter end must keep this instance.
		MediaPlayerBackground mp = app.getMediaControl();
		act.findViewById(R.id.playerPlayIV).performClick();
		assertTrue(settle(mp::isPause));
		act.findViewById(R.id.playerPlayIV).performClick();
		assertTrue(settle(mp::isPlaying));

		after(200);
		SeekBar bar = act.findViewById(R.id.playerSeekBar);
		bar.setProgress(60);
		// setProgress alone does not seek; the end of a drag is delivered by hand, as the seek bar
		// would deliver it.
		act.onStopTrackingTouch(bar);
		after(100);
		assertTrue(mp.getCurrentPosition() >= 6000);

		act.findViewById(R.id.playerNextIV).performClick();
		assertTrue(settle(() -> playing("2장. 길 잃은 토끼")));
		act.findViewById(R.id.playerPrevIV).performClick();
		assertTrue(settle(() -> playing("1장. 숲의 밤")));
		after(10100);	// a chapter that ends goes on to the next
		assertTrue(settle(() -> playing("2장. 길 잃은 토끼")));

		act.findViewById(R.id.playRate).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.m_btnFast).performClick();
		// One press on the fast button sets the rate to 1.1, and the rate button shows it as
		// "1.1".
		assertEquals(1.1f, mp.getSpeed(), 0.01f);
		assertEquals("1.1", text(act, R.id.playRate));
	}

	@Test
	public void chaptersAndBookmarks() {
		AudioPlayActivity_v4 act = play(player().putExtra("uid", TAG_B0001), "1장. 숲의 밤");
		act.findViewById(R.id.m_btnChapterList).performClick();
		ListView chapters = act.findViewById(R.id.listView1);
		assertEquals(3, chapters.getAdapter().getCount());
		// Position 2 is the third chapter. The built row is read for its name and then passed as
		// the clicked view, with id 2.
		View row = chapters.getAdapter().getView(2, null, chapters);
		assertEquals("3장. 달빛 다리", ((TextView) row.findViewById(R.id.chapterTV)).getText().toString());
		chapters.performItemClick(row, 2, 2);
		assertTrue(settle(() -> playing("3장. 달빛 다리")));

		after(500);
		// The bookmark is taken about 500 ms into chapter 3, and then a different chapter is
		// played. Selecting the bookmark therefore has to switch chapter as well as seek.
		act.findViewById(R.id.m_btnAddBookmark).performClick();
		act.findViewById(R.id.playerPrevIV).performClick();
		assertTrue(settle(() -> playing("2장. 길 잃은 토끼")));

		act.findViewById(R.id.m_btnChapterList).performClick();
		// The chapter list reopens in its fragment, and its bookmark tab holds the list of marks.
		View list = act.getFragmentManager().findFragmentById(R.id.m_fgmtChapterBookmark).getView();
		list.findViewById(R.id.bookMarkTabIV).performClick();
		ListView marks = list.findViewById(R.id.BookMarkLV);
		assertEquals(1, marks.getAdapter().getCount());
		View mark = marks.getAdapter().getView(0, null, marks);
		mark.findViewById(R.id.bookMarkSelBtn).performClick();
		assertTrue(settle(() -> playing("3장. 달빛 다리")));
		after(100);
		// At least 500 ms in, because the mark was saved half a second into the chapter.
		assertTrue(app.getMediaControl().getCurrentPosition() >= 500);

		mark.findViewById(R.id.bookMarkDelBtn).performClick();
		// m_btn1 confirms the delete dialog; the mark must then be gone from both the adapter and
		// the database.
		ShadowDialog.getLatestDialog().findViewById(R.id.m_btn1).performClick();
		assertEquals(0, marks.getAdapter().getCount());
		assertEquals(0, new DBHander_v3(app, null, null, 7).getBookMark("B0001").size());

		// Another book, played and paused, keeps its place beside this one's.
		AudioPlayActivity_v4 other = play(player().putExtra("uid", "04aabbccddeeff"), "");
		other.findViewById(R.id.playerPlayIV).performClick();
		assertTrue(settle(app.getMediaControl()::isPause));
		assertEquals(3, new DBHander_v3(app, null, null, 7).getChapter("B0001").size());	// this book's chapters stay stored
		// Coming back to the first book resumes the chapter that was playing when it was left.
		play(player().putExtra("uid", TAG_B0001), "3장. 달빛 다리");
	}

	@Test
	public void sleepTimerStopsPlaybackAndOffCancelsIt() {
		// One-hour streams, so no chapter ends during the two-minute waits below.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		AudioPlayActivity_v4 act = play(player().putExtra("uid", TAG_B0001), "1장. 숲의 밤");
		act.findViewById(R.id.playSleepIV).performClick();
		// Row 3 sets a 15-minute timer, as the toast confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.setupRow3).performClick();
		assertEquals("15분 뒤에 재생을 멈춥니다.", ShadowToast.getTextOfLatestToast());
		// Round 0 sets 2 minutes and then turns the timer off, so playback continues. Round 1
		// keeps the 2-minute timer, so playback pauses.
		for (int n = 0; n < 2; n++) {
			act.findViewById(R.id.playSleepIV).performClick();
			Dialog dlg = ShadowDialog.getLatestDialog();
			dlg.findViewById(R.id.setupRow6).performClick();
			((EditText) dlg.findViewById(R.id.timeInputET)).setText("121");
			dlg.findViewById(R.id.btnTimeSet).performClick();
			assertEquals(act.getString(R.string.TEXT_MAX_TIME), ShadowToast.getTextOfLatestToast());
			((EditText) dlg.findViewById(R.id.timeInputET)).setText("2");
			dlg.findViewById(R.id.btnTimeSet).performClick();
			if (n == 0) {	// off cancels it
				act.findViewById(R.id.playSleepIV).performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.setupRow1).performClick();
			}
			after(119000);
			assertTrue(app.getMediaControl().isPlaying());
			// 119 s plus 2 s gives 121 s, just past the 120 s timer. Playback pauses only in the
			// round that kept the timer.
			after(2000);
			assertEquals(n == 1, app.getMediaControl().isPause());
		}
	}

	@Test
	public void volumeSleepSetAndPreviewDialogs() {
		AudioPlayActivity_v4 act = play(player().putExtra("uid", TAG_B0001), "1장. 숲의 밤");
		AudioManager am = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
		act.findViewById(R.id.m_btnVolumn).performClick();
		SeekBar volume = ShadowDialog.getLatestDialog().findViewById(R.id.m_sbVolumn);
		// The volume bar's range matches the music stream's maximum, and moving the bar sets the
		// stream volume at once.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		volume.setProgress(3);
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		SleepTimerSetDialog_v3 set = new SleepTimerSetDialog_v3(act, 0);
		set.show();
		assertTrue(texts(set.getWindow().getDecorView()).contains("수면 타이머가 설정되었습니다."));

		AudioPrevDialog_v3 prev = new AudioPrevDialog_v3(act, "미리듣기", "http://service.bookstore.example/media/audio/x.wav");
		prev.show();
		assertEquals("미리듣기", ((TextView) prev.findViewById(R.id.bookTitleTV)).getText().toString());
		// The 1500 ms preview is shown as "0:01", so partial seconds are dropped: 1.5 s gives one
		// whole second.
		assertEquals("0:01", ((TextView) prev.findViewById(R.id.playTotalTimeTV)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		// Once the 1.6 s idle has passed the end of the stream, the preview dialog has closed
		// itself.
		assertFalse(prev.isShowing());
	}

	@Test
	public void miniPlayerServiceAndNotification() throws Exception {
		// A book whose chapters have no names (bookDiv 20): the player, mini player and notification number them.
		ActivityController<AudioPlayActivity_v4> ctl = Robolectric.buildActivity(AudioPlayActivity_v4.class, player().putExtra("uid", "04aabbccddeeff")).setup();
		// A book whose chapters have no names reports its chapter as "" in the play info.
		assertTrue(settle(() -> playing("")));
		ctl.get().finish();
		ctl.pause().stop().destroy();	// the player screen closes: the book plays on, into its next chapter
		after(1600);
		// The order in the play info counts from 1, so "2" is the second chapter, played with no
		// player screen open.
		assertTrue(settle(() -> playing("") && "2".equals(app.getCurPlayInfo().get("order"))));

		// Any screen that carries the mini player works here; the settings screen is used.
		Activity other = Robolectric.buildActivity(SettingsActivity_v3.class).setup().get();
		assertEquals("용감한 꼬마 기차", text(other, R.id.MMP_m_txtBookTitle));
		assertEquals("Chapter 2", text(other, R.id.MMP_m_txtPlayInfo));
		other.findViewById(R.id.MMP_m_btnPlayOnMiniPlayer).performClick();
		assertTrue(settle(app.getMediaControl()::isPause));
		other.findViewById(R.id.MMP_m_btnGo).performClick();
		assertEquals(MyBookActivity_v3.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("용감한 꼬마 기차", shadowOf(n).getContentTitle().toString());
		assertEquals("Chapter 2", shadowOf(n).getContentText().toString());
		// The notification's first action is sent as a PendingIntent; settle then delivers the
		// resulting service intent, which resumes play.
		n.actions[0].actionIntent.send();
		assertTrue(settle(app.getMediaControl()::isPlaying));

		other.findViewById(R.id.MMP_m_txtBookTitle).performClick();
		Intent back = shadowOf(other).getNextStartedActivity();
		// Started services are cleared so the null check below proves that reopening the player
		// starts no service.
		shadowOf(app).clearStartedServices();
		AudioPlayActivity_v4 again = Robolectric.buildActivity(AudioPlayActivity_v4.class, back).setup().get();
		// The reopened player shows the chapter already playing rather than restarting the book.
		assertEquals("Chapter 2", text(again, R.id.m_txtChapter));
		assertTrue(app.getMediaControl().isPlaying());
		assertNull(shadowOf(app).peekNextStartedService());
		after(1600);	// the back-to-play screen goes on to the next chapter
		assertTrue(settle(() -> "Chapter 3".equals(text(again, R.id.m_txtChapter)) && "3".equals(app.getCurPlayInfo().get("order"))));
	}
}
