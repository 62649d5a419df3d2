/*
 * Shows the pages of one book in a draggable grid and lets the user add, reorder, view, select,
 * delete, copy, paste and share them. The book row is loaded by the note ID in the launching
 * intent. Background AsyncTasks load, refresh, delete or paste pages and report back as messages
 * to BookContentViewMsgHandler on the main thread. Each of those handler branches rereads the page
 * list kept in MainApplication and rebinds ContentListAdapter. New pages come from the capture
 * screen, the system camera or the gallery, and on success each route ends in an AR_CAPTURE1
 * result that eventCheck and addContentItem turn into a stored page. m_bModify decides whether
 * OrderChange writes the grid order back on pause, on a page click and after a drop.
 */
package com.soltaza.thechaek.v3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.Listener.Listener.CustomProgressDialogListener;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.soltaza.thechaek.v3.dialog.NoteEventDialog_v3;
import com.soltaza.thechaek.v3.dialog.NotifyDialog;
import com.soltaza.thechaek.v3.smartpaper.CaptureScreenActivity_1;
import com.soltaza.thechaek.v3.smartpaper.NewPageActivity;
import com.soltaza.thechaek.v3.smartpaper.adapters.AdapterItemClickListener_;
import com.soltaza.thechaek.v3.smartpaper.adapters.ContentListAdapter;
import com.soltaza.thechaek.v3.smartpaper.data.BookContentItem;
import com.soltaza.thechaek.v3.smartpaper.data.BookItem;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.editor.IEActivity1;
import com.soltaza.thechaek.v3.smartpaper.libs.XMBitmap;
import com.soltaza.thechaek.v3.smartpaper.libs.XMFileUtil;
import com.soltaza.thechaek.v3.smartpaperaddin.lib.DHHttpClient;
import com.soltaza.thechaek.v3.smartpaperaddin.lib.DHHttpClientAsyncTask;
import com.soltaza.thechaek.v3.smartpaperaddin.lib.DHHttpClientListener;
import com.talviza.android.common.util.CommonUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;
import net.londatiga.android.QuickAction.OnActionItemClickListener;

import org.askerov.dynamicgrid.DynamicGridView;
import org.json.JSONObject;

/**
 * The activity is its own listener for grid drag and drop, grid item clicks and long clicks,
 * button clicks, QuickAction menu picks and adapter event clicks. It also implements the progress
 * dialog callbacks that the delete/paste task and the HTTP client drive.
 */
public class SmartPaperBookContentActivity_v3 extends DefaultActivity_v3
		implements DynamicGridView.OnDragListener, DynamicGridView.OnDropListener, OnItemClickListener,
		OnItemLongClickListener, View.OnClickListener, CustomProgressDialogListener, OnActionItemClickListener, AdapterItemClickListener_
{
	private static String TAG = SmartPaperBookContentActivity_v3.class.getName();
	/**
	 * Request codes for the system camera intent and the gallery chooser; onActivityResult matches
	 * them next to the XMBMConfig codes.
	 */
	private int DEF_ACTIONCODE_TAKEPICTURE = 102;
	private int DEF_ACTIONCODE_PICKPICTURE = 103;
	public static final int REQCODE_GOOGLE = 0;
	public static final int REQCODE_FACEBOOK = 64206;
	public static final int REQCODE_TWITTER = 100;
	public static final int REQCODE_GOOGLE_SHARE = 19750;
	private DynamicGridView m_gridView = null;
	private DisplayMetrics m_metrics = null;
	private BookItem m_curBookItem = null;
	/**
	 * Read in onCreate from a setting keyed by the book's pattern, and set true after a drop,
	 * paste or delete; while true, OrderChange writes the adapter's current order to the database.
	 */
	private boolean m_bModify = false;
	/**
	 * The pages shown in the grid. Handler messages replace it with MainApplication's shared list,
	 * and the delete/paste task is handed this same list and edits it from its worker thread.
	 */
	private ArrayList<BookContentItem> m_listContent = null;
	/**
	 * Pages picked in edit mode; onResume replaces it with a new empty list each time the activity
	 * resumes.
	 */
	private ArrayList<BookContentItem> m_chkBookContentItems = null;
	private BookContentViewMsgHandler m_handler = null;
	private ContentListAdapter m_contentListAdapter = null;
	private ImageButton m_btnCamera = null;
	private ImageButton m_btnETC = null;
	/**
	 * Edit (multi-select) mode. While it is true a long press does not start a drag, and a tap
	 * toggles the page's selection instead of opening it.
	 */
	private boolean m_bAdminMode = false;
	private boolean m_bAllChanck = false;
	private ImageView m_btnHome = null;
	private ImageView m_ivMode = null;
	private ImageView m_ivFinish = null;
	private Button m_btnCheck = null;
	private Button m_btnContentImport = null;
	private ImageView m_ivDel = null;
	private ImageView m_ivCopy = null;
	private ImageView m_ivPaste = null;
	private ImageView m_ivShare = null;
	private ImageView m_ivRefresh = null;
	private TextView m_txtTitle = null;
	private RelativeLayout m_layoutBottom1 = null;
	private RelativeLayout m_layoutBottom2 = null;
	/**
	 * The four slide sets start empty; onCreate adds one loaded animation resource to each, and
	 * the bottom bars use them when edit mode is switched.
	 */
	private AnimationSet m_animUp_In = new AnimationSet(true);
	private AnimationSet m_animDown_Out = new AnimationSet(true);
	private AnimationSet m_animDown_In = new AnimationSet(true);
	private AnimationSet m_animUp_Out = new AnimationSet(true);
	/**
	 * Estimated grid column count, the screen width in dp divided by 160, handed to the adapter on
	 * first load before the grid reports its real count.
	 */
	private int m_nCount = 0;
	/**
	 * Tracks the select-all toggle so the button text and the adapter's check state flip together.
	 */
	private boolean m_bCheckedAll = false;
	private boolean m_bCameraPermission = false;
	private String m_strMsg = "";
	private String m_strLoginType = "";
	/**
	 * The one progress dialog shared by all CustomProgressDialogListener methods; every show first
	 * hides the dialog already held here.
	 */
	private ProgressDialog m_dlgProgress = null;
	private String m_photoUri = "";
	private int m_nMaxProgressValue = 100;
	/**
	 * Divisor for the percentage in CustomProgressDialogListener_ing; the two-argument show sets
	 * it to the number of steps.
	 */
	private long m_lMaxProgressValue = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Log.d(TAG, "BookContentViewActivity onCreate Start");
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			setContentView(R.layout.v3_activity_smartpaper_bookcontent);
			Intent intent = getIntent();
			// A missing extra gives -1, and getBookItem then looks up the book by that index.
			long lNoteID = intent.getLongExtra(XMBMConfig.IN_NAME_NOTEID, -1);
			m_curBookItem = new BookItem();
			m_curBookItem.set_DBIndex(lNoteID);
			// Fills m_curBookItem's title, path, pattern and other fields from the database row
			// whose index was set just above.
			MainApplication.getApp().getDBObject().getBookItem(m_curBookItem);

			// Built in onCreate, so it is bound to the main thread's looper, and messages sent
			// from worker threads are handled on the UI thread.
			m_handler = new BookContentViewMsgHandler(this);
			m_layoutBottom1 = (RelativeLayout) findViewById(R.id.m_layoutBottom1);
			m_layoutBottom2 = (RelativeLayout) findViewById(R.id.m_layoutBottom2);
			m_txtTitle = (TextView) findViewById(R.id.txt_title);
			m_txtTitle.setText(m_curBookItem.get_Title());
			m_btnHome = (ImageView) findViewById(R.id.m_ivGnb);
			m_ivRefresh = (ImageView) findViewById(R.id.m_ivRefresh);
			m_ivMode = (ImageView) findViewById(R.id.m_ivMode);
			m_btnCheck = (Button) findViewById(R.id.m_btnCheck);
			m_ivFinish = (ImageView) findViewById(R.id.m_ivFinish);
			m_btnETC = (ImageButton) findViewById(R.id.m_ibtnETC);
			m_ivDel = (ImageView) findViewById(R.id.m_ivDel);
			m_btnCamera = (ImageButton) findViewById(R.id.m_ibtnCamera);
			m_ivCopy = (ImageView) findViewById(R.id.m_ivCopy);
			m_ivPaste = (ImageView) findViewById(R.id.m_ivPaste);
			m_ivShare = (ImageView) findViewById(R.id.m_ivShare);
			m_btnContentImport = (Button) findViewById(R.id.m_btnContentImport);

			m_btnETC.setOnClickListener(this);
			m_ivMode.setOnClickListener(this);
			m_btnCheck.setOnClickListener(this);
			m_ivFinish.setOnClickListener(this);
			m_ivDel.setOnClickListener(this);
			m_btnCamera.setOnClickListener(this);
			m_ivCopy.setOnClickListener(this);
			m_ivPaste.setOnClickListener(this);
			m_ivShare.setOnClickListener(this);
			m_btnContentImport.setOnClickListener(this);
			m_btnHome.setOnClickListener(this);
			m_ivRefresh.setOnClickListener(this);

			m_metrics = this.getResources().getDisplayMetrics();
			// Example: 1080 px wide at density 3.0 is 360 dp, and 360 / 160 truncates to 2
			// columns.
			m_nCount = (int) ((float) ((float) m_metrics.widthPixels / m_metrics.density)) / 160;
			 m_gridView = (DynamicGridView) findViewById(R.id.m_listContent);
			 m_gridView.setOnDragListener(this);
			 m_gridView.setOnDropListener(this);
			m_gridView.setOnItemClickListener((OnItemClickListener) this);
			m_gridView.setOnItemLongClickListener((OnItemLongClickListener) this);

			Animation scaleZoom1 = (Animation) AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
			m_animDown_In.addAnimation(scaleZoom1);
			Animation scaleZoom2 = (Animation) AnimationUtils.loadAnimation(this, R.anim.slide_up_out);
			m_animUp_Out.addAnimation(scaleZoom2);
			Animation scaleZoom3 = (Animation) AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
			m_animDown_Out.addAnimation(scaleZoom3);
			Animation scaleZoom4 = (Animation) AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
			m_animUp_In.addAnimation(scaleZoom4);

			// Restores the drawing-apply switch that the TEXT_DRAWON and TEXT_DRAWOFF menu items
			// persist.
			if (CommonUtil.getEnv(this, "SET_DRAW_ALLAY", "OFF").equals("ON")) {
				MainApplication.getApp().setDrawObjectApply(true);
			} else {
				MainApplication.getApp().setDrawObjectApply(false);
			}

			m_strLoginType = CommonUtil.getEnv(m_context, "LOGIN_VALUE");
			// Boolean.valueOf yields true only for "true" in any case, so a missing setting
			// (default "false") leaves order saving off.
			m_bModify = Boolean.valueOf(CommonUtil.getEnv(this, m_curBookItem.get_Pattern(), "false"));
		} catch (Exception ex) {
			Log.d(TAG, String.valueOf(ex.getMessage()));
		}
		Log.d(TAG, "BookContentViewActivity onCreate End");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume Start");

		// Selection is reset on each resume, but the items' own selected flags are not cleared
		// here.
		m_chkBookContentItems = new ArrayList<BookContentItem>();
		// Loads only when there is no list yet or the list is empty, so returning from a child
		// activity keeps the in-memory list; a book with no pages is reread on every resume.
		if (m_listContent == null || m_listContent.size() <= 0)
		{
			new BookContentItemLoad(m_handler).execute(m_curBookItem);
		}
		// Re-enables the camera button that CaptureScreenActivityOpen disables, also when the
		// capture screen was left without a result.
		m_btnCamera.setEnabled(true);
		Log.d(TAG, "onResume End");
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			Log.d(TAG, "onPause Start");
		    // Persists the grid order before the activity leaves the foreground, when m_bModify is
		    // set.
		    OrderChange();
			Log.d(TAG, "onPause End");
		} catch (Exception ex) {
			Log.d(TAG, String.valueOf(ex.getMessage()));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the closing slide mirrors the push_left transition set in
		// onCreate.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {

		if (v == m_btnCamera) { // 카메라 버튼
			try {
				CaptureScreenActivityOpen();
			} catch (Exception ex) {
				Log.d(TAG, "EX1: " + ex.getMessage());
			}
		} else if (v == m_ivMode) { // 일반모드/편집모드 전환 버튼
			// Only pages of content type 1 count. Entering edit mode needs at least one of them,
			// while leaving it is always allowed: a book holding only type-2 event pages stays in
			// normal mode.
			int nCount = 0;
			for (BookContentItem item : m_listContent) {
				if (item.get_ContentItemType() == 1) {
					nCount++;
				}
			}

			if (nCount != 0 || m_bAdminMode) {
				m_bAdminMode = !m_bAdminMode;

				if (m_bAdminMode) {
					m_layoutBottom2.setAnimation(m_animUp_In);
					m_layoutBottom1.setAnimation(m_animDown_Out);
					m_layoutBottom1.setVisibility(View.GONE);
					m_layoutBottom2.setVisibility(View.VISIBLE);
					m_btnCheck.setVisibility(View.VISIBLE);
					// Drag by long press is turned off and any drag in progress is stopped, so
					// taps in edit mode only toggle selection.
					m_gridView.setOnItemLongClickListener((OnItemLongClickListener) null);
					m_gridView.stopEditMode();
					m_contentListAdapter.setEditMode(true);
				} else {
					m_layoutBottom2.setAnimation(m_animDown_Out);
					m_layoutBottom1.setAnimation(m_animUp_In);
					m_layoutBottom2.setVisibility(View.GONE);
					m_layoutBottom1.setVisibility(View.VISIBLE);
					m_btnCheck.setVisibility(View.GONE);
					m_ivMode.setVisibility(View.VISIBLE);

					m_gridView.setOnItemLongClickListener((OnItemLongClickListener)this);
					m_contentListAdapter.setEditMode(false);
					// Leaving edit mode drops the whole selection and resets the select-all
					// button.
					checkedItemsUnChecked();
				}
			}
		} else if (v == m_ivFinish) { // 완료 버튼
			// Leaves edit mode like the mode button does, and also hides the finish button, shows
			// the home button and adds the title's left and right layout rules.
			m_layoutBottom2.setAnimation(m_animDown_Out);
			m_layoutBottom1.setAnimation(m_animUp_In);
			m_layoutBottom2.setVisibility(View.GONE);
			m_layoutBottom1.setVisibility(View.VISIBLE);
			m_btnCheck.setVisibility(View.GONE);
			m_ivFinish.setVisibility(View.GONE);
			m_btnHome.setVisibility(View.VISIBLE);
			m_ivMode.setVisibility(View.VISIBLE);

			m_gridView.setOnItemLongClickListener((OnItemLongClickListener)this);

            m_contentListAdapter.setEditMode(false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_txtTitle.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, R.id.m_ivMode);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.m_ivGnb);
            
			checkedItemsUnChecked();
		} else if (v == m_ivDel) { // 삭제 버튼

			// Stays disabled until the delete ends: it is re-enabled on an empty selection, on the
			// dialog's No button, or by the MSG_BOOKCONTENT_DEL_END handler.
			m_ivDel.setEnabled(false);
			if (m_chkBookContentItems.size() <= 0) {
				NotifyDialog.doNotifyDialog(this, "", this.getResources().getString(R.string.MSG_DELETE_CONTENT_NOCHECK), this.getResources().getString(R.string.TEXT_CONFIRM));
				m_ivDel.setEnabled(true);
			} else {
				m_bCheckedAll = false;
				m_btnCheck.setText(R.string.TEXT_SELECT_ALL);
				
				String strMsg = String.format(this.getResources().getString(R.string.MSG_DELETE_CONTENT), m_chkBookContentItems.size());
				
			    final CommonDialog comDialog = new CommonDialog(this);
			    comDialog.setOnButton1(getString(R.string.TEXT_YES), new Listener.CommonDialog_v3_onClickListener() {
					@Override
					public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) 
					{
						// The delete task reads its items from MainApplication's check items in
						// onPreExecute, so they must be stored before execute is called.
						MainApplication.getApp().setCheckItems(m_chkBookContentItems);
						new BookContentItemDelAndPaste(XMBMConfig.MSG_BOOKCONTENT_DEL,  m_listContent, getResources().getString(R.string.MSG_DELETING_CONTENT), SmartPaperBookContentActivity_v3.this).execute(m_curBookItem);
					}
				});
				comDialog.setOnButton2(getString(R.string.TEXT_NO), new Listener.CommonDialog_v3_onClickListener() {
					@Override
					public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) 
					{
						m_ivDel.setEnabled(true);
					}
				});
			    comDialog.setIconImage(R.drawable.v3_popup_delete);
			    comDialog.setMessage(R.string.MSG_SELECT_BOOK_DEL);
			    comDialog.showDialog();
			}
		} else if (v == m_ivCopy) { // 복사 버튼

			if (m_chkBookContentItems.size() <= 0) {
				NotifyDialog.doNotifyDialog(this, null, this.getResources().getString(R.string.MSG_COPY_CONTENT_NOCHECK), this.getResources().getString(R.string.TEXT_CONFIRM));
			} else {
				// The selection is kept in MainApplication so that a later paste, even in another
				// book, reads the same items.
				MainApplication.getApp().setCheckItems(m_chkBookContentItems);
				MainApplication.getApp().setBookContentItemCopy(true);
				m_ivPaste.setEnabled(true);
				NotifyDialog.doNotifyDialog(this, null, this.getResources().getString(R.string.MSG_COPY_SUCCESS), this.getResources().getString(R.string.TEXT_CONFIRM));
			}

		} else if (v == m_ivPaste) { // 붙여넣기 버튼

			// Paste is turned off while the task runs; a new copy turns it back on, and
			// checkedItemsUnChecked turns it off again.
			m_ivPaste.setEnabled(false);
			try {

				m_bCheckedAll = false;
				m_btnCheck.setText(R.string.TEXT_SELECT_ALL);
				// Pastes whatever MainApplication's check items hold, which is the last copied
				// selection.
				new BookContentItemDelAndPaste(XMBMConfig.MSG_BOOKCONTENT_ADD, m_listContent,  getResources().getString(R.string.MSG_COPY_IMPORTING), this).execute(m_curBookItem);
			
			} catch (Exception ex) {
				Log.d(TAG, String.valueOf(ex.getMessage()));
			}
		} else if (v == m_ivShare) { // 공유 버튼

			if (m_chkBookContentItems.size() <= 0) {
				NotifyDialog.doNotifyDialog(this, null, this.getResources().getString(R.string.MSG_SHARE_CONTENT_NOCHECK), this.getResources().getString(R.string.TEXT_CONFIRM));
			} else {
				try {
					// Each selected page image is copied into the share folder and exposed as a
					// FileProvider content URI with a read grant. The folder is deleted when the
					// share activity returns with ID_SHARE.
					Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
					share.setType("image/png");

					ArrayList<Uri> uris = new ArrayList<Uri>();

					for (BookContentItem item : m_chkBookContentItems) {
						File fileIn = new File(item.get_CaptureImagePath());
						File outFile = new File(XMBMConfig.getShareNotePath(this), fileIn.getName());

						XMFileUtil.copyFile(fileIn, outFile);
						Uri u = FileProvider.getUriForFile(this, "com.soltaza.thechaek.provider", outFile);

						uris.add(u);
					}

					share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivityForResult(share, XMBMConfig.ID_SHARE);

				} catch (Exception ex) {
					Log.d(TAG, String.valueOf(ex.getMessage()));
				}
			}
		} else if (v == m_btnContentImport) { // 가져오기

			try {
				QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
				quickAction.setOnActionItemClickListener(this);
				ActionItem album = new ActionItem(R.string.TEXT_ADD_FROMALBUM, getResources().getString(R.string.TEXT_ADD_FROMALBUM), null);
				ActionItem camera = new ActionItem(R.string.TEXT_ADD_FROMCAMERA, getResources().getString(R.string.TEXT_ADD_FROMCAMERA), null);

				Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.draw_tool);
				album.setThumb(btm);

				quickAction.addActionItem(album);
				quickAction.addActionItem(camera);
				quickAction.show(v);

			} catch (Exception ex) {
				Log.d(TAG, String.valueOf(ex.getMessage()));
			}
		} else if (v == m_btnHome) { // 메인 가기 버튼
			finish();
		} else if (v == m_ivRefresh) { // 새로고침 버튼
			new BookContentItemRefresh(this, m_handler).execute();
		}
		// 전체 선택
		else if (v == m_btnCheck) {

			// The adapter gets 1 to check every cell or -1 to uncheck them all, and
			// m_chkBookContentItems is rebuilt to match.
			m_bCheckedAll = !m_bCheckedAll;

			if (m_bCheckedAll) {
				m_contentListAdapter.setCheckedAll(1);
			} else {
				m_contentListAdapter.setCheckedAll(-1);
			}

			m_contentListAdapter.notifyDataSetChanged();
			if (m_bCheckedAll) {
				m_btnCheck.setText(R.string.TEXT_SELECT_CLOSE);

				m_chkBookContentItems.clear();

				for (BookContentItem item : m_listContent) {
					// Only pages with a capture date, a non-empty image path and content type 1
					// join the selection, so event pages are never selected by select-all.
					if (item.get_CaptureDate() != null && item.get_CaptureImagePath().length() > 0 && item.get_ContentItemType() == 1) {
						m_chkBookContentItems.add(item);
					}
				}
			} else {
				m_btnCheck.setText(R.string.TEXT_SELECT_ALL);
				// Removing every item of the page list from the selection empties it.
				m_chkBookContentItems.removeAll(m_listContent);
			}

		} else if (v == m_btnETC) {

			// The extra menu holds only the refresh item; picking it reaches the QuickAction
			// onItemClick below.
			QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
			quickAction.setOnActionItemClickListener(this);

			ActionItem refresh = new ActionItem(R.string.TEXT_REFRESH, getResources().getString(R.string.TEXT_REFRESH), getResources().getDrawable(R.drawable.btn_renew));
			quickAction.addActionItem(refresh);
			quickAction.show(v);
		}
	}

	/**
	 * Creates the book folder if it is missing and hands the capture screen a new random-UUID .png
	 * path inside it, plus the note-make camera mode and the book year. The result comes back as
	 * AR_CAPTURE1.
	 */
	private void CaptureScreenActivityOpen() { // 메모장 카메라 열기
		try {
			// Turned back on by onResume and by the AR_CAPTURE1 result.
			m_btnCamera.setEnabled(false);
			UUID uuidClass = UUID.randomUUID();

			File f = new File(m_curBookItem.get_BookPath());

			if (!f.exists()) {
				f.mkdirs();
			}

			String strTempFileName = new File(m_curBookItem.get_BookPath(), uuidClass.toString() + ".png").getAbsolutePath();
			Intent intentCapture = new Intent(this, CaptureScreenActivity_1.class);
			intentCapture.putExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME, strTempFileName);
			intentCapture.putExtra(XMBMConfig.IN_NAME_CAMERA, XMBMConfig.CAMERA_IN_NOTEMAKE);
			intentCapture.putExtra(XMBMConfig.IN_NAME_YEAR, m_curBookItem.get_BookYear());
			startActivityForResult(intentCapture, XMBMConfig.AR_CAPTURE1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true only when the page's pattern equals the fixed event pattern; the caller then
	 * skips adding the page, which is added later from the Cancel button or through m_noteEvent. A
	 * null pattern throws, and onActivityResult's catch then adds nothing.
	 */
	public boolean eventCheck(final Bundle bb) { // 이벤트 패턴인지 체크

		String strPattern = bb.getString(XMBMConfig.IN_NAME_NEEDPATTERN);
		final String strCaptureFileName = bb.getString(XMBMConfig.IN_NAME_CAPTUREFILENAME);
		Bitmap bmThumb = null;
		try {
			// A thumbnail failure is ignored and leaves bmThumb null, so the dialog is shown
			// without a main image.
			bmThumb = XMBitmap.getThumbnail(this, Uri.fromFile(new File(strCaptureFileName)), XMBMConfig.DEF_THUMNAIL_RECT.width(), XMBMConfig.DEF_THUMNAIL_RECT.height());
		} catch (Exception e1) {

		}

		boolean bVal = strPattern.equals("11101100001001100010100001010100000101010000010101"); // 이벤트가 있는지 체크 (데이터 일치 여부)
		// Only on a match is the event dialog shown; otherwise the caller adds the page at once.
		if (bVal) {

			final CommonDialog comDialog = new CommonDialog(this);
			comDialog.setOnButton1(getString(R.string.TEXT_INVOLVED), new Listener.CommonDialog_v3_onClickListener() {
				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
					
					NoteEventDialog_v3 eventDialog = new NoteEventDialog_v3(SmartPaperBookContentActivity_v3.this, strCaptureFileName, m_noteEvent);
					eventDialog.show();
					
				}
			});
			comDialog.setOnButton2(getString(R.string.TEXT_CANCEL), new Listener.CommonDialog_v3_onClickListener() {
				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
					addContentItem(bb);
				}
			});
			comDialog.setMainImage(bmThumb);
			comDialog.setIconImage(R.drawable.v3_popup_event);
			comDialog.setMessage(getString(R.string.TEXT_EVENT_INVOLVED));
			comDialog.showDialog();
			
		}
		return bVal;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results from both CaptureScreenActivity_1 and NewPageActivity use this request code.
		if (requestCode == XMBMConfig.AR_CAPTURE1) {

			m_btnCamera.setEnabled(true);
			if (resultCode == RESULT_OK) {
				try {

					// The imported file is a page now: a later cancelled capture must not delete it.
					MainApplication.getApp().setCaptureFileName("");
					// A null intent throws here and is caught below. The file name is copied to
					// "FILENAME" because addContentItem reads it under that key.
					Bundle b = new Bundle(data.getExtras());
					b.putString("FILENAME", b.getString(XMBMConfig.IN_NAME_CAPTUREFILENAME));

					if (!eventCheck(b)) {
						addContentItem(b);
					}
				} catch (Exception ex) {
					Log.d(TAG, "EX2: " + ex.getMessage());
				}
			} else {
				// On cancel, the file named in MainApplication is deleted; the camera and gallery
				// routes set that name before opening NewPageActivity.
				XMFileUtil.DeleteRecursive(MainApplication.getApp().getCaptureFileName());
			}
		} else if (requestCode == DEF_ACTIONCODE_TAKEPICTURE) {

			if (resultCode == RESULT_OK) {
				try {

					
					// The camera wrote to a temporary file. It is copied into the book folder
					// under a new UUID name, the temporary file is deleted, and the recorded
					// capture name moves to the copy, so a cancel in NewPageActivity deletes the
					// copy.
					UUID uuidClass = UUID.randomUUID();
					String strCaptureFileName = new File(m_curBookItem.get_BookPath(), uuidClass.toString() + ".png").getAbsolutePath();

					// For a plain absolute path the URI path is the same string; a path with
					// characters such as spaces throws URISyntaxException, which is caught below.
					URI u = new URI(MainApplication.getApp().getCaptureFileName());
					String s = u.getPath();
					XMFileUtil.copyFile(s, strCaptureFileName);

					XMFileUtil.DeleteRecursive(MainApplication.getApp().getCaptureFileName());
					MainApplication.getApp().setCaptureFileName(strCaptureFileName);

					Intent intent = new Intent(this, NewPageActivity.class);
					intent.putExtra(XMBMConfig.OUT_NAME_FILENAME, strCaptureFileName);
					startActivityForResult(intent, XMBMConfig.AR_CAPTURE1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} else if (requestCode == DEF_ACTIONCODE_PICKPICTURE) {
			if (resultCode == RESULT_OK) {
				// Decoding and writing the picked image runs on a worker thread, with a progress
				// dialog until the handler gets MSG_IMPORT_PICTURE.
				CustomProgressDialogListener_show(getResources().getString(R.string.MSG_IMG_READYING));
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Uri selectedImageUri = data.getData();
							UUID uuidClass = UUID.randomUUID();
							String strCaptureFileName = new File(m_curBookItem.get_BookPath(), uuidClass.toString() + ".png").getAbsolutePath();

							// Recorded before the decode, so a cancel in NewPageActivity deletes
							// the file the image is written to.
							MainApplication.getApp().setCaptureFileName(strCaptureFileName);

							ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");
							FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
							// decodeFileDescriptor returns null for data it cannot decode. The
							// following compress call then throws, and the Throwable catch reports
							// arg1 -1; that catch also covers OutOfMemoryError on very large
							// images.
							Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);

							parcelFileDescriptor.close();

							FileOutputStream fos = new FileOutputStream(new File(strCaptureFileName));
							// The image is re-encoded as JPEG at quality 100.
							image.compress(CompressFormat.JPEG, 100, fos);
							fos.close();

							// arg1 0 carries the new file name in obj; the handler opens
							// NewPageActivity on the main thread.
							Message msg = new Message();
							msg.what = XMBMConfig.MSG_IMPORT_PICTURE;
							msg.arg1 = 0;
							msg.obj = strCaptureFileName;
							m_handler.sendMessage(msg);

						} catch (Throwable ex) {
							ex.printStackTrace();
							Message msg = new Message();
							msg.what = XMBMConfig.MSG_IMPORT_PICTURE;
							msg.arg1 = -1;
							m_handler.sendMessage(msg);
						}
					}
				}).start();

			}
		} else if (requestCode == XMBMConfig.AR_NEWPAGE) {
		} else if (requestCode == XMBMConfig.ID_SHARE) {

			// The copies made for sharing are deleted whatever the share result was, and the
			// selection is cleared.
			XMFileUtil.DeleteRecursive(XMBMConfig.getShareNotePath(this));
			checkedItemsUnChecked();
		} else if (requestCode == XMBMConfig.AR_FULLVIEW) { 
			try {
				boolean bUpdate = false;
				// The viewer collects its edited pages in MainApplication; each one is matched to
				// a shown page by database index, its thumbnail is copied over, and that page's
				// bitmap is saved.
				ArrayList<BookContentItem> listModContentItemList = MainApplication.getApp().getModifyBookContentItems();

				for (int i = 0; i < listModContentItemList.size(); i++) { 
					MainApplication.getApp().setModifiedBookItem(m_curBookItem);

					for (int j = 0; j < m_listContent.size(); j++) { 

						BookContentItem modifyItem = listModContentItemList.get(i);
						BookContentItem contentItem = m_listContent.get(j);

						if (modifyItem.get_DBIndex() == contentItem.get_DBIndex()) {

							bUpdate = true;

							contentItem.set_ThumbImage(modifyItem.get_ThumbImage());
							MainApplication.getApp().getDBObject().updateBookContentItemBitmap(contentItem);
							break;
						}
					}
				}

				if (bUpdate) {
					try {

						// OR-ing sets the content-modified bit and keeps any other bits already
						// set.
						m_curBookItem.set_Modified(m_curBookItem.get_Modified() | XMBMConfig.DEF_CONTENT_MODIFIED);
						MainApplication.getApp().getDBObject().UpdateBookContentModify(m_curBookItem);
						MainApplication.getApp().resetModifyContentItemList();
						
						if (m_contentListAdapter != null) {
							m_contentListAdapter.notifyDataSetChanged();
						}
					} catch (Exception ex) {
						Log.d(TAG, String.valueOf(ex.getMessage()));
					}
				}
				// The shared list of edited pages is cleared even when none of them matched a
				// shown page.
				listModContentItemList.clear();
				MainApplication.getApp().resetModifyContentItemList();

			} catch (Exception ex) {
				Log.d(TAG, String.valueOf(ex.getMessage()));
			}

		}
	}

	/**
	 * Clears the selected flag on each picked item, unchecks every adapter cell, disables paste
	 * and resets the select-all button. It needs m_contentListAdapter, which the first
	 * MSG_SELECT_DB_ITEM creates.
	 */
	public void checkedItemsUnChecked() {
		for (BookContentItem item1 : m_chkBookContentItems) {
			item1.set_Selected(false);
		}

		m_contentListAdapter.setCheckedAll(-1);
		m_contentListAdapter.notifyDataSetInvalidated();

		m_ivPaste.setEnabled(false);
		m_chkBookContentItems.clear();
		m_btnCheck.setText(R.string.TEXT_SELECT_ALL);
		m_bCheckedAll = false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean bRev = false;

		BookContentItem bci = (BookContentItem) parent.getAdapter().getItem(position);

		if (bci.get_CaptureDate() != null) {
			m_gridView.startEditMode(position);
			bRev = true;
		}

		return bRev;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {

			// Any drag in progress ends before the tap is handled.
			m_gridView.stopEditMode();

			BookContentItem bci = (BookContentItem) parent.getAdapter().getItem(position);

			if (m_bAdminMode) {

				// In edit mode a tap toggles the page, and the contains checks keep the selection
				// list free of duplicates.
				if (!bci.get_Selected()) {

					if (!m_chkBookContentItems.contains(bci)) {
						m_chkBookContentItems.add(bci);
					}

					m_contentListAdapter.setChecked(bci);

				} else {
					if (m_chkBookContentItems.contains(bci)) {
						m_chkBookContentItems.remove(bci);
					}

					m_contentListAdapter.unChecked(bci);

				}
			} else {

				Log.d(TAG, "onItemClick: " + bci.get_DBIndex());
				// The order is saved first, so the viewer sees the list in its current grid order.
				OrderChange();
				// A page without a capture date is only shown in a dialog. A non-empty image path
				// is scaled to DEF_IMGVIEW_RECT; otherwise the bitmap is taken from the cell's
				// ImageView, which must hold a BitmapDrawable.
				if (bci.get_CaptureDate() == null)
				{
					String strImagePath = bci.get_CaptureImagePath();
					Bitmap bmp;
					if (strImagePath != null && strImagePath.trim().length() > 0)
					{
						bmp = XMBitmap.getThumbnail(this, Uri.fromFile(new File(strImagePath)), XMBMConfig.DEF_IMGVIEW_RECT.width(), XMBMConfig.DEF_IMGVIEW_RECT.height());
					}else{
						View vvv = (View)view.findViewById(R.id.m_iv1);
						bmp = ((BitmapDrawable) ((ImageView)vvv).getDrawable()).getBitmap();
					}
					 
					final CommonDialog comDialog = new CommonDialog(this);
					comDialog.setIconImage(R.drawable.v3_popup_event);
					comDialog.setMainImage(bmp);
				    comDialog.setMainImageSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				    comDialog.setOnButton1(getString(R.string.TEXT_CONFIRM), new Listener.CommonDialog_v3_onClickListener() {
						@Override
						public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) 
						{
						}
					});
				    comDialog.showDialog();
				}else{
					// The viewer reads the screen rect, density, full page list and book from
					// MainApplication and gets the tapped position as the starting index; its
					// edits come back under AR_FULLVIEW.
					MainApplication.getApp().setViewRect(new Rect(0, 0, m_metrics.widthPixels, m_metrics.heightPixels));
					MainApplication.getApp().setDensity(m_metrics.density);
					MainApplication.getApp().setBookContentItems(m_listContent);
					MainApplication.getApp().setBookItem(m_curBookItem);
					Intent intentPreview = new Intent(this, IEActivity1.class);
					intentPreview.putExtra(XMBMConfig.IN_FILEPATH, bci.get_CaptureImagePath());
					intentPreview.putExtra(XMBMConfig.IN_NAME_CAPTUREIMGID, position);
					startActivityForResult(intentPreview, XMBMConfig.AR_FULLVIEW);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onActionDrop() { // 드래그 종료 
		try {
			m_bModify = true;
			m_curBookItem.set_Modified(m_curBookItem.get_Modified() | XMBMConfig.DEF_CONTENT_ADDED);
			OrderChange();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDragStarted(int position) {
	}

	@Override
	public void onDragPositionsChanged(int fromPosition, int toPosition) {
	}

	/**
	 * Deletes the page image, its sibling ".xml" file and the folder named as the path minus its
	 * extension. deleteOnExit only schedules a failed delete for when the process ends.
	 */
	void ContentFileDelete(String strPath) {
		String strName = XMFileUtil.getFileExceptExtension(strPath);
		File f = new File(strPath);

		if (f.exists()) {
			if (!f.delete()) {
				f.deleteOnExit();
			}
		}

		File f1 = new File(strPath + ".xml");
		if (f1.exists()) {
			if (!f1.delete()) {
				f1.deleteOnExit();
			}
		}

		XMFileUtil.DeleteRecursive(strName);
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		if (actionId == R.string.TEXT_ADD_FROMCAMERA) {
			try {
				String strTmp = XMBMConfig.getTempFileNameInTempPath(SmartPaperBookContentActivity_v3.this, ".jpg");
				File f = new File(strTmp);

				// Opening and closing openFileOutput creates an empty private file with the
				// temporary file's name.
				FileOutputStream fos = openFileOutput(f.getName(), Context.MODE_PRIVATE);
				fos.close();

				Uri uri = FileProvider.getUriForFile(this, "com.soltaza.thechaek.provider", f);
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// The write grant lets the camera app write to the output content URI.
				takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				// Recorded so the DEF_ACTIONCODE_TAKEPICTURE result can find and then delete the
				// temporary file.
				MainApplication.getApp().setCaptureFileName(strTmp);
				startActivityForResult(takePictureIntent, DEF_ACTIONCODE_TAKEPICTURE);
			} catch (Exception ex) {
				Log.d(TAG, String.valueOf(ex.getMessage()));
			}
		}
		else if (actionId == R.string.TEXT_ADD_FROMALBUM) 
		{
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.TEXT_SELECT_PICTURE)),DEF_ACTIONCODE_PICKPICTURE);
		}
		else if (actionId == R.string.TEXT_REFRESH) 
		{
			new BookContentItemRefresh(this, m_handler).execute();
		} 
		else if (actionId == R.string.TEXT_DRAWON) 
		{
			// Persisted under the key that onCreate reads, so the choice holds for later visits.
			CommonUtil.putEnv(m_context, "SET_DRAW_ALLAY", "ON");
			MainApplication.getApp().setDrawObjectApply(true);
		}
		else if (actionId == R.string.TEXT_DRAWOFF) 
		{
			CommonUtil.putEnv(m_context, "SET_DRAW_ALLAY", "OFF");
			MainApplication.getApp().setDrawObjectApply(false);
		}
	}

	/**
	 * Takes the shared page list on the main thread, lets MainApplication update it in the
	 * background, and rebuilds the bitmap of each item flagged isRefresh. It then stores the list
	 * back and posts MSG_REFRESH to m_handler.
	 */
	private class BookContentItemRefresh extends AsyncTask<Void, Void, ArrayList<BookContentItem>> 
	{
		Handler _handler = null;
		Context _context = null;
		ArrayList<BookContentItem> _listContent = null;
		
		public BookContentItemRefresh(Context context, Handler handler) {
			_handler = handler;
			_context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_listContent = MainApplication.getApp().getBookContentItems();
		}

		@Override
		protected ArrayList<BookContentItem> doInBackground(Void... args) 
		{
			try
			{
				// If this throws, _listContent still holds the list read in onPreExecute, and that
				// list is stored back unchanged.
				_listContent = MainApplication.getApp().updateBookContents(_context, _listContent);
				for(BookContentItem item : _listContent)
				{
					if(item.isRefresh())
					{
						MainApplication.getApp().updateBookContentItemBitmap(item);
					}
				}
				
			} catch (Exception ex) {
				Log.d(TAG, ex.getMessage() != null ? ex.getMessage() : ex.toString());
			}
			
			return _listContent;
		}

		@Override
		protected void onPostExecute(ArrayList<BookContentItem> result) {
			super.onPostExecute(result);
			MainApplication.getApp().setBookContentItems(_listContent);
			Message msg = new Message();
			msg.what = XMBMConfig.MSG_REFRESH;
			m_handler.sendMessage(msg);
		}
	}

	/**
	 * Writes each dated page's grid position as its order, then marks the book as having changed
	 * content. Pages with no capture date are skipped but still take a position: for [A dated, B
	 * undated, C dated], A gets 0 and C gets 2. Exceptions are swallowed, including the one thrown
	 * before the first load when the adapter is still null.
	 */
	private void OrderChange() {
		try {
			if (m_bModify) {

				m_listContent = m_contentListAdapter.getBookContentItems();

				for (int i = 0; i < m_listContent.size(); i++) {
					BookContentItem item = m_listContent.get(i);
					if (item.get_CaptureDate() != null) {
						MainApplication.getApp().getDBObject().updateBookContentItemOrderByIndex(item.get_DBIndex(), i);
					}
				}

				// The modify time and flag make MainApplication and the database treat the book as
				// changed.
				m_curBookItem.set_DTModify(new Date());
				m_curBookItem.set_Modified(m_curBookItem.get_Modified() | XMBMConfig.DEF_CONTENT_ADDED);
				MainApplication.getApp().setModifiedBookItem(m_curBookItem);
				MainApplication.getApp().getDBObject().UpdateBookContentModify(m_curBookItem);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Stores a finished capture as a new page at the end of the book. The bundle gives CONTENTTYPE
	 * (default 1), EVENTCODE (default empty) and FILENAME.
	 */
	public void addContentItem(Bundle bb) { // 캡쳐 완성 후 아이템 생성 및 이벤트 추가 

		try {
			int nContentType = bb.getInt("CONTENTTYPE", 1);
			String strEventCode = bb.getString("EVENTCODE", "");
			final String strCaptureFileName = bb.getString("FILENAME", "");

			// A non-empty event code is first cleared from pages that already hold it in the
			// database; after the insert the in-memory pages are reset to type 1 with no code, so
			// only the new page keeps the event.
			if (strEventCode.trim().length() > 0) {
				MainApplication.getApp().getDBObject().updateBookContentEventCodeReSet(strEventCode);
			}

			Bitmap bmThumb = XMBitmap.getThumbnail(this, Uri.fromFile(new File(strCaptureFileName)), XMBMConfig.DEF_THUMNAIL_RECT.width(), XMBMConfig.DEF_THUMNAIL_RECT.height());
			BookContentItem bci = new BookContentItem();
			bci.set_ThumbImage(bmThumb);
			bci.set_CaptureDate(new Date());
			bci.set_CaptureImagePath(strCaptureFileName);
			bci.set_BookDBIndex(m_curBookItem.get_DBIndex());
			// The order number is the current count, so with three pages the new one gets 3 and
			// sorts last.
			bci.set_ContentItemOrderNum(m_listContent.size());
			bci.set_EventCode(strEventCode);
			bci.set_ContentItemType(nContentType);
			bci.set_Location(MainApplication.getApp().getAddressLocation());

			MainApplication.getApp().addBookContent(m_curBookItem, bci);

			// addBookContent sets the database index; -1 means the insert failed, and then nothing
			// is added to the list or the book.
			if (bci.get_DBIndex() != -1) {

				if (strEventCode.trim().length() > 0) {
					for (BookContentItem item : m_listContent) {
						item.set_ContentItemType(1);
						item.set_EventCode("");
					}
				}

				m_listContent.add(bci);
				MainApplication.getApp().setBookContentItems(m_listContent);
				m_contentListAdapter.set(m_listContent);

				m_curBookItem.set_DTModify(new Date());
				m_curBookItem.set_Modified(m_curBookItem.get_Modified() | XMBMConfig.DEF_CONTENT_ADDED);
				MainApplication.getApp().setModifiedBookItem(m_curBookItem);
				MainApplication.getApp().getDBObject().UpdateBookContentModify(m_curBookItem);

			}
			m_contentListAdapter.notifyDataSetChanged();
			m_contentListAdapter.notifyDataSetInvalidated();
			// Empties the bundle passed in. From onCommFinished that is MainApplication's saved
			// bundle, so it is emptied too.
			bb.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows a modal progress dialog, reads all pages of the book from the database in the
	 * background, stores the result (null after an exception) in MainApplication and posts
	 * MSG_SELECT_DB_ITEM.
	 */
	private class BookContentItemLoad extends AsyncTask<BookItem, Void, ArrayList<BookContentItem>> {

		Handler _handler = null;
		ProgressDialog _progressDialog = null;
		ArrayList<BookContentItem> _listContent = null;
 
		public BookContentItemLoad(Handler handler) {
			_handler = handler;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_progressDialog = ProgressDialog.show(SmartPaperBookContentActivity_v3.this, getString(R.string.APP_NAME), getString(R.string.TEXT_CONTENT_READ));
		}

		@Override
		protected ArrayList<BookContentItem> doInBackground(BookItem... args) {
			BookItem item = args[0];

			try {
				_listContent = MainApplication.getApp().getDBObject().getAllBookContentItem(item);
			} catch (Exception ex) {
				Log.d(TAG, ex.getMessage() != null ? ex.getMessage() : ex.toString());
			}

			return _listContent;
		}

		@Override
		protected void onPostExecute(ArrayList<BookContentItem> result) {
			super.onPostExecute(result);

			if (_progressDialog != null && _progressDialog.isShowing()) {
				_progressDialog.dismiss();
				_progressDialog.cancel();
				_progressDialog = null;
			}

			MainApplication.getApp().setBookContentItems(_listContent);
			Message msg = new Message();
			msg.what = XMBMConfig.MSG_SELECT_DB_ITEM;
			m_handler.sendMessage(msg);
		}
	}

	/**
	 * Runs a paste (MSG_BOOKCONTENT_ADD) or a delete (MSG_BOOKCONTENT_DEL) over MainApplication's
	 * check items, with a stepped progress dialog. It always posts the matching _END message from
	 * a finally block, and for any other type it does nothing and returns false.
	 */
	private class BookContentItemDelAndPaste extends AsyncTask<BookItem, Integer, Boolean> 
	{
		String _strProgressMsg = "";
		ArrayList<BookContentItem> _bics = null;
		ArrayList<BookContentItem> _listContent = null;
		CustomProgressDialogListener _progressListener = null;
		int _nType;
		int _nSuccessMsgRID;
		int _nFailMsgRID;

		public BookContentItemDelAndPaste(int nType, ArrayList<BookContentItem> listContent, String strProgressMsg, CustomProgressDialogListener progressListener) 
		{
			_nType = nType;
			_listContent = listContent;
			_strProgressMsg = strProgressMsg;
			_progressListener = progressListener;
			
			// Picks the toast shown when the task ends; _nType and nType hold the same value here.
			if(_nType == XMBMConfig.MSG_BOOKCONTENT_ADD)
			{
				_nSuccessMsgRID = R.string.MSG_COPY_SUCCESS;
				_nFailMsgRID = R.string.MSG_COPY_FAIL;
			}
			else if(nType == XMBMConfig.MSG_BOOKCONTENT_DEL)
			{
				_nSuccessMsgRID = R.string.MSG_DELETE_SUCCESS;
				_nFailMsgRID = R.string.MSG_DELETE_FAIL;
			}
		}

		@Override
		protected void onPreExecute() {
			// Read on the main thread before the work starts, so the caller must store the items
			// first. Their count becomes the progress maximum.
			_bics = MainApplication.getApp().getCheckItems();
			_progressListener.CustomProgressDialogListener_show(_strProgressMsg, _bics.size());
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result)
			{
				_progressListener.CustomProgressDialogListener_hide(_nSuccessMsgRID);
			}
			else
			{
				_progressListener.CustomProgressDialogListener_hide(_nFailMsgRID);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			_progressListener.CustomProgressDialogListener_ing(_strProgressMsg, progress[0]);
			Log.d(TAG, String.format("onProgressUpdate : %d", progress[0]));
		}

		@Override
		protected Boolean doInBackground(BookItem... params) 
		{
			
			Boolean bRev = false;
			Message msg = new Message();
			BookItem bookItem = params[0];
			
			if(_nType == XMBMConfig.MSG_BOOKCONTENT_ADD)
			{
				try
				{
					int i = 0;
					for (BookContentItem bci : _bics)
					{
						i++;
						// Progress is the 1-based item number; with 3 items, item 2 shows as
						// 100*2/3 = 66 percent.
						publishProgress(i);
						
						// Each copy gets a new UUID .png name in the target book, plus copies of
						// its import folder and ".xml" file when they exist; its order number is
						// 0.
						UUID uuidClass = UUID.randomUUID();
						String strTempFileName = new File(bookItem.get_BookPath(), uuidClass.toString() + ".png").getAbsolutePath();
				 
						BookContentItem tmpBci = new BookContentItem();
						tmpBci.set_CaptureDate(new Date());
						
						File f = new File(strTempFileName);
						InputStream is = new FileInputStream(bci.get_CaptureImagePath());
						XMFileUtil.copyFile(is, f);
						is.close();
						
						tmpBci.set_ThumbImage(bci.get_ThumbImage());
						tmpBci.set_CaptureImagePath(strTempFileName);
						tmpBci.set_BookDBIndex(bookItem.get_DBIndex());
						tmpBci.set_ContentItemOrderNum(0);
						 
						String strSrcFolder = XMBMConfig.getImportFilePath(bci.get_CaptureImagePath());
						String strDestFolder = XMBMConfig.getImportFilePath(strTempFileName); 
						
						File f1 = new File(strSrcFolder);
						if(f1.exists())
						{
							XMFileUtil.copyDirectory(strSrcFolder, strDestFolder);
						}
						File xmlFile = new File(bci.get_CaptureImagePath() + ".xml");
						if(xmlFile.exists())
						{
							XMFileUtil.copyFile(xmlFile, new File(strTempFileName + ".xml"));
						}

						// Appends to the same list the activity passed in, then registers the page
						// in MainApplication and the database.
						_listContent.add(tmpBci);
						MainApplication.getApp().addBookContent(bookItem, tmpBci);
						
						Log.d(TAG, String.format("BookContentItemPaste : %d", i));
					}
					MainApplication.getApp().setBookContentItems(_listContent);
					
					bRev = true;
				}catch(Exception ex)
				{
					bRev = false;
					Log.d(TAG, "BookContentItemPaste : " + ex.getMessage());
				}finally
				{
			
					// Runs on success and on failure; the handler acts only when obj is true.
					msg = new Message();
					msg.what = XMBMConfig.MSG_BOOKCONTENT_ADD_END;
					msg.obj = bRev;
					m_handler.sendMessage(msg); 
					Log.d(TAG, "BookContentItemPaste End");
				}
			}
			else if(_nType == XMBMConfig.MSG_BOOKCONTENT_DEL)
			{
				
				try
				{
					int i = 0;
					for(BookContentItem bci : _bics)
					{
						i++;
						publishProgress(i);
						
						// Each page is removed from the database, then its files, then the shared
						// list; a failure stops the loop, leaving the items before it deleted.
						MainApplication.getApp().delBookContent(bci);
					 
						ContentFileDelete(bci.get_CaptureImagePath());
						_listContent.remove(bci);
						Log.d(TAG, String.format("BookContentItemDelete : %d", i));
					}
					
					MainApplication.getApp().setBookContentItems(_listContent);
					
					bRev = true;
				}catch(Exception ex)
				{
					bRev = false;
					Log.d(TAG, "BookContentItemDelete : " + ex.getMessage());
				}finally
				{
					// The delete handler runs on either result, so the delete button is always
					// re-enabled.
					msg = new Message();
					msg.what = XMBMConfig.MSG_BOOKCONTENT_DEL_END;
					msg.obj = bRev;
					m_handler.sendMessage(msg); 
					Log.d(TAG, "BookContentItemDelete End");
				}
			}
			
			return bRev;
		}
	}

	// 이벤트 콜백함수
	NoteEventDialog_v3.SetOnNoteEventListener m_noteEvent = new NoteEventDialog_v3.SetOnNoteEventListener() 
	{
		
		// Called by NoteEventDialog_v3 when the user submits or leaves the event entry.
		@Override
		public void SetOnNoteEventListener_OnClick(Bundle b)
		{
			try
			{
				// On entry the page is marked as event type 2 with the fixed event code and saved
				// in MainApplication. The entry fields and the image are posted to the event
				// service, and the page is added only in m_clientlistener once the reply arrives.
				if (b.getBoolean("RESULT", false))
				{
					Bundle bb = new Bundle(b); 
					bb.putInt("CONTENTTYPE", 2);
					bb.putString("EVENTCODE", "92537904-f043-4df3-906e-3619bd605b7a");
					MainApplication.getApp().setSaveBundle(bb); 
					
					JSONObject objJsonRoot = new JSONObject();
					objJsonRoot.put("entryname", bb.getString("NAME", "")); 
					objJsonRoot.put("entryemail", bb.getString("EMAIL", "")); 
					objJsonRoot.put("entryphone", bb.getString("NUMBER", "")); 
					objJsonRoot.put("entryaddress", bb.getString("ADDRESS", "")); 
					objJsonRoot.put("eventcode", "92537904-f043-4df3-906e-3619bd605b7a"); 
					objJsonRoot.put("entryfile", bb.getString("FILENAME", ""));  
					
					String strJsonData = objJsonRoot.toString();
					String upLoadServerUri = "http://service.bookapp.example/TCUserService/Services/EventService?cmd=evententer";
					String strTmpPath = XMBMConfig.getTempWorkPath(SmartPaperBookContentActivity_v3.this); 
					DHHttpClient client = new DHHttpClient(upLoadServerUri, DHHttpClient.HTTPMETHOD.POST, m_handler);
					
					client.SetPostData(strJsonData);
					client.SetPostFilePath(bb.getString("FILENAME", "")); 
					client.SetTmpPath(strTmpPath + File.separator + "tmp.tmp"); 
					client.SetProgressDialogListener(SmartPaperBookContentActivity_v3.this);
					client.SetProgressMsg1(getString(R.string.MSG_EVENT_SEND));
					client.SetProgressMsg2(getString(R.string.TEXT_EVENT_ENTRY));
					
					DHHttpClientAsyncTask async = new DHHttpClientAsyncTask(SmartPaperBookContentActivity_v3.this, m_clientlistener, client);
					async.setType(1);
					async.DoProcess();
					
					// The entry details are handed to MainApplication together with the "SAVE"
					// flag from the dialog.
					MainApplication.getApp().eventInfoSave(bb.getBoolean("SAVE", false), bb); 
					
								
				} else { 
					
					// Only the copy bb, marked type 1 with no code, goes to the saved bundle.
					// addContentItem gets the original b, so type and code come from b or from the
					// defaults 1 and empty.
					Bundle bb = new Bundle(b); 
					bb.putInt("CONTENTTYPE", 1);
					bb.putString("EVENTCODE", "");
					MainApplication.getApp().setSaveBundle(bb);
					
					addContentItem(b);
					
				}
				
			}catch (Exception ex) 
			{
				Log.d(TAG, "SetOnNoteEventListener m_noteEvent = new SetOnNoteEventListener() ex");
				// Closes any progress dialog the upload may have opened before the failure.
				CustomProgressDialogListener_hide();
			}
		}
	};

	// 이벤트 결과를 확인하는 콜백리스너
	DHHttpClientListener m_clientlistener = new DHHttpClientListener()
	{ 
		// Closes the upload progress dialog and, when the request itself succeeded, adds the saved
		// page and shows the outcome. An "err" of "0" keeps the page as event type 2, "12" reports
		// the event as ended, and any other value or a parse error reports failure. Every case but
		// "0" stores the page as type 1 with no event code. On a network error the saved bundle is
		// cleared and no page is added.
		@Override 
		public void onCommFinished(DHHttpClientAsyncTask task, DHHttpClient client) 
		{

			try
			{
				CustomProgressDialogListener_hide();
				Log.d(TAG, "DHHttpClientListener m_clientlistener = new DHHttpClientListener()");
				if (client.m_errCode == DHHttpClient.DHHTTP_ERRORCODE.ERROR_SUCCESS)
				{
					Bundle bb = MainApplication.getApp().getSaveBundle();
					String strEventResult = "";
					boolean bSuccess = false;
					
					JSONObject objJsonResult = null;
					Map<String, Object> mapJsonResult = null;
					try
					{
						mapJsonResult = new HashMap<String, Object>();
						
						objJsonResult = new JSONObject(task.getXMLResult());
						mapJsonResult = CommonUtil.JSONtoMap(objJsonResult);
						
						// A reply without "err" throws here and falls into the failure message.
						if (((String)mapJsonResult.get("err")).compareTo("0") == 0) {
							strEventResult = getString(R.string.MSG_EVENT_CONTENTS);
							bSuccess = true;
						} else if (((String)mapJsonResult.get("err")).compareTo("12") == 0) {
							strEventResult = getString(R.string.MSG_EVENT_END); 
						} else
						{
							strEventResult = getString(R.string.MSG_EVENT_FAIL);
						}
						
					}catch(Exception ex)
					{
						strEventResult = getString(R.string.MSG_EVENT_FAIL);
					}
					
					if(bSuccess) 
						bb.putInt("CONTENTTYPE", 2); 
					else
					{ 
						bb.putInt("CONTENTTYPE", 1);
						bb.putString("EVENTCODE", "");
					}
					addContentItem(bb); 
					
					final CommonDialog comDialog = new CommonDialog(SmartPaperBookContentActivity_v3.this);
					comDialog.setOnButton1(getString(R.string.TEXT_CONFIRM), new Listener.CommonDialog_v3_onClickListener() {
						@Override
						public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) 
						{
						}
					});
					comDialog.setIconImage(R.drawable.v3_popup_notice);
					comDialog.setMessage(strEventResult);
					comDialog.showDialog();
				} else
				{
					MainApplication.getApp().getSaveBundle().clear();
					final CommonDialog comDialog = new CommonDialog(SmartPaperBookContentActivity_v3.this);
					comDialog.setOnButton1(getString(R.string.TEXT_CONFIRM), new Listener.CommonDialog_v3_onClickListener() {
						@Override
						public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) 
						{
						}
					});
					comDialog.setIconImage(R.drawable.v3_popup_notice);
					comDialog.setMessage(getString(R.string.MSG_NET_ERR));
					comDialog.showDialog(); 
				}
				
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Runs on the main thread and turns worker results into list and UI updates; its own m_context
	 * is the activity passed in.
	 */
	public class BookContentViewMsgHandler extends Handler {
		private Context m_context = null;

		public BookContentViewMsgHandler(Context context) {
			m_context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// The three progress messages are accepted and ignored.
			if (msg.what == XMBMConfig.MSG_PROGRESS_START) {
			} else if (msg.what == XMBMConfig.MSG_PROGRESS_VALUE) {
			} else if (msg.what == XMBMConfig.MSG_PROGRESS_END) {
			} else if (msg.what == XMBMConfig.MSG_REFRESH) { 
				
				// Picks up the list BookContentItemRefresh stored and redraws every cell.
				m_listContent = MainApplication.getApp().getBookContentItems();
				m_contentListAdapter.set(m_listContent);
				m_contentListAdapter.notifyDataSetInvalidated();
				Log.d(TAG, "XMBMConfig.MSG_REFRESH");
				CustomProgressDialogListener_hide();
			} else if (msg.what == XMBMConfig.MSG_SELECT_DB_ITEM) { 
				Log.d(TAG, "MSG_SELECT_DB_ITEM Start");
				try { 
					m_listContent = MainApplication.getApp().getBookContentItems();

					// The first load creates the adapter with the estimated column count; later
					// loads only rebind the list.
					if (m_contentListAdapter == null) {
						m_contentListAdapter = new ContentListAdapter(SmartPaperBookContentActivity_v3.this, R.layout.v3_adapter_contentlist_1col_cell, m_listContent, m_nCount);
						m_contentListAdapter.setAdapterItemClickListener(SmartPaperBookContentActivity_v3.this);
						m_gridView.setAdapter(m_contentListAdapter);
						
					} else {
						m_contentListAdapter.set(m_listContent);
						m_contentListAdapter.notifyDataSetChanged();
						m_contentListAdapter.notifyDataSetInvalidated();
					}

					// The grid's real column count replaces the estimate from onCreate.
					int nColumnCount = m_gridView.getNumColumns();
					m_contentListAdapter.setColumnCount(nColumnCount);

				} catch (Exception ex) { 
					Log.d(TAG, String.valueOf(ex.getMessage()));
				}
				Log.d(TAG, "MSG_SELECT_DB_ITEM End");

			}
			else if (msg.what == XMBMConfig.MSG_IMPORT_PICTURE)
			{
				try
				{
					Log.d(TAG, msg.what == XMBMConfig.MSG_IMPORT_PICTURE ? "XMBMConfig.MSG_IMPORT_PICTURE" : "XMBMConfig.MSG_IMPORT_PICTURE");
					CustomProgressDialogListener_hide();
					 
					// arg1 0 means the picked image was written; obj is its path, which
					// NewPageActivity edits before an AR_CAPTURE1 result.
					if (msg.arg1 == 0)
					{
						Intent intent = new Intent(SmartPaperBookContentActivity_v3.this, NewPageActivity.class);
						intent.putExtra(XMBMConfig.OUT_NAME_FILENAME, msg.obj.toString());
						startActivityForResult(intent, XMBMConfig.AR_CAPTURE1);
					}else{
						
						final CommonDialog comDialog = new CommonDialog(SmartPaperBookContentActivity_v3.this);
						comDialog.setOnButton1(getString(R.string.TEXT_CONFIRM), new Listener.CommonDialog_v3_onClickListener() {
							@Override
							public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) 
							{
							}
						});
						comDialog.setIconImage(R.drawable.v3_popup_notice);
						comDialog.setMessage(getResources().getString(R.string.MSG_FROMALBUM_LOAD_FAIL));
						comDialog.showDialog(); 
					}
				}catch(Exception ex)
				{
					Log.d(TAG, ex.getMessage() );
				}
			}else if (msg.what == XMBMConfig.MSG_BOOKCONTENT_ADD_END)
			{
				try
				{
					// obj is the Boolean from the paste task; only true updates the book and list.
					boolean bInsert = Boolean.parseBoolean(msg.obj.toString());
					if(bInsert)
					{
						m_curBookItem.set_DTModify(new Date());
						m_curBookItem.set_Modified(m_curBookItem.get_Modified() | XMBMConfig.DEF_CONTENT_ADDED);
						MainApplication.getApp().setModifiedBookItem(m_curBookItem);
						MainApplication.getApp().getDBObject().UpdateBookContentModify(m_curBookItem);

						m_listContent = MainApplication.getApp().getBookContentItems();
						m_contentListAdapter.set(m_listContent);
						checkedItemsUnChecked();
						m_bModify = true;
						
						Log.d(TAG, "XMBMConfig.MSG_BOOKCONTENT_ADD_END");
					}
				}catch(Exception ex)
				{
					Log.d(TAG, String.valueOf(ex.getMessage()));
				}
			}else if (msg.what == XMBMConfig.MSG_BOOKCONTENT_DEL_END)
			{
				try
				{
					m_curBookItem.set_DTModify(new Date());
					// The content-deleted bit is OR-ed into the modify flags, as the add path does
					// with the content-added bit.
					m_curBookItem.set_Modified(m_curBookItem.get_Modified() | XMBMConfig.DEF_CONTENT_DELETED);
					MainApplication.getApp().setModifiedBookItem(m_curBookItem);
					MainApplication.getApp().getDBObject().UpdateBookContentModify(m_curBookItem);

					m_listContent = MainApplication.getApp().getBookContentItems();
					m_contentListAdapter.set(m_listContent);
					
					m_ivDel.setEnabled(true);
					checkedItemsUnChecked();
					m_bModify = true;
					
					int nCount = 0;
					for (BookContentItem item : m_listContent) {
						if (item.get_ContentItemType() == 1) {
							nCount++;
						}
					}

					// With no type-1 pages left, clicking the mode button leaves edit mode,
					// because m_bAdminMode is true and the zero count still passes its check.
					if (nCount == 0) {
						m_ivMode.performClick();
					}
					Log.d(TAG, "XMBMConfig.MSG_BOOKCONTENT_DEL_END");
				}catch(Exception ex)
				{
					Log.d(TAG, String.valueOf(ex.getMessage()));
				}
			} else if (msg.what == XMBMConfig.MSG_MAKE_BOOK_MADE) { 
				try {
					// arg1 1 resets the book's modify flags, 0 shows a failure toast and stops,
					// and any other value skips both and still copies the PDF.
					if (msg.arg1 == 1) { 
						m_curBookItem.set_DTModify(new Date());
						m_curBookItem.set_Modified(0);
						MainApplication.getApp().getDBObject().UpdateBookContentModify(m_curBookItem);
					} else if (msg.arg1 == 0) {
						Toast.makeText(SmartPaperBookContentActivity_v3.this, "Failed to make book ", Toast.LENGTH_LONG).show();
						return;
					}

					// The book's PDF is copied to a folder on external storage named by the book
					// title and opened; failures are ignored.
					String strPDFPath = m_curBookItem.get_BookPath() + File.separator + "book.pdf";

					File sdcard = Environment.getExternalStorageDirectory();
					String exlfile = sdcard.getAbsolutePath() + File.separator + "TheChaek" + File.separator + m_curBookItem.get_Title() + ".pdf";

					XMFileUtil.copyFile(strPDFPath, exlfile);

					// The SET_INNER_PDF setting chooses which reader pdfReader uses.
					boolean bEzPDFReader = CommonUtil.getEnv(m_context, "SET_INNER_PDF", "OFF").equals("ON");
					MainApplication.getApp().pdfReader(m_context, m_curBookItem.get_Title(), exlfile, bEzPDFReader);
				} catch (Exception ex) {
				}
			}

			super.handleMessage(msg);
		}
	}

	@Override
	public void AdapterItemClickListener_onItemClick(final int nType, Object obj) // 이벤트 참여 안내 창 표시
	{
		if (CommonUtil.getEnv(m_context, "SET_EVENT_EXIST", "OFF").equals("OFF"))
		{
			final CommonDialog comDialog = new CommonDialog(SmartPaperBookContentActivity_v3.this);
			comDialog.setOnButton1(getString(R.string.TEXT_INVOLVED), new Listener.CommonDialog_v3_onClickListener() {
				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) 
				{
					try {
						Bundle b = new Bundle();
						b.putBoolean("NOCONFIRM", true);
						b.putString("WEB_TITLE","이벤트");
						b.putString("WEB_TYPE", "ACTION_NOTE_EVENT");
						// Uri.encode escapes each stored value, so a space in a name becomes %20
						// in the query.
						b.putString("WEB_URL", String.format("http://www.bookapp.example/Mobile/SubscribeEvent?name=%s&email=%s&tel=%s", Uri.encode(CommonUtil.getEnv(m_context, "EVT_NAME", "")), Uri.encode(CommonUtil.getEnv(m_context, "EVT_EMAIL", "")), Uri.encode(CommonUtil.getEnv(m_context, "EVT_NUMBER", ""))));
						goCommonWebActivity(CommonWebViewActivity_v3.class, b, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			comDialog.setOnButton2(getString(R.string.TEXT_LATER), new Listener.CommonDialog_v3_onClickListener() {
				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) 
				{
				}
			});
			
			comDialog.setIconImage(R.drawable.v3_popup_event);
			comDialog.setMainImage(R.drawable.v3_book_list_sample1);
			comDialog.setMessage(R.string.MSG_EVENT_NOTE_INVOLVER);
			comDialog.showDialog(); 
			
		}
		else
		{
			toast(getString(R.string.MSG_EVENT_INVOLVEO_ERR));
		}
	}
	
	@Override
	public void CustomProgressDialogListener_show(final String strMsg) 
	{ 
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				CustomProgressDialogListener_hide();
				
				m_dlgProgress = ProgressDialog.show(SmartPaperBookContentActivity_v3.this, "",  strMsg, false, false); 
			}
		}); 
		Log.d(TAG,"showProgress 1 : " + strMsg); 
	}

	@Override
	public void CustomProgressDialogListener_show(final String strMsg, final long lMaxValue) 
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{ 
				// An empty selection posts no progress, so a zero maximum is never used as a
				// divisor.
				String strProgressMsg = String.format(strMsg, 0, lMaxValue); 
				CustomProgressDialogListener_hide();
				m_dlgProgress = new ProgressDialog(SmartPaperBookContentActivity_v3.this); 
				m_dlgProgress.setCancelable(false);
				m_dlgProgress.setTitle(R.string.APP_NAME); 
				m_dlgProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_dlgProgress.setMax(100);
				m_dlgProgress.setMessage(strProgressMsg);
				m_dlgProgress.show();   
				
				m_lMaxProgressValue = lMaxValue;
			}
		}); 
		Log.d(TAG,"showProgress 2 : " + strMsg); 
		
	}

	@Override
	public void CustomProgressDialogListener_ing(final String strMsg, final long lValue) 
	{ 
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{    
				int nValue = (int)(100*lValue/m_lMaxProgressValue);
				String strProgressMsg = String.format(strMsg, lValue, m_lMaxProgressValue); 
				if (m_dlgProgress != null) {
					m_dlgProgress.setMessage(strProgressMsg);
					m_dlgProgress.setProgress(nValue);  
				} 
			}
		}); 
		Log.d(TAG,"ingProgress  : " + strMsg + "  " + lValue); 
	}
 
	@Override
	public void CustomProgressDialogListener_hide() 
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{   
				if (m_dlgProgress != null) { 
					m_dlgProgress.dismiss();
					m_dlgProgress = null;
				} 
			}
		}); 
		Log.d(TAG,"hideProgress");
	}

	@Override
	public void CustomProgressDialogListener_hide(final String strMsg) 
	{ 
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{  
				if (m_dlgProgress != null) { 
					m_dlgProgress.dismiss();
					m_dlgProgress = null;
				} 
				Toast.makeText(SmartPaperBookContentActivity_v3.this, strMsg, Toast.LENGTH_SHORT).show(); 
			}
		});
		Log.d(TAG,"hideProgress");
	}

	@Override
	public void CustomProgressDialogListener_hide(final int nResourceID) 
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{   
				if (m_dlgProgress != null) { 
					m_dlgProgress.dismiss();
					m_dlgProgress = null;
				} 

				Toast.makeText(SmartPaperBookContentActivity_v3.this, nResourceID, Toast.LENGTH_SHORT).show();
			}
		});
		Log.d(TAG,"hideProgress");
	}
}
