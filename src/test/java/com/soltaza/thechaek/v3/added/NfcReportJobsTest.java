/*
 * Checks NFCAnalysor1_v3, the screen that shows the device's system info and a tapped tag's id and
 * sends a problem report. Pressing send without the consent box ticked gives a toast and leaves
 * the button enabled. Once ticked, a send disables the button until the answer comes; the success
 * dialog's button finishes the screen, while the failure dialog's button enables send again and
 * keeps the screen open. NFC state and tag taps come from NfcJobsTest's setNfc and tapTag.
 */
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
		// NFC is switched on before setup so the screen is created with it available.
		setNfc(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NFCAnalysor1_v3.class).putExtra("FROM", true);
		return Robolectric.buildActivity(NFCAnalysor1_v3.class, intent).setup();
	}

	@Test
	public void showsDeviceAndTagAndSendsTheReportOnlyWithConsent() throws Exception {
		ActivityController<NFCAnalysor1_v3> c = open();
		NFCAnalysor1_v3 screen = c.get();
		assertTrue(text(screen, R.id.m_txtSysInfo).contains("MODEL : " + Build.MODEL));
		// The id handed to tapTag must appear unchanged in the tag field.
		tapTag(c, "04a1b2c3d4e5f6");
		assertEquals("04a1b2c3d4e5f6", text(screen, R.id.m_txtTagInfo));

		TextView send = screen.findViewById(R.id.m_btnSend);
		((EditText) screen.findViewById(R.id.m_edtMsg)).setText("태그를 대도 책이 나오지 않습니다.");
		// Without consent the send is refused with a toast and the button stays enabled.
		send.performClick();
		assertEquals("고객정보 수집에 동의를 해 주시기 바랍니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(send.isEnabled());

		screen.findViewById(R.id.m_chkInfo).performClick();
		send.performClick();
		// After a consented send the button is disabled at once, which blocks a second send while
		// the answer is pending.
		assertFalse(send.isEnabled());
		assertTrue(waitFor(() -> String.valueOf(dialogMessage()).startsWith("접수가 완료되었습니다.")));
		// The success dialog's first button closes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.m_btn1).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void failedSendShowsItsMessageAndLetsTheUserTryAgain() {
		NFCAnalysor1_v3 screen = open().get();
		screen.findViewById(R.id.m_chkInfo).performClick();
		// The send runs inside unreachable so its answer is the failure dialog, which is returned
		// and dismissed outside the block.
		Dialog dialog = unreachable(() -> {
			screen.findViewById(R.id.m_btnSend).performClick();
			assertTrue(waitFor(() -> String.valueOf(dialogMessage()).startsWith("접수중에 문제가 있습니다.")));
			return ShadowDialog.getLatestDialog();
		});
		// Dismissing the failure re-enables send and keeps the screen open for another try.
		dialog.findViewById(R.id.m_btn1).performClick();
		assertTrue(screen.findViewById(R.id.m_btnSend).isEnabled());
		assertFalse(screen.isFinishing());
	}
}
