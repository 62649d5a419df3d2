/*
 * A color picker that shows a fixed row of five swatches instead of the palette image. It reuses
 * the parent's touch listener setup and its m_rtColor hit rectangle. It splits the inset width
 * into equal cells and maps a touch to the cell under it. A new color updates the shared selection
 * and goes to the handler, just as in the parent.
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
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.soltaza.thechaek.R;

import java.util.ArrayList;

public class IEPaletteColorDefault extends IEPaletteColor1 implements View.OnTouchListener
{
    public static String TAG = IEPaletteColorDefault.class.getSimpleName(); 
  
    /**
     * These fields hide the parent's fields of the same names, so this class draws and measures
     * with its own copies.
     */
    protected Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);   
	protected Bitmap m_bmColor = null;
	
	private int m_nHeight = 0;
	private int m_nWidth = 0;
	private boolean m_bAlpha = false;
	private ArrayList<RectF> m_arrRTtItem = new ArrayList<RectF>();
	private ArrayList<Integer> m_arrColItem = new ArrayList<Integer>();
	
	private PointF m_ptStart = new PointF();
	private PointF m_ptEnd = new PointF();
	
	// core class
	public IEPaletteColorDefault(Context context)
    {
        super(context);
        
        init();

		// A bounds-only decode fills outWidth and outHeight without allocating pixels; the size is
		// all ab_onMeasure needs.
		BitmapFactory.Options bmpOption = new BitmapFactory.Options();
		bmpOption.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(getResources(), R.drawable.n3_color, bmpOption);
        m_nHeight = bmpOption.outHeight;
        m_nWidth = bmpOption.outWidth;
        
        // Swatches are drawn left to right in this order, and the list's size sets how many cells
        // onSizeChanged creates.
        m_arrColItem.add(Color.parseColor("#45CCFF"));
        m_arrColItem.add(Color.parseColor("#E3FF24"));
        m_arrColItem.add(Color.parseColor("#34FF39"));
        m_arrColItem.add(Color.parseColor("#FF54C6"));
        m_arrColItem.add(Color.parseColor("#FF3D45"));
        
    }   

	/**
	 * Overridden because this class's onTouch reads its own m_bAlpha; the parent's private flag is
	 * left unchanged.
	 */
	@Override
	public void setAlpha(boolean bAlpha)
	{
		this.m_bAlpha = bAlpha;
	}	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// The cell rectangles come from onSizeChanged and pair with the colors by index.
		if( m_bInit == true )
		{		
			// draw color		
			for( int i = 0; i < m_arrColItem.size(); i++)
			{
				int nCol = m_arrColItem.get(i);
				RectF rt = m_arrRTtItem.get(i);
				m_paint.setColor(nCol);
				m_paint.setStyle(Paint.Style.FILL);
				
				canvas.drawRect(rt, m_paint);
			}			
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	// event	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean bRet = false;
		Point ptLoc = null;
		
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:{
				m_ptStart = new PointF(event.getX(), event.getY());
				m_ptEnd = m_ptStart;
				bRet = true;
				
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				m_ptEnd = new PointF(event.getX(), event.getY());
				bRet = true;
				
				// The touch is tested first against the parent's m_rtColor, which the
				// super.onSizeChanged call below creates, and only then against the cells.
				if (m_rtColor.contains((int)m_ptEnd.x, (int)m_ptEnd.y) == false) break;
				
				ptLoc = new Point((int)m_ptEnd.x, (int)m_ptEnd.y);
				int nColor = getAlphaColor(ptLoc);
				if (Color.alpha(nColor) == 0) break; // color alpha == 0
				if (m_colSelected == nColor) break; // equal.
				
				m_colSelected = nColor;

				// event		
				if (m_eventHandler != null)
				{
					if(this.m_bAlpha)
						m_eventHandler.IEPalette_OnChangeAlphaColor(this, true, m_colSelected);
					else
						m_eventHandler.IEPalette_OnChangeColor(this, true, m_colSelected);
				}
				
				break;
			}
			case MotionEvent.ACTION_UP: {
				m_ptEnd = new PointF(event.getX(), event.getY());
				bRet = true;
				
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				bRet = false;
				
				break;
			}
		}
		
		return bRet;
	}
	
	@Override
	protected void onSizeChanged(int w, int y, int oldw, int oldh)
	{
		int cx = getWidth();
		int cy = getHeight();
		
		// The cells are equal in width across the width minus both side margins; any remainder of
		// the integer division is left blank at the right. Example: width 600, margin 20, five
		// colors gives (600 - 40) / 5 = 112, so cell 2 spans 244 to 356.
		int nItemWidth = (cx - m_nWidthMargin * 2) / m_arrColItem.size();
		m_arrRTtItem.clear();
		for ( int i = 0; i < m_arrColItem.size(); i++)
		{
			RectF m_rtItem = new RectF(	i *  nItemWidth + m_nWidthMargin, 
										m_nItemMargin, 
										i * nItemWidth + nItemWidth + m_nWidthMargin,
										cy - m_nItemMargin);
			m_arrRTtItem.add(m_rtItem);
		}
		
		// This call has to stay: it builds the parent's m_rtColor, which onTouch checks first.
		super.onSizeChanged(w, y, oldw, oldh);
	}	

	private int getAlphaColor(Point pt)
	{
		int i = 0;
		// Stops at the first cell that contains the point; if none does, i ends equal to the list
		// size.
		for (i = 0; i < m_arrRTtItem.size(); i++)
		{
			if (m_arrRTtItem.get(i).contains(pt.x, pt.y))
			{
				break;
			}
		}
		
		// no item under the point: transparent, ignored by the caller
		if (i >= m_arrColItem.size())
		{
			return Color.alpha(0);
		}
		
		return m_arrColItem.get(i);
	}

	@Override
	public void ab_onMeasure(Point ptNew) {
		// Half the scaled image height plus one margin, and the full scaled width. Example: a 360
		// by 40 image at scale 1.5 gives 540 wide and 30 plus one margin tall.
		ptNew.y = (int)(m_nHeight * m_nScale) / 2 + m_nHeightMargin;
		ptNew.x = (int)(m_nWidth * m_nScale);
	}
	
}
