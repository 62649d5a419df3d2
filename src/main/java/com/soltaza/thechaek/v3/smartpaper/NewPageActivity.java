/*
 * Lets the user adjust a single image before adding it as a new page. The file path in the
 * XMBMConfig.OUT_NAME_FILENAME extra is both the source image and the save target. Once
 * NewPagePaintView has its first layout, it gets a background and the image object. Toolbar
 * buttons open either the color palette or the rotate panel (never both), rotate the image, or
 * switch how it fits the background. Save runs a background task that writes the objects back to
 * the same path, returns RESULT_OK with that path, and closes. Most interface callbacks are empty,
 * and the mode getters return fixed defaults.
 */
package com.soltaza.thechaek.v3.smartpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.smartpaper.controls.NewPagePaintView;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.editor.IEActivityInterface;
import com.soltaza.thechaek.v3.smartpaper.editor.IEPaintView;
import com.soltaza.thechaek.v3.smartpaper.editor.IEPaintViewEventHandler;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.IEPaletteProperty;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.IEPaletteView1;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls.IEPaletteColor1;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls.IEPaletteEventHandler;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObject;

public class NewPageActivity extends Activity implements IEPaintViewEventHandler, ViewTreeObserver.OnGlobalLayoutListener,IEActivityInterface,IEPaletteEventHandler,View.OnClickListener,
SeekBar.OnSeekBarChangeListener{
	String TAG = NewPageActivity.class.getName();
	
    Button m_btnBack = null;
    Button m_btnSave = null;
    Button m_btnColor = null;    
    Button m_btnMatch = null;
    Button m_btnRotate = null;
    Button m_btnIncrease = null;
    Button m_rotateRight = null; 
    Button m_btnRotateLeft = null; 
    Button m_btnToScale = null; 
    
    SeekBar m_RotateSeekBar = null;
    
    /**
     * Record whether the color palette and the rotate panel are open; onClick reads these flags to
     * toggle each panel and to close the other one.
     */
    boolean m_bPopup = false;
    boolean m_bRotateShow = false;
    
    private IEPaletteView1 m_palette  = null;
    private FrameLayout m_layoutRoot = null;
    LinearLayout m_layRotate = null;
    LinearLayout m_layBottom = null;
    
    
    /**
     * Is set to null if the extra is absent, because getStringExtra returns null for a missing
     * key.
     */
    String m_strReturnFileName = "";
    
	@Override
	public void finish() {
		super.finish();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.v3_activity_newpage);			
			m_strReturnFileName = getIntent().getStringExtra(XMBMConfig.OUT_NAME_FILENAME);  		
			
			m_btnBack = ((Button) findViewById(R.id.m_btnBack));
			  m_btnSave = ((Button) findViewById(R.id.m_btnSave));
			  m_btnColor = ((Button) findViewById(R.id.m_btnColor));			 
			  m_btnMatch = ((Button) findViewById(R.id.m_btnMatch));
			  m_btnRotate = ((Button) findViewById(R.id.m_btnRotate));		
			  m_btnIncrease = (Button)findViewById(R.id.m_btnIncrease);
			  m_rotateRight = (Button)findViewById(R.id.m_rotateRight);
			  m_btnRotateLeft = (Button)findViewById(R.id.m_btnRotateLeft);
			  m_btnToScale = (Button)findViewById(R.id.m_btnToScale);		  
			  
			  m_RotateSeekBar= (SeekBar)findViewById(R.id.m_RotateSeekBar);
			  m_layRotate = (LinearLayout)findViewById(R.id.m_layRotate);
			  m_layBottom = (LinearLayout)findViewById(R.id.m_layBottom);
			  m_layoutRoot = (FrameLayout) findViewById(R.id.m_layoutRoot);	
			  
			  m_RotateSeekBar.setOnSeekBarChangeListener(this);
			
			
			 m_vPaint = ((NewPagePaintView) findViewById(R.id.m_vPaint));
			  m_vPaint.setParentActivity(this);
			  // Waits for the first layout pass so the paint view has its real size before the
			  // background and image are placed; onGlobalLayout then unregisters itself.
			  m_vPaint.getViewTreeObserver().addOnGlobalLayoutListener(this); 
		} catch (Exception ex) {
			Log.d(TAG, String.valueOf(ex.getMessage()));
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void OnMenuClicked(IEObject obj) {		
	}

	@Override
	public void OnShowProperty(IEObject obj) {		
	}

	@Override
	public void PleaseDeleteME(IEObject obj) {		
	}

	@Override
	public void ShowTextInput(IEObject obj) {		
	}

	@Override
	public void AddObject(IEObject obj) {		
	}

	public VIEW_MODE getViewMode() {
		return m_curViewMode;
	}
	/**
	 * These modes are never changed except that onClick sets the view mode back to EDIT, so the
	 * getters always report EDIT/EDIT/SELECT.
	 */
	VIEW_MODE m_curViewMode = VIEW_MODE.EDIT;

	public EDIT_MODE getEditMode() {		
		return m_curEditMode;
	}
	EDIT_MODE m_curEditMode = EDIT_MODE.EDIT;
	
	public TOOL_MODE getToolMode() {
		return m_curToolMode;
	}
	TOOL_MODE m_curToolMode = TOOL_MODE.SELECT;

	/**
	 * The methods below satisfy the paint-view and activity interfaces with constant return values
	 * or empty bodies.
	 */
	public int getPenMode() {
		return 0;
	}

	public boolean isPopup() {
		return false;
	}

	public void hidePopup() {		
	}

	public Activity getActivity() {		
		return null;
	}

	public void ShowView() {	
	}

	public void ShowPageView(Integer... nState) {	
	}

	public int getContentCount() {
		return 0;
	}

	public void onClickLink(IEObject obj, int nType) {		
	}

	public void OnTapHandler(IEPaintView sender) {
		
	}

	public void OnPageScroll(MotionEvent e1, MotionEvent e2) {		
	}
	

	NewPagePaintView m_vPaint = null;

	
	/**
	 * Closes both the rotate panel and the palette, the same reset onClick performs before the
	 * save, back, match and scale buttons.
	 */
	public void tttt()
	{
		ShowRotate(false);
		ShowPalette(false);		
	}

	/**
	 * The color and rotate buttons toggle their own panel and close the other one. The two
	 * quarter-turn buttons act without touching either panel. Every other button closes both
	 * panels first.
	 */
	public void onClick(View v) {
		m_curViewMode = VIEW_MODE.EDIT;
		
		if( v == m_btnColor ) {
			if( m_bRotateShow )
				ShowRotate(false);
			
        	ShowPalette( m_bPopup ? false : true );
        } else if( v == m_btnRotate ) {
        	if( m_bPopup )
        		ShowPalette(false);
        	
			ShowRotate( m_bRotateShow ? false : true );
        } else if( v == m_rotateRight) { 
        	// The right button passes -90 and the left button passes +90 to
        	// NewPagePaintView.setRotate.
        	m_vPaint.setRotate(-90);
        } else if( v == m_btnRotateLeft) {
        	m_vPaint.setRotate(90);
        } else {        
			ShowRotate(false);
			ShowPalette(false);
			
			
			if( v == m_btnBack ) {				
				finish();
				
						
			} else if( v == m_btnSave ) {
				
				try {					
					// AsyncTask must be created and executed on the UI thread; its constructor
					// also shows the progress dialog, so this must run from the click handler.
					NewPageSave _save = new NewPageSave(m_vPaint);
					_save.execute(m_strReturnFileName);
				} catch (Exception ex) {
					Log.d(TAG, String.valueOf(ex.getMessage()));
				}
				
							
			} else if( v == m_btnMatch ) {
				
						m_layRotate.setVisibility(View.GONE);
				m_vPaint.BackImageMatchInsertImage();
			}else if(v == m_btnIncrease){
				
				// The increase and to-scale buttons swap visibility, so only the mode not
				// currently in use is offered.
				m_btnToScale.setVisibility(View.VISIBLE);
				m_btnIncrease.setVisibility(View.GONE);
				m_layRotate.setVisibility(View.GONE);
				
				m_vPaint.BackImageIncreaseInsertImage();
				
			}else if(v == m_btnToScale){
				
				m_btnIncrease.setVisibility(View.VISIBLE);
				m_btnToScale.setVisibility(View.GONE);
				m_layRotate.setVisibility(View.GONE);
				
				m_vPaint.BackImageToScaleInsertImage();
				
			}
        }        
	}
	
	
	/**
	 * Keeps the flag and the panel visibility in step; hiding uses GONE so the panel frees its
	 * space in the layout.
	 */
	private void ShowRotate( boolean bShow ) {		
		m_bRotateShow = bShow;
		
		if( m_bRotateShow )
			m_layRotate.setVisibility(View.VISIBLE);
		else
			m_layRotate.setVisibility(View.GONE);
	}	

	/**
	 * Each time the palette opens it builds a new palette view that stays invisible until the
	 * posted runnable runs after layout, when its height is known. The runnable then places it 20
	 * px above the paint view's bottom edge. For example, a bottom of 1000 and a palette height of
	 * 300 give topMargin 680, so the palette ends at 980.
	 */
	private void ShowPalette( final boolean bShow ) {		
		m_bPopup = bShow;
		
		if( bShow ) {
	    	final IEPaletteColor1 palColor = new IEPaletteColor1(this);	    	
	    	palColor.setEventHanlder(this);
	    	
	    	m_palette = new IEPaletteView1(this);	    	
	    	m_palette.setVisibility(View.INVISIBLE);	    	    
	    	
	    	palColor.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    	m_palette.addView(palColor);
	    	m_palette.setGravity(Gravity.CENTER);  
	        	        	        
	        m_layoutRoot.addView(m_palette);
	        m_palette.setBackgroundResource(R.drawable.palette_border);	   
	        
	        m_palette.post(new Runnable() {
				@Override
				public void run() {					
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
					lp.topMargin = m_vPaint.getBottom() - m_palette.getHeight() - 20;
					m_palette.setLayoutParams(lp);
					
				    m_palette.setVisibility(View.VISIBLE);
				    m_bPopup = true;
				}
			});
		} else {
			// Hiding removes the view and drops the reference, so the next show rebuilds it;
			// hiding when nothing is open does nothing.
			if( m_palette != null ) {
				m_layoutRoot.removeView(m_palette);
	    		m_palette = null;
			}
		}
	}
	

	@Override
	public void onGlobalLayout() {
		// Runs once, when the paint view first has a size: background first, then the image from
		// the launch path, then the event handler.
		m_vPaint.setBackgroundImage();
		
		
		m_vPaint.addImageObject(m_strReturnFileName);
		
		m_vPaint.setOnIEPaintViewEventHandler(this);		
		// Removing the listener stops the image from being added again on every later layout pass.
		m_vPaint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		Log.i(TAG, "Value : " + progress);		
		
		// Reverses the bar direction: progress 0 gives 180 and progress 30 gives 150, which is
		// passed to bitmapRotate.
		int nValue = 180 - progress;
		m_vPaint.bitmapRotate(nValue);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void IEPalette_OnSelectedChanged(Object sender, int nOldSel, int nNewSel) {
		
		
	}

	

	

	@Override
	public void IEPalette_OnChangeLineWidth(Object sender, boolean bDragging, float fLineWidth) {
	}

	@Override
	public void IEPalette_OnChangeColor(Object sender, boolean bDragging, int nColor) {
		// Only the color callback affects drawing; the line width and alpha changes from the
		// palette are ignored.
		m_vPaint.setColor(nColor);
	}

	@Override
	public void IEPalette_OnChangeAlpha(Object sender, boolean bDragging, int nAlpha) {
	}
	@Override
	public void IEPalette_OnChangeAlphaColor(Object sender, boolean bDragging, int nColor) {
	}

	@Override
	public IEPaletteProperty getPaletteProperty() {		
		return null;
	}

	@Override
	public Context getContext() {		
		return this;
	}

	@Override
	public RectF getADRect() {
		
		
		return null;
	}
	@Override
	public void setImagRect(RectF _rt) {
		
		
	}

	@Override
	public void OnDoubleTap(MotionEvent e1) {
		
		
	}
	/**
	 * Saves the edited page off the UI thread, then finishes the activity from onPostExecute on
	 * the UI thread.
	 */
	private class NewPageSave extends AsyncTask<String, Integer, Boolean> {

		NewPagePaintView _iPaintView = null;
		ProgressDialog _progressDialog = null;
		
		public NewPageSave(NewPagePaintView paintView) {
			super();
			_iPaintView = paintView;
			
			String msg = NewPageActivity.this.getResources().getString(R.string.MSG_IMPORT_NOTE_INITING);
			// The dialog is shown as soon as the task is constructed, before execute, so the user
			// can't use the screen while saving.
			_progressDialog = ProgressDialog.show(NewPageActivity.this, "", msg);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Closes the screen whatever the result, after dismissing the dialog if it is still
			// showing.
			if (_progressDialog.isShowing()) {
				_progressDialog.dismiss();
		    }
			
			
			finish();			
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// The single parameter is the launch file path, so the saved page overwrites the path
			// the image was loaded from.
			String strPath = params[0];
			_iPaintView.ApplyObjects(strPath);
			// Reuses the launching intent as the result, adding IN_NAME_CAPTUREFILENAME and an empty
			// page pattern (an imported page has none) to it; setResult is called before
			// onPostExecute calls finish, so the caller sees RESULT_OK.
			Intent intentMe = getIntent();
			intentMe.putExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME, strPath);
			intentMe.putExtra(XMBMConfig.IN_NAME_NEEDPATTERN, "");
			NewPageActivity.this.setResult(Activity.RESULT_OK, intentMe);		
			return true;
		}	
	}
	
}
