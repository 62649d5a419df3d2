/*
 * A horizontal tab-style menu view. It splits its width evenly among the added items, and each
 * item shows either a bitmap or a centred text title, with a dark highlight behind the selected
 * one. addMenuItem fills the item list. onSizeChanged lays out each item's button and image
 * rectangles, and onDraw paints the highlight and then the content. Touches are resolved on
 * release through DoHittest. A change of index is reported to the event handler as the old and new
 * index before m_nCurSel is updated. ab_init must have run before drawing or touching, since it
 * creates both paints and registers the touch listener.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.smartpaper.editor.common.CalculatorUtils;

import java.util.ArrayList;

public class IEPaletteMenu1 extends IEPaletteControlAbstract implements View.OnTouchListener 
{
	public static String TAG = IEPaletteMenu1.class.getSimpleName();
	private ArrayList<IEPaletteMenuItem> m_listMenuItem = new ArrayList<IEPaletteMenuItem>();
	private Paint m_painter = null;
	
	private Paint m_painterSel = null;
	/**
	 * Starts at 0, so the first item is selected by default; calling getSelectedMenuItemID before
	 * any item is added fails on the empty list.
	 */
	private int m_nCurSel = 0;
	private int m_nHeight = 0;
	private int m_nWidht  = 0;
	private int m_nColSelected = Color.argb(0xcf, 0, 0, 0);
	
	private PointF	m_ptStart = null;
	private PointF	m_ptEnd	  = null;

	/**
	 * The rectangle drawable is decoded with inJustDecodeBounds, so only its size is read and no
	 * bitmap is kept; its height later drives ab_onMeasure.
	 */
	public IEPaletteMenu1(Context context) 
	{
		super(context);
		this.init();
		BitmapFactory.Options optionsBM = new BitmapFactory.Options();
		optionsBM.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(), R.drawable.n2_rectangle, optionsBM);
		m_nHeight	= optionsBM.outHeight;
		m_nWidht	= optionsBM.outWidth;		
	}
	
	public void addMenuItem(int nMenuID, Bitmap bmMenu, Object objTag)
	{
		IEPaletteMenuItem itm = new IEPaletteMenuItem(nMenuID, bmMenu, objTag);		
		m_listMenuItem.add(itm);
		// Items added after the view is sized keep empty layout rects until the next
		// onSizeChanged.
		this.invalidate();
	}
	public void addMenuItem(int nMenuID, String strMenuText, Object objTag)
	{
		IEPaletteMenuItem itm = new IEPaletteMenuItem(nMenuID, strMenuText, objTag);		
		m_listMenuItem.add(itm);
		this.invalidate();
	}
	
	public int getSelectedMenuItemID()
	{
		return (m_nCurSel >= 0) ?  m_listMenuItem.get(m_nCurSel).getItemID() : -1;
	}
	public int getSelectedMenuItemID(int nCurSel)
	{
		return (nCurSel >= 0) ?  m_listMenuItem.get(nCurSel).getItemID() : -1;
	}
	
	public void setSelectedIndex(int nCurSel)
	{
		m_nCurSel = nCurSel;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		for(int i=0; i< m_listMenuItem.size(); i++)
		{
			IEPaletteMenuItem itm = m_listMenuItem.get(i);
			
			// The first item's highlight gets a rounded top-left corner. For a button at (0,0):
			// rt1 starts at (10,3), rt2 covers x 3..10 from y 10 down, and rt3 is (3,3)-(20,20),
			// whose 180-to-270 degree pie wedge fills the corner notch.
			if(m_nCurSel == i && i == 0)
			{
				float fW = 3;
				float fH = 10;
				
				RectF rt1 = new RectF(itm.m_rtButton);
				rt1.top   += fW;
				rt1.left  += fH;
				
				RectF rt2 = new RectF(itm.m_rtButton);
				rt2.top   += fH;
				rt2.left  += fW;
				rt2.right = rt1.left;
							
				RectF rt3 = new RectF(rt2.left, rt1.top, rt2.right + fH, rt2.top + fH);
				
				canvas.drawRect(rt1, m_painterSel);
				canvas.drawRect(rt2, m_painterSel);
				
				
				canvas.drawArc(rt3, 180, 90, true, m_painterSel);
				
				m_painterSel.setColor(m_nColSelected);
			}
			else if(m_nCurSel == i && i == m_listMenuItem.size() - 1)
			{
				float fW = 3;
				float fH = 10;
				
				RectF rt1 = new RectF(itm.m_rtButton);
				rt1.top   += fW;
				rt1.right  -= fH;
							   
					
				RectF rt2 = new RectF(itm.m_rtButton);
				rt2.top   += fH;
				rt2.right  -= fW;
				rt2.left = rt1.right;
				
				RectF rt3 = new RectF(rt2.left - fH, rt1.top, rt2.right, rt2.top + fH);
				
				canvas.drawRect(rt1, m_painterSel);
				canvas.drawRect(rt2, m_painterSel);
				
				canvas.drawArc(rt3, 270, 90, true, m_painterSel);
				
				m_painterSel.setColor(m_nColSelected);
			} 
			else if(m_nCurSel == i)
			{
				RectF rtf = new RectF(itm.m_rtButton);
				rtf.top += 3;
				canvas.drawRect(rtf, m_painterSel);
			}
			
			if(itm.getBitmap() != null)
				canvas.drawBitmap(itm.getBitmap(), itm.m_rtImage, itm.m_rtItem, m_painter);
			
			// Bitmap items carry an empty title, so only text items reach this branch.
			if(itm.getMenuTitle().length() != 0)
			{
				Rect rtText = new Rect((int)itm.m_rtButton.left, (int)itm.m_rtButton.top, (int)itm.m_rtButton.right, (int)itm.m_rtButton.bottom);
				// getTextBounds overwrites rtText with bounds relative to the origin, so the text
				// is centred in the button using those offsets.
				m_painter.getTextBounds(itm.getMenuTitle(), 0, itm.getMenuTitle().length(), rtText);
				canvas.drawText(itm.getMenuTitle(), itm.m_rtButton.centerX(), itm.m_rtButton.centerY() - rtText.exactCenterY(), m_painter);
			}
		}		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		
		
		int cx = getWidth();
		int cy = getHeight();
		
		// Needs at least one item, or this division by zero throws. Integer division leaves the
		// remainder unassigned: width 301 with 3 items gives 100-pixel slots and an uncovered last
		// pixel.
		int nItemWidth = cx / m_listMenuItem.size();
		
		for(int i=0; i< m_listMenuItem.size(); i++)
		{
			IEPaletteMenuItem itm = m_listMenuItem.get(i);
			itm.m_rtButton = new RectF(i * nItemWidth, 0, i * nItemWidth + nItemWidth, cy);
			// A copy of the nominal image rect is passed together with the button rect and
			// m_nItemMargin to derive where the image or text area is drawn.
			itm.m_rtItem = CalculatorUtils.getZoomRect(new RectF(itm.m_rtImage), itm.m_rtButton, m_nItemMargin);
		}
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		boolean bRet = false;
		
		// Masking drops the pointer index so multi-touch actions match these cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
	        case MotionEvent.ACTION_DOWN:{
	        		bRet = true;
	        		m_ptStart = new PointF(event.getX(), event.getY());
					m_ptEnd   = m_ptStart;
	        		break;
	        	}
	        case MotionEvent.ACTION_MOVE:{
	        		bRet = true;
					break;
	        	}
	        case MotionEvent.ACTION_UP:{
	        		bRet = true;
	        		
	        		m_ptEnd = new PointF(event.getX(), event.getY());
		
					// Only the lift position decides the selection; the down point is recorded but
					// not compared.
					int nRet = DoHittest(m_ptEnd);
	        		if(nRet != -1 && nRet != m_nCurSel)
	        		{
	        			if(nRet != -1 && m_nCurSel != nRet)
	        			{
	        				if(m_eventHandler != null)
		        			{
	        					int nItemID = getSelectedMenuItemID(nRet);
		        				// The handler sees the previous index in m_nCurSel because the
		        				// assignment follows this call.
		        				m_eventHandler.IEPalette_OnSelectedChanged(this, m_nCurSel, nRet);
		        			}
		        			m_nCurSel =  nRet;
	        				invalidate();
	        			}
	        		}
	        		break;
	        	}
		}
		
		return bRet;
	}
		
	/**
	 * Recomputes the slots from the current width instead of reading m_rtButton. RectF.contains
	 * excludes the right edge, so with width 300 and 3 items, x = 100 maps to index 1.
	 */
	protected int DoHittest(PointF pt)
	{
		int nRet = -1;
		
		int cx = getWidth();
		int cy = getHeight();
		
		int nItemWidth = cx / m_listMenuItem.size();
		
		for(int i=0; i< m_listMenuItem.size(); i++)
		{
			int nrtRight = i * nItemWidth + nItemWidth;
			RectF rtDst = new RectF(i * nItemWidth, 0, i * nItemWidth + nItemWidth, cy);
			if(rtDst.contains(pt.x, pt.y))
			{
				nRet = i;
				break;
			}			
		}
		
		return nRet;
	}
	
	@Override
	public boolean ab_init() 
	{
		boolean bRet = true;
		// m_bInit makes repeated calls a no-op that returns true.
		if(!m_bInit)
		{
			m_painter = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			m_painter.setDither(true);
			m_painter.setTextSize(12);
			m_painter.setTextAlign(Paint.Align.CENTER);
			m_painter.setColor(Color.WHITE);
			m_painter.setStyle(Paint.Style.FILL);
			
			m_painterSel = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			m_painterSel.setDither(true);
			m_painterSel.setColor(m_nColSelected);
			m_painterSel.setStyle(Paint.Style.FILL);
			
			this.setOnTouchListener(this);
			
			m_bInit = true;
			bRet = super.ab_init();
		}
		
		return bRet;
	}

	@Override
	public void ab_onMeasure(Point ptNew) 
	{
		// Only the height is set: the drawable height times the scale plus margin above and below.
		// For example, height 40, scale 1.5 and margin 4 give 68; the width is left as passed in.
		ptNew.y = (int)(m_nHeight * m_nScale) + m_nItemMargin * 2;
	}
	
	
	/**
	 * One menu entry: an ID, a caller tag, an optional bitmap or title, and the public rects that
	 * onSizeChanged fills.
	 */
	public class IEPaletteMenuItem
	{
		private int 	m_nMenuID= -1;
		private Object	m_objTag = null;
		public  RectF 	m_rtItem = new RectF();	
		public  Rect	m_rtImage= new Rect();	
		public  RectF   m_rtButton = new RectF();
		public  String  m_strMenuText = "";
		private Bitmap 	m_bmImage = null;
		
		public IEPaletteMenuItem(int nMenuItemID, Bitmap bmMenu, Object objTag)
		{
			m_nMenuID	= nMenuItemID;
			m_bmImage	= bmMenu;
			m_objTag	= objTag;
			// The source rect spans the full bitmap, so bmMenu must not be null.
			m_rtImage   = new Rect(0,0,bmMenu.getWidth(),bmMenu.getHeight());
		}
		
		public IEPaletteMenuItem(int nMenuItemID, String strMenuText, Object objTag)
		{
			m_nMenuID	= nMenuItemID;
			m_bmImage	= null;
			m_objTag	= objTag;
			m_strMenuText = strMenuText;
			// Text items get a fixed 200x80 nominal rect so layout can fit them the same way as
			// images.
			m_rtImage   = new Rect(0,0,200, 80);
		}
		
		public Bitmap getBitmap(){ return m_bmImage; }
		public int	  getItemID(){ return m_nMenuID; }
		public Object getTag   (){ return m_objTag; }
		public String getMenuTitle(){ return m_strMenuText; }
	}

}
