package com.soltaza.thechaek.v3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soltaza.thechaek.AppTestRunner;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;
import com.soltaza.thechaek.v3.smartpaper.data.BookItem;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubserver.StandInServer;

/**
 * Base of the app's tests: the server stand-in runs (once per JVM), and the static state that the app keeps
 * between its screens starts afresh for each test. The JDK's own TLS serves the stand-in's https hosts.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void resetStaticState() throws Exception {
		// These statics live for the whole JVM. Without clearing, lists left by one test would
		// appear in the next.
		DefaultActivity_v3.m_actList.clear();
		DefaultActivity_v3.m_noticeList = null;
		DefaultActivity_v3.m_pubList = null;
		DefaultActivity_v3.m_customBook.clear();
		NfcReaderActivity_v3.m_bCanStartAudioPlayActivity = true;
		KWHttpUrlConnection2.g_lstStaticValue.clear();
		// The loader is destroyed so that each test's screens initialise it afresh.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		// This reads a private static field by reflection. If the field is renamed,
		// getDeclaredField throws and every test fails at setup.
		Field roots = FileProvider.class.getDeclaredField("sCache"); // the folders of an earlier test's app
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** Runs what the main looper has due, bounded, until the condition holds: replies come on real threads. */
	public static boolean waitFor(BooleanSupplier condition) {
		// The wait is bounded at 15 seconds and returns false on timeout, so callers must assert
		// the result.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// This runs the tasks that the server reply threads posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure, and the thread's interrupt flag is left
				// cleared.
				return false;
			}
		}
	}

	/** The intent the screen started next (waiting for it, bounded); fails when there is none. */
	public static Intent nextStarted(Activity activity) {
		// The result is ignored here; assertNotNull below reports the timeout.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent, so the next call sees the one started after
		// it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	/** The texts a view tree shows, each as "[text] ", in view order. */
	public static String texts(View view) {
		// A hidden view adds nothing, and neither do its children.
		if (!view.isShown())
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().length() > 0 ? "[" + ((TextView) view).getText() + "] " : "";
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++)
				sb.append(texts(((ViewGroup) view).getChildAt(n)));
		return sb.toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The message (m_tvMSG) of the latest dialog while it shows, else null. */
	public static String dialogMessage() {
		Dialog dlg = ShadowDialog.getLatestDialog();
		// A dialog without an m_tvMSG view also gives null.
		TextView tv = dlg == null || !dlg.isShowing() ? null : dlg.findViewById(R.id.m_tvMSG);
		return tv == null ? null : tv.getText().toString();
	}

	/** Runs the steps while no server can be reached (a proxy where nothing listens); returns their result. */
	public static <T> T unreachable(Supplier<T> steps) {
		// The old values are kept so they can be restored afterwards.
		String[] keys = { "http.proxyHost", "http.proxyPort" }, old = { System.getProperty(keys[0]), System.getProperty(keys[1]) };
		System.setProperty(keys[0], "127.0.0.1");
		// Nothing listens on loopback port 1. These properties cover plain http only; https reads
		// its own https.proxyHost.
		System.setProperty(keys[1], "1");
		try {
			return steps.get();
		} finally {
			// Properties that were unset before are cleared, so later tests do not inherit the
			// proxy.
			for (int i = 0; i < 2; i++)
				if (old[i] == null)
					System.clearProperty(keys[i]);
				else
					System.setProperty(keys[i], old[i]);
		}
	}

	/** Taps the drawer row with the label; with a sub-item, opens the row's sub-menu and taps that instead. */
	public static void tapDrawer(DefaultActivity_v3 a, String label, String subItem) {
		ListView lv = a.findViewById(R.id.lv_middle_menu);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes a fresh row that is not attached to the list; taps go
			// through that row's own listeners.
			View row = lv.getAdapter().getView(i, null, lv);
			if (!((TextView) row.findViewById(R.id.m_tvTitle)).getText().equals(label))
				continue;
			if (subItem == null) {
				// The position is also passed as the item id.
				lv.performItemClick(row, i, i);
				return;
			}
			row.findViewById(R.id.m_ivExBtn).performClick();
			ViewGroup subs = row.findViewById(R.id.m_exLayoutMenu2);
			// Every sub-item with that text is tapped, not just the first one.
			for (int n = 0; n < subs.getChildCount(); n++)
				if (((TextView) subs.getChildAt(n)).getText().equals(subItem))
					subs.getChildAt(n).performClick();
			return;
		}
		throw new AssertionError("no drawer row " + label);
	}

	/** The notebook screen as the notebook list opens it, once it has its page list. */
	public static SmartPaperBookContentActivity_v3 openNotebook(BookItem book) {
		Intent intent = new Intent().putExtra(XMBMConfig.IN_NAME_NOTEID, book.get_DBIndex());
		SmartPaperBookContentActivity_v3 content = Robolectric.buildActivity(SmartPaperBookContentActivity_v3.class, intent).setup().get();
		GridView grid = content.findViewById(R.id.m_listContent);
		// The adapter is set only once the pages have loaded.
		assertTrue(waitFor(() -> grid.getAdapter() != null));
		return content;
	}
}
