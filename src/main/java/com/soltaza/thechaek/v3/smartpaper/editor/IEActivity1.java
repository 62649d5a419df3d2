/*
 * Runs a full-screen viewer and editor for the pages of the current book, which it takes from
 * MainApplication and lists in m_lvPage. The paint view shows the selected page and calls back
 * through the activity's interfaces for taps, swipes, object menus and deletions. In view mode a
 * tap shows or hides the top bar and page list. Edit switches to the draw toolbar, where the pen,
 * text, link, import and hand tools set TOOL_MODE and build popups inside m_layoutRoot. Effect
 * mode swaps the paint view for a GPUImageView whose filter is set by switchFilterTo and tuned by
 * the seek bar. Saving and importing run off the main thread and post messages to
 * IEActivityMsgHandler, which updates thumbnails and modification flags and returns to view mode.
 */
package com.soltaza.thechaek.v3.smartpaper.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.soltaza.thechaek.v3.smartpaper.SPMapViewActivity;
import com.soltaza.thechaek.v3.smartpaper.adapters.ContentListAdapter;
import com.soltaza.thechaek.v3.smartpaper.controls.XMHListView;
import com.soltaza.thechaek.v3.smartpaper.data.BookContentItem;
import com.soltaza.thechaek.v3.smartpaper.data.BookItem;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMMenu;
import com.soltaza.thechaek.v3.smartpaper.editor.common.EffectBitmapAsyncTask1;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.IEPaletteProperty;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.IEPaletteView1;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls.IEPaletteColor1;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls.IEPaletteColorDefault;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls.IEPaletteControlAbstract;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls.IEPaletteEventHandler;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls.IEPaletteFontWidth;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls.IEPaletteHorizontalMenu;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls.IEPaletteLineAlpha;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls.IEPaletteLineWidth1;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls.IEPaletteMenu1;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObject;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObject_Link;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObject_Rect;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObject_Text;
import com.soltaza.thechaek.v3.smartpaper.libs.XMBitmap;
import com.soltaza.thechaek.v3.smartpaper.libs.XMFileUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class IEActivity1 extends Activity 
	implements IEPaintViewEventHandler, 
		ViewTreeObserver.OnGlobalLayoutListener, 
		IEActivityInterface, 
		View.OnClickListener,
		IEPaletteEventHandler,
		SeekBar.OnSeekBarChangeListener,
		AdapterView.OnItemSelectedListener,
		QuickAction.OnActionItemClickListener, 
		QuickAction.OnDismissListener,
		View.OnTouchListener,
		GPUImage.OnPictureSavedListener
{
	protected String TAG = IEActivity1.class.getSimpleName();
	
	public static final String DEF_PARAM_FILENAME = "IE_FILENAME";
    /**
     * Extra written into the returned intent; the back button sets it to 0 and finishes with
     * RESULT_OK.
     */
    public static final String DEF_PARAM_RESULT_CODE = "IE_RESULT_CODE";
    
    // 이미지 Effect부분..
    private GPUImageFilter m_Filter;
    /**
     * switchFilterTo creates this together with each new filter, and onProgressChanged drives it
     * from the seek bar. It stays null until the first filter is switched in, so bar moves before
     * that only request a render.
     */
    private GPUImageFilterTools.FilterAdjuster m_FilterAdjuster;
    private GPUImageView m_GPUImageView;
	
	// 전체객체
	private Button m_btnBack = null;
	private Button m_btnDone = null;
	private Button m_btnImgNormal = null; // Normal
	private Button m_btnEdit = null;
	
	// Effect부분
	private Button m_btnEffectDone = null; // Done
	private FrameLayout m_layoutRoot = null;
	private RelativeLayout m_tbTop = null;
	private RelativeLayout m_tbEdit = null;
	private RelativeLayout m_layProcess = null;
	
	private IEPaintView m_vPaint = null;
	/**
	 * Path of the page image on screen. The objects layer is saved beside it as this path plus
	 * ".xml", so "/a/p1.jpg" becomes "/a/p1.jpg.xml". ShowView replaces the path on every page
	 * change.
	 */
	private String m_strImgSrcFilePath = "";
	
	// Edit부분
	private ImageButton m_btnPen = null;
	private ImageButton m_btnImport = null;
	private ImageButton m_btnText = null;
	private ImageButton m_btnDrawEtc = null;
	private ImageButton m_btnHand = null;
	private ImageButton m_imgViewEtc = null;// 기타 메뉴(새로고침,위치)
	
	private ImageButton m_btnImgContrast = null; // 대비
	private ImageButton m_btnImgBW = null; // Sketch
	private ImageButton m_btnImgEtc = null; // 기타
	
	private ImageButton m_btnImgBright = null; // 밝게
	private ImageButton m_btnImgGray = null; // Gray
	
	private ImageButton m_btnEffect = null; // 이미지 Effect
	
	private RelativeLayout m_layEffect = null;
	
	private SeekBar 				m_sbValue 			= null;		// 밝기 또는 대비
	private ImageView			 m_ivEffectState = null;
	private ProgressDialog	m_progressDialog = null;
	
	
	// 이미지 처리방식
	private int	 					m_nImgProcWay = XMBMConfig.IP_WAY_ORG;
	/**
	 * m_nImgProcWay above holds the filter chosen in effect mode; -1 means none, and then Done
	 * restores the untouched image. This value is set only by the image-convert action, as bar
	 * progress over 100: 25 gives 0.25.
	 */
	private float 					m_fValue 		= 0.0f;			// Value of Seekbar
	
	// Propery
	private IEPaletteProperty m_curProperty = new IEPaletteProperty();
	
	// 현재 보기상태(보기,수정)
	private VIEW_MODE	m_curViewMode = VIEW_MODE.VIEW;
	/**
	 * Inside edit view mode this is FILTER while the effect bar and GPU view are up, and EDIT
	 * otherwise; onKeyDown and OnDoubleTap branch on it.
	 */
	private EDIT_MODE m_curEditMode = EDIT_MODE.EDIT;
	private TOOL_MODE 	m_curToolMode = TOOL_MODE.NONE;
	
	// Options
	private int 	m_curPenMode = -1;
	
	/**
	 * True while a palette or quick-action menu is open. HidePalette and onDismiss clear it, and
	 * in edit mode OnTapHandler uses it to close the popup on the next tap.
	 */
	private boolean m_bPopup = false;
	
	// Intent관련
	private Intent m_intentME = null;
	/**
	 * Request codes that onActivityResult matches for camera capture and album pick.
	 */
	private int 	DEF_ACTIONCODE_TAKEPICTURE = 102;
	private int 	DEF_ACTIONCODE_PICKPICTURE = 103;
	/**
	 * Target file for a camera capture. It is also copied into MainApplication so onActivityResult
	 * can restore it if this field is empty when the result arrives.
	 */
	private String m_strTempImportImageFileName = "";
	
	
	// Handler
	private IEActivityMsgHandler 	m_msgHandler = null;
	/**
	 * Set when the delete confirmation is shown, so Done offers the save dialog even when the tool
	 * no longer holds any objects.
	 */
	private boolean 						m_bEditSave = false;
	/**
	 * Link menu for the draw-etc button, built once and reused until onPause sets it to null.
	 */
	private QuickAction 					m_drawQuickAction = null; // 그리기탭시 Menu
	
	private Bitmap m_btmThumImage = null;
	/**
	 * Adapter index of the page on screen. -1 from the intent means no page was given, and
	 * onResume then falls back to 0.
	 */
	private int m_nCurSelImgIndex = -1; // 선택된 이미지 Index
	private int m_nOldSelImgIndex = -1; // 선택된 이전 이미지 Index
	private XMHListView m_lvPage = null; // 미미지페이지 List
	private BookItem						m_curBookItem = null;			// Book
	private BookContentItem m_curBCI = null; // BCI
	
	private RelativeLayout m_layoutPageView = null; // 미미지페이지 Layout
	
	private ContentListAdapter 					m_contentListAdapter	= null;
	private ArrayList<BookContentItem> 	m_listContent = null;
	
	private double m_dLatitude = 0; // GPS 위치 정보
	private double m_dLongitude = 0; // GPS 위치 정보
	/**
	 * True only when the current page's location string split into at least two parts. It decides
	 * whether the etc menu offers the map item.
	 */
	private boolean m_bLocationInfo = false;
	
	/**
	 * Returned by getADRect; null when the page has no link info.
	 */
	private RectF m_rectAD = null;

	boolean m_bShowTBTop = true;
	
	private IEPaletteView1 		m_palette = null;
	private IEPaletteHorizontalMenu 	m_mnuPopup = null;
	
	/**
	 * Palette controls that follow color and alpha changes. ShowDrawPalette adds the line-alpha
	 * control, ShowTextPalette adds the font-width control, and HidePalette empties the list.
	 */
	private List<IEPaletteControlAbstract> m_arrPalControl = new ArrayList<IEPaletteControlAbstract>();
	
	/**
	 * Queue of progress dialogs opened by ShowView. Each posted page load dismisses and removes
	 * the oldest entry, so overlapping calls close their dialogs in the order they were opened.
	 */
	ArrayList<ProgressDialog> m_arrProgressDialogs = new ArrayList<ProgressDialog>();
	GPUImage  m_gpuImage = null;
	/**
	 * Static so the message handler can dismiss the dialog shown while an album picture is decoded
	 * on a worker thread.
	 */
	private static ProgressDialog g_progressDialog = null;

	@Override
	public IEPaletteProperty getPaletteProperty() {
		return m_curProperty;
	}

	@Override
	public VIEW_MODE getViewMode() {
		return this.m_curViewMode;
	}

	@Override
	public EDIT_MODE getEditMode() {
		return this.m_curEditMode;
	}
	
	@Override
	public TOOL_MODE getToolMode() {
		return this.m_curToolMode;
	}
	
	@Override
	public int getPenMode() {
		int nPenMode = -1;
		
		switch (m_curPenMode) {
			case 0:
				nPenMode = 2;
				break;
			case 1:
				nPenMode = 3;
				break;
			case 2:
				nPenMode = 1;
				break;
			case 3:
				nPenMode = 0;
				break;
		}
		
		return nPenMode;
	}
	
	@Override
	public void hidePopup() {
		HidePalette();
	}

	@Override
	public boolean isPopup() {
		return this.m_bPopup;
	}

	@Override
	public int getContentCount() {
		// Page count of the adapter built in onCreate.
		return this.m_contentListAdapter.getCount();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		
		// All setup runs inside one try. An exception is only logged, and every field not yet
		// assigned keeps its null or default value for the rest of the activity.
		try{
			setContentView(R.layout.v3_activity_ie1);
			
			// Intent
			m_intentME = this.getIntent();
			
			this.m_layoutPageView = (RelativeLayout)findViewById(R.id.layoutPageView);
			this.m_layoutPageView.setVisibility(View.GONE);
			
			// Top
			m_btnBack = (Button)findViewById(R.id.m_btnBack);
			m_btnBack.setOnClickListener(this);
			
			m_tbTop = (RelativeLayout)findViewById(R.id.m_tbTop);
			this.m_tbTop.setVisibility(View.VISIBLE);
			
			
			m_tbEdit = (RelativeLayout)findViewById(R.id.m_tbDraw);
			this.m_tbEdit.setVisibility(View.GONE);
			
			m_layProcess = (RelativeLayout)findViewById(R.id.m_layProcess);
			this.m_layProcess.setVisibility(View.GONE);
			
			m_btnEdit = (Button)findViewById(R.id.m_btnEdit);
			m_btnEdit.setOnClickListener(this);
			
			m_btnDone = (Button)findViewById(R.id.m_btnDone);
			m_btnDone.setOnClickListener(this);
			
			m_btnPen = (ImageButton)findViewById(R.id.m_btnPen);
			m_btnPen.setOnClickListener(this);
			
			m_btnImport = (ImageButton)findViewById(R.id.m_btnImport);
			m_btnImport.setOnClickListener(this);
			
			m_btnText = (ImageButton)findViewById(R.id.m_btnText);
			m_btnText.setOnClickListener(this);
			
			m_btnHand = (ImageButton)findViewById(R.id.m_btnHand);
			m_btnHand.setOnClickListener(this);
			
			m_btnDrawEtc = (ImageButton)findViewById(R.id.m_btnDrawEtc);
			m_btnDrawEtc.setOnClickListener(this);
			
			m_imgViewEtc = (ImageButton)findViewById(R.id.m_imgViewEtc);
			m_imgViewEtc.setOnClickListener(this);
			
			// Effect부분
			this.m_layoutRoot = (FrameLayout)findViewById(R.id.m_layoutRoot);
			
			this.m_ivEffectState = (ImageView)findViewById(R.id.m_ivEffectState);
			
			m_GPUImageView = (GPUImageView) findViewById(R.id.m_gpuimage);
			
			m_btnEffectDone = (Button)findViewById(R.id.m_btnEffectDone);
			m_btnImgNormal = (Button)findViewById(R.id.m_btnImgNormal);
			
			m_btnImgContrast = (ImageButton)findViewById(R.id.m_btnImgContrast);
			m_btnImgBW = (ImageButton)findViewById(R.id.m_btnImgBW);
			m_btnImgEtc = (ImageButton)findViewById(R.id.m_btnImgEtc);
			
			m_btnImgBright = (ImageButton)findViewById(R.id.m_btnImgBright);
			m_btnImgGray = (ImageButton)findViewById(R.id.m_btnImgGray);
			
			m_btnEffect = (ImageButton)findViewById(R.id.m_btnEffect);
			
			m_layEffect = (RelativeLayout)findViewById(R.id.m_layEffect);
			m_sbValue =(SeekBar)findViewById(R.id.m_sbValue);
			
			m_btnEffect.setOnClickListener(this);
			m_btnImgEtc.setOnClickListener(this);
			m_sbValue.setOnSeekBarChangeListener(this);		
			
			
			m_msgHandler = new IEActivityMsgHandler(this);
			
			m_layEffect.setOnTouchListener(this);
			m_tbTop.setOnTouchListener(this);
			m_tbEdit.setOnTouchListener(this);
		
			m_vPaint = (IEPaintView)findViewById(R.id.m_vPaint);						// Canvas
			m_vPaint.setParentActivity(this);
			// The paint view's event handler is not set here but in onGlobalLayout, after the
			// first layout pass.
			m_vPaint.getViewTreeObserver().addOnGlobalLayoutListener(this);
			
			m_strImgSrcFilePath = m_intentME.getStringExtra(XMBMConfig.IN_FILEPATH);
			// -1 when the caller passed no page index; onResume resolves that case.
			m_nCurSelImgIndex = m_intentME.getIntExtra(XMBMConfig.IN_NAME_CAPTUREIMGID, -1); // 현재 페이지
			
			m_listContent = MainApplication.getApp().getBookContentItems();
			m_curBookItem = MainApplication.getApp().getBookItem(); // Book 정보
			
			
			m_lvPage = (XMHListView)findViewById(R.id.m_listPageView);
			
			m_contentListAdapter = new ContentListAdapter(this, R.layout.v3_adapter_contentlist_2col_cell, m_listContent, m_listContent.size());
			m_lvPage.setAdapter(m_contentListAdapter);
			m_lvPage.setOnItemSelectedListener(this);
		
			// In release builds the effect bar's etc button is hidden, so its quick-action menu
			// can only be reached in other developer modes.
			if (MainApplication.DEVELOPER_MODE == XMBMConfig.DEV_MODE.RELEASE)
				this.m_btnImgEtc.setVisibility(View.GONE);

			
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			MainApplication.getApp().setDensity(metrics.density);
			
			// The page list starts visible, matching m_bShowTBTop being true.
			ShowPageView(View.VISIBLE);
			
		}catch(Exception ex){
			Log.d(TAG, String.valueOf(ex.getMessage()));
		}
	}
	
	@Override
	public void finish() {
		super.finish();

		// Called after super.finish so this exit transition replaces the default one.
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try
		{
			Log.d(TAG, "onResume...");
			
			// The requested index is used only when it lies inside the adapter's range. Otherwise
			// m_curBCI keeps any earlier value, and if it is still null the first page is chosen.
			// On a first start with index -1, page 0 is shown.
			if (m_nCurSelImgIndex > -1 && m_contentListAdapter.getCount() > m_nCurSelImgIndex)
				m_curBCI = (BookContentItem)m_contentListAdapter.getItem(m_nCurSelImgIndex);
			if (m_curBCI == null)
			{
				m_curBCI = (BookContentItem)m_contentListAdapter.getItem(0);
				m_nCurSelImgIndex = 0;
			}
			
			// ShowView loads the page at m_nCurSelImgIndex together with its objects; any
			// exception here is only printed.
			ShowView();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void OnTapHandler(IEPaintView sender) {
		// In view mode a tap slides the top bar and page list in or out together. In edit mode it
		// only closes an open popup and returns to the hand tool.
		if (this.m_curViewMode == VIEW_MODE.VIEW)
		{
			try{
				// 상단 TB && Gridview
				if (this.m_bShowTBTop)
				{
					this.m_tbTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_out));
					this.m_layoutPageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_out));
					
					this.m_tbTop.setVisibility(View.GONE);
					this.m_layoutPageView.setVisibility(View.GONE);
					this.m_bShowTBTop = false;
				}
				else
				{
					this.m_tbTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
					this.m_layoutPageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_in));
					
					this.m_tbTop.setVisibility(View.VISIBLE);
					this.m_layoutPageView.setVisibility(View.VISIBLE);
					this.m_bShowTBTop = true;
				}
			}catch(Exception x)
			{
				x.printStackTrace();
			}
		}
		else
		{
			if (this.m_bPopup)
			{
				this.m_bPopup = false;
				HidePalette();
				// The simulated hand tap sets TOOL_MODE.SELECT.
				onClick(m_btnHand);
			}
		}
	}

	@Override
	public void OnPageScroll(MotionEvent e1, MotionEvent e2) {
		// A positive horizontal drag (finger moving right) goes to the previous page; anything
		// else, including zero, goes to the next. The index is clamped to the list and the page
		// reloads only when the index changed, so swiping right on page 0 stays on 0 without a
		// reload.
		int xDiff = (int)(e2.getX() - e1.getX());
		if (xDiff > 0){// 이전페이지
			Log.d(TAG, "PREV");
			this.m_nOldSelImgIndex = this.m_nCurSelImgIndex;
			this.m_nCurSelImgIndex--;
			if (this.m_nCurSelImgIndex < 0)
				this.m_nCurSelImgIndex = 0;
			if (this.m_nCurSelImgIndex != this.m_nOldSelImgIndex)				// 이전페이지 보여주기
				ShowView();
		}
		else{
			Log.d(TAG, "NEXT");
			this.m_nOldSelImgIndex = this.m_nCurSelImgIndex;
			this.m_nCurSelImgIndex++;
			if (this.m_nCurSelImgIndex >= this.m_contentListAdapter.getCount())
				this.m_nCurSelImgIndex = this.m_contentListAdapter.getCount() - 1;
			if (this.m_nCurSelImgIndex != this.m_nOldSelImgIndex)				// 다음페이지 보여주기
				ShowView();
		}
	}

	@Override
	public void onGlobalLayout() {
		// Runs only once, because the listener removes itself; the handler is therefore attached
		// only after the paint view has been laid out.
		this.m_vPaint.setOnIEPaintViewEventHandler(this);
		this.m_vPaint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
	
	public void initTB(){
		// Switches the toolbars to match m_curViewMode, so callers must set the mode first. View
		// mode shows the top bar and page list and sets the paint view's top margin to 0. Edit
		// mode shows the draw bar, selects the hand tool and sets a 25 pixel top margin.
		this.m_layEffect.setVisibility(View.GONE);
		if (this.m_curViewMode == VIEW_MODE.VIEW)
		{
			this.m_tbEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_out));
			this.m_tbTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
			this.m_layoutPageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_in));
			
			this.m_tbEdit.setVisibility(View.GONE);
			this.m_tbTop.setVisibility(View.VISIBLE);
			this.m_layoutPageView.setVisibility(View.VISIBLE);
			
			// Posted to run after this call returns on the main thread. The new margin is applied,
			// the image rectangle is corrected for it, and then onScroll is called with fixed
			// offsets.
			this.m_tbEdit.post(new Runnable() {
				
				@Override
				public void run() {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) m_vPaint.getLayoutParams();
					lp.topMargin = 0;
					
					AnimationSet animSet2 = new AnimationSet(true);
					Animation anim1 = AnimationUtils.loadAnimation(IEActivity1.this, R.anim.draw_image_up);
					animSet2.addAnimation(anim1);
					
					m_vPaint.setLayoutParams(lp);
					m_vPaint.checkAndCorrectImageViewRect();
					m_vPaint.onScroll(null, null,-2,-2);
					m_vPaint.setAnimation(animSet2);
				}
			});
		}
		else
		{
			this.m_tbEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
			this.m_tbTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_out));
			this.m_layoutPageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_out));
			
			this.m_tbEdit.setVisibility(View.VISIBLE);
			this.m_tbTop.setVisibility(View.GONE);
			this.m_layoutPageView.setVisibility(View.GONE);
			
			onClick(m_btnHand);
			
			this.m_tbEdit.post(new Runnable() {
				
				@Override
				public void run() {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) m_vPaint.getLayoutParams();
					lp.topMargin = 25;
					
					AnimationSet animSet2 = new AnimationSet(true);
					Animation anim1 = AnimationUtils.loadAnimation(IEActivity1.this, R.anim.draw_image_down);
					Animation anim2 = AnimationUtils.loadAnimation(IEActivity1.this, R.anim.draw_image_up);
					Animation anim3 = AnimationUtils.loadAnimation(IEActivity1.this, R.anim.draw_image);
					animSet2.addAnimation(anim1);
					animSet2.addAnimation(anim2);
					animSet2.addAnimation(anim3);
					
					m_vPaint.setLayoutParams(lp);
					m_vPaint.checkAndCorrectImageViewRect();
					// In edit mode onScroll gets a synthetic move event at (-2,-2) for both event
					// arguments, while view mode passes null.
					MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,-2.0f,-2.0f,0);
					m_vPaint.onScroll(ev, ev,-2,2);
					m_vPaint.setAnimation(animSet2);
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		// Back, the two etc buttons, Edit and Done act in either view mode; the tool buttons
		// further down act only in edit view mode.
		if (v == this.m_btnBack)
		{
			m_intentME.putExtra(DEF_PARAM_RESULT_CODE, 0);
			setResult(RESULT_OK, m_intentME);
			finish();
			return;
		}
		else if (v == this.m_imgViewEtc || v == this.m_btnImgEtc)
		{
			QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
			quickAction.setOnActionItemClickListener(this);
			
			// The refresh item's id is XMBMConfig.ID_UPDATE and the location item's id is its
			// string resource id; onItemClick matches on these ids.
			ActionItem update = new ActionItem(XMBMConfig.ID_UPDATE, this.getResources().getString(R.string.TEXT_REFRESH), null);
			ActionItem location = new ActionItem(R.string.TEXT_LOCATION, this.getResources().getString(R.string.TEXT_LOCATION), null);
			
			quickAction.addActionItem(update);
			if (m_bLocationInfo)
				quickAction.addActionItem(location);
			
			// show the popup at the button
			quickAction.show(v);
		}
		else if (v == this.m_btnEdit)
		{
			// initTB then switches the toolbars and selects the hand tool.
			this.m_curViewMode = VIEW_MODE.EDIT;
			initTB();
			return;
		}
		else if (v == this.m_btnDone)
		{
			// 수정된 것 없으면 패스
			HidePalette();
			// There is nothing to save when no delete dialog has been shown and the tool holds no
			// objects; the handler then goes straight back to view mode.
			if (!this.m_bEditSave && this.m_vPaint.GetTool().getObjects().size() <= 0)
			{
				Message msg = new Message();
				msg.what = XMBMConfig.MSG_IMAGE_NOSAVE;
				m_msgHandler.sendMessage(msg);
				return;
			}
			else
			{
				// Yes calls ApplyObjects on the paint view and then saves the object XML
				// (MSG_IMAGE_SAVE). Later only saves the XML (MSG_IMAGE_OBJECT_SAVE). Cancel stays
				// in edit mode. Both save choices show m_progressDialog, and the task and the
				// handler dismiss it.
				CommonDialog		comDialog = new CommonDialog(this);
				comDialog.setMessage(getResources().getString(R.string.MSG_SAVE));
				comDialog.setOnButton1(this.getResources().getString(R.string.TEXT_YES), new Listener.CommonDialog_v3_onClickListener() {
					@Override
					public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
						try{
							m_progressDialog = ProgressDialog.show(IEActivity1.this, "", getResources().getString(R.string.MSG_IMG_SAVE));
							// Only the Yes path gives the paint view the message handler and
							// clears the selection before saving.
							m_vPaint.setParentHandler(m_msgHandler);
							m_vPaint.GetTool().clearSelect();
							new BookContentItemApply(m_vPaint, m_progressDialog, XMBMConfig.MSG_IMAGE_SAVE).
								execute(new String[]{new File(m_strImgSrcFilePath + ".xml").getAbsolutePath()});
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				comDialog.setOnButton2(this.getResources().getString(R.string.TEXT_LATER), new Listener.CommonDialog_v3_onClickListener() {
					@Override
					public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
						try{
							m_progressDialog = ProgressDialog.show(IEActivity1.this, "", getResources().getString(R.string.MSG_IMG_SAVE));
							new BookContentItemApply(m_vPaint, m_progressDialog, XMBMConfig.MSG_IMAGE_OBJECT_SAVE).
								execute(new String[]{new File(m_strImgSrcFilePath + ".xml").getAbsolutePath()});
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				comDialog.setOnButton3(this.getResources().getString(R.string.TEXT_CANCEL), new Listener.CommonDialog_v3_onClickListener() {
					@Override
					public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {

					}
				});
				comDialog.showDialog();
				
				return;
			}
		}
		
		// Each tool button clears the pressed state of the other tool buttons, sets TOOL_MODE and
		// calls checkUI on the paint view. Import, draw-etc and effect return before btnPressed,
		// so they are not left shown as pressed.
		if (this.m_curViewMode == VIEW_MODE.EDIT)//Edit Part
		{
			if (v == this.m_btnPen)
			{
				this.m_btnText.setPressed(false);
				this.m_btnHand.setPressed(false);
				this.m_btnImport.setPressed(false);
				this.m_btnEffect.setPressed(false);
				this.m_btnDrawEtc.setPressed(false);
				m_curToolMode = TOOL_MODE.PEN;
				this.m_vPaint.checkUI();
				ShowDrawPalette();
			} else if (v == this.m_btnImport) {
				m_btnPen.setPressed(false);
				this.m_btnText.setPressed(false);
				this.m_btnHand.setPressed(false);
				this.m_btnEffect.setPressed(false);
				this.m_btnDrawEtc.setPressed(false);
				HidePalette();
				m_curToolMode = TOOL_MODE.NONE;
				m_vPaint.checkUI();
				ShowImportMenu1(this.m_btnImport);
				return;
			} else if (v == this.m_btnDrawEtc) {
				this.m_btnPen.setPressed(false);
				this.m_btnText.setPressed(false);
				this.m_btnHand.setPressed(false);
				this.m_btnImport.setPressed(false);
				this.m_btnEffect.setPressed(false);
				HidePalette();
				m_curToolMode = TOOL_MODE.NONE;
				m_vPaint.checkUI();
				ShowDrawEtcMenu(this.m_btnDrawEtc);
				return;
			} else if (v == this.m_btnText) {
				this.m_btnPen.setPressed(false);
				this.m_btnHand.setPressed(false);
				this.m_btnImport.setPressed(false);
				this.m_btnEffect.setPressed(false);
				this.m_btnDrawEtc.setPressed(false);
				m_curToolMode = TOOL_MODE.TEXT;
				this.m_vPaint.checkUI();
				ShowTextPalette();
			} else if (v == this.m_btnHand) {
				this.m_btnPen.setPressed(false);
				this.m_btnText.setPressed(false);
				this.m_btnImport.setPressed(false);
				this.m_btnEffect.setPressed(false);
				this.m_btnDrawEtc.setPressed(false);
				HidePalette();
				m_curToolMode = TOOL_MODE.SELECT;
				this.m_vPaint.checkUI();
			} else if (v == this.m_btnEffect) {
				this.m_btnPen.setPressed(false);
				this.m_btnText.setPressed(false);
				this.m_btnHand.setPressed(false);
				this.m_btnImport.setPressed(false);
				this.m_btnDrawEtc.setPressed(false);
				HidePalette();
				m_curToolMode = TOOL_MODE.NONE;
				// Effect mode hides the paint view and loads the source file into the GPU view.
				// m_nImgProcWay is reset to -1 before the normal-filter button is tapped.
				m_curEditMode = EDIT_MODE.FILTER;
				m_vPaint.checkUI();
				
				this.m_nImgProcWay = -1;
				btnColorReset();
				
				this.m_tbEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_out));
				this.m_layEffect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
				
				this.m_layEffect.setVisibility(View.VISIBLE);
				this.m_tbEdit.setVisibility(View.GONE);
				
				this.m_GPUImageView.setImage(new File(this.m_strImgSrcFilePath));
				this.m_vPaint.setVisibility(View.GONE);
				this.m_GPUImageView.setVisibility(View.VISIBLE);
				
				this.m_btnImgNormal.performClick();
				return;
			}
			// Marks the tapped pen, text or hand button as pressed.
			btnPressed(v);
		}
	}
	
	/**
	 * Handles the effect bar's buttons by identity. Each call first resets the bright and contrast
	 * button backgrounds, hides the value bar and marks the tapped button pressed; the filter
	 * buttons then record their choice in m_nImgProcWay.
	 */
	public void Effect(View v){
		this.btnColorReset();
		btnPressed(v);
		
		if (v == this.m_btnImgBright)			// Light On,Off
		{
			// Brightness starts at 0 with the bar at 50, contrast at 1.0 with the bar at 25, and
			// sketch with the bar at 20. The adjuster from switchFilterTo applies the bar position
			// when onProgressChanged fires, which setProgress triggers only when the value
			// actually changes.
			switchFilterTo(new GPUImageBrightnessFilter(0.0f));
			m_sbValue.setProgress(50);
			
			if (m_layProcess.getVisibility() != View.VISIBLE)
			{
				m_layProcess.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
				m_layProcess.setVisibility(View.VISIBLE);
			}
			
			this.m_nImgProcWay = XMBMConfig.IP_WAY_BRIGHT;
		}
		else if (v == this.m_btnImgContrast)	// Contast
		{
			switchFilterTo(new GPUImageContrastFilter(1.0f));
			m_sbValue.setProgress(25);
			
			if (m_layProcess.getVisibility() != View.VISIBLE)
			{
				m_layProcess.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
				m_layProcess.setVisibility(View.VISIBLE);
			}
			
			this.m_nImgProcWay = XMBMConfig.IP_WAY_CONTRAST;
		}
		else if (v == this.m_btnImgNormal)		// Original
		{
			switchFilterTo(new GPUImageFilter());
			// Normal reloads the source file into the GPU view and hides the value bar, because
			// the plain filter has nothing to adjust.
			m_GPUImageView.setImage(new File(this.m_strImgSrcFilePath));
			
			m_layProcess.setVisibility(View.GONE);
			
			this.m_nImgProcWay = XMBMConfig.IP_WAY_ORG;
		}
		else if (v == this.m_btnImgBW) 					// Sketch
		{
			switchFilterTo(new GPUImageSketchFilter());
			
			m_sbValue.setProgress(20);
			if (m_layProcess.getVisibility() != View.VISIBLE)
			{
				m_layProcess.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
				m_layProcess.setVisibility(View.VISIBLE);
			}
			
			this.m_nImgProcWay = XMBMConfig.IP_WAY_BW;
		}
		else if (v == this.m_btnImgGray)			// Gray
		{
			// 이미 Gray가 아닐때만
			if (this.m_nImgProcWay != XMBMConfig.IP_WAY_GRAY)
			{
				switchFilterTo(new GPUImageGrayscaleFilter());
				this.m_nImgProcWay = XMBMConfig.IP_WAY_GRAY;
			}
		}
		else if (v == this.m_btnEffectDone) 	// Done
		{
			this.m_curEditMode = EDIT_MODE.EDIT;
			m_layProcess.setVisibility(View.GONE);
			
			// Any recorded filter, including Normal, passes the GPU image to
			// EffectBitmapAsyncTask1 with JOB_FILESAVE and the handler. Only -1, which entry into
			// effect mode and onKeyDown set, restores the paint view directly from the unchanged
			// source path.
			if (this.m_nImgProcWay != -1)
			{
				EffectBitmapAsyncTask1 effectAsyncTask = new EffectBitmapAsyncTask1(IEActivity1.this, 
						m_strImgSrcFilePath, 
						m_GPUImageView.getGPUImage(), 
						XMBMConfig.JOB_FILESAVE,
						m_msgHandler);
		      
		      effectAsyncTask.execute();
			}
			else
			{
				onClick(m_btnHand);
				// 원본 그대로
				this.m_vPaint.setImageSourcePath(m_strImgSrcFilePath);
				
				this.m_tbEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
				this.m_layEffect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_out));
				this.m_tbEdit.setVisibility(View.VISIBLE);
				this.m_layEffect.setVisibility(View.GONE);
				
				this.m_vPaint.setVisibility(View.VISIBLE);
				this.m_GPUImageView.setVisibility(View.GONE);
			}
		}
	}
	
	public void btnPressed(View v){
		// Posted, so the pressed state is set after the current click has finished its own
		// handling.
		v.post(new Runnable() {
			
			@Override
			public void run() {
				v.setPressed(true);
			}
		});
	}
	
	public void btnColorReset(){
		this.m_layProcess.setVisibility(View.GONE);
		
		m_btnImgContrast.setBackgroundResource(R.color.COLOR_TRANSPARENT);
		m_btnImgBright.setBackgroundResource(R.color.COLOR_TRANSPARENT);
	}
	
	/**
	 * Removes both the palette and the object popup menu from the root layout. Every Show...
	 * method calls this first, so a new popup replaces any earlier one.
	 */
	public void HidePalette()
	{
		if (m_palette != null)
		{
			this.m_layoutRoot.removeView(m_palette);
			m_palette = null;
		}
		
		if (m_mnuPopup != null)
		{
			this.m_layoutRoot.removeView(m_mnuPopup);
			m_mnuPopup = null;
		}
		
		this.m_arrPalControl.clear();
		m_bPopup = false;
	}
	
	public void ShowDrawPalette()
	{
		HidePalette();
		
		// With an object selected, the shape menu is left out and the controls start from that
		// object's width, color and alpha. With none selected, they start from m_curProperty, the
		// defaults for new drawings.
		IEObject objCurrent = m_vPaint.GetTool().getCurrentSelectedObject();
		
		m_palette = new IEPaletteView1(this);
		IEPaletteMenu1 palMenu = null;
		
		if (objCurrent == null)
		{
			// Menu
			palMenu = new IEPaletteMenu1(this);
			palMenu.m_nTag = 0;
			palMenu.setEventHanlder(this);
			palMenu.addMenuItem(0, BitmapFactory.decodeResource(getResources(), R.drawable.n2_rectangle), 2);
			palMenu.addMenuItem(1, BitmapFactory.decodeResource(getResources(), R.drawable.n2_circle), 3);
			palMenu.addMenuItem(2, BitmapFactory.decodeResource(getResources(), R.drawable.n2_line), 1);
			palMenu.addMenuItem(3, BitmapFactory.decodeResource(getResources(), R.drawable.n2_freeline), 0);
			
			// The first time the draw palette opens, the pen mode defaults to index 0, the
			// rectangle.
			if (this.m_curPenMode == -1)
				this.m_curPenMode = 0;
			palMenu.setSelectedIndex(this.m_curPenMode);
			palMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			m_palette.addView(palMenu);
		}
		
		IEPaletteLineAlpha palLineAlpha = new IEPaletteLineAlpha(this);
		// Line Width
		palLineAlpha.setEventHanlder(this);
		palLineAlpha.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		if (objCurrent == null)
		{
			palLineAlpha.setLineWidth(m_curProperty.getLineWith());
			palLineAlpha.setCurSelectedColor(m_curProperty.getColor_Line());
			palLineAlpha.setCurSelectedAlpha(m_curProperty.getColor_Alpha());
		} else {
			palLineAlpha.setLineWidth(objCurrent.getLineWidth());
			palLineAlpha.setCurSelectedColor(objCurrent.getLineColor());
			palLineAlpha.setCurSelectedAlpha(objCurrent.getColorAlpha());
		}
		m_palette.addView(palLineAlpha);
		// Listed so that IEPalette_OnChangeColor, OnChangeAlpha and OnChangeAlphaColor keep this
		// control's preview in step.
		m_arrPalControl.add(palLineAlpha);
		
		// 기본 설정값
		IEPaletteColorDefault palAlphaColor = new IEPaletteColorDefault(this);
		palAlphaColor.setAlpha(true);
		palAlphaColor.m_nTag = 0;
		palAlphaColor.setEventHanlder(this);
		palAlphaColor.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		m_palette.addView(palAlphaColor);
		
		// Color
		IEPaletteColor1 palColor = new IEPaletteColor1(this);
		palColor.m_nTag = 0;
		palColor.setEventHanlder(this);
		if (objCurrent == null) {
			palColor.setCurSelectedColor(m_curProperty.getColor_Line());
		} else {
			palColor.setCurSelectedColor(objCurrent.getLineColor());
		}
		palColor.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		m_palette.addView(palColor);
		
		// Added invisible so it is measured first; ShowPalette then reads its size, places it and
		// makes it visible.
		this.m_layoutRoot.addView(m_palette);
		m_palette.setVisibility(View.INVISIBLE);
		
		m_palette.setBackgroundResource(R.drawable.palette_border);
		
		this.ShowPalette(objCurrent);
	}
	
	
	public void ShowTextPalette()
	{
		HidePalette();
		
		IEObject objCurrent = m_vPaint.GetTool().getCurrentSelectedObject();
		
		m_palette = new IEPaletteView1(this);
		IEPaletteMenu1 palMenu = null;
		
		// A null selection also passes this test, so the alignment menu appears for new text and
		// for selected text objects and is left out only for a selected link.
		if (!(objCurrent instanceof IEObject_Link))
		{
			// Menu
			palMenu = new IEPaletteMenu1(this);
			palMenu.setEventHanlder(this);
			palMenu.m_nTag = 1;
			palMenu.addMenuItem(0, BitmapFactory.decodeResource(getResources(), R.drawable.n3_text_left), 0);
			palMenu.addMenuItem(1, BitmapFactory.decodeResource(getResources(), R.drawable.n3_text_center), 1);
			palMenu.addMenuItem(2, BitmapFactory.decodeResource(getResources(), R.drawable.n3_text_right), 2);
			
			palMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// 정렬 플래그: 1 = 왼쪽, 2 = 가운데, 4 = 오른쪽
			if (m_curProperty.getAlign_Text() == 0)
				m_curProperty.setAlign_Text(1);
			// The lowest set bit wins: a stored value of 3 selects the left item.
			if ((m_curProperty.getAlign_Text() & 1) == 1)
				palMenu.setSelectedIndex(0);
			else if ((m_curProperty.getAlign_Text() & 2) == 2)
				palMenu.setSelectedIndex(1);
			else if ((m_curProperty.getAlign_Text() & 4) == 4)
				palMenu.setSelectedIndex(2);
			
			m_palette.addView(palMenu);
		}
		
		// For new text, font width and color come from m_curProperty; for a selected object they
		// come from its line width and line color.
		IEPaletteFontWidth palFontWidth = new IEPaletteFontWidth(this);
		// Line Width
		palFontWidth.setEventHanlder(this);
		palFontWidth.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		if (objCurrent == null) {
			palFontWidth.setCurSelectedColor(m_curProperty.getColor_Font());
			palFontWidth.setLineWidth(m_curProperty.getFontWidth());
		} else {
			palFontWidth.setCurSelectedColor(objCurrent.getLineColor());
			palFontWidth.setLineWidth(objCurrent.getLineWidth());
		}
		m_palette.addView(palFontWidth);
		m_arrPalControl.add(palFontWidth);
		
		// Text Color
		IEPaletteColor1 palColor = new IEPaletteColor1(this);
		palColor.setEventHanlder(this);
		palColor.m_nTag = 1;
		palColor.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		m_palette.addView(palColor);
		
		this.m_layoutRoot.addView(m_palette);
		m_palette.setVisibility(View.INVISIBLE); // 화면에 안보이게 하고
		
		m_palette.setBackgroundResource(R.drawable.palette_border);
		
		this.ShowPalette(objCurrent);
	}
	
	private void ShowPalette(IEObject objCurrent)
	{
		final IEObject objItem = objCurrent;
		// Positioned in a posted runnable so the palette's getWidth and getHeight hold their
		// laid-out values.
		m_palette.post(new Runnable() {
			
			@Override
			public void run() {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, 0);
				int nTopMargin = 0; // palette가 위치할 top위치
				int nLeftMargin = 0; // palette가 위치할 left위치
				
				// For a selected object, the vertical side (top or bottom) with more free space is
				// chosen, and the horizontal side likewise, each only if the palette fits there;
				// equal distances choose neither side. Example: a 1000x800 view, an on-screen
				// frame (100,500)-(300,600) and a 200x150 palette give top 500 over bottom 200 and
				// right 700 over left 100, so top-right. centerX 200 minus 100 is positive, so the
				// palette lands at left 100, top 350, centered above the object.
				if (objItem != null)
				{
					Rect rectDrawing = new Rect();
					m_vPaint.getDrawingRect(rectDrawing); // VIEW전체 영역
					
					// rt is the object's frame passed through ClientToScreen; the four distances
					// below run from it to the paint view's edges.
					RectF rt = m_vPaint.ClientToScreen(objItem.getFrame());
					int nMargin = 0; // 보이지 않기 위한 위치를 찾을 때 더하거나 빼주는 구간
					int nTop = (int)(rt.top); // 상단부터 좌표 거리
					int nBottom = (int)(m_vPaint.getHeight() - rt.bottom); // 하단부터좌표 거리
					int nLeft = (int)rt.left; // 좌측부터 좌표 거리
					int nRight = (int)(m_vPaint.getWidth() - rt.right); // 우측부터 좌표 거리
					boolean bTop = false; // 상단위치의 Palette를 만들기 위한 변수
					boolean bBottom = false; // 하단위치의 Palette를 만들기 위한 변수
					boolean bLeft = false; // 좌측위치의 Palette를 만들기 위한 변수
					boolean bRight = false; // 우측위치의 Palette를 만들기 위한 변수
					
					if (nTop > nBottom)
					{
						if (nTop > (m_palette.getHeight() + nMargin))
							bTop = true;
					}
					else if (nTop < nBottom)
					{
						if (nBottom > (m_palette.getHeight() + nMargin))
							bBottom = true;
					}
					
					if (nLeft > nRight)
					{
						if (nLeft > (m_palette.getWidth() + nMargin))
							bLeft = true;
					}
					else if (nLeft < nRight)
					{
						if (nRight > (m_palette.getWidth() + nMargin))
							bRight = true;
					}
					
					// In the corner cases the first test that passes wins: center horizontally on
					// the object, else vertically, else move to the side with more room, counted
					// in whole palette widths against palette heights.
					if (bTop & bLeft) // top, left
					{
						nLeftMargin = nLeft - m_palette.getWidth();
						nTopMargin = nTop - m_palette.getHeight();
						
						if ((rt.centerX() + (m_palette.getWidth() / 2)) < m_vPaint.getRight())
						{
							nLeftMargin = (int)rt.centerX() - (m_palette.getWidth() / 2);
						}
						else if ((rt.centerY() + (m_palette.getHeight() / 2)) < m_vPaint.getBottom())
						{
							nTopMargin = (int)rt.centerY() - (m_palette.getHeight() / 2);
						}
						else if ((nLeft / m_palette.getWidth()) > (nTop / m_palette.getHeight()))
						{
							nLeftMargin = (int)rt.left - m_palette.getWidth();
						}
						else
						{
							nTopMargin = (int)rt.top - m_palette.getHeight();
						}
					}
					else if (bTop & bRight) // top, right
					{
						nLeftMargin = (int)rt.right;
						nTopMargin = nTop - m_palette.getHeight();
						
						if ((rt.centerX() - (m_palette.getWidth() / 2)) > 0)
						{
							nLeftMargin = (int)rt.centerX() - (m_palette.getWidth() / 2);
						}
						else if ((rt.centerY() + (m_palette.getHeight() / 2)) < m_vPaint.getBottom())
						{
							nTopMargin = (int)rt.centerY() - (m_palette.getHeight() / 2);
						}
						else if ((nRight / m_palette.getWidth()) > (nTop / m_palette.getHeight()))
						{
							nLeftMargin = (int)rt.right;
						}
						else
						{
							nTopMargin = (int)rt.top - m_palette.getHeight();
						}
					}
					else if (bBottom & bLeft) // bottom, left
					{
						nLeftMargin = nLeft - m_palette.getWidth();
						nTopMargin = (int)rt.bottom;
						
						if ((rt.centerX() + (m_palette.getWidth() / 2)) < m_vPaint.getRight())
						{
							nLeftMargin = (int)rt.centerX() - (m_palette.getWidth() / 2);
						}
						else if ((rt.centerY() + (m_palette.getHeight() / 2)) < m_vPaint.getBottom())
						{
							nTopMargin = (int)rt.centerY() - (m_palette.getHeight() / 2);
						}
						else if ((nLeft / m_palette.getWidth()) > (nBottom / m_palette.getHeight()))
						{
							nLeftMargin = (int)rt.left - m_palette.getWidth();
						}
						else
						{
							nTopMargin = (int)rt.bottom;
						}
					}
					else if (bBottom & bRight) // bottom, right
					{
						nLeftMargin = (int)rt.right;
						nTopMargin = (int)rt.bottom;
						
						if ((rt.centerX() - (m_palette.getWidth() / 2)) > 0)
						{
							nLeftMargin = (int)rt.centerX() - (m_palette.getWidth() / 2);
						}
						else if ((rt.centerY() + (m_palette.getHeight() / 2)) < m_vPaint.getBottom())
						{
							nTopMargin = (int)rt.centerY() - (m_palette.getHeight() / 2);
						}
						else if ((nRight / m_palette.getWidth()) > (nTop / m_palette.getHeight()))
						{
							nLeftMargin = (int)rt.right;
						}
						else
						{
							nTopMargin = (int)rt.bottom;
						}
					}
					else if (bTop)
					{
						// Room above only: the palette is centered horizontally over the object.
						// The other single-side cases work the same way, and when no side is free
						// the palette is centered on the object itself.
						nLeftMargin = (int)rt.centerX() - (m_palette.getWidth() / 2);
						nTopMargin = nTop - m_palette.getHeight();
					}
					else if (bBottom)
					{
						nLeftMargin = (int)rt.centerX() - (m_palette.getWidth() / 2);
						nTopMargin = (int)rt.bottom;
					}
					else if (bLeft)
					{
						nLeftMargin = nLeft - m_palette.getWidth();
						nTopMargin = (int)rt.centerY() - (m_palette.getHeight() / 2);
					}
					else if (bRight)
					{
						nLeftMargin = (int)rt.right;
						nTopMargin = (int)rt.centerY() - (m_palette.getHeight() / 2);
					}
					else
					{
						nLeftMargin = (int)rt.centerX() - (m_palette.getWidth() / 2);
						nTopMargin = (int)rt.centerY() - (m_palette.getHeight() / 2);
					}
				}
				else
				{
					// With no selection the palette is centered in the paint view; a 1000x800 view
					// and a 200x150 palette give left 400, top 325.
					nTopMargin = (m_vPaint.getHeight() - m_palette.getHeight()) / 2;
					nLeftMargin = (m_vPaint.getWidth() - m_palette.getWidth()) / 2;
					
				}
				
				lp.topMargin = nTopMargin;
				lp.leftMargin = nLeftMargin;
				m_palette.setLayoutParams(lp);
				
				// Animated toward the final top margin, then shown, and m_bPopup marks it as open.
				IEPaintViewAnimation.getAnimationSet_FromTop(m_palette, 500, nTopMargin).start();
				
				m_palette.setVisibility(View.VISIBLE);
				m_bPopup = true;
			}
		});
	}
	
	
	// 도구
	public void ShowDrawEtcMenu(View viewItem)
	{
		HidePalette();
		
		m_mnuPopup = new IEPaletteHorizontalMenu(this);
		m_mnuPopup.setEventHanlder(this);
		m_mnuPopup.setTag(viewItem);
		
		// Built only when missing; onPause clears it, so the next call rebuilds it.
		if (m_drawQuickAction == null)
		{
			m_drawQuickAction = new QuickAction(this, QuickAction.HORIZONTAL);
			m_drawQuickAction.setOnActionItemClickListener(m_mnuPopup); // 메뉴 선택
			m_drawQuickAction.setOnDismissListener(this); // 메뉴 사라짐
			
			ActionItem drawAcItem = new ActionItem(R.string.TEXT_LINK, this.getResources().getString(R.string.TEXT_LINK), null);
			m_drawQuickAction.addActionItem(drawAcItem);
		}
		
		m_drawQuickAction.show(viewItem);
		m_bPopup = true;
	}
	
	public void ShowImportMenu1(View viewItem)
	{
		HidePalette();
		
		m_mnuPopup = new IEPaletteHorizontalMenu(this);
		m_mnuPopup.setEventHanlder(this);
		m_mnuPopup.setTag(viewItem);
		
		// A new menu each time, with camera and album items whose ids are their string resource
		// ids; IEPalette_OnSelectedChanged compares nNewSel with those ids.
		QuickAction quickAction = new QuickAction(this, QuickAction.HORIZONTAL);
		quickAction.setOnActionItemClickListener(m_mnuPopup); // 메뉴 선택
		quickAction.setOnDismissListener(this); // 메뉴 사라짐
		
		ActionItem acItem = new ActionItem(R.string.TEXT_ADD_FROMCAMERA, this.getResources().getString(R.string.TEXT_ADD_FROMCAMERA), null);
		quickAction.addActionItem(acItem);
		
		ActionItem acItem1 = new ActionItem(R.string.TEXT_ADD_FROMALBUM, this.getResources().getString(R.string.TEXT_ADD_FROMALBUM), null);
		quickAction.addActionItem(acItem1);
		
		quickAction.show(viewItem);
		
		m_bPopup = true;
	}
	
	
	@Override
	public void IEPalette_OnSelectedChanged(Object sender, int nOldSel, int nNewSel) {
		Log.d(TAG, String.format("PMenu: %d, %d", nOldSel, nNewSel));
		// Horizontal menus come from two places. The import and draw-etc menus tag them with the
		// tapped button, which is a View. OnMenuClicked tags them with this activity, so the tag's
		// type tells a toolbar menu from an object's popup menu.
		if (sender instanceof IEPaletteHorizontalMenu)
		{
			// 그림그리기 TAB
			HidePalette();
			
			IEPaletteHorizontalMenu palMenu = (IEPaletteHorizontalMenu)sender;
			if (palMenu.getTag() instanceof View) // 가져오기, 링크 메뉴
			{

				if (nNewSel == R.string.TEXT_ADD_FROMCAMERA)
				{
					try
					{
						 // The camera writes into a temp file exposed through the FileProvider.
						 // Both names are also stored in MainApplication so onActivityResult can
						 // restore them if these fields are empty when the result arrives.
						 m_strTempImportImageFileName = XMBMConfig.getTempFileNameInTempPath(this, ".jpg");
						 
						File f = new File(m_strTempImportImageFileName);
						// Creates an empty file under the same name in app-private storage before
						// the URI is handed out.
						FileOutputStream fos = openFileOutput(f.getName(), MODE_PRIVATE);
						fos.close();
						Uri uri = FileProvider.getUriForFile(this, "com.soltaza.thechaek.provider", f);
						
                        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
									
							MainApplication.getApp().setTmpImportImageFileName(m_strTempImportImageFileName);
							MainApplication.getApp().setTmpBookFileName(m_strImgSrcFilePath);
							startActivityForResult(takePictureIntent, DEF_ACTIONCODE_TAKEPICTURE);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				} 
				else if (nNewSel == R.string.TEXT_ADD_FROMALBUM)
				{
					
					try {
			            Intent intent = new Intent();
			            intent.setType("image/*");
			            intent.setAction(Intent.ACTION_GET_CONTENT);
			            startActivityForResult(Intent.createChooser(intent, 
			            		this.getResources().getString(R.string.TEXT_SELECT_PICTURE)), 
			            		DEF_ACTIONCODE_PICKPICTURE);
			        } catch(Exception ex) {
			        	ex.printStackTrace();
			        }
				} else if (nNewSel == R.string.TEXT_LINK) {
					m_curToolMode = TOOL_MODE.LINK;
					this.m_vPaint.checkUI();
				}
			} else {
				// For an object's popup menu, the choice is forwarded to the selected object, if
				// there is one.
				IEObject objIE = m_vPaint.GetTool().getCurrentSelectedObject();
				if (objIE != null)
					objIE.procPopupMenu(nNewSel); // 메소드 ID
			}
		}
		else
		{
			// The remaining senders are the shape and alignment menus. m_nTag 0 is the draw
			// palette's shape menu; 1 is the text palette's alignment menu, which sets the flag on
			// the selected object or, with none, on m_curProperty.
			IEPaletteMenu1 palMenu = (IEPaletteMenu1)sender;
			Object objTag = palMenu.getTag();
			if (objTag == null)
			{
				if (palMenu.m_nTag == 0) // Tag 0은 그리기 도구 메뉴
					m_curPenMode = nNewSel;
				else
				{
					IEObject objCurrent = m_vPaint.GetTool().getCurrentSelectedObject();
					if (objCurrent == null) {
						// Menu index 0, 1 and 2 map to align flags 1, 2 and 4; any other index
						// also gives 4.
						if (nNewSel == 0)
							m_curProperty.setAlign_Text(1);
						else if (nNewSel == 1)
							m_curProperty.setAlign_Text(2);
						else
							m_curProperty.setAlign_Text(4);
					} else {
						if (nNewSel == 0)
							objCurrent.setAlign(1);
						else if (nNewSel == 1)
							objCurrent.setAlign(2);
						else
							objCurrent.setAlign(4);
					}
				}
			}
		}
	}

	@Override
	public void IEPalette_OnChangeLineWidth(Object sender, boolean bDragging, float fLineWidth) {
		Log.d(TAG, String.format("PLWidth: %f, %d", fLineWidth, bDragging ? 1 : 0));
		
		IEObject objCurrent = m_vPaint.GetTool().getCurrentSelectedObject();
		
		// With no selection, the width goes to the default for the sender's type: font width from
		// IEPaletteFontWidth, line width from IEPaletteLineWidth1, and senders of any other type
		// change nothing. With a selection, the object's line width changes whatever the sender.
		if (objCurrent == null)
		{
			if (sender instanceof IEPaletteFontWidth)
				m_curProperty.setFontWidth(fLineWidth);
			else if (sender instanceof IEPaletteLineWidth1)
				m_curProperty.setLineWidth(fLineWidth);
		}
		else
		{
			objCurrent.setLineWidth(fLineWidth);
		}
	}

	@Override
	public void IEPalette_OnChangeColor(Object sender, boolean bDragging, int nColor) {
		Log.d(TAG, String.format("PCOLOR: %d, %d, %d: %d", Color.red(nColor), Color.green(nColor), Color.blue(nColor), bDragging ? 1 : 0));
		
		// A new color resets the default alpha to an opaque 255, while a selected object keeps its
		// own alpha. Either way, every listed control then gets the color and the alpha that now
		// applies.
		int nAlpha = 255;
		IEObject objCurrent = m_vPaint.GetTool().getCurrentSelectedObject();
		// The sender is cast to IEPaletteColor1; its m_nTag (0 line, 1 font) picks which default
		// color changes.
		IEPaletteColor1 palCol = (IEPaletteColor1)sender;
		if (objCurrent == null)
		{
			if (palCol.m_nTag == 0)
				m_curProperty.setColor_Line(nColor);
			else
				m_curProperty.setColor_Font(nColor);
			
			m_curProperty.setColor_Alpha(nAlpha);
		}
		else
		{
			nAlpha = objCurrent.getColorAlpha();
			objCurrent.setLineColor(nColor);
			objCurrent.setColorAlpha(nAlpha);
		}
		
		for (int i = 0; i < m_arrPalControl.size(); i++)
		{
			m_arrPalControl.get(i).setCurSelectedColor(nColor);
			m_arrPalControl.get(i).setCurSelectedAlpha(nAlpha);
		}
	}

	@Override
	public void IEPalette_OnChangeAlpha(Object sender, boolean bDragging, int nAlpha) {
		IEObject objCurrent = m_vPaint.GetTool().getCurrentSelectedObject();
		// The alpha goes to the selected object or to the defaults and is copied to every listed
		// control.
		if (objCurrent == null)
		{
			m_curProperty.setColor_Alpha(nAlpha);
		}
		else
		{
			objCurrent.setColorAlpha(nAlpha);
		}
		
		for (int i = 0; i < m_arrPalControl.size(); i++)
		{
			m_arrPalControl.get(i).setCurSelectedAlpha(nAlpha);
		}
	}

	@Override
	public void IEPalette_OnChangeAlphaColor(Object sender, boolean bDragging, int nColor) {
		IEObject objCurrent = m_vPaint.GetTool().getCurrentSelectedObject();
		// Sets the color with a fixed alpha of 127 out of 255 on the selection or on the defaults,
		// and copies both to every listed control.
		if (objCurrent == null)
		{
			m_curProperty.setColor_Line(nColor);
			m_curProperty.setColor_Alpha(127);
		}
		else
		{
			objCurrent.setLineColor(nColor);
			objCurrent.setColorAlpha(127);
		}
		
		for (int i = 0; i < m_arrPalControl.size(); i++)
		{
			m_arrPalControl.get(i).setCurSelectedColor(nColor);
			m_arrPalControl.get(i).setCurSelectedAlpha(127);
		}
	}
	
	// Event - Object Menu Selected
	@Override
	public void OnMenuClicked(IEObject obj) {
		// Popup Menu 생성
		HidePalette();
		
		// Builds the selected object's popup from its XMBMMenu entries, adds it hidden so it gets
		// measured, and positions it in a posted runnable once its size is known.
		m_mnuPopup = new IEPaletteHorizontalMenu(this);
		m_mnuPopup.setEventHanlder(this); // 전달해줄 핸들러
		m_mnuPopup.setTag(this); // IEActivity에 대한 정보를 전달한다.
		
		ArrayList<Object> arrMenu = obj.getPopupMenuArray(); // obj는 text인 "테스트" , rect, line 등 그려지는 객체가 된다.
		
		for (int i = 0; i < arrMenu.size(); i++)
		{
			XMBMMenu menu = (XMBMMenu)arrMenu.get(i); // arrMenu에 설정된 것을 가져온다.
				m_mnuPopup.addMenuItem(menu.m_nResourcesID.intValue(), i); // 생성되는 메뉴정보를 Palette에 전달한다.
		}

		m_mnuPopup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		m_layoutRoot.addView(m_mnuPopup); // 해당 레이아웃에 팔레트 붙인다.
		m_mnuPopup.setVisibility(View.INVISIBLE); // 화면에 안보이게 하고
		
		final IEObject objItem = obj;
		m_mnuPopup.post(new Runnable() {
			
			@Override
			public void run() {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, 0);
				int nTopMargin = 0; // Menu가 위치할 top위치
				int nLeftMargin = 0; // Menu가 위치할 left위치
				
				RectF rt = m_vPaint.ClientToScreen(objItem.getFrame());
				
				// The menu is placed 2 pixels above the on-screen frame; if that would reach the
				// top edge, it moves down by the menu height plus 2 from the frame's top.
				// Horizontally, if left plus menu width fits, it starts at the frame's left, or at
				// 10 when the frame starts at or left of 0; otherwise it is right-aligned to the
				// view. Example: left 50, width 120 and view 1000 give 170, which fits, so left
				// 50.
				nTopMargin = (int)rt.top - m_mnuPopup.getHeight() - 2;
				if (nTopMargin <= 0)
					nTopMargin = (int)rt.top + m_mnuPopup.getHeight() + 2;
				
				nLeftMargin = (int)rt.left + m_mnuPopup.getWidth();
				if (nLeftMargin > m_vPaint.getWidth())
					nLeftMargin = m_vPaint.getWidth() - m_mnuPopup.getWidth();
				else if (rt.left > 0)
					nLeftMargin = (int)rt.left;
				else
					nLeftMargin = 10;
				
				lp.topMargin = nTopMargin;
				lp.leftMargin = nLeftMargin;
				m_mnuPopup.setLayoutParams(lp);
				
				m_mnuPopup.setVisibility(View.VISIBLE);
				m_bPopup = true;
			}
		});
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void OnShowProperty(IEObject obj) {
		IEObject objCurrent = m_vPaint.GetTool().getCurrentSelectedObject();
		// Opens a palette only while something is selected: rectangle objects get the draw palette
		// and every other object the text palette.
		if (objCurrent != null)
		{
			if (obj instanceof IEObject_Rect)
				ShowDrawPalette();
			else
				ShowTextPalette();
		}
	}

	@Override
	public void PleaseDeleteME(final IEObject obj) {
		// An object already flagged as deleted is removed without asking; otherwise a
		// non-cancelable confirmation comes first. m_bEditSave is set before the answer, so Done
		// later offers to save even if the user chose No.
		if (obj.isDeleted())
		{
			m_vPaint.GetTool().deleteObject(obj);
		}
		else
		{
			this.m_bEditSave = true;
			CommonDialog		comDialog = new CommonDialog(this);
			comDialog.setMessage(getResources().getString(R.string.MSG_DELETE));
			comDialog.setCancelable(false);
			comDialog.setOnButton1(this.getResources().getString(R.string.TEXT_YES), new Listener.CommonDialog_v3_onClickListener() {
				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
					m_vPaint.GetTool().deleteObject(obj);
					// Either answer leaves the hand button shown pressed.
					m_btnHand.setPressed(true);
				}
			});
			comDialog.setOnButton2(this.getResources().getString(R.string.TEXT_NO), new Listener.CommonDialog_v3_onClickListener() {
				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
					m_btnHand.setPressed(true);
				}
			});
			comDialog.showDialog();
		}
	}

	@Override
	public void ShowTextInput(final IEObject obj) {
		// A link object gets a description and URI form; a text object gets a single-line input
		// filled with its text, or with its hint when the text is empty. Cancel deletes a link
		// whose URI field is blank, or text that is blank or equal to the help text, so an object
		// left empty is removed. Every button returns to the hand tool.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, 5);
		alertDialogBuilder.setTitle("");
		
		if (obj instanceof IEObject_Link)
		{
			// Add
			final IEObject_Link objLink = (IEObject_Link)obj;
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.v3_custom_dialog_link,(ViewGroup) findViewById(R.id.layout_root));
			alertDialogBuilder.setView(layout);
			
			EditText txtDescription = (EditText)layout.findViewById(R.id.m_txtDescription);
			EditText txtLinkUri = (EditText)layout.findViewById(R.id.m_txtUri);
			
			txtDescription.setText(objLink.getDescription());
			if (objLink.getUri().length() > 0)
				txtLinkUri.setText(objLink.getUri());
			
			alertDialogBuilder.
			setTitle(this.getResources().getString(R.string.MSG_LINK_DIALOG)).
			setCancelable(false).
			setPositiveButton(R.string.TEXT_YES, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Reads the fields back from the dialog at click time instead of using the
					// views captured above.
					EditText txtDescription = (EditText)((AlertDialog)dialog).findViewById(R.id.m_txtDescription);
					EditText txtLinkUri = (EditText)((AlertDialog)dialog).findViewById(R.id.m_txtUri);
					objLink.setDescription(txtDescription.getText().toString());
					objLink.setUri(txtLinkUri.getText().toString());
					IEActivity1.this.onClick(m_btnHand);
				}
			}).
			setNegativeButton(R.string.TEXT_CANCEL, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					EditText txtLinkUri = (EditText)((AlertDialog)dialog).findViewById(R.id.m_txtUri);
					if (txtLinkUri.getText().toString().trim().length() < 1)
						m_vPaint.GetTool().deleteObject(obj);
					IEActivity1.this.onClick(m_btnHand);
				}
			});
		}
		else if (obj instanceof IEObject_Text)
		{
			final IEObject_Text objText = (IEObject_Text)obj;
			
			EditText txtInput = new EditText(this);
			txtInput.setInputType(InputType.TYPE_CLASS_TEXT);
			
			alertDialogBuilder.setView(txtInput);
			if (objText.getText().length() > 0)
				txtInput.setText(objText.getText());
			else
				txtInput.setHint(objText.getHelpText()); // 힌트정보도 넣는다.
			
			alertDialogBuilder.
			setTitle(this.getResources().getString(R.string.TEXT_HELP)).
			setCancelable(false).
			setPositiveButton(R.string.TEXT_YES, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					objText.setText(txtInput.getText().toString());
					IEActivity1.this.onClick(m_btnHand);
				}
			}).
			setNegativeButton(R.string.TEXT_CANCEL, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (txtInput.getText().toString().trim().length() < 1 || txtInput.getText().toString().trim().equals(getResources().getString(R.string.TEXT_HELP)))
						m_vPaint.GetTool().deleteObject(obj);
					IEActivity1.this.onClick(m_btnHand);
				}
			});
		}
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	@Override
	public void AddObject(IEObject obj) {
		// After the paint view adds an object, the tool goes back to hand (select).
		onClick(m_btnHand);
	}
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy...");
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Camera result: fields that are empty are restored from MainApplication, the capture is
		// copied to the page's import file name, the temp file is deleted, and the copy is added
		// as an image object.
		if (requestCode == DEF_ACTIONCODE_TAKEPICTURE)
		{
			if(resultCode == RESULT_OK) {
				try
				{
					Log.d(TAG, String.format("IF: %s", m_strTempImportImageFileName));
					if (m_strTempImportImageFileName.equals(""))
						m_strTempImportImageFileName = MainApplication.getApp().getTmpImportImageFileName();
					if (m_strImgSrcFilePath.equals(""))
						m_strImgSrcFilePath = MainApplication.getApp().getTmpBookFileName();

					String strImportImageFileName = XMBMConfig.getImportFileName(m_strImgSrcFilePath);
					XMFileUtil.copyFile(m_strTempImportImageFileName, strImportImageFileName);
					XMFileUtil.DeleteRecursive(m_strTempImportImageFileName);

					m_vPaint.GetTool().addImageObject(strImportImageFileName);
					onClick(m_btnHand);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		else if (requestCode == DEF_ACTIONCODE_PICKPICTURE)
	    {
	        if(resultCode == RESULT_OK){  
	        	// Album result: a worker thread decodes the picture and rewrites it as JPEG at
	        	// quality 100. The handler gets MSG_IMPORT_PICTURE with arg1 0 and the path, or
	        	// arg1 -1 on any Throwable, including a failed decode that leaves image null. The
	        	// hand tool is selected at once, before the thread finishes.
	        	g_progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.MSG_IMG_READYING));
	        	
	        	new Thread(new Runnable() {
					@Override
					public void run() {
						try
						{
							Uri selectedImageUri = data.getData();
	        				String strImportImageFileName = XMBMConfig.getImportFileName(m_strImgSrcFilePath);
	        				ParcelFileDescriptor parcelFileDescriptor =
	        				         getContentResolver().openFileDescriptor(selectedImageUri, "r");
	        				FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
	        				Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
	        				parcelFileDescriptor.close();
	        				
	        				FileOutputStream 		fos = new FileOutputStream(
	               				 new File(strImportImageFileName));
	              		 	image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	              		 	fos.close();
	              		 	
	              		 	Message msg = new Message();
	              		 	msg.what = XMBMConfig.MSG_IMPORT_PICTURE;
	              		 	msg.arg1 = 0;
	              		 	msg.obj = strImportImageFileName;
		              		m_msgHandler.sendMessage(msg);
						}
						catch(Throwable ex)
						{
							ex.printStackTrace();
							
							// Error
							Message msg = new Message();
		              		msg.what = XMBMConfig.MSG_IMPORT_PICTURE;
		              		msg.arg1 = -1;
		              		m_msgHandler.sendMessage(msg);
						}
					}
				}).start();
	        	onClick(m_btnHand);
	        }
	    }
		
		// Runs for every result, cancelled ones included, and saves the current objects to the
		// page's XML.
		try {m_vPaint.GetTool().saveXmlObject(this.m_strImgSrcFilePath + ".xml");} catch (Exception e) {e.printStackTrace();}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;

		// When the paint tool reports edit view mode, Back never leaves the activity. In EDIT it
		// taps Done; in FILTER it sets no filter, taps the effect Done and hides both effect bars.
		// Other keys, and Back in view mode, get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && m_vPaint.GetTool().getViewMode() == VIEW_MODE.EDIT) // Back Button Event Handler
		{
			if (this.m_curEditMode == EDIT_MODE.EDIT)
				m_btnDone.performClick();
			else if (this.m_curEditMode == EDIT_MODE.FILTER)
			{
				this.m_nImgProcWay = -1;
				m_btnEffectDone.performClick();
				this.m_layEffect.setVisibility(View.GONE);
				this.m_layProcess.setVisibility(View.GONE);
			}
			
			bHandled = true;
		} else {
			bHandled = super.onKeyDown(keyCode, event);
		}

		return bHandled;
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause...");
		// Saves the objects on every pause and drops the cached draw-etc menu so it is rebuilt
		// after resume.
		try {
			m_vPaint.GetTool().saveXmlObject(this.m_strImgSrcFilePath + ".xml");
			this.m_contentListAdapter.setSelectedIndex(-1);
			m_drawQuickAction = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	}
	
	public void setImageChange(String strImagePath){
		try{
			
			// Resets the zoom to 1, loads the image, gives the tool the import path derived from
			// the image path, and loads the page's saved objects.
			m_vPaint.setScale(1);
			m_vPaint.setImageSourcePath(strImagePath);
			m_vPaint.GetTool().setContentPath(XMBMConfig.getImportFilePath(new File(strImagePath).getPath()));
			m_vPaint.GetTool().loadXmlObject(strImagePath);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "SELECTED: " + String.valueOf(position));
		
		// Selecting the page that is already shown does nothing.
		if(this.m_nCurSelImgIndex != position)
		{
			this.m_nCurSelImgIndex = position;
			ShowView();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public void ShowView()
	{
		// Shows a progress dialog, waits 100 ms on this thread, then loads the page in a posted
		// runnable; that runnable dismisses the oldest queued dialog when it runs.
		try {
			m_progressDialog = ProgressDialog.show(this, "", "");
			m_arrProgressDialogs.add(m_progressDialog);
			
			Thread.sleep(100);
			
			this.m_curBCI = (BookContentItem)m_contentListAdapter.getItem(this.m_nCurSelImgIndex);
			this.m_strImgSrcFilePath = this.m_curBCI.get_CaptureImagePath();
			
			this.m_contentListAdapter.setSelectedIndex(this.m_nCurSelImgIndex);
			
			m_vPaint.post(new Runnable() {
				@Override
				public void run() {
					setImageChange(m_strImgSrcFilePath);
					m_vPaint.invalidate();
					
					m_lvPage.setSelection(m_nCurSelImgIndex);
					
					m_arrProgressDialogs.get(0).dismiss();
					m_arrProgressDialogs.remove(0);
				}
			});
			
			// Location is read as "latitude,longitude": "37.5,127.0" gives 37.5 and 127.0 and
			// enables the map item. Fewer than two parts disables it, a null string leaves the
			// previous state, and a parse failure goes to the catch below.
			String strLocation = this.m_curBCI.get_Location(); // 위치 정보
			if (strLocation != null)
			{
				String[] strLocations = strLocation.split(",");
				if (strLocations.length > 1)
				{
					this.m_dLatitude = Double.parseDouble(strLocations[0]);
					this.m_dLongitude = Double.parseDouble(strLocations[1]);
					this.m_bLocationInfo = true;
				}
				else
					this.m_bLocationInfo = false;
			}
		} catch(Exception ex) {
			// On failure the oldest dialog is dismissed here instead.
			m_arrProgressDialogs.get(0).dismiss();
			m_arrProgressDialogs.remove(0);
			Log.d(TAG, String.valueOf(ex.getMessage()));
		}
	}
	
	@Override
	public void ShowPageView(Integer ... nState) {
		// Called with no argument it toggles the page list; otherwise it applies the first value,
		// such as View.GONE.
		if (nState.length <= 0)
		{
			if (this.m_layoutPageView.getVisibility() == View.VISIBLE)
				ShowPageView(View.GONE);
			else
				ShowPageView(View.VISIBLE);
		}
		else
		{
			this.m_layoutPageView.setVisibility(nState[0]);
		}
	}
	
	
	
	private void switchFilterTo(final GPUImageFilter filter) {
        // Replaces the filter only when there is none or the new one is of a different class.
        // Picking Brightness twice keeps the existing filter and adjuster, and the new same-class
        // filter is discarded.
        if (m_Filter == null
                || (filter != null && !m_Filter.getClass().equals(filter.getClass()))) {
            m_Filter = filter;
            m_GPUImageView.setFilter(m_Filter);
            m_FilterAdjuster = new GPUImageFilterTools.FilterAdjuster(m_Filter);
            m_GPUImageView.requestRender();
        }
    }
	
	@Override
	public Context getContext() {
		return this;
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The adjuster maps each bar move onto the current filter; a render is requested even when
		// there is no adjuster.
		if (m_FilterAdjuster != null) {
			m_FilterAdjuster.adjust(progress);
		}
		
        m_GPUImageView.requestRender();
	}
	
	private Bitmap loadThumbImage(String pathName)
	{
		// Get bitmap info, but notice that bitmap is null now
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(pathName, options);

		// Finds the smallest whole divisor that fits the image inside MainApplication's view rect,
		// using integer division. A 4000x3000 image in a 1080x1920 rect tries 1, 2 and 3 (1333
		// wide) and stops at 4 (1000x750). The first decode reads only the bounds, and the decoder
		// rounds a sample size that is not a power of two down to one, so 3 acts as 2.
		int scale = 1;
		while (options.outWidth / scale > MainApplication.getApp().getViewRect().width()
				|| options.outHeight / scale > MainApplication.getApp().getViewRect().height())
			scale++;

		BitmapFactory.Options options1 = new BitmapFactory.Options();
		options1.inSampleSize = scale;
		// RGB_565 uses half the memory per pixel of ARGB_8888 but has no alpha channel.
		options1.inPreferredConfig = Bitmap.Config.RGB_565;
		options1.inPurgeable = true;
		options1.inTempStorage = new byte[32 * 1024];
		return BitmapFactory.decodeFile(pathName, options1);
	}


	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		// Refresh rebuilds the page thumbnail, with updateBookContent when MainApplication reports
		// drawn objects as applied and otherwise from the capture image at DEF_THUMNAIL_RECT size.
		// It then records the page as modified and refreshes the list.
		if (actionId == XMBMConfig.ID_UPDATE)
		{
			try
			{
				this.m_curBCI = m_listContent.get(this.m_nCurSelImgIndex);
				Bitmap bm = null;
				if (MainApplication.getApp().getDrawObjectApply())
					bm = MainApplication.getApp().updateBookContent(this, this.m_curBCI);
				else
					bm = XMBitmap.getThumbnail(this, 
							Uri.fromFile(new File(m_curBCI.get_CaptureImagePath())), 
							XMBMConfig.DEF_THUMNAIL_RECT.width(), XMBMConfig.DEF_THUMNAIL_RECT.height());
				
				m_curBCI.set_ThumbImage(bm);
				MainApplication.getApp().addModifyBookContentItem(m_curBCI);
				m_contentListAdapter.set(m_listContent);
				m_contentListAdapter.notifyDataSetInvalidated();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if (actionId == R.string.TEXT_LOCATION) // 위치정보 정보
		{
			// Opens the map screen with the parsed coordinates in the "LAT" and "LON" extras.
			Intent intent = new Intent(this, SPMapViewActivity.class);
			intent.putExtra("LAT", this.m_dLatitude);
			intent.putExtra("LON", this.m_dLongitude);
			startActivity(intent);
		}
		else if (actionId == 99991) // Image Convert
		{
			try
			{
				// Runs the sketch filter on m_gpuImage in a worker thread, swaps the effect bar
				// for the value bar on the main thread, and sends the result as MSG_IMGPROC_END
				// with arg1 90, so the handler shows the bitmap directly instead of reloading the
				// file. The bar is set to 25 of 100, which makes m_fValue 0.25.
				this.m_contentListAdapter.notifyDataSetInvalidated();
				this.m_progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.MSG_IMG_CONVERT), true, true);
				
				m_btnImgContrast.setBackgroundResource(R.drawable.btn_border_on);
				this.m_nImgProcWay = XMBMConfig.IP_WAY_BW;
				this.m_sbValue.setMax(100);
				this.m_sbValue.setProgress(25);
				
				this.m_fValue = (float)this.m_sbValue.getProgress() / (float)100;
				
				GPUImageSketchFilter sketchFilter = new GPUImageSketchFilter();
				m_gpuImage.setFilter(sketchFilter);
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
						
						m_btmThumImage = m_gpuImage.getBitmapWithFilterApplied();
        				
        				m_layProcess.post(new Runnable() {
        					@Override
        					public void run() {
        						m_layEffect.startAnimation(AnimationUtils.loadAnimation(IEActivity1.this, R.anim.slide_up_out));
        						m_layProcess.startAnimation(AnimationUtils.loadAnimation(IEActivity1.this, R.anim.slide_down_in));
        						
        						m_layEffect.setVisibility(View.GONE);
        						m_layProcess.setVisibility(View.VISIBLE);
        					}
        				});
        				
        				Message msg = new Message();
                  		msg.what = XMBMConfig.MSG_IMGPROC_END;
                  		msg.arg1 = 90;
                  		msg.obj = m_btmThumImage;
                  		m_msgHandler.sendMessage(msg);
					}
				}).start();
			}
			catch(Exception ex)
			{
				Log.e(TAG, String.valueOf(ex.getMessage()));
			}
		}
	}

	@Override
	public void onDismiss() {
		m_bPopup = false; // 메뉴 사라짐
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bConsumed = true;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			// ACTION_DOWN을 소비해야 ACTION_UP을 받는다
			
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release over a toolbar, each button's hit rectangle is stretched to the bar's
			// full height, so a tap above or below a button inside the bar still clicks it. A
			// button spanning y 10 to 40 in a bar whose bottom is 56 reacts from 0 to 56 over the
			// same x range.
			if (v.getId() == R.id.m_tbTop)
			{
				Rect rtBtnEditRect = new Rect();
				Rect rtBtnImgEtcRect = new Rect();
				m_btnEdit.getHitRect(rtBtnEditRect);
				m_btnImgEtc.getHitRect(rtBtnImgEtcRect);
				
				rtBtnEditRect.top = 0;
				rtBtnImgEtcRect.top = 0;
				rtBtnEditRect.bottom = rtBtnImgEtcRect.bottom = v.getBottom();
				
				if (rtBtnEditRect.contains((int)event.getX(), (int)event.getY()))
					m_btnEdit.performClick();
				else if (rtBtnImgEtcRect.contains((int)event.getX(), (int)event.getY()))
					m_btnImgEtc.performClick();
			}
			else if (v.getId() == R.id.m_tbDraw)
			{
				Rect rtBtnDoneRect = new Rect();
				m_btnDone.getHitRect(rtBtnDoneRect);
				
				rtBtnDoneRect.top = 0;
				rtBtnDoneRect.bottom = v.getBottom();
				
				if (rtBtnDoneRect.contains((int)event.getX(), (int)event.getY()))
					m_btnDone.performClick();
			}
			else if (v.getId() == R.id.m_layEffect)
			{
				Rect rtBtnEffectDoneRect = new Rect();
				m_btnEffectDone.getHitRect(rtBtnEffectDoneRect);
				
				rtBtnEffectDoneRect.top = 0;
				rtBtnEffectDoneRect.bottom = v.getBottom();
				
				if (rtBtnEffectDoneRect.contains((int)event.getX(), (int)event.getY()))
					m_btnEffectDone.performClick();
			}
		} else {
			// Moves and all other actions are not consumed.
			bConsumed = false;
		}
		
		return bConsumed;
	}

	@Override
	public RectF getADRect() {
		return this.m_rectAD;
	}

	/**
	 * The ad rectangle is set only when the page has link info. It is 100x50, 50 pixels right of
	 * the image's left edge and 50 pixels from the top. Pages without links have none.
	 */
	@Override
	public void setImagRect(RectF rect) {
		//광고배너
		this.m_rectAD = null;
		// Because m_rectAD was just cleared, a page without link info never keeps the previous
		// page's rectangle.
		if (this.m_curBCI.get_LinkInfo() != null 
				&& !this.m_curBCI.get_LinkInfo().trim().equals(""))
		{
			float x = rect.left + 50f;
			float y = (float)50;
			this.m_rectAD = new RectF(x, y, x + 100f, y + 50f);
		}
	}

	@Override
	public void OnDoubleTap(MotionEvent e1) {
		// Only while editing objects, and not in filter mode, a double tap shows or hides the draw
		// toolbar.
		if (this.m_curViewMode == VIEW_MODE.EDIT && this.m_curEditMode == EDIT_MODE.EDIT)
		{
			try{
				if (this.m_tbEdit.getVisibility() == View.VISIBLE)
				{
					this.m_tbEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_out));
					this.m_tbEdit.setVisibility(View.GONE);
				}
				else
				{
					this.m_tbEdit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
					this.m_tbEdit.setVisibility(View.VISIBLE);
				}
			}catch(Exception x)
			{
				x.printStackTrace();
			}
		}
	}
	
	@Override
	public void onPictureSaved(Uri uri) {
		 
	}
	
	@Override
	public void onClickLink(IEObject obj, int nType){
		Uri uri = null;
		
		// Type 0 opens the tapped link object's URI and type 1 the page's own link info. Any other
		// type, or type 0 with an object that is not a link, does nothing, and a missing viewer
		// app is caught and only printed.
		if (nType == 0 && obj instanceof IEObject_Link) {
			IEObject_Link objLink = (IEObject_Link)obj;
			uri = Uri.parse(objLink.getUri());
		} else if (nType == 1)
			uri = Uri.parse(this.m_curBCI.get_LinkInfo());
		
		if (uri == null)
			return;
		
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	


	/**
	 * Runs the save chosen in the Done dialog on a background thread. doInBackground returns true
	 * in every case and exceptions are only printed, so the completion message is sent even after
	 * a failure.
	 */
	private class BookContentItemApply extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * Shadows the activity field of the same name; this is the dialog shown when the save
		 * started.
		 */
		ProgressDialog m_progressDialog = null;
		int m_nType = XMBMConfig.MSG_IMAGE_SAVE;
		IEPaintView m_vPaint = null;
		
		public BookContentItemApply(IEPaintView vPaint, ProgressDialog progress, int nType)
	    {
	      m_nType = nType;
	      m_vPaint = vPaint;
	      m_progressDialog = progress;
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	Message msgError = new Message();
	    	
	    	// Sends a message of the task's own type to the handler, then dismisses the dialog it
	    	// was given.
	    	if (m_nType == XMBMConfig.MSG_IMAGE_SAVE)
			{
	    		Message msg = new Message();
        		msg.what = XMBMConfig.MSG_IMAGE_SAVE;
        		m_msgHandler.sendMessage(msg);
			}
			else if (m_nType == XMBMConfig.MSG_IMAGE_OBJECT_SAVE)
			{
				Message msg = new Message();
        		msg.what = XMBMConfig.MSG_IMAGE_OBJECT_SAVE;
        		m_msgHandler.sendMessage(msg);
			}
	    	
	      m_progressDialog.dismiss();
	    }
	 
		@Override
		protected Boolean doInBackground(String... params) {
			String strPath = params[0];

	  		try{
	  			if (m_nType == XMBMConfig.MSG_IMAGE_SAVE)
				{
					// MSG_IMAGE_SAVE calls ApplyObjects before saving the XML;
					// MSG_IMAGE_OBJECT_SAVE only saves the XML.
					m_vPaint.ApplyObjects();
			  		m_vPaint.GetTool().saveXmlObject(strPath);
				}
				else if (m_nType == XMBMConfig.MSG_IMAGE_OBJECT_SAVE)
				{
					m_vPaint.GetTool().saveXmlObject(strPath);
				}
	  		}catch(Exception e)
	  		{
	  			e.printStackTrace();
	  		}
	  		
	  		return true;
		}
	  }
	
	
    /**
     * Created with no looper argument in onCreate, so it runs on the main thread; worker threads
     * and tasks send results here so views are changed only on that thread.
     */
    public class IEActivityMsgHandler extends Handler
	{
    	private Context 	m_context = null;
    	
    	public IEActivityMsgHandler(Context context) {
    		m_context = context;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			// After a full save, the book's modify time and content-modified bit are set, the
			// thumbnail is rebuilt from the capture image, and setDrewItemIndex gets the page
			// index. The activity then returns to view mode and reloads the page.
			if (msg.what == XMBMConfig.MSG_IMAGE_SAVE)
			{
				try {
					m_curBookItem.set_DTModify(new Date());
					
					// ORs the flag in, so bits already set by other changes are kept.
					m_curBookItem.set_Modified(m_curBookItem.get_Modified() | XMBMConfig.DEF_CONTENT_MODIFIED);
					
					m_curBCI = (BookContentItem)m_contentListAdapter.getItem(m_nCurSelImgIndex);
					Bitmap bm = XMBitmap.getThumbnail(IEActivity1.this, 
							Uri.fromFile(new File(m_curBCI.get_CaptureImagePath()))
							, XMBMConfig.DEF_THUMNAIL_RECT.width(), XMBMConfig.DEF_THUMNAIL_RECT.height());
        			m_curBCI.set_ThumbImage(bm);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
        		m_contentListAdapter.setDrewItemIndex(m_nCurSelImgIndex);
        		m_contentListAdapter.notifyDataSetInvalidated();
        		MainApplication.getApp().addModifyBookContentItem(m_curBCI);
        		m_progressDialog.dismiss();
        		m_vPaint.getView().invalidate();
				
				m_curViewMode = VIEW_MODE.VIEW;
				initTB();
				ShowView();
			}
			else if (msg.what == XMBMConfig.MSG_IMAGE_NOSAVE)
			{
				// Nothing was saved, so the activity only returns to view mode.
				m_curViewMode = VIEW_MODE.VIEW;
				initTB();
			}
			else if (msg.what == XMBMConfig.JOB_THUMBNAIL)
			{
				// Thumbnail job result: shows the bitmap and enables the filter buttons again.
				m_vPaint.setBitmap((Bitmap)msg.obj);
				m_vPaint.invalidate();
				m_btnImgBright.setEnabled(true);
				m_btnImgContrast.setEnabled(true);
				m_btnImgNormal.setEnabled(true);
				m_btnImgBW.setEnabled(true);
				m_btnImgGray.setEnabled(true);
			}
			else if (msg.what == XMBMConfig.JOB_FILESAVE)
			{
				// JOB_FILESAVE result: the paint view reloads from the source path and replaces
				// the GPU view, and the draw bar comes back.
				m_vPaint.setImageSourcePath(m_strImgSrcFilePath);
				m_vPaint.setVisibility(View.VISIBLE);
				m_GPUImageView.setVisibility(View.GONE);
				onClick(m_btnHand);
				m_tbEdit.startAnimation(AnimationUtils.loadAnimation(IEActivity1.this, R.anim.slide_down_in));
				m_layEffect.startAnimation(AnimationUtils.loadAnimation(IEActivity1.this, R.anim.slide_up_out));
				m_tbEdit.setVisibility(View.VISIBLE);
				m_layEffect.setVisibility(View.GONE);
			}
			else if (msg.what == XMBMConfig.MSG_IMGPROC_END) // 이미지처리 완료
			{
				// arg1 90 means obj holds the processed bitmap, as sent by the image-convert
				// action; any other value reloads the source file.
				if (msg.arg1 == 90)
					m_vPaint.setBitmap((Bitmap)msg.obj);
				else
					m_vPaint.setImageSourcePath(m_strImgSrcFilePath);
				
				m_vPaint.invalidate();
				
				if (m_progressDialog != null)
				{
					if(m_progressDialog.isShowing())
						m_progressDialog.dismiss();
				}
				m_btnImgBright.setEnabled(true);
				m_btnImgContrast.setEnabled(true);
				m_btnImgNormal.setEnabled(true);
				m_btnImgBW.setEnabled(true);
				m_btnImgGray.setEnabled(true);
			}
			else if (msg.what == XMBMConfig.MSG_IMAGE_EFFECT) // 저장
			{
				// obj names a temporary file, which is deleted before the source image is
				// reloaded.
				String strTmp = msg.obj.toString();
				XMFileUtil.DeleteRecursive(strTmp);
				
				m_vPaint.setImageSourcePath(m_strImgSrcFilePath);
				m_progressDialog.dismiss();
				
				m_layEffect.startAnimation(AnimationUtils.loadAnimation(IEActivity1.this, R.anim.slide_up_out));
				m_tbEdit.startAnimation(AnimationUtils.loadAnimation(IEActivity1.this, R.anim.slide_down_in));
				
				m_layEffect.setVisibility(View.GONE);
				m_layProcess.setVisibility(View.GONE);
				m_tbEdit.setVisibility(View.VISIBLE);
				
				onClick(m_btnHand);
			}
			else if (msg.what == XMBMConfig.MSG_PROGRESS_START)
			{
				m_progressDialog.show();
			}
			else if (msg.what == XMBMConfig.MSG_PROGRESS_END)
			{
				if (m_progressDialog != null)
				{
					if(m_progressDialog.isShowing())
						m_progressDialog.dismiss();
				}
			}
			else if (msg.what == XMBMConfig.MSG_IMAGE_OBJECT_SAVE)
			{
				try {
					m_curBookItem.set_DTModify(new Date());
					
					m_curBookItem.set_Modified(m_curBookItem.get_Modified() | XMBMConfig.DEF_CONTENT_MODIFIED);
					// Works like a full save, but the thumbnail comes from MainApplication through
					// updateBookContent or getThumnailImage, and the page list is reset from
					// m_listContent. The switch to view mode and the dialog dismissal still run
					// when this block throws.
					m_curBCI = (BookContentItem)m_listContent.get(m_nCurSelImgIndex);
					
					if (MainApplication.getApp().getDrawObjectApply())
						MainApplication.getApp().updateBookContent(IEActivity1.this, m_curBCI);
					else
						MainApplication.getApp().getThumnailImage(IEActivity1.this, m_curBCI);
					
					MainApplication.getApp().addModifyBookContentItem(m_curBCI);
					m_contentListAdapter.set(m_listContent);
					m_contentListAdapter.setDrewItemIndex(m_nCurSelImgIndex);
					m_contentListAdapter.notifyDataSetInvalidated();
					
					ShowView();
					
				} catch (Exception e) {
					
					try {
						e.printStackTrace();
					} catch(Exception ex) {
						Log.d(TAG, String.valueOf(ex.getMessage()));
					}
				}
				
				m_curViewMode = VIEW_MODE.VIEW;
				initTB();

				m_progressDialog.dismiss();
			}
			else if (msg.what == XMBMConfig.MSG_IMPORT_PICTURE)
			{
				// Closes the static dialog shown in onActivityResult. With arg1 0 the saved file
				// is added as an image object; otherwise a load-failure dialog is shown.
				if (IEActivity1.g_progressDialog != null && IEActivity1.g_progressDialog.isShowing())
					IEActivity1.g_progressDialog.dismiss();
				
				
				if (msg.arg1 == 0)
				{
					m_vPaint.GetTool().addImageObject(msg.obj.toString());
				}
				else
				{
					CommonDialog		comDialog = new CommonDialog(IEActivity1.this);
					comDialog.setMessage(getResources().getString(R.string.MSG_FROMALBUM_LOAD_FAIL));
					comDialog.setCancelable(true);
					comDialog.setOnButton1("OK", new Listener.CommonDialog_v3_onClickListener() {
						@Override
						public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
						}
					});
					comDialog.showDialog();
				}
			}
		}
	}
}
