/*
 * Drives IntroActivity_v3 through Robolectric and checks where each launch leads. The cases are an
 * update dialog for an installed version code below or between the server's bounds, the error text
 * and refresh control when the server cannot be reached, the home screen with its sections, recent
 * book, banner flipper and notice, and a book link forwarded through MainViewActivity_v3 to
 * BookDetailActivity_v3. Each test prepares state, builds the intro screen, then builds the next
 * activity from the exact intent the previous one started, so the chain follows the app's own
 * intents. ShadowDialog.reset between two launches in one test keeps the second launch's checks
 * from seeing the first launch's dialog.
 */
package com.soltaza.thechaek.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.db.DBHander_v3;
import com.talviza.android.common.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher flow's jobs: the version gate and its error path, the home screen, the deep link. */
public class StartJobsTest extends AppTestBase {

	/**
	 * Writes the version code into Robolectric's package info for the app's own package, so the
	 * intro screen reads it as the installed version; the tests call it before building the
	 * activity.
	 */
	private static void setVersionCode(int code) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = code;
	}

	/**
	 * Polls until the latest dialog exists and is showing, then returns it, since the dialog may
	 * come up after setup returns.
	 */
	private static Dialog shownDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void optionalUpdateGoesOnAndCanBeHiddenUntilTheNextVersion() {
		setVersionCode(25); // between the server's minimum and its latest version
		Activity intro = Robolectric.buildActivity(IntroActivity_v3.class).setup().get();
		Dialog dialog = shownDialog();
		// The hide-until-next-version row shows only for an optional update; the mandatory test
		// expects it GONE.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.m_llDlgHidden).getVisibility());
		// Ticking the hide box and then pressing the first button lets the launch go on to
		// StartActivity_v3.
		dialog.findViewById(R.id.m_ctvDlgHidden).performClick();
		dialog.findViewById(R.id.m_btn1).performClick();
		assertEquals(StartActivity_v3.class.getName(), nextStarted(intro).getComponent().getClassName());

		// Clears the recorded dialogs so the null check below sees only the second launch, which
		// must skip the dialog because this version was hidden.
		ShadowDialog.reset();
		Activity again = Robolectric.buildActivity(IntroActivity_v3.class).setup().get();
		assertEquals(StartActivity_v3.class.getName(), nextStarted(again).getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void mandatoryUpdateOnlyLeadsToTheStore() {
		setVersionCode(10); // below the server's minimum
		Activity intro = Robolectric.buildActivity(IntroActivity_v3.class).setup().get();
		Dialog dialog = shownDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.m_llDlgHidden).getVisibility());
		// In the mandatory dialog the first button ends the app: the intro finishes and starts
		// nothing.
		dialog.findViewById(R.id.m_btn1).performClick();
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());

		ShadowDialog.reset();
		Activity second = Robolectric.buildActivity(IntroActivity_v3.class).setup().get();
		// The second button opens the store as an ACTION_VIEW intent with the market scheme, and
		// the intro finishes after it.
		shownDialog().findViewById(R.id.m_btn2).performClick();
		Intent store = shadowOf(second).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
		assertTrue(second.isFinishing());
	}

	@Test
	public void unreachableServerShowsItsMessageAndRefreshRetries() {
		// The launch runs inside unreachable, so the refresh control and a non-empty error message
		// must both appear; the refresh click comes after the block returns and reaches
		// StartActivity_v3.
		Activity intro = unreachable(() -> {
			Activity a = Robolectric.buildActivity(IntroActivity_v3.class).setup().get();
			TextView refresh = a.findViewById(R.id.m_tvRefresh);
			assertTrue(waitFor(() -> refresh.getVisibility() == View.VISIBLE));
			assertFalse(text(a, R.id.m_appErrorMsg).isEmpty());
			return a;
		});
		intro.findViewById(R.id.m_tvRefresh).performClick();
		assertEquals(StartActivity_v3.class.getName(), nextStarted(intro).getComponent().getClassName());
	}

	@Test
	public void homeShowsTheServersSectionsTheBookBeingReadTheBannerAndTheNotice() {
		// With this flag set the intro goes to MainViewActivity_v3, where the tests without it
		// reach StartActivity_v3.
		CommonUtil.putEnv(RuntimeEnvironment.getApplication(), "APP_RUNED", "Y");
		// Stores a recently read book whose JSON carries the title that the first book-list
		// fragment must later show.
		new DBHander_v3(RuntimeEnvironment.getApplication(), null, null, 7)
				.addRecentBook("B0006", "", "{\"bookId\":\"B0006\",\"title\":\"숲속 음악회\"}");
		Activity intro = Robolectric.buildActivity(IntroActivity_v3.class).setup().get();
		Intent next = nextStarted(intro);
		assertEquals(MainViewActivity_v3.class.getName(), next.getComponent().getClassName());

		Activity home = Robolectric.buildActivity(MainViewActivity_v3.class, next).setup().get();
		View root = home.getWindow().getDecorView();
		// The section titles come from the server's answer, so the test waits for both instead of
		// checking once.
		assertTrue(waitFor(() -> texts(root).contains("이달의 무료 도서") && texts(root).contains("새로 나온 책")));
		assertTrue(texts(home.findViewById(R.id.m_fgmtBookList0)).contains("숲속 음악회")); // "read": the database's book
		// A child count above zero means at least one banner was added to the flipper.
		assertTrue(waitFor(() -> ((android.view.ViewGroup) home.findViewById(R.id.m_enFlipper)).getChildCount() > 0));
		// All shown dialogs are scanned because the notice need not be the latest one; any dialog
		// containing the keyword counts.
		boolean noticeShown = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			noticeShown |= texts(dialog.getWindow().getDecorView()).contains("점검");
		assertTrue(noticeShown);
	}

	@Test
	public void deepLinkOpensTheBooksDetail() {
		CommonUtil.putEnv(RuntimeEnvironment.getApplication(), "APP_RUNED", "Y");
		// The link's bookid query parameter must arrive at the detail screen as the bookId extra.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("thechaek://book?bookid=B0002"));
		Activity intro = Robolectric.buildActivity(IntroActivity_v3.class, link).setup().get();
		Intent next = nextStarted(intro);
		Activity home = Robolectric.buildActivity(MainViewActivity_v3.class, next).setup().get();
		// The home screen, built from the intro's intent, is the one that starts the detail
		// screen.
		Intent detail = nextStarted(home);
		assertEquals(BookDetailActivity_v3.class.getName(), detail.getComponent().getClassName());
		assertEquals("B0002", detail.getStringExtra("bookId"));

		// A link without a book id starts as usual.
		Intent plain = new Intent(Intent.ACTION_VIEW, Uri.parse("thechaek://book"));
		// Without the parameter the intro still goes home, and the home intent carries no bookId
		// extra.
		Activity again = Robolectric.buildActivity(IntroActivity_v3.class, plain).setup().get();
		Intent main = nextStarted(again);
		assertEquals(MainViewActivity_v3.class.getName(), main.getComponent().getClassName());
		assertNull(main.getStringExtra("bookId"));
	}
}
