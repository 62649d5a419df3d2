/*
 * Shows one page image fitted to the view, lets the user pan and pinch-zoom it, and passes touches
 * to an IEObjectTool that draws and edits objects over the page. setParentActivity must run before
 * any touch or draw, because it creates the tool and onTouch reads the host; setImageSourcePath
 * then decodes the file and centres it. Touches go through onTouch into the gesture and scale
 * detectors, and their callbacks choose between tool events, panning, page swipes and taps by the
 * host's view mode. m_rtImageView is the shared on-screen page rectangle that drawing, panning,
 * zooming and the ScreenToClient/ClientToScreen mappings all read. ApplyObjects burns the tool's
 * objects into the image file and reloads it.
 */
package com.soltaza.thechaek.v3.smartpaper.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.editor.common.CalculatorUtils;
import com.soltaza.thechaek.v3.smartpaper.editor.common.RETRTSCALE;
import com.soltaza.thechaek.v3.smartpaper.editor.common.XMBitmapProc;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObjectTool;
import com.itextpdf.text.PageSize;

import java.io.File;
import java.io.FileOutputStream;

public class IEPaintView extends View implements View.OnTouchListener,IEPaintViewInterface,GestureDetector.OnGestureListener,ScaleGestureDetector.OnScaleGestureListener
,GestureDetector.OnDoubleTapListener
{
	protected String				TAG						= IEPaintView.class.getSimpleName();
	/**
	 * Page position on screen: panning offsets it, zooming resizes it, and its top-left corner is
	 * the origin for the coordinate mappings.
	 */
	protected RectF				m_rtImageView			= null;			// ImageView Rect.
	protected Rect						m_rtView				= null;			// View Rect.
	protected Bitmap					m_bmNote				= null;			// Note Bitmap.
	protected Paint					m_painter				= null; 		// Painter
	/**
	 * Fitted page size at zoom 1; onScaleBegin takes it as the base size that zoom multiplies.
	 */
	protected Rect						m_rtImage				= null;			// Image Area
	/**
	 * Bounds of the decoded bitmap, which can be subsampled; used as the source rect when drawing.
	 */
	protected Rect						m_rtRealImage			= null;			// Image Area
	
	private String				m_strImgPath			= "";			// Image Source Path
	private View					m_backImgView			= null;			// Note View
	private boolean						m_bInit					= false;		// View Initilization Flag

	private Handler				m_parentHandler = null; 			//Parent Activity Handler.
	
	protected IEActivityInterface				m_parentActivityInterface			= null;			//Parent Activity pointer.
	protected IEPaintViewEventHandler			m_eventHandler						= null;			//Event Handler.
	
	protected IEObjectTool				m_tool						= null;			//Edit Objects Tool.

	/**
	 * Fit scale from getZoomRect2, set in setImageSourcePath; GetViewScale multiplies it by the
	 * zoom.
	 */
	protected float m_fImageScale = 0;

	public static enum ActionEvent {NONEEVENT, TAPEVENT, ZOOMEVENT, DRAGEVENT};
	
	protected PointF m_ptStart = new PointF();
	protected PointF m_ptEnd = new PointF();
	/**
	 * User zoom, kept between m_fMinScale and m_fMaxScale (1 to 4) by onScale.
	 */
	protected float m_fOriginalScale = 1.0f;
	protected float m_fMinScale = 1.0f;
	protected float m_fMaxScale = 4.0f;
	

	private android.view.GestureDetector		m_gestureDetector	= new android.view.GestureDetector(this);
	/**
	 * Field initializers run after the View super constructor, so getContext() already returns the
	 * context here.
	 */
	private android.view.ScaleGestureDetector	m_scaleGestureDetector	= new android.view.ScaleGestureDetector(getContext(),this);


	/**
	 * x is the span when a pinch begins, y the span at the latest onScale.
	 */
	private PointF							m_ptSpanX				= new PointF(0,0);
	private PointF							m_ptSpanY				= new PointF(0,0);
	/**
	 * True during a pinch; onScroll ignores drags then, so one finger's movement doesn't also pan.
	 */
	private boolean							m_bScale				= false;
	/**
	 * Page centre at pinch start; onScale keeps the zoomed page centred on it.
	 */
	private PointF							m_ptImgViewCenter		= new PointF();
	private RectF							m_rtPrevImgRect			= new RectF();
	
	
	/**
	 * Fling limits for a page turn: more than 120 px of horizontal travel at more than 200 px/s;
	 * travel over 2000 px is only logged.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 2000;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	public IEPaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public IEPaintView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public IEPaintView(Context context) {
		this(context, null);
		init();
	}

	public void checkUI() {
		// Needs setParentActivity first, since m_tool is created there.
		m_tool.clearSelect();
	}

	public void setParentActivity(IEActivityInterface activity) {
		m_parentActivityInterface = activity;
		// Each call replaces the tool with a new one bound to this host and view.
		m_tool = new IEObjectTool(getContext(), activity, this);

	}

	
	public void init() {
		// Anti-aliasing and bitmap filtering smooth the page when it is stretched to the screen
		// rect.
		m_painter = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		setOnTouchListener(this);
	}
	
	
	public void setParentHandler(Handler handler) {
		m_parentHandler	= handler;
	}
	
	public void setOnIEPaintViewEventHandler(IEPaintViewEventHandler handler) {
		m_eventHandler	= handler;
	}

	public void setBitmap(Bitmap btm) {
		m_bmNote = btm;
	}

	public Bitmap getBitmap() {
		return m_bmNote;
	}

	public void setImageSourcePath(String strPath) {
		//Image Bitmap Check & Remove.
		if(null != m_bmNote) {
			m_bmNote.recycle();
			m_bmNote	= null;
		}

		if (! new File(strPath).exists()) 
			return;

		m_strImgPath = strPath;


		//Check Image Size.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth/outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(m_strImgPath, opts);
		int nWidth = opts.outWidth;
		int nHeight = opts.outHeight;
		Log.d(TAG, "IMG SIZE: "+nWidth+" - "+nHeight);
		
		//Calculate Sample Size.
		
		int nReqWidth = getWidth();
		int nReqHeight = getHeight();
		Log.d(TAG, "REQ SIZE: "+nReqWidth+" - "+nReqHeight);

		RectF rtOriginal = new RectF(0,0, nWidth, nHeight);
		RectF rtReq = new RectF(0,0, nReqWidth, nReqHeight);
		RETRTSCALE rtscale = CalculatorUtils.getZoomRect2(rtOriginal, rtReq);
		RectF rtRealView = rtscale.rt;
		m_fImageScale = rtscale.fScale;
		
		
		// Sample size is chosen against the fitted size, so the bitmap can be smaller than the
		// file; m_rtRealImage records its real size.
		int nSampleSize = XMBitmapProc.calculateInSampleSize(opts, (int)rtRealView.width(), (int)rtRealView.height());
		Log.d(TAG, "SampleSize: "+nSampleSize);
		
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = nSampleSize;
		m_bmNote = BitmapFactory.decodeFile(m_strImgPath, opts);

		

		// The page starts at its fitted size, centred: e.g. 600x800 in a 1080x1920 view is offset
		// by (540-300, 960-400) = (240, 560).
		m_rtImage = new Rect(0, 0, (int)rtRealView.width(), (int)rtRealView.height());
		m_rtRealImage = new Rect(0, 0, m_bmNote.getWidth(), m_bmNote.getHeight());
		m_rtImageView = new RectF(m_rtImage);
		m_rtView = new Rect(0,0, getWidth(), getHeight());
		m_rtImageView.offset(m_rtView.centerX() - m_rtImage.centerX(), m_rtView.centerY() - m_rtImage.centerY());
		
		// Passes the live rect: onScroll offsets that same object, while onScale replaces
		// m_rtImageView with a new one.
		m_parentActivityInterface.setImagRect(m_rtImageView);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_bmNote != null) {
			GetViewScale();
			PointF pt = getScrollPos();
			// Draw Bitmap.
			Rect rtImg = m_rtRealImage;
			// The whole decoded bitmap is stretched into the on-screen rect, which absorbs both
			// subsampling and zoom.
			canvas.drawBitmap(m_bmNote, rtImg, m_rtImageView, m_painter);

			// save/restore confines the clip and translation to the tool's drawing.
			canvas.save();

			RectF rtRealView = new RectF(m_rtImage);
			Rect rtView = new Rect(0,0, getWidth(), getHeight());
			Rect rtImage = new Rect(0, 0, m_bmNote.getWidth(), m_bmNote.getHeight());
			rtRealView.offset(rtView.centerX() - rtImage.centerX(), rtView.centerY() - rtImage.centerY());

			// Draw clipped Rect.
			canvas.clipRect(m_rtImageView);
			canvas.translate(pt.x, pt.y);
			
			m_tool.draw(canvas);
			canvas.restore();
		}

	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Log.d(TAG, "onLayout");
		super.onLayout(changed, left, top, right, bottom);
		
		if (m_bmNote != null) {
			
		}
		
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bRes = false;
		
		// While a popup shows, a touch only closes it and returns false, so neither the detectors
		// nor the tool see it.
		if(m_parentActivityInterface.isPopup()) {
			m_parentActivityInterface.hidePopup();
			return bRes;
		}

		
		bRes = true;
		// Only one-finger events reach the gesture detector, so two fingers don't become a scroll
		// or tap; the scale detector sees every event.
		if(event.getPointerCount() == 1) m_gestureDetector.onTouchEvent(event);
		m_scaleGestureDetector.onTouchEvent(event);
		
		// Masking strips the pointer index so ACTION_POINTER_UP matches.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if(m_parentActivityInterface.getViewMode() == IEActivityInterface.VIEW_MODE.EDIT)
			{
				m_ptStart.set(event.getX(), event.getY());
				m_ptEnd.set(m_ptStart);
				m_ptStart = new PointF(event.getX(), event.getY());
				m_ptEnd = new PointF(m_ptStart.x, m_ptStart.y);
				m_tool.processMouseEvent(IEObjectTool.MOUSE_ACTION.DOWN, m_ptStart, m_ptEnd);
			}
			bRes = true;
			break;
			
		// Lifting any finger ends the tool stroke at the latest point, in edit mode only.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if(m_parentActivityInterface.getViewMode() == IEActivityInterface.VIEW_MODE.EDIT)
			{
				m_ptEnd.set(event.getX(), event.getY());
				m_ptEnd = new PointF(event.getX(), event.getY());
				m_tool.processMouseEvent(IEObjectTool.MOUSE_ACTION.UP, m_ptStart, m_ptEnd);
			}
			bRes = true;
			break;
			
		// Move only records the end point; the tool gets MOVE events from onScroll.
		case MotionEvent.ACTION_MOVE:
			if(m_parentActivityInterface.getViewMode() == IEActivityInterface.VIEW_MODE.EDIT)
			{
				m_ptEnd.set(event.getX(), event.getY());
			}
			break;

		default:
			bRes = false;
			break;
		}
		
		return bRes;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d(TAG, "onFling e1.getX() - e2.getX() : "+ (e1.getX() - e2.getX()));
		// A page turn also needs view mode VIEW and zoom at most 1, so swipes don't turn pages
		// while zoomed or editing; e.g. 150 px at 300 px/s turns, 100 px doesn't.
		if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
		    Log.d(TAG, "Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH");
		}
		else {
		    Log.d(TAG, "onFling velocityX : "+ velocityX);
		    if (null != m_eventHandler) {
		    	if(m_parentActivityInterface.getViewMode() == IEActivityInterface.VIEW_MODE.VIEW && GetScale() <= 1) {
		    		Log.d(TAG, "m_parentActivityInterface.getViewMode() == VIEW_MODE.VIEW && GetScale() <= 1");
		    		if(Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		    			m_eventHandler.OnPageScroll(e1, e2);
		    		}
		    	}
		    }

		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if(m_bScale) return false;
		boolean bRes = false;
		// In edit mode the tool gets a MOVE from the touch-down point to the current point; if it
		// reports handling, the page doesn't pan.
		if(m_parentActivityInterface.getViewMode() == IEActivityInterface.VIEW_MODE.EDIT)
		{
			Log.d(TAG, "VIEW_MODE.EDIT");
			m_ptEnd = new PointF(e2.getX(), e2.getY());
			bRes = m_tool.processMouseEvent(IEObjectTool.MOUSE_ACTION.MOVE, m_ptStart, m_ptEnd);
		}
		if(bRes) {
		} else {
		// distanceX/Y are the previous position minus the current one, so subtracting moves the
		// page with the finger: a 10 px move right gives distanceX -10 and shifts the page +10.
		m_rtImageView.offset(-distanceX, -distanceY);
		checkAndCorrectImageViewRect();
		invalidate();
		}
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// VIEW: the tap goes to the tool as DOWN, and the host's tap handler runs only if the tool
		// doesn't take it. EDIT: the tool gets TAP. Any other mode: tap handler only.
		if(m_parentActivityInterface.getViewMode() == IEActivityInterface.VIEW_MODE.VIEW) {
			m_ptStart = new PointF(e.getX(), e.getY());
			m_ptEnd = new PointF(m_ptStart.x, m_ptStart.y);
			boolean bRev = m_tool.processMouseEvent(IEObjectTool.MOUSE_ACTION.DOWN, m_ptStart, m_ptEnd);
			if(!bRev) {
				if(null != m_eventHandler) m_eventHandler.OnTapHandler(this);
			}

		} else if(m_parentActivityInterface.getViewMode() == IEActivityInterface.VIEW_MODE.EDIT) {
			m_ptStart = new PointF(e.getX(), e.getY());
			m_ptEnd = new PointF(e.getX(), e.getY());
			m_tool.processMouseEvent(IEObjectTool.MOUSE_ACTION.TAP, m_ptStart, m_ptEnd);
		} else {
			if(null != m_eventHandler) m_eventHandler.OnTapHandler(this);
		}
		return true;
	}
	
	
	//Scale Gesture Listener.

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Each callback's factor is clamped to 0.95..1.05, so the zoom moves at most 5% per event;
		// e.g. 1.2 counts as 1.05.
		float fScaleFactor = (float) Math.min(Math.max(1 - 0.05f, detector.getScaleFactor()), 1 + 0.05);
		float fNewScale = m_fOriginalScale;
		fNewScale *= fScaleFactor;
		float fRatio;
		if(fNewScale > m_fMaxScale) {
			fNewScale = m_fMaxScale;
			fRatio = m_fMaxScale / m_fOriginalScale;
		} else if(fNewScale < m_fMinScale) {
			fNewScale = m_fMinScale;
			fRatio = m_fMinScale / m_fOriginalScale;
		}
		m_ptSpanX.y = detector.getCurrentSpanX();
		m_ptSpanY.y = detector.getCurrentSpanY();
		
		m_fOriginalScale = fNewScale;
		// The rect is rebuilt each time from the base rect times the absolute zoom, then moved so
		// its centre stays at the pinch-start centre. E.g. base 600x800 at (240,560), zoom 2:
		// 1200x1600 with centre (840,1360), shifted by (-300,-400) to left -60, top 160.
		m_rtImageView = new RectF(m_rtPrevImgRect);
		m_rtImageView.right = m_rtImageView.left + m_rtImageView.width() * m_fOriginalScale;
		m_rtImageView.bottom = m_rtImageView.top + m_rtImageView.height() * m_fOriginalScale;
		PointF ptCenter = new PointF(m_rtImageView.centerX(), m_rtImageView.centerY());
		m_rtImageView.offset(-(ptCenter.x - m_ptImgViewCenter.x), -(ptCenter.y-m_ptImgViewCenter.y));
		checkAndCorrectImageViewRect();
		invalidate();
		m_bScale = true;
		return true;
	}


	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		m_ptSpanX.x = detector.getCurrentSpanX();
		m_ptSpanY.x = detector.getCurrentSpanY();
		m_ptImgViewCenter = new PointF(m_rtImageView.centerX(), m_rtImageView.centerY());
		// A copy: the unscaled base rect for onScale, while the view rect keeps its zoom until then.
		m_rtPrevImgRect= new RectF(m_rtImageView);
		// Keeps the current left/top but takes the zoom-1 fitted size.
		m_rtPrevImgRect.right = m_rtPrevImgRect.left + m_rtImage.width();
		m_rtPrevImgRect.bottom = m_rtPrevImgRect.top + m_rtImage.height();
		m_bScale = true;
		return true;
	}


	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// A last snap into bounds, then the pinch flag clears so one-finger drags pan again.
		checkAndCorrectImageViewRect();
		invalidate();
		m_bScale = false;
	}



	/**
	 * An axis that fits in the view is centred; an axis larger than the view is shifted so no gap
	 * shows at either edge. E.g. width 1200 in a 1080 view: left 20 moves to 0; right 1000 moves
	 * by +80 to 1080.
	 */
	public void checkAndCorrectImageViewRect() {
		if(m_rtImageView.width() <= getWidth()) {
			float fDist = m_rtImageView.centerX() - (float)(getWidth()/2);
			m_rtImageView.offset(-fDist, 0);
		}

		if(m_rtImageView.height() <= getHeight()) {
			float fDist = m_rtImageView.centerY() - (float)(getHeight()/2);
			m_rtImageView.offset(0, -fDist);
		}

		//Check Width.
		if(m_rtImageView.width() > getWidth()) {
			if(m_rtImageView.left > 0) {
				m_rtImageView.offset(-m_rtImageView.left, 0);
			}

			if(m_rtImageView.right < getWidth()) {
				m_rtImageView.offset(getWidth()-m_rtImageView.right, 0);
			}
		}

		//Check Height.
		if(m_rtImageView.height() > getHeight()) {
			if(m_rtImageView.top > 0) {
				m_rtImageView.offset(0, -m_rtImageView.top);
			}

			if(m_rtImageView.bottom < getHeight()) {
				m_rtImageView.offset(0, getHeight()-m_rtImageView.bottom);
			}
		}


	}

	@Override
	public PointF getScrollPos() {
		return new PointF(m_rtImageView.left, m_rtImageView.top);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public PointF ScreenToClient(PointF pt) {
		float fScale = GetViewScale();
		PointF ptScrollPos = getScrollPos();
		PointF ptNew;

		ptNew = new PointF((pt.x-ptScrollPos.x)/fScale, (pt.y - ptScrollPos.y)/fScale);
		return ptNew;	
	}

	@Override
	public Point ScreenToClient(Point pt) {
		PointF ptNew = ScreenToClient(new PointF(pt));
		return new Point((int) ptNew.x, (int) ptNew.y);	
	}

	@Override
	public RectF ScreenToClient(RectF rt) {
		PointF ptS = ScreenToClient(new PointF(rt.left, rt.top));
		PointF ptE = ScreenToClient(new PointF(rt.right, rt.bottom));

		return new RectF(ptS.x, ptS.y, ptE.x, ptE.y);
	}

	@Override
	public Rect ScreenToClient(Rect rt) {
		RectF rtNew = ScreenToClient(new RectF(rt));
		return new Rect((int)rtNew.left, (int)rtNew.top, (int)rtNew.right, (int)rtNew.bottom);
	}

	@Override
	public PointF ClientToScreen(PointF pt) {
		float fScale = GetViewScale();
		PointF ptScrollPos = getScrollPos();
		PointF ptNew = new PointF(pt.x * fScale + ptScrollPos.x, pt.y * fScale + ptScrollPos.y);
		return ptNew;
	}

	@Override
	public Point ClientToScreen(Point pt) {
		PointF ptNew = ClientToScreen(new PointF(pt));
		return new Point((int)ptNew.x, (int)ptNew.y);
	}

	@Override
	public RectF ClientToScreen(RectF rt) {
		PointF ptS = ClientToScreen(new PointF(rt.left, rt.top));
		PointF ptE = ClientToScreen(new PointF(rt.right, rt.bottom));

		return new RectF(ptS.x, ptS.y, ptE.x, ptE.y);
	}

	@Override
	public Rect ClientToScreen(Rect rt) {
		RectF rtNew = ClientToScreen(new RectF(rt));
		return new Rect((int)rtNew.left, (int)rtNew.top, (int)rtNew.right, (int)rtNew.bottom);
	}

	@Override
	public float GetScale() {
		return m_fOriginalScale;
	}
	
	@Override
	public float GetImageScale() {
		return m_fImageScale;
	}
	@Override
	public float GetViewScale() {
		return m_fOriginalScale * m_fImageScale;
	}
	@Override
	public float GetSaveScale() {
		// Doesn't depend on the loaded image: the scale getZoomRect2 gives for fitting the capture
		// rect size into a B5 page in iText points.
		RectF rtReq = new RectF(0, 0, XMBMConfig.DEF_CAPTURE_RECT.width(), XMBMConfig.DEF_CAPTURE_RECT.height());
		RectF rtB5 = new RectF(0, 0, PageSize.B5.getWidth(), PageSize.B5.getHeight());
		RETRTSCALE rtscale = CalculatorUtils.getZoomRect2(rtReq, rtB5);
		return rtscale.fScale;
	}
	
	/**
	 * Sets zoom directly, without clamping or resizing m_rtImageView.
	 */
	public void setScale(float scale) {
		m_fOriginalScale = scale;
	}
	@Override
	public IEObjectTool GetTool() {
		return m_tool;
	}
	
	@Override
	public void ApplyObjects() {
		Bitmap bmOri = null;
		try {
			
			// Progress start goes to the host handler only if one is set.
			if(m_parentHandler != null) {
				Message msg = new Message();
				msg.what = XMBMConfig.MSG_PROGRESS_START;
				m_parentHandler.sendMessage(msg);
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(m_strImgPath, opts);
			int nWidth = opts.outWidth;
			int nHeight = opts.outHeight;
			Log.d(TAG, "IMG SIZE: "+nWidth+" - "+nHeight);
			
			opts.inJustDecodeBounds = false;
			// Mutable so a Canvas can draw on it; no sample size is set, so the decode is full
			// size.
			opts.inMutable = true;
			bmOri = BitmapFactory.decodeFile(m_strImgPath, opts);
			float fScale = (float)bmOri.getWidth() / (float)m_rtImage.width();
			Canvas canvas = new Canvas(bmOri);
			m_tool.applyObjects(canvas, 1);
			
			FileOutputStream fos = new FileOutputStream(m_strImgPath);
			bmOri.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			// Reloading recycles the shown bitmap and recentres the page at its fitted size;
			// m_fOriginalScale keeps its value.
			setImageSourcePath(m_strImgPath);
				
			
		} catch (Exception ex) {
			// Failures are only logged.
			Log.e(TAG, "EX1: "+ex.getStackTrace());
		} finally {
			// The working bitmap is recycled in every case; the one on screen comes from the
			// reload.
			if(bmOri != null) bmOri.recycle();
		}
	}

	@Override
	public RectF getVisibleRect() {
		RectF rtVisible = new RectF(0, 0, getWidth(), getHeight());
		try {
			// The part of the page that shows, in page coordinates.
			rtVisible.intersect(m_rtImageView);
			rtVisible = ScreenToClient(rtVisible);
		} catch (Exception ex) {
			// If the mapping throws, a fixed 100,100-300,300 rect is returned; if the page is
			// off-screen, intersect leaves the whole view rect to be mapped.
			rtVisible = new RectF(100, 100, 300, 300);
		}
		return rtVisible;
	}

	@Override
	public Context getResContext() {
		return getContext();
	}


	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	
}
