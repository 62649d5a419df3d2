/*
 * Shows the user's notebooks in a grid, adds camera captures to them as pages, and turns a
 * notebook into a PDF to view locally or upload. onResume calls init, which loads the books with
 * BookItemLoad the first time and later merges the one edited copy that MainApplication holds. A
 * capture goes from CaptureScreenActivity_1 to onActivityResult, then through eventCheck and
 * possibly the event dialogs and upload, and ends in setBookContent. The save bundle kept in
 * MainApplication carries the page type and event code to setBookContent, which clears it. PDF
 * requests from the adapter go through pdfMakeAsyncTask and SmartPaperBookListHandler, and m_bFlag
 * stops a second share from starting while one is pending.
 */
package com.soltaza.thechaek.v3;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener.CommonDialog_v3_onClickListener;
import com.soltaza.thechaek.v3.adapter.AdapterItemClickListener_v3;
import com.soltaza.thechaek.v3.adapter.SmartPaperBookListAdapter_v3;
import com.soltaza.thechaek.v3.common.CommonConstants;
import com.soltaza.thechaek.v3.data.TCServerConfig_v3;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.soltaza.thechaek.v3.dialog.NoteEventDialog_v3;
import com.soltaza.thechaek.v3.smartpaper.CaptureScreenActivity_1;
import com.soltaza.thechaek.v3.smartpaper.data.BookContentItem;
import com.soltaza.thechaek.v3.smartpaper.data.BookItem;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMDB;
import com.soltaza.thechaek.v3.smartpaper.libs.XMBitmap;
import com.soltaza.thechaek.v3.smartpaper.libs.XMFileUtil;
import com.soltaza.thechaek.v3.smartpaperaddin.lib.DHHttpClient;
import com.soltaza.thechaek.v3.smartpaperaddin.lib.DHHttpClientAsyncTask;
import com.soltaza.thechaek.v3.smartpaperaddin.lib.DHHttpClientListener;
import com.gun0912.tedpermission.PermissionListener;
import com.talviza.android.common.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SmartPaperBookListActivity_v3 extends DefaultActivity_v3 implements View.OnClickListener, PermissionListener {

	private GridView m_gvBook = null;
	private ImageButton m_btnCamera = null;
	/**
	 * Shared with the adapter and filled in place, so the adapter sees every change. Index 0 is
	 * the notebook that every new capture is added to.
	 */
	private ArrayList<BookItem> m_listBookItem = null;
	private SmartPaperBookListAdapter_v3 m_adapterBook = null;
	private boolean m_bView1Col = false;

	/**
	 * Format string for progress text, filled with the current and maximum values (for example "%d
	 * / %d" would give "3 / 10"). An empty string means the progress dialog shows no text.
	 */
	public String m_strMsg = "";
	private String m_strLoginType = "";
	public String m_photoUri = "";
	/**
	 * Set when a share flow starts. The cancel buttons, failed PDF builds, both upload listeners
	 * and onResume clear it. While it is true, further share clicks are ignored.
	 */
	private boolean m_bFlag = false;
	/**
	 * Toggled by the edit button and passed on to the adapter, which changes how the items are
	 * drawn.
	 */
	public boolean m_bEditMode = false;
	/**
	 * Gates capturing, opening a notebook and viewing its PDF. It is set by the first-run dialog,
	 * by onPermissionGranted or onPermissionDenied, or directly when both permissions are already
	 * held.
	 */
	public boolean m_bPermission = false;

	public static final int REQCODE_GOOGLE = 0;
	public static final int REQCODE_TWITTER = 100;
	public static final int REQCODE_FACEBOOK = 64206;
	public static final int REQCODE_GOOGLE_SHARE = 19750;

	/**
	 * Receives PDF-build results and progress messages. It is handed to pdfMakeAsyncTask and
	 * DHHttpClient so their results come back on the UI thread.
	 */
	public Handler m_handler = null;
	private ProgressDialog m_dlgProgress = null;
	/**
	 * Maximum of the determinate dialog made by showProgress. MSG_PROGRESS_VALUE formats against
	 * it.
	 */
	private int m_nMaxProgressValue = 100;
	/**
	 * Total taken from message 2, kept as a long so that large counts can be scaled to a 0-100
	 * percentage by message 3.
	 */
	private long m_lMaxProgressValue = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			setContentView(R.layout.v3_activity_smartpaper_booklist);

			setTitle("내 노트");
			setSideMenu(CommonConstants.SLIDEMENU.NOTE);
			setTopMenu(8, this);

			m_gvBook = (GridView) findViewById(R.id.m_listBook);
			m_btnCamera = (ImageButton) findViewById(R.id.m_ibtnCamera);
			m_btnCamera.setOnClickListener(this);

			m_strLoginType = CommonUtil.getEnv(m_context, "LOGIN_VALUE");

			// Created before any task that posts to it can start.
			m_handler = new SmartPaperBookListHandler();

			CommonUtil.putEnv(m_context, "SET_DRAW_ALLAY", "ON");

			// The explanation dialog is only shown when either permission is missing; when both are
			// already granted, capture, editing and PDF viewing are allowed at once.
			if (ActivityCompat.checkSelfPermission(m_context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(m_context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				final CommonDialog dlg = new CommonDialog(this);
				dlg.setMessage(R.string.permission_note);
				dlg.setOnButton1(R.string.TEXT_CONFIRM, new CommonDialog_v3_onClickListener() {

					@Override
					public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
						// The returned value becomes the permission flag at once. The permission
						// callbacks may later overwrite it with the user's actual answer.
						m_bPermission = MainApplication.getApp().checkPermission(SmartPaperBookListActivity_v3.this, SmartPaperBookListActivity_v3.this, getResources().getString(R.string.reader_camera_storage_permission_message), 102, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
					}

				});
				dlg.showDialog();
			} else
				m_bPermission = true;

		} catch (Exception ex) {
			// Any setup failure is only printed, so the screen may show without some of its
			// wiring.
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears a share flow that was left pending while the screen was hidden, so sharing is not
		// blocked forever.
		m_bFlag = false;
		// Runs on every return to the screen, so notebooks edited elsewhere are shown with their
		// new values.
		init();
		// Undoes the disabling done when the capture screen was launched.
		m_btnCamera.setEnabled(true);
	}

	private void init() {
		try {
			// First call: creates the list and the adapter, and leaves the grid without an adapter
			// until BookItemLoad finishes and binds it.
			if (m_listBookItem == null) {
				m_listBookItem = new ArrayList<BookItem>();
				m_adapterBook = new SmartPaperBookListAdapter_v3(this, m_listBookItem, XMBMConfig.LayoutType.ICON_VIEW, m_adapterItemClick);
				new BookItemLoad(m_gvBook, m_listBookItem, m_adapterBook).execute();
			} else {
				if (m_adapterBook == null)
					m_adapterBook = (SmartPaperBookListAdapter_v3) m_gvBook.getAdapter();

				// The single edited notebook published by setBookContent or another screen is
				// copied field by field into the entry with the same DB index. Only the first
				// match is updated.
				BookItem biModified = MainApplication.getApp().getModifiedBookItem();
				if (biModified != null) {
					for (int i = 0; i < m_listBookItem.size(); i++) {
						if (m_listBookItem.get(i).get_DBIndex() == biModified.get_DBIndex()) {
							m_listBookItem.get(i).set_Modified(biModified.get_Modified());
							m_listBookItem.get(i).set_DTModify(biModified.get_DTModify());
							m_listBookItem.get(i).set_Title(biModified.get_Title());
							m_listBookItem.get(i).set_Desc(biModified.get_Desc());
							m_listBookItem.get(i).set_Pattern(biModified.get_Pattern());
							m_listBookItem.get(i).set_ThumbImage(biModified.get_ThumbImage());
							m_listBookItem.get(i).set_BookYear(biModified.get_BookYear());
							break;
						}
					}
				}
				// Cleared after merging, so the same change is not merged again on the next
				// resume.
				MainApplication.getApp().setModifiedBookItem(null);
				// Both notifications are sent so the grid rebuilds its views and then redraws them
				// with the merged values.
				m_adapterBook.notifyDataSetInvalidated();
				m_adapterBook.notifyDataSetChanged();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_iconview) {
			ImageView btnListView = (ImageView) findViewById(R.id.bt_listview);
			// This button hides itself and shows the list-view button, so only the mode not in use
			// can be picked.
			v.setVisibility(View.GONE);
			btnListView.setVisibility(View.VISIBLE);

			Animation ani = AnimationUtils.loadAnimation(this, R.anim.leftin);
			m_gvBook.startAnimation(ani);

			m_adapterBook.setLayoutType(XMBMConfig.LayoutType.ICON_VIEW);
			// A column count of -1 is GridView.AUTO_FIT, which fits as many icon columns as the
			// width allows.
			m_gvBook.setNumColumns(-1);
		} else if (v.getId() == R.id.bt_listview) {
			ImageView btnIconView = (ImageView) findViewById(R.id.bt_iconview);
			v.setVisibility(View.GONE);
			btnIconView.setVisibility(View.VISIBLE);

			Animation ani = AnimationUtils.loadAnimation(this, R.anim.leftin);
			m_gvBook.startAnimation(ani);

			m_adapterBook.setLayoutType(XMBMConfig.LayoutType.LIST_VIEW);
			// One column makes the grid act as a plain list for the list layout.
			m_gvBook.setNumColumns(1);
		} else if (v.getId() == R.id.bt_edit) {
			m_bEditMode = !m_bEditMode;
			m_adapterBook.setEditMode(m_bEditMode);
		} else if (v.getId() == R.id.m_ibtnCamera) {
			// 촬영 클릭
			try {
				// Without permission, the permission request is shown instead, and the user has to
				// tap again once it is granted.
				if (m_bPermission) {
					CaptureScreenActivityOpen();
				} else {
					MainApplication.getApp().showTedPermission(this, getResources().getString(R.string.permission_camera_storage), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
				}
			} catch (Exception ex) {
				m_btnCamera.setEnabled(true);
				Log.d(TAG, "EX1: " + ex.getMessage());
			}
		}
	}

	private void CaptureScreenActivityOpen() {
		try {
			// Disabled so a double tap cannot launch two capture screens. onResume enables it
			// again.
			m_btnCamera.setEnabled(false);

			UUID uuidClass = UUID.randomUUID();
			String strTempFileName = "";

			// The temp folder is created first because the capture screen writes its image
			// straight to the path given to it.
			File f = new File(XMBMConfig.getTempWorkPath(this));
			if (!f.exists()) {
				f.mkdirs();
			}
			// A random UUID names the file, for example "<uuid>.png" in the temp folder, so
			// earlier captures are never overwritten.
			strTempFileName = new File(XMBMConfig.getTempWorkPath(this), uuidClass.toString() + ".png").getAbsolutePath();

			Intent intentCapture = new Intent(this, CaptureScreenActivity_1.class);
			intentCapture.putExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME, strTempFileName);
			intentCapture.putExtra(XMBMConfig.IN_NAME_CAMERA, XMBMConfig.CAMERA_IN_MAIN);
			startActivityForResult(intentCapture, XMBMConfig.AR_CAPTURE1);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPermissionGranted() {
		m_bPermission = true;
	}

	@Override
	public void onPermissionDenied(ArrayList<String> deniedPermissions) {
		m_bPermission = false;
		Toast.makeText(this, getResources().getString(R.string.permission_camera_storage), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == XMBMConfig.AR_CAPTURE1) {
			// A cancelled capture saves nothing.
			if (resultCode == RESULT_OK) {
				try {
					// The extras are copied into a new bundle. The capture path is also stored
					// under "FILENAME", the key that the event dialog and the upload code read it
					// from.
					final Bundle b = new Bundle(data.getExtras());
					b.putString("FILENAME", b.getString(XMBMConfig.IN_NAME_CAPTUREFILENAME));
					// False means no event dialog took over, so the capture is saved right away
					// into the first notebook with a day value of 1.
					if (!eventCheck(b)) {
						String strFileName = b.getString(XMBMConfig.IN_NAME_CAPTUREFILENAME);
						if (strFileName == null)
							strFileName = b.getString("FILENAME");

						// Throws if the notebook list is still empty. The catch only logs it, so
						// the capture stays in the temp folder.
						setBookContent(m_listBookItem.get(0), strFileName, 1);
					}
				} catch (Exception ex) {
					Log.d(TAG, "EX2: " + ex.getMessage());
				}
			}
		}
	}

	public boolean eventCheck(Bundle bb) {
		// Reads the capture path and the pattern that the capture screen reported for the captured
		// page.
		final String strCaptureFileName = bb.getString(XMBMConfig.IN_NAME_CAPTUREFILENAME);
		final String strPattern = bb.getString(XMBMConfig.IN_NAME_NEEDPATTERN);
		final Bundle b = bb;

		Bitmap bmThumb = null;
		try {
			// A thumbnail failure is ignored, and the dialog then shows no main image.
			bmThumb = XMBitmap.getThumbnail(this, Uri.fromFile(new File(strCaptureFileName)), XMBMConfig.DEF_THUMNAIL_RECT.width(), XMBMConfig.DEF_THUMNAIL_RECT.height());
		} catch (Exception ex) {

		}
		// Only a pattern equal to this fixed string offers event entry. Any other pattern returns
		// false and the caller saves the page normally.
		boolean bVal = strPattern.equals("11101100001001100010100001010100000101010000010101");
		if (bVal) {
			CommonDialog comDialog = new CommonDialog(this);
			// Joining opens the entry form. Its result comes back through m_noteEvent, which
			// decides how the page is saved.
			comDialog.setOnButton1(getString(R.string.TEXT_INVOLVED), new CommonDialog_v3_onClickListener() {

				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
					NoteEventDialog_v3 eventDialog = new NoteEventDialog_v3(SmartPaperBookListActivity_v3.this, strCaptureFileName, m_noteEvent);
					eventDialog.show();
				}

			});
			// Cancelling saves the capture as a page right away, the same as for a pattern that
			// does not match.
			comDialog.setOnButton2(getString(R.string.TEXT_CANCEL), new CommonDialog_v3_onClickListener() {

				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
					String strFileName = b.getString(XMBMConfig.IN_NAME_CAPTUREFILENAME);
					if (strFileName == null)
						strFileName = b.getString("FILENAME");

					setBookContent(m_listBookItem.get(0), strFileName, 1);
				}

			});
			comDialog.setMainImage(bmThumb);
			comDialog.setIconImage(R.drawable.v3_popup_event);
			comDialog.setMessage(R.string.TEXT_EVENT_INVOLVED);
			comDialog.showDialog();
		}

		// True tells onActivityResult that one of the dialog buttons will save the page, so it
		// must not save it too.
		return bVal;
	}

	/**
	 * Called when the event entry form closes. The bundle holds the form fields together with the
	 * capture path under "FILENAME".
	 */
	NoteEventDialog_v3.SetOnNoteEventListener m_noteEvent = new NoteEventDialog_v3.SetOnNoteEventListener() {

		@Override
		public void SetOnNoteEventListener_OnClick(Bundle b) {
			try {
				// A submitted form makes a copy marked as an event page (type 2) with the fixed
				// event code. It is stored in MainApplication so m_clientlistener and
				// setBookContent can read it after the upload ends.
				if (b.getBoolean("RESULT", false)) {
					final Bundle bb = new Bundle(b);
					bb.putInt("CONTENTTYPE", 2);
					bb.putString("EVENTCODE", "92537904-f043-4df3-906e-3619bd605b7a");
					MainApplication.getApp().setSaveBundle(bb);

					// Missing form fields are sent as empty strings rather than left out of the
					// JSON.
					JSONObject objJsonRoot = new JSONObject();
					objJsonRoot.put("entryname", bb.getString("NAME", ""));
					objJsonRoot.put("entryemail", bb.getString("EMAIL", ""));
					objJsonRoot.put("entryphone", bb.getString("NUMBER", ""));
					objJsonRoot.put("entryaddress", bb.getString("ADDRESS", ""));
					objJsonRoot.put("eventcode", "92537904-f043-4df3-906e-3619bd605b7a");
					objJsonRoot.put("entryfile", bb.getString("FILENAME", ""));

					String strJsonData = objJsonRoot.toString();

					String upLoadServerUri = "https://service.example/TCUserService/Services/EventService?cmd=evententer";
					String strTmpPath = XMBMConfig.getTempWorkPath(SmartPaperBookListActivity_v3.this);
					// Posts the JSON with the capture file attached. tmp.tmp in the temp folder is
					// given to the client as its working file.
					DHHttpClient client = new DHHttpClient(upLoadServerUri, DHHttpClient.HTTPMETHOD.POST, m_handler);
					client.SetPostData(strJsonData);
					client.SetPostFilePath(bb.getString("FILENAME", ""));
					client.SetTmpPath(strTmpPath + File.separator + "tmp.tmp");

					DHHttpClientAsyncTask async = new DHHttpClientAsyncTask(SmartPaperBookListActivity_v3.this, m_clientlistener, client);
					async.setType(1);
					async.DoProcess();

					// The message is set before the dialog is shown, so progress updates from the
					// upload can format it.
					m_strMsg = getString(R.string.MSG_EVENT_SEND);
					showProgress(getString(R.string.TEXT_EVENT_ENTRY));
					// The SAVE flag from the form, false by default, is passed on with the entry
					// data.
					MainApplication.getApp().eventInfoSave(bb.getBoolean("SAVE", false), bb);
				} else {
					// A declined form still saves the capture, marked as a plain page (type 1)
					// with no event code.
					String strFileName = b.getString(XMBMConfig.IN_NAME_CAPTUREFILENAME);
					if (strFileName == null)
						strFileName = b.getString("FILENAME");
					final Bundle bb = new Bundle(b);
					bb.putInt("CONTENTTYPE", 1);
					bb.putString("EVENTCODE", "");
					MainApplication.getApp().setSaveBundle(bb);
					setBookContent(m_listBookItem.get(0), strFileName, 1);
				}
			} catch (Exception ex) {
				// On any failure the progress dialog is only closed, and the capture is not saved
				// here.
				hideProgress();
			}
		}
	};

	/**
	 * Handles the end of the event entry's upload. A server "err" of "0" keeps the capture as an event page (type
	 * 2). "12" shows the event-ended message. Any other value, or a response that cannot be
	 * parsed, saves it as a plain page with the event code cleared.
	 */
	DHHttpClientListener m_clientlistener = new DHHttpClientListener() {

		@Override
		public void onCommFinished(DHHttpClientAsyncTask task, DHHttpClient client) {
			try {
				hideProgress();
				m_bFlag = false;
				if (client.m_errCode == DHHttpClient.DHHTTP_ERRORCODE.ERROR_SUCCESS) {
					JSONObject objJsonResult;
					Map<String, Object> mapJsonResult = new HashMap<String, Object>();
					boolean bSuccess = false;
					String strEventResult;

					// The bundle stored by m_noteEvent supplies the capture path, under either
					// key.
					Bundle bb = MainApplication.getApp().getSaveBundle();
					String strFileName = bb.getString(XMBMConfig.IN_NAME_CAPTUREFILENAME);
					if (strFileName == null)
						strFileName = bb.getString("FILENAME");

					try {
						objJsonResult = new JSONObject(task.getXMLResult());
						mapJsonResult = CommonUtil.JSONtoMap(objJsonResult);
						// The "err" value is cast to String. A missing or non-string value throws,
						// and the catch below treats it as a failure.
						if (((String) mapJsonResult.get("err")).compareTo("0") == 0) {
							strEventResult = getString(R.string.MSG_EVENT_CONTENTS);
							bSuccess = true;
						} else if (((String) mapJsonResult.get("err")).compareTo("12") == 0) {
							strEventResult = getString(R.string.MSG_EVENT_END);
						} else {
							strEventResult = getString(R.string.MSG_EVENT_FAIL);
						}
					} catch (Exception ex) {
						strEventResult = getString(R.string.MSG_EVENT_FAIL);
					}

					// These writes go into the stored bundle, which is the one setBookContent
					// reads next to choose the page type and event code.
					if (bSuccess) {
						bb.putInt("CONTENTTYPE", 2);
					} else {
						bb.putInt("CONTENTTYPE", 1);
						bb.putString("EVENTCODE", "");
					}
					// The capture is saved whatever the server answered. Only its type and event
					// code depend on the answer.
					setBookContent(m_listBookItem.get(0), strFileName, 1);

					final boolean bSucReal = bSuccess;
					CommonDialog comDialog = new CommonDialog(SmartPaperBookListActivity_v3.this);
					// On success the first button opens the first notebook, which the page was
					// just added to. Otherwise it only closes the notice.
					comDialog.setOnButton1(bSucReal ? getString(R.string.TEXT_YES) : getString(R.string.TEXT_CONFIRM), new CommonDialog_v3_onClickListener() {

						@Override
						public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
							m_bFlag = false;
							if (bSucReal) {
								Intent intentContentView = new Intent(SmartPaperBookListActivity_v3.this, SmartPaperBookContentActivity_v3.class);
								intentContentView.putExtra(XMBMConfig.IN_NAME_NOTEID, m_listBookItem.get(0).get_DBIndex());
								startActivity(intentContentView);
							}
						}

					});
					if (bSucReal) {
						comDialog.setOnButton2(getString(R.string.TEXT_NO), new CommonDialog_v3_onClickListener() {

							@Override
							public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {

							}
						});
					}
					comDialog.setIconImage(R.drawable.v3_popup_notice);
					comDialog.setMessage(strEventResult);
					comDialog.showDialog();
				} else {
					// On a network error the stored bundle is cleared and the capture is not added
					// to any notebook.
					Bundle bbSaved = MainApplication.getApp().getSaveBundle();
					if (bbSaved != null)
						bbSaved.clear();
					CommonDialog comDialog = new CommonDialog(SmartPaperBookListActivity_v3.this);
					comDialog.setOnButton1(getString(R.string.TEXT_CONFIRM), new CommonDialog_v3_onClickListener() {
						@Override
						public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
							m_bFlag = false;
						}
					});
					comDialog.setIconImage(R.drawable.v3_popup_notice);
					comDialog.setMessage(R.string.MSG_NET_ERR);
					comDialog.showDialog();
				}
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
		}

	};

	/**
	 * Handles the end of a notebook PDF upload: a server "err" of "0" reports it sent, any other
	 * answer a failure, and no answer a network error.
	 */
	DHHttpClientListener m_uploadlistener = new DHHttpClientListener() {

		@Override
		public void onCommFinished(DHHttpClientAsyncTask task, DHHttpClient client) {
			// The dialog and the share guard are reset before the result is read, so a failed
			// answer can be retried.
			hideProgress();
			m_bFlag = false;
			int nResult = R.string.MSG_NET_ERR;
			if (client.m_errCode == DHHttpClient.DHHTTP_ERRORCODE.ERROR_SUCCESS) {
				try {
					// String.valueOf makes a numeric 0 and the string "0" both count as success.
					nResult = "0".equals(String.valueOf(new JSONObject(task.getXMLResult()).get("err"))) ? R.string.MSG_BOOK_SEND_SUCCESS : R.string.MSG_BOOK_SEND_FAIL;
				} catch (Exception ex) {
					nResult = R.string.MSG_BOOK_SEND_FAIL;
				}
			}
			CommonDialog comDialog = new CommonDialog(SmartPaperBookListActivity_v3.this);
			comDialog.setOnButton1(getString(R.string.TEXT_CONFIRM), null);
			comDialog.setIconImage(R.drawable.v3_popup_notice);
			comDialog.setMessage(nResult);
			comDialog.showDialog();
		}

	};

	/**
	 * Copies a capture into the notebook's folder as a new page. The page type and event code come
	 * from the stored bundle, and the notebook is marked modified if the page was added.
	 */
	private void setBookContent(BookItem bItem, String strCaptureFileName, int nDays) {
		try {
			String strEventCode = "";
			int nContentType = 1;
			// Without a stored bundle the page is saved as a plain page (type 1) with no event
			// code.
			Bundle bb = MainApplication.getApp().getSaveBundle();
			if (bb != null) {
				nContentType = bb.getInt("CONTENTTYPE", 1);
				strEventCode = bb.getString("EVENTCODE", "");
			}
			// A non-empty event code is first passed to the DB's reset call, before the new page
			// is stored with that code.
			if (strEventCode.trim().length() > 0)
				MainApplication.getApp().getDBObject().updateBookContentEventCodeReSet(strEventCode);

			// One UUID gives both the stored path and the copy target, so the recorded path always
			// names the copied file.
			UUID uuidClass = UUID.randomUUID();
			String strTempFileName = "";
			strTempFileName = new File(bItem.get_BookPath(), uuidClass.toString() + ".png").getAbsolutePath();

			BookContentItem bci = new BookContentItem();
			bci.set_CaptureDate(new Date());

			Bitmap bmThumb = null;
			// The thumbnail is made from the temp capture before that file is deleted further
			// down.
			bmThumb = XMBitmap.getThumbnail(this, Uri.fromFile(new File(strCaptureFileName)), XMBMConfig.DEF_THUMNAIL_RECT.width(), XMBMConfig.DEF_THUMNAIL_RECT.height());
			bci.set_ThumbImage(bmThumb);

			InputStream is = new FileInputStream(strCaptureFileName);
			XMFileUtil.copyFile(is, new File(bItem.get_BookPath(), uuidClass.toString() + ".png"));
			is.close();

			// New pages go after the last one. If the current order number is 5, the new page gets
			// 6.
			long lOrder = MainApplication.getApp().getBookContentOrderNum(bItem.get_DBIndex());
			bci.set_BookDBIndex(bItem.get_DBIndex());

			bci.set_ContentItemOrderNum(lOrder + 1);
			bci.set_CaptureImagePath(strTempFileName);
			bci.set_Location(MainApplication.getApp().getAddressLocation());
			bci.set_DaysOfYear(nDays);
			bci.set_EventCode(strEventCode);
			bci.set_ContentItemType(nContentType);

			MainApplication.getApp().addBookContent(bItem, bci);

			CommonUtil.putEnv(this, bItem.get_Pattern(), "true");
			// A DB index of -1 means the page was not stored, so the notebook is neither marked
			// modified nor published.
			if (bci.get_DBIndex() != -1) {
				bItem.set_DTModify(new Date());
				// Adds the content-added bit while keeping the bits already set, so later PDF
				// requests see the notebook as changed.
				bItem.set_Modified(bItem.get_Modified() | XMBMConfig.DEF_CONTENT_ADDED);
				MainApplication.getApp().getDBObject().UpdateBookContentModify(bItem);
				// Published so init merges the new modify time and flags into the grid on the next
				// resume.
				MainApplication.getApp().setModifiedBookItem(bItem);
			}

			// 임시 파일 삭제
			if (strCaptureFileName.length() > 0) {
				File f = new File(strCaptureFileName);
				if (f.exists()) {
					boolean bDel = f.delete();
					// If delete fails, the file is scheduled for deletion when the VM exits
					// instead.
					if (!bDel)
						f.deleteOnExit();
				}
			}
			// Cleared so the next capture does not inherit this page's type or event code.
			if (bb != null)
				bb.clear();
		} catch (Exception ex) {
			Log.d(TAG, String.valueOf(ex.getMessage()));
		}
	}

	/**
	 * Loads every notebook from the DB into the shared list. On first run it first creates one
	 * sample notebook with two pages.
	 */
	private class BookItemLoad extends AsyncTask<Void, Integer, Boolean> {

		XMBMDB _db = null;
		GridView _gvBook = null;
		ArrayList<BookItem> _listBookItem = null;
		SmartPaperBookListAdapter_v3 _adapterBook = null;

		public BookItemLoad(GridView gvBook, ArrayList<BookItem> listBookItem, SmartPaperBookListAdapter_v3 adapterBook) {
			_gvBook = gvBook;
			_listBookItem = listBookItem;
			_adapterBook = adapterBook;

		}

		@Override
		protected void onPreExecute() {
			// The DB object is fetched and the progress dialog shown on the UI thread, before the
			// background work starts.
			_db = MainApplication.getApp().getDBObject();
			showProgress(getString(R.string.TEXT_NOTE_SETTING));
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// The "BOOK_COVER" marker contains "spcb_001" once add1 has stored the sample
			// notebook, so the sample is created only once.
			if (!CommonUtil.getEnv(SmartPaperBookListActivity_v3.this, "BOOK_COVER").contains("spcb_001")) {
				add1();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			hideProgress();

			// The list is filled on the UI thread after the background work, so any sample
			// notebook is already in the DB and appears with the rest.
			_listBookItem.addAll(_db.getAllBookItem());

			// Binding the adapter here is what first makes the grid show items.
			_gvBook.setAdapter(_adapterBook);
			_adapterBook.notifyDataSetChanged();
		}

		private void add1() {
			try {
				// The progress steps published here are not shown, because onProgressUpdate does
				// nothing.
				publishProgress(1);
				String strBook = "spcb_001;";

				BookItem ni = new BookItem();
				ni.set_Title("백제문화권 답사 가이드북");
				ni.set_Desc("");
				ni.set_Pattern("10011000001001100000110001010100000101010000010101");
				ni.set_DTCreate(new java.util.Date());
				ni.set_DTModify(new java.util.Date());
				UUID uuidClass = UUID.randomUUID();
				String strPath = XMBMConfig.getBookPath(SmartPaperBookListActivity_v3.this);
				// Each notebook gets its own folder named by a random UUID inside the book path.
				// Its cover and pages are stored there.
				File fPath = new File(strPath, uuidClass.toString());
				if (!fPath.exists()) {
					fPath.mkdirs();
				}

				ni.set_BookPath(fPath.getAbsolutePath());
				String strBookImgPath = new File(fPath.getAbsolutePath(), "book.png").getAbsolutePath();
				MainApplication.getApp().saveThemeImageToFilePath(R.drawable.v3_spcb_001, strBookImgPath);
				Bitmap bmThumb = MainApplication.getApp().getThemeImage(R.drawable.v3_spcb_001_thumb, XMBMConfig.DEF_IMGVIEW_RECT.width(), XMBMConfig.DEF_IMGVIEW_RECT.height());
				if (bmThumb == null) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					// If the ready-made thumbnail is missing, the cover is decoded at a quarter of
					// each side, for example 800x1200 to 200x300.
					op.inSampleSize = 4;
					bmThumb = BitmapFactory.decodeFile(strBookImgPath, op);
				}
				ni.set_ThumbImage(bmThumb);
				MainApplication.getApp().newOrAddBook(ni);
				// The marker is written only after the notebook is saved, so a failure before that
				// point makes the next load try again.
				CommonUtil.putEnv(SmartPaperBookListActivity_v3.this, "BOOK_COVER", strBook);

				publishProgress(2);
				uuidClass = UUID.randomUUID();
				String strTempFileName = new File(fPath.getAbsolutePath(), uuidClass.toString() + ".jpg").getAbsolutePath();

				MainApplication.getApp().saveThemeImageToFilePath(R.drawable.v3_spad_001, strTempFileName);

				BookContentItem bci = new BookContentItem();
				bci.set_CaptureDate(new java.util.Date());
				// Uses the DB index that newOrAddBook gave to the notebook, so both pages attach
				// to it.
				bci.set_BookDBIndex(ni.get_DBIndex());
				bci.set_CaptureImagePath(strTempFileName);
				// Both sample pages are stored as type 4, unlike captures, which are type 1 or 2.
				bci.set_ContentItemType(4);

				bmThumb = MainApplication.getApp().getThemeImage(R.drawable.v3_spad_001_thumb, XMBMConfig.DEF_IMGVIEW_RECT.width(), XMBMConfig.DEF_IMGVIEW_RECT.height());

				bci.set_ThumbImage(bmThumb);
				MainApplication.getApp().addBookContent(ni, bci);

				publishProgress(3);
				uuidClass = UUID.randomUUID();
				strTempFileName = new File(fPath.getAbsolutePath(), uuidClass.toString() + ".jpg").getAbsolutePath();

				MainApplication.getApp().saveThemeImageToFilePath(R.drawable.v3_spad_002, strTempFileName);

				BookContentItem bci1 = new BookContentItem();
				bci1.set_CaptureDate(new java.util.Date());
				bci1.set_BookDBIndex(ni.get_DBIndex());
				bci1.set_CaptureImagePath(strTempFileName);
				bci1.set_ContentItemType(4);

				bmThumb = MainApplication.getApp().getThemeImage(R.drawable.v3_spad_002_thumb, XMBMConfig.DEF_IMGVIEW_RECT.width(), XMBMConfig.DEF_IMGVIEW_RECT.height());
				bci1.set_ThumbImage(bmThumb);
				MainApplication.getApp().addBookContent(ni, bci1);
				bmThumb.recycle();
				System.gc();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Adapter callback. nType picks between opening a notebook, sharing its PDF and viewing its
	 * PDF.
	 */
	AdapterItemClickListener_v3 m_adapterItemClick = new AdapterItemClickListener_v3() {

		@Override
		public void onItemClick(int nType, Object obj) {
			if (nType == XMBMConfig.MSG_EDIT_BOOK) {
				try {

					BookItem item = (BookItem) obj;
					if (item != null) {
						// Opening a notebook needs the camera and storage permissions. Otherwise
						// the request is shown and nothing opens.
						if (m_bPermission) {
							Intent intentContentView = new Intent(SmartPaperBookListActivity_v3.this, SmartPaperBookContentActivity_v3.class);
							intentContentView.putExtra(XMBMConfig.IN_NAME_NOTEID, item.get_DBIndex());
							startActivity(intentContentView);
						} else {
							MainApplication.getApp().showTedPermission(SmartPaperBookListActivity_v3.this, getResources().getString(R.string.permission_camera_storage), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
						}
					}
				} catch (Exception ex) {
					m_btnCamera.setEnabled(true);
					Log.d(TAG, "EX1: " + ex.getMessage());
				}

			} else if (nType == XMBMConfig.MSG_SHARE_BOOK_PDF) {
				try {
					// Sharing needs a stored login key. Without one, only a notice is shown and
					// the share guard stays untouched.
					if (CommonUtil.getEnv(SmartPaperBookListActivity_v3.this, "LOGIN_KEY").equals("")) {
						final CommonDialog comDialog = new CommonDialog(SmartPaperBookListActivity_v3.this);
						comDialog.setIconImage(R.drawable.v3_popup_notice);
						comDialog.setMessage(R.string.MSG_LOGON);
						comDialog.setOnButton1(getString(R.string.TEXT_CONFIRM), new CommonDialog_v3_onClickListener() {

							@Override
							public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {

							}
						});
						comDialog.showDialog();
					} else {

						// Only one share flow runs at a time. Every path that ends it clears the
						// flag again.
						if (!m_bFlag) {

							m_bFlag = true;

							final BookItem item = (BookItem) obj;
							final int nModified = item.get_Modified();
							// The PDF is kept beside the pages as book.pdf, and an existing file
							// is reused when the notebook is unchanged.
							String strFilePath = item.get_BookPath() + File.separator + "book.pdf";
							final File f = new File(strFilePath);

							final CommonDialog comDialog = new CommonDialog(SmartPaperBookListActivity_v3.this);
							comDialog.setOnButton1(getString(R.string.TEXT_CONVERSION), new CommonDialog_v3_onClickListener() {
								@Override
								public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
									// With no PDF yet, one is built. Its result reaches the
									// handler as MSG_MAKE_BOOK_UPLOAD with arg1 1 on success and 0
									// on failure.
									if (!f.exists()) {
										m_strMsg = getResources().getString(R.string.MSG_MAKEPDF);
										MainApplication.pdfMakeAsyncTask makePDF = new MainApplication.pdfMakeAsyncTask(SmartPaperBookListActivity_v3.this, item, MainApplication.getApp().getDBObject().getAllBookContentItem(item), XMBMConfig.MSG_MAKE_BOOK_UPLOAD, m_handler);
										makePDF.execute();
									} else {
										// A nonzero modified value means pages changed after the
										// PDF was made, so the user chooses between rebuilding it
										// and sending the old one.
										if (nModified != 0) {
											// 수정 했는지 체크
											final CommonDialog comDialog = new CommonDialog(SmartPaperBookListActivity_v3.this);
											comDialog.setOnButton1(getString(R.string.TEXT_CONVERSION_SHARE), new CommonDialog_v3_onClickListener() {
												@Override
												public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
													m_strMsg = getResources().getString(R.string.MSG_MAKEPDF);
													MainApplication.pdfMakeAsyncTask makePDF = new MainApplication.pdfMakeAsyncTask(SmartPaperBookListActivity_v3.this, item, MainApplication.getApp().getDBObject().getAllBookContentItem(item), XMBMConfig.MSG_MAKE_BOOK_UPLOAD, m_handler);
													makePDF.execute();
												}
											});
											comDialog.setOnButton2(getString(R.string.TEXT_JUST_SHARE), new CommonDialog_v3_onClickListener() {
												@Override
												public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
													Message msg = new Message();
													msg.what = XMBMConfig.MSG_MAKE_BOOK_UPLOAD;
													// arg1 2 tells the handler to send the existing PDF
													// without clearing the modified flags.
													msg.arg1 = 2;
													msg.obj = item;
													m_handler.sendMessage(msg);
												}
											});
											comDialog.setOnButton3(getResources().getString(R.string.TEXT_CANCEL), new CommonDialog_v3_onClickListener() {
												@Override
												public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
													m_bFlag = false;
												}
											});
											comDialog.setIconImage(R.drawable.v3_popup_notice);
											comDialog.setMessage(R.string.MSG_NOTE_EDIT);
											comDialog.showDialog();
										} else {
											Message msg = new Message();
											msg.what = XMBMConfig.MSG_MAKE_BOOK_UPLOAD;
											msg.arg1 = 2;
											msg.obj = item;
											m_handler.sendMessage(msg);
										}
									}
								}
							});
							comDialog.setOnButton2(getString(R.string.TEXT_CANCEL), new CommonDialog_v3_onClickListener() {
								@Override
								public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
									m_bFlag = false;
								}
							});
							comDialog.setIconImage(R.drawable.v3_popup_webnote);
							comDialog.setTitle(R.string.TEXT_WEBNOTE_CHANG);
							comDialog.setMessage(R.string.MSG_WEBNOTE_CHANG);
							comDialog.showDialog();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else if (nType == XMBMConfig.MSG_MAKE_BOOK_MADE) {
				// Viewing follows the same build-or-reuse steps as sharing, but ends in
				// MSG_MAKE_BOOK_MADE and has no share guard.
				if (m_bPermission) {
					final BookItem item = (BookItem) obj;

					if (item != null) {
						final int nModified = item.get_Modified();
						String strFilePath = item.get_BookPath() + File.separator + "book.pdf";
						final File f = new File(strFilePath);

						if (!f.exists()) {
							m_strMsg = getResources().getString(R.string.MSG_MAKEPDF);
							MainApplication.pdfMakeAsyncTask makePDF = new MainApplication.pdfMakeAsyncTask(SmartPaperBookListActivity_v3.this, item, MainApplication.getApp().getDBObject().getAllBookContentItem(item), XMBMConfig.MSG_MAKE_BOOK_MADE, m_handler);
							makePDF.execute();
						} else {
							if (nModified != 0) {
								// 수정 했는지 체크
								final CommonDialog comDialog = new CommonDialog(SmartPaperBookListActivity_v3.this);
								comDialog.setOnButton1(getResources().getString(R.string.TEXT_MODANDVIEW), new CommonDialog_v3_onClickListener() {
									@Override
									public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
										m_strMsg = getResources().getString(R.string.MSG_MAKEPDF);
										MainApplication.pdfMakeAsyncTask makePDF = new MainApplication.pdfMakeAsyncTask(SmartPaperBookListActivity_v3.this, item, MainApplication.getApp().getDBObject().getAllBookContentItem(item), XMBMConfig.MSG_MAKE_BOOK_MADE, m_handler);
										makePDF.execute();
									}
								});
								// Choosing this sends the existing PDF to be viewed as it is, so
								// the notebook keeps its modified flag.
								comDialog.setOnButton2(getResources().getString(R.string.TEXT_LATER), new CommonDialog_v3_onClickListener() {
									@Override
									public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
										Message msg = new Message();
										msg.what = XMBMConfig.MSG_MAKE_BOOK_MADE;
										msg.arg1 = 2;
										msg.obj = item;
										m_handler.sendMessage(msg);
									}
								});
								comDialog.setOnButton3(getResources().getString(R.string.TEXT_CANCEL), new CommonDialog_v3_onClickListener() {
									@Override
									public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
									}
								});
								comDialog.setIconImage(R.drawable.v3_popup_notice);
								comDialog.setMessage(getResources().getString(R.string.MSG_BOOK_EDITED_CONFIRM));
								comDialog.showDialog();
							} else {
								Message msg = new Message();
								msg.what = XMBMConfig.MSG_MAKE_BOOK_MADE;
								msg.arg1 = 2;
								msg.obj = item;
								m_handler.sendMessage(msg);
							}
						}
					}
				} else {

					MainApplication.getApp().showTedPermission(SmartPaperBookListActivity_v3.this, getResources().getString(R.string.permission_camera_storage), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

				}
			}
		}
	};

	/**
	 * Runs on the UI thread. For both book messages, arg1 1 means a PDF was just built, 0 means
	 * the build failed, and 2 means an existing PDF is reused.
	 */
	public class SmartPaperBookListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == XMBMConfig.MSG_MAKE_BOOK_MADE) {
				try {
					BookItem item = (BookItem) msg.obj;
					// A fresh build clears the modified flags and saves them, so the next request
					// reuses this PDF without asking.
					if (msg.arg1 == 1) {
						item.set_DTModify(new java.util.Date());
						item.set_Modified(0);
						MainApplication.getApp().getDBObject().UpdateBookContentModify(item);
					} else if (msg.arg1 == 0) {
						Toast.makeText(SmartPaperBookListActivity_v3.this, "Failed to make book ", Toast.LENGTH_LONG).show();
						return;
					}

					String strPDFPath = item.get_BookPath() + File.separator + "book.pdf";
					File sdcard = Environment.getExternalStorageDirectory();

					// A copy named after the notebook title is placed in the TheChaek folder of
					// external storage, and the reader opens that copy.
					String exlfile = sdcard.getAbsolutePath() + File.separator + "TheChaek" + File.separator + item.get_Title() + ".pdf";
					XMFileUtil.copyFile(strPDFPath, exlfile);
					// The setting "SET_INNER_PDF" set to "ON" selects the in-app reader. It
					// defaults to "OFF".
					boolean bEzPDFReader = CommonUtil.getEnv(SmartPaperBookListActivity_v3.this, "SET_INNER_PDF", "OFF").equals("ON");
					MainApplication.getApp().pdfReader(SmartPaperBookListActivity_v3.this, item.get_Title(), exlfile, bEzPDFReader);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (msg.what == XMBMConfig.MSG_MAKE_BOOK_UPLOAD) {
				try {
					BookItem item = (BookItem) msg.obj;
					if (msg.arg1 == 1) {
						item.set_DTModify(new java.util.Date());
						item.set_Modified(0);
						MainApplication.getApp().getDBObject().UpdateBookContentModify(item);
					} else if (msg.arg1 == 0) {
						// No PDF was made: there is nothing to send.
						m_bFlag = false;
						Toast.makeText(SmartPaperBookListActivity_v3.this, "Failed to make book ", Toast.LENGTH_LONG).show();
						return;
					}

					String strTmpPath = XMBMConfig.getTempWorkPath(SmartPaperBookListActivity_v3.this);
					String strPDFPath = item.get_BookPath() + File.separator + "book.pdf";

					String upLoadServerUri = TCServerConfig_v3.getConfig().getURI_ForFileUpload();
					// The upload name is the notebook folder's last path segment plus ".pdf", for
					// example "…/books/ab12" gives "ab12.pdf".
					int nIndex = item.get_BookPath().lastIndexOf(File.separator);
					String strUpdateName = (item.get_BookPath().substring(nIndex + 1)) + ".pdf";

					JSONObject objJsonRoot = new JSONObject();
					objJsonRoot.put("FILE_NAME", strUpdateName);
					objJsonRoot.put("TITLE", item.get_Title());

					String strJsonData = objJsonRoot.toString();

					DHHttpClient client = new DHHttpClient(upLoadServerUri, DHHttpClient.HTTPMETHOD.POST, m_handler);
					client.SetPostData(strJsonData);
					client.SetPostFilePath(strPDFPath);
					client.SetTmpPath(strTmpPath + File.separator + "tmp.tmp");

					DHHttpClientAsyncTask async = new DHHttpClientAsyncTask(SmartPaperBookListActivity_v3.this, m_uploadlistener, client);
					async.setType(1);
					async.DoProcess();

					// Stored in MainApplication together with the upload.
					MainApplication.getApp().setShareBookItem(item);
					m_strMsg = getString(R.string.MSG_BOOK_SEND);
					showProgress(getString(R.string.TEXT_SHAREING));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else if (msg.what == XMBMConfig.MSG_PROGRESS_START) {
				String strTmp = "";
				// arg1 carries the maximum, so the opening text reads as 0 of that maximum.
				if (m_strMsg != "")
					strTmp = String.format(m_strMsg, 0, msg.arg1);

				showProgress(getResources().getString(R.string.APP_NAME), strTmp, msg.arg1);
			} else if (msg.what == XMBMConfig.MSG_PROGRESS_VALUE) {
				try {
					String strTmp = "";
					if (m_strMsg != "")
						strTmp = String.format(m_strMsg, msg.arg1, m_nMaxProgressValue);

					ingProgress(strTmp, msg.arg1);
				} catch (Exception ex) {
					Log.d(TAG, String.valueOf(ex.getMessage()));
				}
			} else if (msg.what == XMBMConfig.MSG_PROGRESS_END) {
				hideProgress();
				m_strMsg = "";
			} else if (msg.what == 2) {
				String strTmp = "";
				try {
					// The total arrives in obj as text. The dialog keeps a fixed maximum of 100,
					// and message 3 converts values to a percentage.
					m_lMaxProgressValue = Long.parseLong(msg.obj.toString());
					if (m_strMsg != "")
						strTmp = String.format(m_strMsg, 0, m_lMaxProgressValue);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				showProgress(getResources().getString(R.string.APP_NAME), strTmp, 100);
			} else if (msg.what == 3) {
				String strTmp = "";
				int nValue = 0;
				try {
					long lProgressValue = Long.parseLong(msg.obj.toString());
					if (m_strMsg != "")
						strTmp = String.format(m_strMsg, lProgressValue, m_lMaxProgressValue);

					// Scales the count to a percentage: 512 of 2048 gives 512*100/2048 = 25. A
					// total of 0 throws and is caught, which leaves 0.
					nValue = (int) ((lProgressValue * 100) / m_lMaxProgressValue);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				ingProgress(strTmp, nValue);
			} else if (msg.what == 4) {
				// Reopens a plain dialog whose title depends on whether the message in use was the
				// book-send message (sharing) or another one (event entry).
				boolean bShare = m_strMsg.equals(getString(R.string.MSG_BOOK_SEND));
				m_strMsg = "";
				showProgress(getString(bShare ? R.string.TEXT_SHAREING : R.string.TEXT_EVENT_ENTRY));
			}
		}
	}

	protected void showProgress(String strMsg) {
		// Any open dialog is closed first, so at most one progress dialog is ever held.
		hideProgress();
		m_dlgProgress = ProgressDialog.show(this, "", strMsg, false, false);
	}

	protected void showProgress(String strTitle, String strMsg, int nMaxValue) {
		hideProgress();
		m_dlgProgress = new ProgressDialog(this);
		m_dlgProgress.setCancelable(false);
		m_dlgProgress.setTitle(R.string.APP_NAME);
		m_dlgProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_dlgProgress.setMax(nMaxValue);
		m_dlgProgress.setMessage(strMsg);
		m_dlgProgress.show();
		// Kept so MSG_PROGRESS_VALUE can show the current value against this maximum.
		m_nMaxProgressValue = nMaxValue;
	}

	/**
	 * Requires a dialog from showProgress. It updates the text and bar in place.
	 */
	protected void ingProgress(String strMsg, int nValue) {
		m_dlgProgress.setMessage(strMsg);
		m_dlgProgress.setProgress(nValue);
	}

	protected void hideProgress() {
		// Safe to call repeatedly, because the reference is cleared after dismissing.
		if (m_dlgProgress != null) {
			m_dlgProgress.dismiss();
			m_dlgProgress = null;
		}
	}

	ImageView m_ivfacebook = null;
	ImageView m_ivtweeter = null;
	ImageView m_ivgpuls = null;

	/**
	 * Enables or disables the three share icons together. All three fields must be assigned before
	 * it is called.
	 */
	void shereBtnEnable(boolean val) {

		m_ivfacebook.setEnabled(val);
		m_ivtweeter.setEnabled(val);
		m_ivgpuls.setEnabled(val);

	}
}
