/*
 * Opens the app's shell screens under Robolectric, taps their controls and checks what they start
 * or store. The checks cover the started intents and their extras, stored settings, WebView URLs,
 * dialogs and the exit path. The start helper builds each screen, startHome reaches the home
 * screen through the intro, and settleDrawer advances the drawer's slide. Tests share only the
 * application's stored settings and Robolectric's records of started activities and services.
 * Because the inherited nextStarted consumes each started intent, every tap is checked before the
 * next one.
 */
package com.soltaza.thechaek.v3;

import static com.soltaza.thechaek.v3.notificationproc.NotificationJobsTest.playingWithItsNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.added.NFCAnalysor1_v3;
import com.soltaza.thechaek.v3.dialog.WebViewDialog_v3;
import com.soltaza.thechaek.v3.service.MusicService_v4;
import com.talviza.android.common.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shell's drawer and title bar, notice ticker, settings, help and web screens, link and exit. */
public class ShellJobsTest extends AppTestBase {

	/**
	 * setup carries the activity through create, start and resume; several callers pass a null
	 * intent.
	 */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Only the target class name is compared, so the intent must name an explicit component.
	 */
	static void assertOpens(Class<?> cls, Intent it) {
		assertEquals(cls.getName(), it.getComponent().getClassName());
	}

	/**
	 * Robolectric's record of the last URL loaded into the WebView with that id.
	 */
	static String url(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	static MainViewActivity_v3 startHome() {
		// The run flag is stored before the intro starts; the intent the intro then starts is
		// reused as the home screen's intent, with any extras it carries.
		CommonUtil.putEnv(RuntimeEnvironment.getApplication(), "APP_RUNED", "Y");
		Intent it = nextStarted(start(IntroActivity_v3.class, null));
		return start(MainViewActivity_v3.class, it);
	}

	/** Lets the drawer's slide run to its end (the drawer moves as it is drawn); says whether it is open. */
	static boolean settleDrawer(DefaultActivity_v3 a) {
		View decor = a.getWindow().getDecorView();
		// A bitmap the size of the window serves only as a canvas for drawing the decor view.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// Twenty rounds of 50 ms move the clock by 1000 ms in total, with one draw after each
		// step.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			decor.draw(canvas);
		}
		return a.isSlideMenuOpened();
	}

	@Test
	public void drawerAndTitleBarOpenTheirScreens() {
		Context app = RuntimeEnvironment.getApplication();
		// The login values are stored before home starts; the email reappears URL-encoded, with @
		// as %40, in the order list URL checked below.
		CommonUtil.putEnv(app, "LOGIN_KEY", "k1");
		CommonUtil.putEnv(app, "LOGIN_VALUE", "1");
		CommonUtil.putEnv(app, "SNS_LOGIN_EMAIL", "reader@mail.example");
		MainViewActivity_v3 home = startHome();

		home.findViewById(R.id.bt_gnb).performClick();
		assertTrue(settleDrawer(home));
		home.findViewById(R.id.m_ibSetting).performClick();
		// After the drawer's settings button is clicked, the drawer is expected to be closed.
		assertFalse(settleDrawer(home));

		// Parallel arrays matched by index. The opened intents are kept by that same index because
		// entries 3, 5 and 6 are read after the loop.
		String[] labels = { "홈", "내 서재", "내 노트", "구매내역", "카테고리", "공지사항", "이벤트", "설정", "고객센터" };
		Class<?>[] screens = { MainViewActivity_v3.class, MyBookActivity_v3.class, SmartPaperBookListActivity_v3.class,
				CommonWebViewActivity_v3.class, CateViewActivity_v3.class, CommonWebViewActivity_v3.class,
				CommonWebViewActivity_v3.class, SettingsActivity_v3.class, HelpActivity_v3.class };
		Intent[] opened = new Intent[labels.length];
		for (int i = 0; i < labels.length; i++) {
			tapDrawer(home, labels[i], null);
			opened[i] = nextStarted(home);
			assertOpens(screens[i], opened[i]);
		}
		assertEquals("http://note.bookhub.example/wp-includes/api/my_order/list.php?SNS_LOGIN_EMAIL=reader%40mail.example",
				opened[3].getStringExtra("WEB_URL"));
		assertEquals("ACTION_NOTICE", opened[5].getStringExtra("WEB_TYPE"));
		assertEquals("ACTION_EVENT", opened[6].getStringExtra("WEB_TYPE"));

		// The age sub-item gives TAB 1 and the book list button gives TAB 0; the default of -1
		// exposes a missing extra.
		tapDrawer(home, "카테고리", "연령별");
		Intent cate = nextStarted(home);
		assertOpens(CateViewActivity_v3.class, cate);
		assertEquals(1, cate.getIntExtra("TAB", -1));

		home.findViewById(R.id.bt_booklist).performClick();
		assertEquals(0, nextStarted(home).getIntExtra("TAB", -1));
		home.findViewById(R.id.m_btnSetting).performClick();
		assertOpens(SettingsActivity_v3.class, nextStarted(home));
		home.findViewById(R.id.m_btnHelper).performClick();
		assertEquals("ACTION_HELP", nextStarted(home).getStringExtra("WEB_TYPE"));

		// Inside the catalogue a sub-item switches the tab in place.
		CateViewActivity_v3 cv = start(CateViewActivity_v3.class, cate);
		tapDrawer(cv, "카테고리", "저자별");
		// No screen starts; the author tab's text colour changing to the button colour shows the
		// switch.
		assertNull(shadowOf(cv).getNextStartedActivity());
		assertEquals(cv.getResources().getColor(R.color.COLOR_BUTTON),
				((TextView) cv.findViewById(R.id.m_btnTabByAuthor)).getCurrentTextColor());
	}

	@Test
	public void noticeTickerPicksTheBooksNoticesAndOpensThePage() {
		BookDetailActivity_v3 detail = start(BookDetailActivity_v3.class,
				new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity_v3.class).putExtra("bookId", "B0001"));
		ViewFlipper flipper = detail.findViewById(R.id.viewFlipperNotice);
		// The book's own notice comes once its detail has named it (its second setNotice).
		assertTrue(waitFor(() -> titles(flipper).contains("달빛 아래 작은 숲 수어 영상이 나왔습니다.")));
		// Exact order: the general notice comes first, then the book's own.
		assertEquals(Arrays.asList("더책이 새 단장을 했습니다.", "달빛 아래 작은 숲 수어 영상이 나왔습니다."), titles(flipper));

		start(SettingsActivity_v3.class, null); // a screen opened later must not own the page
		flipper.getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebViewDialog_v3);
		// A Dialog's context wraps the one it was built with, so the base context shows the dialog
		// belongs to the detail screen and not to the screen opened later.
		assertSame(detail, ((ContextWrapper) dialog.getContext()).getBaseContext());
		assertEquals("공지사항", ((TextView) dialog.findViewById(R.id.m_txtTitle)).getText().toString());
		assertEquals("http://www.bookhub.example/notice/view?seq=1",
				shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/**
	 * Each flipper child is read as a TextView; any other child type throws.
	 */
	static List<String> titles(ViewFlipper flipper) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < flipper.getChildCount(); i++)
			list.add(((TextView) flipper.getChildAt(i)).getText().toString());
		return list;
	}

	@Test
	public void settingsTogglesAreStoredAndShownAgain() {
		SettingsActivity_v3 s = start(SettingsActivity_v3.class, null);
		int[] rows = { R.id.m_rl3G4GUse, R.id.m_rlBackPlay, R.id.m_rlNFCAutoPlay, R.id.m_rlAudioGraph };
		String[] keys = { "SET_3G_USE", "SET_BACK_PLAY", "SET_NFC_PLAY", "SET_PLAY_AUDIOGRAPH" };
		// Expected values after one click per row: the NFC auto-play row gives OFF, the others
		// give ON.
		String[] after = { "ON", "ON", "OFF", "ON" };
		for (int i = 0; i < rows.length; i++) {
			s.findViewById(rows[i]).performClick();
			assertEquals(after[i], CommonUtil.getEnv(s, keys[i], ""));
		}
		// A second click on the background-play row turns it back OFF; the array is updated so the
		// reopened screen expects this value.
		s.findViewById(rows[1]).performClick();
		assertEquals("OFF", CommonUtil.getEnv(s, keys[1], ""));
		after[1] = "OFF";

		// A new screen reads the stored values again. Each row's first child is its toggle image,
		// checked by the drawable resource it was created from, with the key as the assertion
		// message.
		s = start(SettingsActivity_v3.class, null);
		for (int i = 0; i < rows.length; i++) {
			ImageView toggle = (ImageView) ((RelativeLayout) s.findViewById(rows[i])).getChildAt(0);
			assertEquals(keys[i], after[i].equals("ON") ? R.drawable.v3_setting_toggle_on : R.drawable.v3_setting_toggle_off,
					shadowOf(toggle.getDrawable()).getCreatedFromResId());
		}
		assertEquals("3.0", text(s, R.id.m_tvVersion));

		((View) s.findViewById(R.id.m_ivService).getParent()).performClick();
		assertEquals("http://www.audiobook.example/Mobile/AgreementTerms", nextStarted(s).getStringExtra("WEB_URL"));
		((View) s.findViewById(R.id.m_ivPrivacy).getParent()).performClick();
		assertEquals("http://www.audiobook.example/Mobile/AgreementPolicy", nextStarted(s).getStringExtra("WEB_URL"));
		s.findViewById(R.id.m_btnCheckNFC1).performClick();
		assertOpens(NFCAnalysor1_v3.class, nextStarted(s));
	}

	@Test
	public void helpRowsOpenTheirPagesAndTheHelpPageBridgesToTheNfcCheck() {
		HelpActivity_v3 h = start(HelpActivity_v3.class, null);
		h.findViewById(R.id.m_layNFCTag).performClick();
		assertOpens(NFCAnalysor1_v3.class, nextStarted(h));
		h.findViewById(R.id.m_layCompany).performClick();
		// The company intent is kept so its page can be opened at the end.
		Intent company = nextStarted(h);
		assertEquals("ACTION_COMPANY", company.getStringExtra("WEB_TYPE"));
		h.findViewById(R.id.m_layPrivacy).performClick();
		assertEquals("http://www.bookapp.example/Mobile/AgreementPolicy", nextStarted(h).getStringExtra("WEB_URL"));
		h.findViewById(R.id.m_layService).performClick();
		assertEquals("http://www.bookapp.example/Mobile/AgreementTerms", nextStarted(h).getStringExtra("WEB_URL"));
		h.findViewById(R.id.m_layHelp).performClick();
		Intent help = nextStarted(h);
		assertOpens(CommonWebViewActivity_v3.class, help);

		CommonWebViewActivity_v3 w = start(CommonWebViewActivity_v3.class, help);
		assertEquals("도움말", text(w, R.id.txt_title));
		WebView web = w.findViewById(R.id.m_viewWeb);
		assertEquals("http://www.bookapp.example/Mobile2/Help2", url(w, R.id.m_viewWeb));
		((CommonWebViewActivity_v3.JSObject) shadowOf(web).getJavascriptInterface("doNFCProcObject")).doCheckNFC();
		assertOpens(NFCAnalysor1_v3.class, nextStarted(w));

		// A link inside the page loads in place; back returns through the history, then leaves.
		shadowOf(web).pushEntryToHistory(url(w, R.id.m_viewWeb));
		// The page's link is handed to the WebViewClient, which is expected to load it in the same
		// WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.bookapp.example/Mobile2/Faq");
		assertEquals("http://www.bookapp.example/Mobile2/Faq", url(w, R.id.m_viewWeb));
		shadowOf(web).pushEntryToHistory(url(w, R.id.m_viewWeb));
		w.onBackPressed();
		assertFalse(w.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		w.onBackPressed();
		assertTrue(w.isFinishing());

		CommonWebViewActivity_v3 c = start(CommonWebViewActivity_v3.class, company);
		// The company page registers no NFC bridge; only the help page offers it.
		assertNull(shadowOf((WebView) c.findViewById(R.id.m_viewWeb)).getJavascriptInterface("doNFCProcObject"));
	}

	@Test
	public void webNoteAndNoteEventStartFromTheirIntents() {
		Context app = RuntimeEnvironment.getApplication();
		// The stored email is sent URL-encoded in the note list address.
		CommonUtil.putEnv(app, "SNS_LOGIN_EMAIL", "reader@mail.example");
		WebNoteActivity_v3 note = start(WebNoteActivity_v3.class, new Intent(app, WebNoteActivity_v3.class));
		assertEquals(app.getString(R.string.TEXT_WEBNOTE), text(note, R.id.txt_title));
		assertEquals("http://note.booknote.example/wp-includes/api/my_note/list.php?SNS_LOGIN_EMAIL=reader%40mail.example",
				url(note, R.id.m_viewWeb));
		note.findViewById(R.id.bt_back).performClick();
		assertTrue(note.isFinishing());

		NoteEventActivity_v3 event = start(NoteEventActivity_v3.class, new Intent(app, NoteEventActivity_v3.class));
		assertEquals("이벤트", text(event, R.id.txt_title));
		event.findViewById(R.id.bt_cancel).performClick();
		assertTrue(event.isFinishing());
	}

	@Test
	public void viewLinkWithBookIdOpensTheBookDetail() {
		Context app = RuntimeEnvironment.getApplication();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("thechaek://book?bookId=B0001"));
		// The manifest's intent filter sends this link to URLActivity_v3, which passes the query's
		// bookId on as an extra and finishes itself.
		assertEquals(URLActivity_v3.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		URLActivity_v3 u = start(URLActivity_v3.class, link.setClass(app, URLActivity_v3.class));
		Intent detail = nextStarted(u);
		assertOpens(BookDetailActivity_v3.class, detail);
		assertEquals("B0001", detail.getStringExtra("bookId"));
		assertTrue(u.isFinishing());
	}

	@Test
	public void leavingFromHomeStopsTheNotificationAndTheBackgroundPlayer() {
		MainViewActivity_v3 home = startHome();
		MainApplication app = MainApplication.getApp();
		// Playback and its notification are set up by NotificationJobsTest's shared helper, which
		// returns the notification manager to check.
		NotificationManager nm = playingWithItsNotification(app);

		home.onBackPressed();
		// m_btn1 confirms the exit dialog that the back press opened on the home screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.m_btn1).performClick();
		assertEquals(0, shadowOf(nm).size());
		assertNull(app.m_curMPBack);
		Intent service, last = null;
		// Every service intent must target MusicService_v4, and the last one must be the stop
		// action.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			assertEquals(MusicService_v4.class.getName(), service.getComponent().getClassName());
			last = service;
		}
		assertEquals(MusicService_v4.ACTION_STOP, last.getAction());
		assertTrue(home.isFinishing());
		// Robolectric records whether the app killed its own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
