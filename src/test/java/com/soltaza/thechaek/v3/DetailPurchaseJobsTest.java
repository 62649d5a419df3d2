/*
 * Exercises the book detail screen, its video list, and the paid-book path from a tag read through
 * the payment web pages, using Robolectric's shadows for media, dialogs, popups, toasts and the
 * web view. setUp gives every media source a 60-second length, so time labels and seek positions
 * come out as exact numbers. settle advances the main looper's clock 50 ms per round while
 * waiting, so the screen's delayed posts and the shadow player's clock move on. openDetail builds
 * the detail screen for a book id and waits for its title, and icon reads which drawable resource
 * an image button shows. The payment test walks the tag, the book page, the payment page, the
 * card-app hand-off and the result pages in that order, each step building the next screen from
 * the intent the previous one started.
 */
package com.soltaza.thechaek.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.db.DBHander_v3;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Book detail (preview, info panel, favourite, volume), its video list, and the purchase from the player. */
public class DetailPurchaseJobsTest extends AppTestBase {

	/**
	 * Prefix of the payment pages; the result URLs the screens load or are sent to are compared
	 * against it.
	 */
	static final String PAY = "http://note.audiobook.example/wp-includes/api/pay/mobile/";

	/**
	 * The provider serves every data source and is set before each test; MediaInfo(60000, 0) means
	 * a 60000 ms length and no preparation delay, so sources prepare at once.
	 */
	@Before
	public void setUp() {
		// A minute of preview: the screen's labels and seek bar count in whole seconds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Waits as waitFor does, letting the screen's delayed posts (and the media clock) run 50 ms a round. */
	static boolean settle(BooleanSupplier condition) {
		return waitFor(() -> {
			// A bare waitFor round only runs what is already due; here each round also moves
			// virtual time on by 50 ms, while real time bounds the whole wait to about 15 seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	static BookDetailActivity_v3 openDetail(String bookId, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity_v3.class).putExtra("bookId", bookId);
		BookDetailActivity_v3 act = Robolectric.buildActivity(BookDetailActivity_v3.class, intent).setup().get();
		// The detail fills in asynchronously, so the title is the signal that the book's data has
		// arrived; the test fails if it never matches.
		assertTrue(settle(() -> title.equals(text(act, R.id.txt_title))));
		return act;
	}

	static int icon(Activity act, int id) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so icons are
		// compared by resource id, for example sound on against sound off.
		return shadowOf(((ImageButton) act.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void previewAsksLanguageThenPlaysPausesAndSeeks() {
		BookDetailActivity_v3 act = openDetail("B0001", "달빛 아래 작은 숲");
		assertEquals("김하늘", text(act, R.id.bookAuthorTV22));

		// Two preview languages: the choice comes first, then that language's preview plays by itself.
		assertTrue(settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.m_lvItem) != null));
		// The language dialog holds two entries, and entry 1 is English; tapping its row sets the
		// language label, and playback of that language starts.
		ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.m_lvItem);
		assertEquals(2, languages.getCount());
		assertEquals("영어", languages.getAdapter().getItem(1));
		languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
		assertEquals("영어", text(act, R.id.m_txtLanguage));

		// The time labels and the seek bar follow the playing.
		SeekBar bar = act.findViewById(R.id.playerSeekBar);
		// With the 60-second preview the total label reads 1:00; progress above 0 shows the bar
		// follows the playing position.
		assertTrue(settle(() -> "1:00".equals(text(act, R.id.playTotalTimeTV)) && bar.getProgress() > 0));
		assertEquals(act.getString(R.string.MSG_START_READING), ShadowToast.getTextOfLatestToast());

		// Tapping play while playing pauses, so two seconds of virtual time leave the position
		// unchanged.
		act.findViewById(R.id.playerPlayIV).performClick();
		assertEquals(act.getString(R.string.MSG_STOP_READING), ShadowToast.getTextOfLatestToast());
		int nPaused = act.m_mp.getCurrentPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(nPaused, act.m_mp.getCurrentPosition());

		bar.setProgress(50);
		// setProgress alone does not raise SeekBar's touch callbacks, so the test calls
		// onStopTrackingTouch itself; half the bar seeks to 30000 of the 60000 ms.
		act.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, act.m_mp.getCurrentPosition());
		act.findViewById(R.id.playerPlayIV).performClick();
		// Playing resumes from 30 s, so the label reaches 0:31 once a little more than a second of
		// virtual time has passed.
		assertTrue(settle(() -> text(act, R.id.playTimeTV).equals("0:31")));

		act.findViewById(R.id.playRate).performClick();
		// The speed popup's fast button raises the rate to about 1.1; the 0.01 delta absorbs float
		// rounding.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.m_btnFast).performClick();
		assertEquals(1.1f, act.m_mp.getSpeed(), 0.01f);
	}

	@Test
	public void singleLanguageBookInfoPanelVolumeAndFavourite() {
		BookDetailActivity_v3 act = openDetail("B0002", "바다로 간 고양이");
		// One preview language: it plays without asking; the book has no video.
		assertTrue(settle(() -> "1:00".equals(text(act, R.id.playTotalTimeTV))));
		// m_btnUrl1 is the video button, disabled here because this book has no video, as the
		// video test below shows for a book that has one.
		assertFalse(act.findViewById(R.id.m_btnUrl1).isEnabled());

		// The info panel opens on the cover and closes with its arrow.
		View panel = act.getFragmentManager().findFragmentById(R.id.m_fgmtBookInfo).getView();
		// Tapping the cover shows the info panel and hides layoutBookInfo; the arrow reverses
		// both, but the panel only hides after delayed posts, hence settle.
		act.findViewById(R.id.playBookMarkIV).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.layoutBookInfo).getVisibility());
		// The panel's fields show this book's author, age, language and publisher.
		assertEquals("이수진", ((TextView) panel.findViewById(R.id.m_txt12)).getText().toString());
		assertEquals("영아", ((TextView) panel.findViewById(R.id.m_txt52)).getText().toString());
		assertEquals("한국어", ((TextView) panel.findViewById(R.id.m_txt62)).getText().toString());
		assertEquals("해솔출판사", ((TextView) panel.findViewById(R.id.m_txt72)).getText().toString());
		panel.findViewById(R.id.bt_arrowdown_titlemenu22).performClick();
		assertTrue(settle(() -> panel.getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, act.findViewById(R.id.layoutBookInfo).getVisibility());

		// The volume popup sets the music volume.
		act.findViewById(R.id.m_btnVolumn).performClick();
		SeekBar volume = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.m_sbVolumn);
		AudioManager am = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
		// The volume bar sets STREAM_MUSIC directly: its maximum gives the stream's maximum and 0
		// gives silence, and the button's icon switches between sound on and sound off.
		volume.setProgress(volume.getMax());
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.v3_player_soundon, icon(act, R.id.m_btnVolumn));
		volume.setProgress(0);
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.v3_player_soundoff, icon(act, R.id.m_btnVolumn));

		// Favourite on: kept in the database (without the book's content) and shown when the book opens again.
		act.findViewById(R.id.m_btnFavorite).performClick();
		// A new DBHander_v3 on the same context reads the favourite rows the screen wrote.
		DBHander_v3 db = new DBHander_v3(act, null, null, 7);
		Map<String, Object> row = db.getFavoriteBookList("B0002").get(0);
		assertTrue(((String) row.get("jsondata")).contains("바다로 간 고양이"));
		// The stored jsondata holds the book's JSON with its title but without a "content" key.
		assertFalse(((String) row.get("jsondata")).contains("\"content\""));
		// A new detail screen for the same book shows the favourite-on icon; tapping it removes
		// the row and restores the plain icon.
		BookDetailActivity_v3 again = openDetail("B0002", "바다로 간 고양이");
		assertEquals(R.drawable.v3_player_favorite_on, icon(again, R.id.m_btnFavorite));
		again.findViewById(R.id.m_btnFavorite).performClick();
		assertEquals(0, db.getFavoriteBookList("B0002").size());
		assertEquals(R.drawable.v3_player_favorite, icon(again, R.id.m_btnFavorite));

		// A book the server doesn't know: the detail says it couldn't be loaded.
		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity_v3.class).putExtra("bookId", "B9999");
		BookDetailActivity_v3 none = Robolectric.buildActivity(BookDetailActivity_v3.class, unknown).setup().get();
		// dialogMessage reads the message of the latest dialog while it shows; for an id the
		// server has no book for, it is the network-failure text.
		assertTrue(settle(() -> none.getString(R.string.MSG_NET_FAIL).equals(dialogMessage())));
	}

	@Test
	public void videoButtonListsVideosAndOpensTheStream() {
		BookDetailActivity_v3 detail = openDetail("B0001", "달빛 아래 작은 숲");
		View button = detail.findViewById(R.id.m_btnUrl1);
		// This book has videos, so the button is enabled and starts the video list.
		assertTrue(button.isEnabled());
		button.performClick();
		Intent intent = nextStarted(detail);
		assertEquals(VideoListActivity_v3.class.getName(), intent.getComponent().getClassName());

		// The video list is built from the very intent the detail started, so it gets whatever
		// extras the detail put there.
		VideoListActivity_v3 videos = Robolectric.buildActivity(VideoListActivity_v3.class, intent).setup().get();
		ListView list = videos.findViewById(R.id.videoListLV);
		assertTrue(settle(() -> list.getAdapter() != null));
		assertEquals(1, list.getCount());	// the free ("01") video only
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("수어로 보는 달빛 아래 작은 숲", ((TextView) row.findViewById(R.id.videoTitleTV)).getText().toString());
		list.performItemClick(row, 0, 0);

		Intent view = nextStarted(videos);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		assertTrue(view.getDataString().endsWith("/media/audio/B0001_V01.wav"));
	}

	@Test
	public void tagOfABookForSaleLeadsToPaymentWhosePagesDecide() {
		// The player gets a tag uid and TAGDETECT set to true; for this tag's book, which is for
		// sale, it goes straight on to the book payment screen.
		Intent tag = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity_v4.class)
				.putExtra("uid", "04112233445566").putExtra("TAGDETECT", true);
		Activity player = Robolectric.buildActivity(AudioPlayActivity_v4.class, tag).setup().get();
		Intent intent = nextStarted(player);
		assertEquals(BookPaymentActivity_v3.class.getName(), intent.getComponent().getClassName());

		// The book and its prices; Buy hands the book and the chosen price to the payment page.
		BookPaymentActivity_v3 book = Robolectric.buildActivity(BookPaymentActivity_v3.class, intent).setup().get();
		assertEquals("별을 세는 아이", text(book, R.id.m_txtBITitle));
		assertEquals("박준호", text(book, R.id.m_txt12));
		Spinner prices = book.findViewById(R.id.m_spinner);
		assertEquals(2, prices.getCount());
		// The price spinner holds two prices; choosing the second yields goods G0302 at 9900, as
		// the extras of the Buy intent show.
		prices.setSelection(1);
		book.findViewById(R.id.m_btnBuy).performClick();
		intent = nextStarted(book);
		assertEquals(PaymentActivity_v3.class.getName(), intent.getComponent().getClassName());
		assertEquals("B0003", intent.getStringExtra("bookId"));
		assertEquals("04112233445566", intent.getStringExtra("tagId"));
		assertEquals("G0302", intent.getStringExtra("goodsId"));
		assertEquals("9900", intent.getStringExtra("price"));

		// The controller is kept so the payment screen can later be paused and resumed, as on
		// returning from the card app.
		ActivityController<PaymentActivity_v3> ctl = Robolectric.buildActivity(PaymentActivity_v3.class, intent).setup();
		PaymentActivity_v3 pay = ctl.get();
		assertEquals(pay.getString(R.string.TEXT_PAYMENT_INFO), text(pay, R.id.txt_title));
		WebView web = pay.m_WebView;
		// Navigation is simulated by calling the shadow's web client directly with each URL.
		WebViewClient client = shadowOf(web).getWebViewClient();

		// A card-app link: the store while the app is missing, the app once installed.
		client.shouldOverrideUrlLoading(web, "ispmobile://TID=T1");
		assertEquals("market://details?id=kvp.jjy.MispAndroid320", nextStarted(pay).getDataString());
		PackageInfo isp = new PackageInfo();
		isp.packageName = "kvp.jjy.MispAndroid";
		shadowOf(pay.getPackageManager()).installPackage(isp);
		client.shouldOverrideUrlLoading(web, "ispmobile://TID=T1");
		assertEquals("ispmobile://TID=T1", nextStarted(pay).getDataString());

		// The ISP app's return: only its OK code loads the result page, which then decides.
		MainApplication app = MainApplication.getApp();
		app.m_uriResult = Uri.parse("thechaek://isp?isp_res_cd=3001&a=A1");
		// Pausing through resuming replays coming back from the card app; a result code of 3001
		// loads no page.
		ctl.pause().stop().restart().start().resume();
		assertNull(shadowOf(web).getLastLoadedUrl());
		app.m_uriResult = Uri.parse("thechaek://isp?isp_res_cd=0000&a=A1");
		ctl.pause().stop().restart().start().resume();
		// With code 0000 the result page is loaded with result=OK and the other query parameter
		// carried over, and m_uriResult is cleared so the return is handled only once.
		assertEquals(PAY + "result.jsp?result=OK&a=A1", shadowOf(web).getLastLoadedUrl());
		assertNull(app.m_uriResult);

		// The payment host's result page starts the book's player with the tag; the server still decides.
		client.shouldOverrideUrlLoading(web, PAY + "result.php?res_cd=0000");
		assertTrue(pay.isFinishing());
		Intent play = nextStarted(pay);
		assertEquals(AudioPlayActivity_v4.class.getName(), play.getComponent().getClassName());
		assertEquals("04112233445566", play.getStringExtra("uid"));
		assertTrue(play.getBooleanExtra("TAGDETECT", false));
		Activity again = Robolectric.buildActivity(AudioPlayActivity_v4.class, play).setup().get();
		assertEquals(BookPaymentActivity_v3.class.getName(), nextStarted(again).getComponent().getClassName());

		// The failure page ends the payment as cancelled, and opens nothing.
		PaymentActivity_v3 failed = Robolectric.buildActivity(PaymentActivity_v3.class, intent).setup().get();
		shadowOf(failed.m_WebView).getWebViewClient().shouldOverrideUrlLoading(failed.m_WebView, "http://note.audiobook.example/fail?msg=declined");
		assertTrue(failed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
		assertNull(shadowOf(failed).getNextStartedActivity());
	}
}
