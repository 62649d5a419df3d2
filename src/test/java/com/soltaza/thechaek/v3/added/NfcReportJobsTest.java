package com.soltaza.thechaek.v3.added;

import static com.soltaza.thechaek.v3.NfcJobsTest.setNfc;
import static com.soltaza.thechaek.v3.NfcJobsTest.tapTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The NFC tag problem report: device and tag shown, the report sent with consent, its answers. */
public class NfcReportJobsTest extends AppTestBase {

	/** The screen as Settings, Help and the help page's bridge open it (goActivity). */
	private static ActivityController<NFCAnalysor1_v3> open() {
		setNfc(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NFCAnalysor1_v3.class).putExtra("FROM", true);
		return Robolectric.buildActivity(NFCAnalysor1_v3.class, intent).setup();
	}

	private static String shownDialogText() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.m_tvMSG)).getText().toString();
	}

	@Test
	public void showsDeviceAndTagAndSendsTheReportOnlyWithConsent() throws Exception {
		ActivityController<NFCAnalysor1_v3> c = open();
		NFCAnalysor1_v3 screen = c.get();
		assertTrue(((TextView) screen.findViewById(R.id.m_txtSysInfo)).getText().toString().contains("MODEL : " + Build.MODEL));
		tapTag(c, "04a1b2c3d4e5f6");
		assertEquals("04a1b2c3d4e5f6", ((TextView) screen.findViewById(R.id.m_txtTagInfo)).getText().toString());

		TextView send = screen.findViewById(R.id.m_btnSend);
		((EditText) screen.findViewById(R.id.m_edtMsg)).setText("태그를 대도 책이 나오지 않습니다.");
		send.performClick();
		assertEquals("고객정보 수집에 동의를 해 주시기 바랍니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(send.isEnabled());

		screen.findViewById(R.id.m_chkInfo).performClick();
		send.performClick();
		assertFalse(send.isEnabled());
		assertTrue(shownDialogText().startsWith("접수가 완료되었습니다."));
		ShadowDialog.getLatestDialog().findViewById(R.id.m_btn1).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void failedSendShowsItsMessageAndLetsTheUserTryAgain() {
		NFCAnalysor1_v3 screen = open().get();
		screen.findViewById(R.id.m_chkInfo).performClick();
		String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1"); // nothing listens there
		Dialog dialog;
		try {
			screen.findViewById(R.id.m_btnSend).performClick();
			assertTrue(shownDialogText().startsWith("접수중에 문제가 있습니다."));
			dialog = ShadowDialog.getLatestDialog();
		} finally {
			restore("http.proxyHost", host);
			restore("http.proxyPort", port);
		}
		dialog.findViewById(R.id.m_btn1).performClick();
		assertTrue(screen.findViewById(R.id.m_btnSend).isEnabled());
		assertFalse(screen.isFinishing());
	}

	private static void restore(String key, String value) {
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}
}
