package com.soltaza.thechaek.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.soltaza.thechaek.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start of the program, as the README's start command runs it: the launcher's activity from the
 * manifest, then each screen it goes to, printing what each shows, up to the home screen with the stand-in's
 * books.
 */
public class ProgramStartTest extends AppTestBase {

	@Test
	public void launcherReachesHomeWithTheServersBooks() {
		// The launcher activity comes from the manifest, as a launcher would resolve it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(IntroActivity_v3.class.getName(), launch.getComponent().getClassName());

		Activity intro = Robolectric.buildActivity(IntroActivity_v3.class, launch).setup().get();
		show(intro);
		Intent next = nextStarted(intro);
		assertEquals(StartActivity_v3.class.getName(), next.getComponent().getClassName());

		// First run: the tutorial's pages, then its start button.
		Activity start = Robolectric.buildActivity(StartActivity_v3.class, next).setup().get();
		show(start);
		// The start button sits on each flipper page; only the visible one is taken. If none is
		// visible, button stays null and the click throws.
		View button = null;
		ViewGroup flipper = start.findViewById(R.id.startViewFlipper);
		for (int n = 0; n < flipper.getChildCount(); n++) {
			View v = flipper.getChildAt(n).findViewById(R.id.appStartBtn);
			if (v.getVisibility() == View.VISIBLE)
				button = v;
		}
		button.performClick();
		next = nextStarted(start);
		assertEquals(MainViewActivity_v3.class.getName(), next.getComponent().getClassName());

		Activity home = Robolectric.buildActivity(MainViewActivity_v3.class, next).setup().get();
		// The home list fills from the server's answer later, so a known title is awaited before
		// printing.
		assertTrue(waitFor(() -> texts(home.getWindow().getDecorView()).contains("달빛 아래 작은 숲")));
		show(home);
	}

	/** Prints the screen's shown texts, and those of a dialog over it. */
	static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
		// The latest dialog may belong to an earlier screen or be dismissed; only a showing one is
		// printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
	}
}
