/*
 * Base editor object that keeps an outer frame rectangle and an inner view rectangle, draws a
 * selection border with corner icons when selected, and turns touches into moves, resizes, menu
 * clicks and delete requests. A touch first goes through checkHit, which stores a hit code in
 * m_hcLast. doMouseProc then reads that code on later MOVE and UP events, so DOWN must come before
 * MOVE and UP. Menu and delete actions go out through the registered IEObjectEventHandler or the
 * parent view's tool. The static fromXML and fromElement read the "ietype" value and hand off to
 * the matching subclass.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.smartpaper.data.IEObjectHandler;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMMenu;
import com.soltaza.thechaek.v3.smartpaper.editor.IEActivityInterface;
import com.soltaza.thechaek.v3.smartpaper.editor.IEPaintViewInterface;
import com.soltaza.thechaek.v3.smartpaper.editor.common.CalculatorUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

// Hittest Point Value
// None 0
// Menu 1
// Del 2
// LeftResize 3 (Only Resizable:true)
// RightResize 4 (Only Resizable:true)
// ItemBody 20

/**
 *  저작도구에서 사용되는 가장 기본 Object를 정의한다.
 */
public class IEObject implements IEObjectInterface {
	/**
	 * Log tag used by the hit test and mouse handling debug output.
	 */
	public static String TAG = IEObject.class.getSimpleName();

	/**
	 * Receives menu, property and delete requests. procPopupMenu and the menu branch of
	 * doMouseProc skip the call when this is null.
	 */
	protected IEObjectEventHandler m_eventHandler = null;
	
	/**
	 * When false, draw(Canvas, float, boolean) returns at once and no border or icons appear.
	 */
	protected boolean m_bSelected = false; // Show Mark
	/**
	 * Outer rectangle. It is larger than m_rtView by twice the mark radius on every side, and the
	 * corner icons and hit areas are laid out around it.
	 */
	protected RectF m_rtFrame = new RectF(); // Frame Rect
	/**
	 * Inner content rectangle. setFrameRect and setViewRect each rebuild the other rectangle from
	 * this one, or this one from the frame, so the two stay offset by the mark radius.
	 */
	protected RectF m_rtView = new RectF(); // View Rect

	protected boolean m_bResizable = false;
	protected boolean m_bDeleted = false;
	
	protected int m_colFill = Color.TRANSPARENT;
	protected int m_colLine = Color.argb(255, 0, 0, 0);
	protected int m_nAlpha = 255;
	protected float m_fLineWidth = 1.0f;
	protected int m_align = Gravity.CENTER;
	protected int m_colMenu = Color.argb(255, 0, 0, 0);
	protected int m_borderColor = Color.WHITE;
	protected int m_nBorderWidth = 2;
	protected int m_nMarkRadius = 20;
	protected int m_markColor = Color.CYAN;
	
	/**
	 * Shared paint for the selection border lines. draw sets its color and stroke width on every
	 * call before using it.
	 */
	protected Paint m_painterBM = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	
	protected IEPaintViewInterface m_viewParentInterface = null;
	
	/**
	 * Hit code stored by checkHit. doMouseProc reads it to decide whether a MOVE resizes, drags or
	 * does nothing.
	 */
	protected int m_hcLast = 0;
	
	/**
	 * Frame object captured on DOWN. A body drag offsets a copy of it, so the move is measured
	 * from where the drag began.
	 */
	protected RectF m_rtOldFrame = null;
	
	protected PointF m_ptStart = null;
	protected PointF m_ptEnd = null;
	
	/**
	 * True until setPointFirstEnd runs. While true, setFrameRect and setViewRect store the given
	 * rectangle without normalizing it.
	 */
	protected boolean m_bCreating = true;
	
	protected String m_strContentPath = "";
	
	/**
	 * Controls whether the menu and delete icons are drawn at the top corners.
	 */
	private boolean m_bMenuShow = true;
	
	RectF m_devRT = null;
	
	/**
	 * Changes only what draw shows. checkHit still reports codes 1 and 2 when the menu is hidden.
	 */
	public void setMenuShow(boolean bValue) {
		m_bMenuShow = bValue;
	}

	/**
	 * The mark radius sets both the frame-to-view margin (2 × radius) and the size of the corner
	 * icons and hit areas.
	 */
	public void setMarkRadius(int nValue) {
		m_nMarkRadius = nValue;
	}
	
	public int getMarkRadius() {
		return m_nMarkRadius;
	}
	
	public String getContentPath() {
		return m_strContentPath;
	}
	
	public void setContentPath(String strPath) {
		m_strContentPath = strPath;
	}

	/**
	 * View좌표의 Left, Top 좌표를 얻는다.
	 * @return 화면(View) 좌표의 Left, Top 좌표 
	 */
	public PointF getStartPointF() {
		return m_ptStart;
	}
	
	/**
	 * View좌표의 Right, Bottom 좌표를 얻는다.
	 * @return 화면(View) 좌표의 Right, Bottom 좌표 
	 */
	public PointF getEndPointF() {
		return m_ptEnd;
	}
	
	/**
	 * 최초 View좌표를 설정하며 실제 Frame영역과 View영역을 계산한다.
	 * @param ptS View좌표의 Left, Top 좌표 
	 * @param ptE View좌표의 Right, Bottom 좌표
	 */
	public void setPointFirstEnd(PointF ptS, PointF ptE) {
		// Acts only on the first call. Clearing m_bCreating makes later calls do nothing and turns
		// on normalization in the rect setters.
		if (m_bCreating == true) {
			m_ptStart = ptS;
			m_ptEnd = ptE;
			
			m_bCreating = false;
			
			// Re-applying the normalized view through setViewRect rebuilds m_rtFrame from it. It
			// runs after m_bCreating is cleared, so the setter normalizes as well.
			m_rtView = CalculatorUtils.NormalizeRectF(m_rtView);
			
			setViewRect(m_rtView);
		}
	}
	
	public int getLastHittestCode() { return m_hcLast; }
	
	/**
	 * The parent view supplies scale, coordinate conversion, resources, the tool and the view to
	 * invalidate. Every drawing and hit-test method dereferences it.
	 */
	public IEObject(IEPaintViewInterface viewParentInterface) {
		m_viewParentInterface = viewParentInterface;
		
		m_painterBM.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public boolean isDeleted() { return m_bDeleted; }

	/**
	 * 사용자의 터치 영역과, IEObject의 bound와의 hittest.
	 */
	@Override
	public boolean doHitTest(PointF pt) {
		// VIRTUAL - should be overrided
		return false;
	}
	
	@Override
	public boolean isSelected() { return m_bSelected; }
	
	@Override
	public void doSelect(boolean bSelect)
	{
		// Show Mark
		m_bSelected = bSelect;
		
		// Redraws the parent view so the selection border appears or disappears.
		invalidate();
	}

	/**
	 * 현재 Object객체 Frame Rect(스크린 좌표).
	 */
	@Override
	public RectF getFrame() { return m_rtFrame; }
	
	/**
	 * 현재 Object객체 bound Rect(스크린 좌표).
	 */
	@Override
	public RectF getBound() { return m_rtFrame; }
	
	/**
	 * 현재 Object객체 Frame Rect(View좌표).
	 */
	@Override
	public RectF getZoomedFrame() { 
		RectF rt = getFrame();
		// Converts the stored frame with the parent's ScreenToClient, so the result depends on the
		// view's current scale and scroll.
		return m_viewParentInterface.ScreenToClient(rt);
	}
	
	/**
	 * 현재 Object객체 bound Rect(View좌표).
	 */
	@Override
	public RectF getZoomedBound() { 
		RectF rt = getBound();
		return m_viewParentInterface.ScreenToClient(rt);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// In VIEW mode this passes true for bApply, which makes the three-argument draw return
		// without drawing the selection overlay.
		float fScale = m_viewParentInterface.GetViewScale();
		if (m_viewParentInterface.GetTool().getViewMode() == IEActivityInterface.VIEW_MODE.VIEW) {
			draw(canvas, fScale, true);
		} else {
			draw(canvas, fScale, false);
		}
	}
	
	/**
	 * 선택된 IEObject의 테두리와 메뉴, 삭제 버튼을 그리고 크기를 조절하는 Resize버튼을 그린다.
	 */
	@Override
	public void draw(Canvas canvas, float fScale, boolean bApply) {
		// apply also passes true, so this base class never draws anything during apply. Only
		// editing-mode drawing of a selected object continues past here.
		if (!isSelected() || bApply == true) return;
		
		m_viewParentInterface.getScrollPos();
		
		// Scales a copy of the frame so the overlay follows the zoom, for example a frame of
		// (100,100,300,200) at scale 1.5 becomes (150,150,450,300).
		RectF rtScale = new RectF(m_rtFrame);
		rtScale.left *= fScale;
		rtScale.top *= fScale;
		rtScale.right *= fScale;
		rtScale.bottom *= fScale;
		
		// abs keeps the radius non-negative if the scale is negative. The int cast drops the
		// fraction, so 20 × 1.5 gives 30 and 20 × 1.1 gives 22.
		int nMarkRadius = Math.abs((int) (m_nMarkRadius * fScale));
		
		// The border is inset from the frame by one scaled radius, so the lines pass through the
		// centers of the corner icons, each 2 × radius wide.
		int selPadd = nMarkRadius;
		
		m_painterBM.setColor(m_borderColor);
		m_painterBM.setStrokeWidth((float) (m_nBorderWidth * fScale));
		
		// The four lines draw the top, bottom, left and right edges of the inset rectangle.
		canvas.drawLine(rtScale.left + selPadd, rtScale.top + selPadd,
                rtScale.right - selPadd, rtScale.top + selPadd, m_painterBM);
		
		canvas.drawLine( rtScale.left + selPadd, rtScale.bottom - selPadd,
				rtScale.right - selPadd, rtScale.bottom - selPadd, m_painterBM);
		
		canvas.drawLine(rtScale.left + selPadd, rtScale.top + selPadd,
				rtScale.left + selPadd, rtScale.bottom - selPadd, m_painterBM);
		
		canvas.drawLine(rtScale.right - selPadd, rtScale.top + selPadd,
                rtScale.right - selPadd, rtScale.bottom - selPadd, m_painterBM);
		
		m_painterBM.setColor(m_colMenu);

		Bitmap bitmap = null;
		
		// Resize handles sit in the bottom-left and bottom-right corners, matching hit codes 3 and
		// 4.
		if (m_bResizable) {
			bitmap = BitmapFactory.decodeResource(m_viewParentInterface.getResContext().getResources(), R.drawable.str_left);
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// Each icon box is 2 × the scaled radius square and is anchored to a corner of the
			// scaled frame, here the bottom-left.
			RectF dst = new RectF(rtScale.left, rtScale.bottom - nMarkRadius * 2, rtScale.left + nMarkRadius * 2, rtScale.bottom);
			canvas.drawBitmap(bitmap, src, dst, null);
			
	        bitmap = BitmapFactory.decodeResource(m_viewParentInterface.getResContext().getResources(), R.drawable.str_right);
			Rect src2 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF dst2 = new RectF(rtScale.right - nMarkRadius * 2, rtScale.bottom - nMarkRadius * 2, rtScale.right, rtScale.bottom);
	        canvas.drawBitmap(bitmap, src2, dst2, null);
		}
		
		// Menu icon at the top-left (code 1) and delete icon at the top-right (code 2).
		if (m_bMenuShow) {
			bitmap = BitmapFactory.decodeResource(m_viewParentInterface.getResContext().getResources(), R.drawable.menu);
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF dst = new RectF(rtScale.left, rtScale.top, rtScale.left + nMarkRadius * 2, rtScale.top + nMarkRadius * 2);
			canvas.drawBitmap(bitmap, src, dst, null);
			
	        bitmap = BitmapFactory.decodeResource(m_viewParentInterface.getResContext().getResources(), R.drawable.del);
			Rect src2 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF dst2 = new RectF(rtScale.right - nMarkRadius * 2, rtScale.top, rtScale.right, rtScale.top + nMarkRadius * 2);
	        canvas.drawBitmap(bitmap, src2, dst2, null);
		}
	}
	
	/**
	 * 현재 Object객체의 마크별 화면좌표 Rect.
	 */
	public RectF getMarkRect(int hc) {
		float fScale = m_viewParentInterface.GetViewScale();
		// The radius here is scaled by the view, while m_rtFrame is used unscaled. Example: radius
		// 20 at scale 1.5 gives 30, and hc 1 on frame (100,100,300,200) yields (70,70,130,130).
		int nMarkRadius = Math.abs((int) (m_nMarkRadius * fScale));

		RectF rt = new RectF();
		// Codes 1 to 4 give a square of 2 × radius centered on the top-left, top-right,
		// bottom-left and bottom-right corner. Any other code except 20 returns an empty
		// rectangle.
		if (hc == 1) {
			rt = new RectF(m_rtFrame.left - nMarkRadius, m_rtFrame.top - nMarkRadius, m_rtFrame.left + nMarkRadius, m_rtFrame.top + nMarkRadius);
		} else if (hc == 2) {
			rt = new RectF(m_rtFrame.right - nMarkRadius, m_rtFrame.top - nMarkRadius, m_rtFrame.right + nMarkRadius, m_rtFrame.top + nMarkRadius);
		} else if (hc == 3) {
			rt = new RectF(m_rtFrame.left - nMarkRadius, m_rtFrame.bottom - nMarkRadius, m_rtFrame.left + nMarkRadius, m_rtFrame.bottom + nMarkRadius);			
		} else if (hc == 4) {
			rt = new RectF(m_rtFrame.right - nMarkRadius, m_rtFrame.bottom - nMarkRadius, m_rtFrame.right + nMarkRadius, m_rtFrame.bottom + nMarkRadius);			
		} else if (hc == 20) {
			// Code 20 returns a copy of the whole frame, which checkHit uses as the body area.
			rt = new RectF(m_rtFrame);
		}

		invalidate();

	    return rt;
	}
	
	/**
	 * 현재 Object객체의 Frame에 대한 HitTest좌표를 추가한 화면좌표 Rect(4각).
	 */
	public RectF getMarkRectForTouch(int hc) {
		// Widens a corner square by 20 on each side, but only when the frame is wider than four
		// scaled radii. This keeps small objects from being covered by their own enlarged corners.
		float fScale = m_viewParentInterface.GetViewScale();
		int nMarkRadius = Math.abs((int) (m_nMarkRadius * fScale));
		
		RectF rtTouch = getMarkRect(hc);
		// Example: radius 30 and a frame 200 wide gives 200 > 120, so (70,70,130,130) becomes
		// (50,50,150,150). A frame 100 wide keeps (70,70,130,130).
		if (m_rtFrame.width() > nMarkRadius * 4) {
			rtTouch.inset(-20, -20);
		}
		
		return rtTouch;
	}
	
	@Override
	public void apply(Canvas canvas, float fScale) {
		draw(canvas, fScale, true);
	}
	
	@Override
	public boolean isResizabled() { return m_bResizable; }
	
	/**
	 * IEObject에 선 컬러정보를 설정한다.
	 */
	@Override
	public void setLineColor(int nColor) {
		m_colLine = nColor;
		
		invalidate();
	}
	
	/**
	 * IEObject에 설정된 선 컬러정보를 읽는다.
	 */
	@Override
	public int getLineColor() {
		return m_colLine;
	}
	
	/**
	 * IEObject의 투명도를 설정한다.
	 */
	@Override
	public void setColorAlpha(int nAlpha) {
		m_nAlpha = nAlpha;

		invalidate();
	}
	
	/**
	 * IEObject에 설정된 투명도를 읽는다.
	 */
	@Override
	public int getColorAlpha() {
		return m_nAlpha;
	}
	
	/**
	 * IEObject에 채움 컬러정보를 설정한다.
	 */
	@Override
	public void setFillColor(int nColor) {
		m_colFill = nColor;

		invalidate();
	}
	
	/**
	 * IEObject에 채움 컬러정보를 읽는다.
	 */
	@Override
	public int getFillColor() {
		return m_colFill;
	}
	
	/**
	 * Object의 선굵기를 설정한다.
	 */
	@Override
	public void setLineWidth(float fLineWidth) {
		m_fLineWidth = fLineWidth;

		invalidate();
	}
	
	/**
	 * Object의 선굵기를 읽는다.
	 */
	@Override
	public float getLineWidth() {
		return m_fLineWidth;
	}
	
	/**
	 * 현재 Object객체의 View좌표 Rect.
	 */
	@Override
	public RectF getViewFrame() { return m_rtView; }
	
	/**
	 * 현재 Object객체의 View좌표 Rect.
	 */
	@Override
	public RectF getViewBound() { return m_rtView; }
	
	/**
	 * 현재 Object객체의 Frame Rect(스크린좌표).
	 */	
	@Override
	public void setFrameRect(RectF rt) {
		// Normalization is skipped while creating, so a rectangle dragged up or left keeps its raw
		// order until creation ends.
		if (!m_bCreating) {
			m_rtFrame = CalculatorUtils.NormalizeRectF(rt);
		} else {
			m_rtFrame = rt;
		}
		
		// Uses the unscaled radius and clamps negatives to zero, so a negative radius gives equal
		// frame and view.
		int nMarkRadius = m_nMarkRadius;
		if (m_nMarkRadius < 0) {
			nMarkRadius = 0;
		}
		
		// Example: frame (0,0,200,100) with radius 20 gives view (40,40,160,60). A frame smaller
		// than 4 × radius in a dimension gives an inverted view in that dimension.
		m_rtView = new RectF(m_rtFrame.left + nMarkRadius * 2, m_rtFrame.top + nMarkRadius * 2,
				m_rtFrame.right - nMarkRadius * 2, m_rtFrame.bottom - nMarkRadius * 2);
	}
	
	/**
	 * 현재 Object객체의 View Rect(View좌표).
	 */
	@Override
	public void setViewRect(RectF rt) {
		if (!m_bCreating) {
			m_rtView = CalculatorUtils.NormalizeRectF(rt);
		} else {
			m_rtView = rt;
		}
		
		int nMarkRadius = m_nMarkRadius;
		if (m_nMarkRadius < 0) {
			nMarkRadius = 0;
		}
		
		// Inverse of setFrameRect. Example: view (40,40,160,60) with radius 20 gives frame
		// (0,0,200,100).
		m_rtFrame = new RectF(m_rtView.left - nMarkRadius * 2, m_rtView.top - nMarkRadius * 2,
				m_rtView.right + nMarkRadius * 2, m_rtView.bottom + nMarkRadius * 2);
	}
	
	/**
	 * 현재 Object객체의 Hittest점을 얻는다.
	 */
	@Override
	public int checkHit(PointF pt) {
		// The code is reset to 0 before testing, so a touch outside the frame leaves m_hcLast at 0
		// and doMouseProc ignores the gesture.
		int hc = 0;

		m_hcLast = hc;
		
		// Calc Hit Point
		RectF rtArea = getMarkRect(20);
		Log.d(TAG, "Area : " + rtArea);
		Log.d(TAG, "Point : " + pt.x + ", " + pt.y);
		
		// Corner areas that stick out of the frame count only for the part inside it, because
		// every test is nested in this frame check.
		if (rtArea.contains(pt.x, pt.y))
	    {
			// Non-resizable objects test only menu, delete and body, so a touch in a bottom corner
			// counts as a body hit (20).
			if (m_bResizable == false) {
				// Hittested in Frame
				RectF rt = getMarkRectForTouch(1); // hittest Frame's Menu
	            
	            if (rt.contains(pt.x, pt.y))
	            	hc = 1;
	            else {
					// Right Top
					RectF rtDel = getMarkRectForTouch(2); // hittest Frame's DEL
	                
	                if (rtDel.contains(pt.x, pt.y))
	                	hc = 2;
					else {
						// For drag
						RectF rtItem = getMarkRect(20); // hittest Frame's body
		                
		                if (rtItem.contains(pt.x, pt.y))
		                	hc = 20;
					}
	            }
			}
			else if (m_bResizable == true) {
				// Hittested in Frame
				RectF rt = getMarkRectForTouch(1); // hittest Frame's Menu
	            
	            if (rt.contains(pt.x, pt.y))
	            	hc = 1;
	            
	            // Tests run in the order menu, delete, left resize, right resize, body. The first
	            // match wins where enlarged corner areas overlap.
	            if (hc == 0) {
	            	// Right Top
					rt = getMarkRectForTouch(2); // hittest Frame's del
	                
	                if (rt.contains(pt.x, pt.y))
	                	hc = 2;
	            }
	            
	            if (hc == 0) {
	            	// left bottom
					rt = getMarkRectForTouch(3); // hittest Frame's left resize
	                
	                if (rt.contains(pt.x, pt.y)) 
	                	hc = 3;
	            }
	            
	            if (hc == 0) {
	            	// Right bottom
					rt = getMarkRectForTouch(4); // hittest Frame's right resize
	                
	                if (rt.contains(pt.x, pt.y))
	                	hc = 4;
	            }
				
				if (hc == 0) {
					// For drag
					RectF rtItem = getMarkRect(20); // hittest Frame's body
	                
	                if (rtItem.contains(pt.x, pt.y))
	                	hc = 20;
				}
			}
			// Stored only when the point was inside the frame. Codes found here drive the next
			// MOVE and UP in doMouseProc.
			m_hcLast = hc;

			Log.d(TAG, String.format("HITTESTCODE VALUE: %d", m_hcLast));
		}
		
		return hc;
	}
	
	@Override
	public void doMouseProc(IEObjectTool.MOUSE_ACTION act, PointF ptS, PointF ptE, boolean bCreating) {
		// During creation the object has no hit code yet, so the drag points directly define the
		// view rectangle.
		if (bCreating) {
			// Writes into m_rtView itself using min and max, so any drag direction gives an
			// ordered rectangle. Example: (200,50) to (100,150) gives (100,50,200,150).
			RectF rtNew = m_rtView;
			rtNew.top = Math.min(ptS.y, ptE.y);
			rtNew.left = Math.min(ptS.x, ptE.x);
			rtNew.right = Math.max(ptS.x, ptE.x);
			rtNew.bottom = Math.max(ptS.y, ptE.y);
			
			setViewRect(rtNew);
			
			invalidate();
		} else {
			// This is the code stored by the last checkHit, normally the one run on DOWN. With 0
			// the whole gesture is ignored.
			int hc = getLastHittestCode();
			
			if (hc != 0) {
				m_viewParentInterface.ScreenToClient(ptS);
				m_viewParentInterface.ScreenToClient(ptE);

				PointF pt1 = ptS;
				PointF pt2 = ptE;

				// rtNew is the current frame object, so corner edits change m_rtFrame in place
				// before it is passed to a rect setter.
				RectF rtNew = m_rtFrame;


	            float fScale = m_viewParentInterface.GetViewScale();
	            
				int nMarkRadius = Math.abs((int) (m_nMarkRadius * fScale));
				
				// DOWN records the starting frame and runs the hit test again at the touch point.
				// The hc read above came from the previous hit test.
				if (act == IEObjectTool.MOUSE_ACTION.DOWN) {
					m_rtOldFrame = m_rtFrame;
					checkHit(pt1);
	            }
				else if (act == IEObjectTool.MOUSE_ACTION.MOVE) {
	                // Each corner branch moves the two edges that meet at that corner to the
	                // pointer. Width and height are then kept at least 4 × the scaled radius by
	                // pushing the dragged edge back.
	                if (hc == 4) { // Right Bottom
		                rtNew.right = pt2.x;
		                rtNew.bottom = pt2.y;
		                
		                // Example: left 100, radius 30, pointer x 150 gives width 50 < 120, so
		                // right becomes 220.
		                if (rtNew.width() < nMarkRadius * 2 * 2) {
		                	rtNew.right = rtNew.left + nMarkRadius * 2 * 2;
		                }
		                
		                if (rtNew.height() < nMarkRadius * 2 * 2) {
		                	rtNew.bottom = rtNew.top + nMarkRadius * 2 * 2;
		                }
		                
		                // After creation the frame setter normalizes and rebuilds the view. During
		                // creation the view setter is used and the frame is derived from it.
		                if (m_bCreating == false) {
			                setFrameRect(rtNew);
		                } else {
		                	setViewRect(rtNew);
		                }

		                invalidate();
	                }
	                else if (hc == 2) { // Right Top
		                // Code 2 is the delete icon's corner, and dragging it reshapes the
		                // top-right corner the same way. On UP, code 2 requests deletion.
		                rtNew.right = pt2.x;
		                rtNew.top = pt2.y;

		                if (rtNew.width() < nMarkRadius * 2 * 2) {
		                	rtNew.right = rtNew.left + nMarkRadius * 2 * 2;
		                }

		                if (rtNew.height() < nMarkRadius * 2 * 2) {
		                	rtNew.top = rtNew.bottom - nMarkRadius * 2 * 2;
		                }

		                if (m_bCreating == false) {
			                setFrameRect(rtNew);
		                } else {
		                	setViewRect(rtNew);
		                }

		                invalidate();
	                }
	                else if (hc == 3) { // left Bottom

		                // For the left edge the minimum is kept by moving left back, to right
		                // minus 4 × radius.
		                rtNew.left = pt2.x;
		                rtNew.bottom = pt2.y;
		                
		                if (rtNew.width() < nMarkRadius * 2 * 2) {
		                	rtNew.left = rtNew.right - nMarkRadius * 2 * 2;
		                }

		                if (rtNew.height() < nMarkRadius * 2 * 2) {
		                	rtNew.bottom = rtNew.top + nMarkRadius * 2 * 2;
		                }


		                if (m_bCreating == false) {
			                setFrameRect(rtNew);
		                } else {
		                	setViewRect(rtNew);
		                }
		                
		                invalidate();
	                }
	                else if (hc == 1) { // Menu
	                	// Do Nothing
	                }
	                else if (hc == 20) { // All
		                // Offsets a copy of the frame captured at DOWN by the pointer's total
		                // movement from pt1 to pt2, so repeated MOVE events do not add up.
		                RectF rtNew1 = new RectF(m_rtOldFrame);
		                rtNew1.offset(pt2.x - pt1.x, pt2.y - pt1.y);

		                if (m_bCreating == false) {
			                setFrameRect(rtNew1);
		                } else {
		                	setViewRect(rtNew1);
		                }

		                invalidate();
		                
		                Log.d(TAG, String.format("FRAME: %f, %f, %f, %f", rtNew1.left, rtNew1.top, rtNew1.right, rtNew1.bottom));
	                }
	            }
				else if (act == IEObjectTool.MOUSE_ACTION.UP)
				{
					// A menu or delete action needs the release point to hit the same kind of
					// icon. Releasing elsewhere sets a different code and triggers nothing.
					checkHit(pt2);
					hc = getLastHittestCode();
					Log.d(TAG, "MA.UP: " + hc);
					
	                    // Code 1 forwards to OnMenuClicked and code 2 to PleaseDeleteME. Other
	                    // codes end the gesture without a callback.
	                    if (hc == 1) // Menu
	                    {
	                        if (m_eventHandler != null) {
	                        	m_eventHandler.OnMenuClicked(this);
	                        }
	                    }
	                    else if (hc == 2) // Del
	                    {
	                    	m_eventHandler.PleaseDeleteME(this);
	                    }
	                }
			}
		}
	}
	
	@Override
	public void setIEObjectEventHandler(IEObjectEventHandler eh) {
		this.m_eventHandler = eh;
	}
	
	@Override
	public void showMenu() {

	}
	
	@Override
	public String[] getPopupMenuStrings() {
		// Labels are in the same order as getPopupMenuArray, and procPopupMenu depends on these
		// indices.
		return new String[] { m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_PROPERTIES),
                m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_DELETE),
                m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_BRING_TO_FRONT),
                m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_SEND_TO_BACK)};
	}
	
	@Override
	public ArrayList<Object> getPopupMenuArray() {
		// Each entry pairs a label with an icon. Indices 0 to 3 are properties, delete, bring to
		// front and send to back.
		ArrayList<Object> val = new ArrayList<Object>();
		
		val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_PROPERTIES), R.drawable.menu_draw));
		val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_DELETE), R.drawable.menu_del));
		val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_BRING_TO_FRONT), R.drawable.menu_front));
		val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_SEND_TO_BACK), R.drawable.menu_back));
		
		return val;
	}
	
	@Override
	public void procPopupMenu(int nIndex) {
		// The index must match the order in getPopupMenuArray. Indices outside 0 to 3 are ignored.
		if (nIndex == 0) {
        	if (m_eventHandler != null) {
        		m_eventHandler.OnShowProperty(this);
        	}
		} else if (nIndex == 2) {
			// T로 이동.
			m_viewParentInterface.GetTool().bringToFront(this);
		} else if (nIndex == 3) {
			// B로 이동.
			m_viewParentInterface.GetTool().bringToBack(this);
		} else if (nIndex == 1) {
        	if (m_eventHandler != null) {
        		m_eventHandler.PleaseDeleteME(this);
        	}
		}
	}
	
	@Override
	public void invalidate() {
		// Invalidates the whole parent view, not only this object's area.
		m_viewParentInterface.getView().invalidate();
	}
	
	@Override
	public int getAlign() {
		return m_align;
	}
	
	@Override
	public void setAlign(int nAlign) {
		m_align = nAlign;

		invalidate();
	}
	
	@Override
	public void dispose() {
		
	}
	
	/**
	 * 현재 Object객체의 XML DATA 얻기. - VIRTUAL - Non XMLType in IEObject.
	 */
	@Override
	public String toXML() {
		// The base type has no XML form and returns an empty string.
		return "";
	}
	
	/**
	 * XML String IEObject 변환.
	 */
	public static IEObject fromXML(String strXML) {
		IEObject obj = null;
		
		try {
			// Encodes as UTF-8 so non-ASCII attribute values survive into the parser.
			InputStream istream = new ByteArrayInputStream(strXML.getBytes("utf-8"));
			
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			// Turns off external entity resolution where the factory supports those features. A
			// factory that rejects them still goes on to parse.
			try {
				// do not resolve external entities
				saxPF.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxPF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
	        SAXParser saxP = saxPF.newSAXParser();			
			XMLReader xmlR = saxP.getXMLReader();
			
			IEObjectHandler smartDataHandler = new IEObjectHandler();
			xmlR.setContentHandler(smartDataHandler); 
			
			// The handler gathers parsed values into a string table. Only "ietype" and "point" are
			// read here, and the full string is parsed again by the chosen subclass.
			xmlR.parse(new InputSource(istream));  
			Hashtable<String, String> ieObjDic = smartDataHandler.getData();
			// ietype 20 and 21 both map to IEObject_Rect. Any exception, including a missing
			// "ietype" key, is caught below and returns null.
			if (ieObjDic.get("ietype").equals("20") || ieObjDic.get("ietype").equals("21")) {
				obj = IEObject_Rect.fromXML(strXML);
			}
			else if (ieObjDic.get("ietype").equals("22")) {
				obj = IEObject_Text.fromXML(strXML);
			}
			else if (ieObjDic.get("ietype").equals("23")) {
				obj = IEObject_Image.fromXML(strXML);
			}
			else if (ieObjDic.get("ietype").equals("24")) {
				obj = IEObject_Link.fromXML(strXML);
			}
			else if (ieObjDic.containsKey("point")) {
				// Reached when "ietype" holds a value other than 20 to 24 but a "point" entry
				// exists.
				obj = IEObject_Rect.fromXML(strXML);
			}
		} catch (Exception e) {

		}
		
		return obj;
	}
	
	/**
	 * Xml타입의 Element데이터를 가지고 IEObject 객체를 생성하여 리턴한다.
	 */
	public static IEObject fromElement(Element elementy, IEPaintViewInterface viewParentInterface, float fScale) {
		IEObject obj = null;
		
		// An element with no attributes, or an unknown ietype, gives null. The scale is passed on
		// to the subclass factory.
		if (elementy.hasAttributes()) {
			// Same ietype mapping as fromXML: 20 and 21 rect, 22 text, 23 image, 24 link.
			if (elementy.getAttributeNode("ietype").getValue().equals("20")) {
				obj = IEObject_Rect.fromElement(elementy, viewParentInterface, fScale);
			}
			else if (elementy.getAttributeNode("ietype").getValue().equals("21")) {
				obj = IEObject_Rect.fromElement(elementy, viewParentInterface, fScale);
			}
			else if (elementy.getAttributeNode("ietype").getValue().equals("22")) {
				obj = IEObject_Text.fromElement(elementy, viewParentInterface, fScale);
			}
			else if (elementy.getAttributeNode("ietype").getValue().equals("23")) {
				obj = IEObject_Image.fromElement(elementy, viewParentInterface, fScale);
			}
			else if (elementy.getAttributeNode("ietype").getValue().equals("24")) {
				obj = IEObject_Link.fromElement(elementy, viewParentInterface, fScale);
			}
		}
		
		return obj;
	}
	
	/**
	 * string데이터를 RectF데이터로 변환한다.
	 */
	public RectF toRectF(String strRectF) {
		RectF rect = null;
		
		// Input is "left,top,width,height", not the right and bottom edges.
		String[] strTmps = strRectF.split(",");
		
		// Any other number of comma parts returns null. A part that is not a number makes
		// parseFloat throw.
		if (strTmps.length == 4) {
			float left = Float.parseFloat(strTmps[0]);
			float top = Float.parseFloat(strTmps[1]);
			float width = Float.parseFloat(strTmps[2]);
			float height = Float.parseFloat(strTmps[3]);
			
			// Example: "10,20,30,40" gives (10,20,40,60).
			rect = new RectF(left, top, left + width, top + height);
		}
		
		return rect;
	}
	
	/**
	 * string데이터를 float 2개의 좌표로 변환한다.
	 */
	public PointF toPointF(String strPointF) {
		PointF point = null;
		
		// Input is "x,y". Any other number of parts returns null.
		String[] strTmps = strPointF.split(",");
		
		if (strTmps.length == 2) {
			float x = Float.parseFloat(strTmps[0]);
			float y = Float.parseFloat(strTmps[1]);
			
			point = new PointF(x, y);
		}
		
		return point;
	}
	
	/**
	 * String 형식에 의해 Base64로 변환한다.
	 * @param strValue String형식의 데이터
	 * @return Base64 형식의 문자열
	 */
	public String StringToBase64(String strValue) {
		// Uses the platform default charset for the bytes. NO_WRAP leaves out line breaks, so the
		// result fits in a single attribute value.
		return Base64.encodeToString(strValue.getBytes(), Base64.NO_WRAP);
	}
	
	/**
	 * Base64형식의 데이터를 String 형식으로 변환한다.
	 * @param base64String Base64형식의 데이터
	 * @return String 형식의 문자데이터
	 */
	public String Base64ToString(String base64String) {
		// Decodes with NO_WRAP and builds the string with the default charset, so it reverses
		// StringToBase64 when both run on one platform.
		return new String(Base64.decode(base64String, Base64.NO_WRAP));
	}
}
