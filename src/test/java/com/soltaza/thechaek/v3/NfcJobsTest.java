package com.soltaza.thechaek.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.widget.TextView;

import com.soltaza.thechaek.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The NFC jobs: a tag read by the system or by the screen in front starts its book; no NFC; NFC off. */
public class NfcJobsTest extends AppTestBase {

	/** Tags of the stand-in's data, as the app sends them (CommonUtil.byteArrayToHex: last byte first). */
	static final String TAG_FOREST = "04a1b2c3d4e5f6", TAG_TRAIN = "04aabbccddeeff";

	/** The device's NFC feature and adapter, switched on or off. */
	public static void setNfc(boolean bOn) {
		// The feature is declared present even when bOn is false. "Off" means NFC present but
		// disabled. The no-NFC case is a test that never calls this.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(bOn);
	}

	/** The tag intent the system builds: the tag's id bytes, which the app reads as strReadAs. */
	static Intent tagIntent(String action, String strReadAs) {
		// Worked example: "0a0b" gives {0x0b, 0x0a}, because bytes are filled from the end. An odd
		// length drops the last character, and a non-hex pair throws NumberFormatException.
		byte[] id = new byte[strReadAs.length() / 2];
		for (int i = 0; i < id.length; i++)
			id[id.length - 1 - i] = (byte) Integer.parseInt(strReadAs.substring(2 * i, 2 * i + 2), 16);
		return new Intent(action).putExtra(NfcAdapter.EXTRA_ID, id);
	}

	/** A tag held to the device while the screen is in front: the system fills in its foreground-dispatch intent. */
	public static void tapTag(ActivityController<? extends Activity> screen, String strReadAs) throws Exception {
		ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(screen.get()));
		// The screen must have enabled foreground dispatch. Only the activity in front holds it,
		// so the previous screen has to be paused first.
		assertSame(screen.get(), adapter.getEnabledActivity());
		// Sending the registered PendingIntent stands for the system delivering the tag. It starts
		// an intent aimed at the same screen class, which is then handed to onNewIntent between
		// pause and resume.
		adapter.getIntent().send(screen.get(), 0, tagIntent(NfcAdapter.ACTION_TAG_DISCOVERED, strReadAs));
		Intent delivered = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(screen.get().getClass().getName(), delivered.getComponent().getClassName());
		screen.pause().newIntent(delivered).resume();
	}

	static Dialog dialogSaying(int msgId) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView msg = dialog.findViewById(R.id.m_tvMSG);
			// Dismissed dialogs stay in the shown list, so only showing ones are matched.
			if (dialog.isShowing() && msg != null && msg.getText().toString().equals(RuntimeEnvironment.getApplication().getString(msgId)))
				return dialog;
		}
		return null;
	}

	@Test
	public void tagReadByTheSystemStartsThePlayerWithItsId() {
		setNfc(true);
		// setPackage limits resolution to this app, so the manifest's own filter is what is
		// checked.
		Intent tag = tagIntent(NfcAdapter.ACTION_TECH_DISCOVERED, TAG_FOREST).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(NFCTagDetectorActivity_v3.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tag, 0).activityInfo.name);

		Activity detector = Robolectric.buildActivity(NFCTagDetectorActivity_v3.class, tag).setup().get();
		// The detector forwards the tag and finishes at once.
		assertTrue(detector.isFinishing());
		Intent start = nextStarted(detector);
		assertEquals(AudioPlayActivity_v4.class.getName(), start.getComponent().getClassName());
		assertEquals(TAG_FOREST, start.getStringExtra("uid"));
		assertTrue(start.getBooleanExtra("TAGDETECT", false));
	}

	@Test
	public void tagReadOnTheScreenInFrontLoadsItsBookAndTheNextTagTheNextBook() throws Exception {
		setNfc(true);
		ActivityController<MainViewActivity_v3> home = Robolectric.buildActivity(MainViewActivity_v3.class).setup();
		tapTag(home, TAG_FOREST);
		Intent start = nextStarted(home.get());
		assertEquals(TAG_FOREST, start.getStringExtra("uid"));

		// Home is paused so that the player, not home, holds foreground dispatch when its tag
		// comes.
		home.pause();
		ActivityController<AudioPlayActivity_v4> player = Robolectric.buildActivity(AudioPlayActivity_v4.class, start).setup();
		assertTrue(waitFor(() -> text(player.get(), R.id.txt_title).equals("달빛 아래 작은 숲") && text(player.get(), R.id.m_txtChapter).equals("1장. 숲의 밤")));

		// The player in front takes the next tag itself (reqBookInfo).
		tapTag(player, TAG_TRAIN);
		assertTrue(waitFor(() -> text(player.get(), R.id.txt_title).equals("용감한 꼬마 기차")));

		// Back on the home screen, a tag starts the player again.
		player.pause();
		home.resume();
		tapTag(home, TAG_FOREST);
		assertEquals(TAG_FOREST, nextStarted(home.get()).getStringExtra("uid"));
	}

	@Test
	public void withoutNfcAnErrorAndWithNfcOffThePromptToTheSettings() {
		Robolectric.buildActivity(MyBookActivity_v3.class).setup();
		assertNotNull(dialogSaying(R.string.MSG_NFC_ERR));

		// Clear the dialogs shown so far, so the lookup below finds only the second screen's
		// prompt.
		ShadowDialog.reset();
		setNfc(false);
		Activity screen = Robolectric.buildActivity(MyBookActivity_v3.class).setup().get();
		// dialogSaying returns null when no such dialog shows, which fails here.
		dialogSaying(R.string.MSG_NFC_SETTING).findViewById(R.id.m_btn1).performClick();
		assertEquals(Settings.ACTION_NFC_SETTINGS, nextStarted(screen).getAction());
	}
}
