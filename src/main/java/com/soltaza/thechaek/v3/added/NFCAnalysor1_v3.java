/*
 * Screen for reporting an NFC tag: it shows the device's build details, shows a tag UID when the
 * parent reader activity delivers one through reqBookInfo, and collects agency, phone, book and
 * message text. Pressing Send does nothing but show a toast until the consent checkbox has been
 * ticked; after that it disables the button and passes every field to
 * Thechaek_JsonapiParser.getBookUserResultSend with ikwHttpUrlConnectionListener as its callback.
 * That callback checks the HTTP status and shows a notice dialog whose button re-enables Send and,
 * on success, also closes the screen.
 */
package com.soltaza.thechaek.v3.added;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.NfcReaderActivity_v3;
import com.soltaza.thechaek.v3.addin.ConnResultInf_v3;
import com.soltaza.thechaek.v3.addin.Thechaek_JsonapiParser;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.soltaza.thechaek.v3.network.IKWHttpUrlConnectionListener;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2AsyncTask;

import java.net.HttpURLConnection;
import java.util.Map;

public class NFCAnalysor1_v3 extends NfcReaderActivity_v3 implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	public static final String	TAG	= NFCAnalysor1_v3.class.getSimpleName();

	private String							m_strDevice;
	private String							m_strModel;
	private String							m_strOSVersion;
	/**
	 * Stays null until reqBookInfo runs; onClick passes it along as it is, and each new scan
	 * overwrites it.
	 */
	private String							m_strTagInfo;
	private String							m_strMemo;

	private TextView						m_txtSysInfo		= null;
	private TextView						m_txtTagInfo		= null;
	private EditText						m_edtMsg				= null;
	private EditText						m_edtAgency			= null;
	private EditText						m_edtPhone			= null;
	private EditText						m_edtBookInfo		= null;
	private Button							m_btnSend				= null;
	private CheckBox						m_chkInfo				= null;
	/**
	 * Mirrors the checkbox through onCheckedChanged and starts false, so Send is refused until the
	 * box is changed to checked.
	 */
	private boolean							m_bCheck				= false;

	/**
	 * Builds the same success and error dialogs from a result map; in both cases the dialog button
	 * only re-enables Send and leaves the screen open.
	 */
	ConnResultInf_v3						httpResponse		= new ConnResultInf_v3() {

																										@Override
																										public void onSuccess(
																												Map<String, Object> resultMap) {
																											CommonDialog dlg = new CommonDialog(
																													m_context);
																											dlg.setIconImage(R.drawable.v3_popup_notice);
																											dlg.setMessage("접수가 완료되었습니다.\n빠른시일내에 처리해서 연락드리겠습니다.\n감사합니다.");
																											dlg.setOnButton1(
																													"확인",
																													new Listener.CommonDialog_v3_onClickListener() {
																														@Override
																														public void CommonDialog_v3_onClickListener_onClick(
																																View v,
																																CommonDialog dialog) {
																															// Re-enabling lets the user send again after closing
																															// the notice.
																															m_btnSend.setEnabled(true);
																														}
																													});
																											dlg.showDialog();
																										}

																										@Override
																										public void onError(
																												Map<String, Object> resultMap) {
																											CommonDialog dlg = new CommonDialog(
																													m_context);
																											dlg.setIconImage(R.drawable.v3_popup_notice);
																											dlg.setMessage("접수중에 문제가 있습니다.\n1500-0000로 연락주시면 친절하게 안내해 드리겠습니다.\n감사합니다.");
																											dlg.setOnButton1(
																													"확인",
																													new Listener.CommonDialog_v3_onClickListener() {
																														@Override
																														public void CommonDialog_v3_onClickListener_onClick(
																																View v,
																																CommonDialog dialog) {
																															m_btnSend.setEnabled(true);
																														}
																													});
																											dlg.showDialog();
																										}
																									};

	/**
	 * Runs when the asynchronous request started from onClick has finished.
	 */
	IKWHttpUrlConnectionListener		ikwHttpUrlConnectionListener	= new IKWHttpUrlConnectionListener() {
																																				@Override
																																				public void onCommFinished(
																																						KWHttpUrlConnection2AsyncTask asyncTask,
																																						KWHttpUrlConnection2 connection) {
																																					try {
																																						connection.getAPI();
																																						int nRet = connection.getResponseCode();
																																						// Only status 200 counts as success; any other code,
																																						// such as 201 or 500, shows the error dialog.
																																						if (nRet == HttpURLConnection.HTTP_OK) {
																																							CommonDialog dlg = new CommonDialog(
																																									m_context);
																																							dlg.setIconImage(R.drawable.v3_popup_notice);
																																							dlg.setMessage("접수가 완료되었습니다.\n빠른시일내에 처리해서 연락드리겠습니다.\n감사합니다.");
																																							dlg.setOnButton1(
																																									"확인",
																																									new Listener.CommonDialog_v3_onClickListener() {
																																											@Override
																																											public void CommonDialog_v3_onClickListener_onClick(
																																													View v,
																																													CommonDialog dialog) {
																																												m_btnSend.setEnabled(true);
																																												// After a successful report, acknowledging the
																																												// dialog also closes this screen.
																																												finish();
																																											}
																																									});
																																							dlg.showDialog();
																																						} else {
																																							CommonDialog dlg = new CommonDialog(
																																									m_context);
																																							dlg.setIconImage(R.drawable.v3_popup_notice);
																																							dlg.setMessage("접수중에 문제가 있습니다.\n1500-0000로 연락주시면 친절하게 안내해 드리겠습니다.\n감사합니다.");
																																							dlg.setOnButton1(
																																									"확인",
																																									new Listener.CommonDialog_v3_onClickListener() {
																																											@Override
																																											public void CommonDialog_v3_onClickListener_onClick(
																																													View v,
																																													CommonDialog dialog) {
																																												m_btnSend.setEnabled(true);
																																											}
																																									});
																																							dlg.showDialog();
																																						}
																																					} catch (Exception e) {
																																						// An exception while reading the response is only
																																						// printed, so no dialog appears and Send stays
																																						// disabled.
																																						e.printStackTrace();
																																					}
																																				}
																																			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base reader activity is set up before this layout and its views are looked up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_activity_nfc_analysor);
		setTitle(getString(R.string.TEXT_NFCTAG));												// Title 설정
		setSideMenu(null);
		setTopMenu(4, null);

		m_txtSysInfo = (TextView)findViewById(R.id.m_txtSysInfo);
		m_txtTagInfo = (TextView)findViewById(R.id.m_txtTagInfo);
		m_edtMsg = (EditText)findViewById(R.id.m_edtMsg);
		m_btnSend = (Button)findViewById(R.id.m_btnSend);
		m_chkInfo = (CheckBox)findViewById(R.id.m_chkInfo);
		m_edtAgency = (EditText)findViewById(R.id.m_edtAgency);
		m_edtPhone = (EditText)findViewById(R.id.m_edtPhone);
		m_edtBookInfo = (EditText)findViewById(R.id.m_edtBookInfo);

		// Produces text such as "DEVICE : x, MODEL : y, VERSION : z"; onClick later reads this
		// text back from m_txtSysInfo and sends it as the system information.
		StringBuilder strbSysInfo = new StringBuilder();

		try {
			m_strDevice = android.os.Build.DEVICE; // 디바이스명
			m_strModel = android.os.Build.MODEL; // 모델명
			m_strOSVersion = android.os.Build.VERSION.RELEASE; // OS 버젼

			strbSysInfo.append("DEVICE : " + m_strDevice);
			strbSysInfo.append(", MODEL : " + m_strModel);
			strbSysInfo.append(", VERSION : " + m_strOSVersion);

		} catch (Exception e) {
			// If building the text fails, whatever was appended before the exception is still
			// shown.
			Log.d(TAG, "EX22: " + e.getMessage());
		}

		// The text shown here is the one onClick sends, so changing its format changes what the
		// server receives.
		m_txtSysInfo.setText(strbSysInfo.toString());

		m_btnSend.setOnClickListener(this);
		m_chkInfo.setOnCheckedChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public synchronized void reqBookInfo(String strUid) {
		// The base class handles the UID first; this override then shows the UID in the tag field
		// with the "on" background.
		super.reqBookInfo(strUid);

		try {
			{
				m_txtTagInfo.setBackgroundResource(R.drawable.taginfo_on);
				m_strTagInfo = strUid;
				m_txtTagInfo.setText(strUid);
				// Padding values are raw pixels, not density-scaled.
				m_txtTagInfo.setPadding(9, 6, 6, 6);
				m_txtTagInfo.setTextColor(Color.BLACK);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the Send button is handled; clicks from any other view are ignored.
		if (v == m_btnSend) {
			if (m_bCheck == true) {
				// Disabling before the request blocks duplicate sends; only the button in the
				// result dialog turns it back on.
				m_btnSend.setEnabled(false);

				// Arguments go in this order: system info text, tag UID, agency, phone, book info,
				// then message.
				Thechaek_JsonapiParser.getBookUserResultSend(m_context, ikwHttpUrlConnectionListener,
						m_txtSysInfo.getText().toString(), m_strTagInfo, m_edtAgency.getText().toString(),
						m_edtPhone.getText().toString(), m_edtBookInfo.getText().toString(),
						m_edtMsg.getText().toString());
			} else {
				// Without consent nothing is sent and the button stays enabled.
				toast("고객정보 수집에 동의를 해 주시기 바랍니다.", true);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the consent state that onClick checks before sending.
		m_bCheck = isChecked;
	}
}
