/*
 * A color picker view that stretches a palette bitmap into a margin-inset rectangle and reports
 * the pixel color under a dragging finger. The constructor decodes the bitmap and runs init, which
 * registers the touch listener. onSizeChanged builds the rectangle that drawing and hit-testing
 * share. Each move is scaled back to bitmap pixels, and a new color goes into the shared selection
 * and to the handler.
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
import android.view.MotionEvent;
import android.view.View;

import com.soltaza.thechaek.R;

public class IEPaletteColor1 extends IEPaletteControlAbstract implements View.OnTouchListener
{
    public static String TAG = IEPaletteColor1.class.getSimpleName(); 
    
	protected Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);	
	protected Bitmap m_bmColor = null;
	protected Rect m_rtColor;
	protected Rect m_rtColorImg;
	
	private int m_nHeight = 0;
	private int m_nWidth = 0;
	/**
	 * Picks the callback for a color change: true sends IEPalette_OnChangeAlphaColor, false sends
	 * IEPalette_OnChangeColor.
	 */
	private boolean m_bAlpha = false;

	private PointF m_ptStart = new PointF();
	private PointF m_ptEnd = new PointF();
	
	// core class
	public IEPaletteColor1(Context context)
    {
        super(context);
        
        init();
        
        m_bmColor = BitmapFactory.decodeResource(getResources(), R.drawable.n3_color);
        m_rtColorImg = new Rect(0, 0, m_bmColor.getWidth(), m_bmColor.getHeight());
        m_nHeight = m_bmColor.getHeight();
        m_nWidth = m_bmColor.getWidth();        
    }	

	
	public void setAlpha(boolean bAlpha)
	{
		this.m_bAlpha = bAlpha;
	}
	
	@Override
	public boolean ab_init()
	{
		// The guard matters because init also runs on every layout; without it the listener would
		// be registered repeatedly.
		if( m_bInit == false )
		{
			setOnTouchListener(this);
			m_bInit = true;
		}
		
		return super.ab_init();
	}

	@Override
	public void ab_onMeasure(Point ptNew)
	{
		// Only the height is set; the width keeps the base default. Example: a 40 px bitmap at
		// scale 1.5 with 15 px margins gives 60 + 30 = 90.
		ptNew.y = (int)(m_nHeight * m_nScale) + m_nHeightMargin * 2;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if( m_bInit == true )
		{
			// draw color		
			canvas.drawBitmap(m_bmColor, m_rtColorImg, m_rtColor, m_paint);
			
			
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	// event	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bRet = false;
		Point ptLoc = null;
		
		// Only moves select a color. Down and up only record points and claim the gesture, and
		// moves outside m_rtColor are ignored.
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
				
				if (m_rtColor.contains((int)m_ptEnd.x, (int)m_ptEnd.y) == false) break;
				
				ptLoc = new Point((int)m_ptEnd.x, (int)m_ptEnd.y);
				int nColor = getColorInBitmap(ptLoc);		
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
		
		// Inset by the density-scaled margins on every side. onDraw and the touch mapping both
		// read this rectangle, so it has to exist before the first move.
		m_rtColor = new Rect(m_nWidthMargin, m_nHeightMargin, cx - m_nWidthMargin, cy -m_nHeightMargin);		
		super.onSizeChanged(w, y, oldw, oldh);
	}	
	
	public int getColorInBitmap(Point ptLoc)
	{
		int nColor = Color.alpha(0);
		// Mutates the caller's point: offset to the rectangle, then scale by bitmap size over
		// rectangle size. Example: left 30, width 540, bitmap 360 wide, touch x 300 gives 360 *
		// 270 / 540 = 180.
		ptLoc.offset(-m_rtColor.left, -m_rtColor.top);
		ptLoc.x = (m_rtColorImg.width() * ptLoc.x) / m_rtColor.width();
		ptLoc.y = (m_rtColorImg.height() * ptLoc.y) / m_rtColor.height();
		

		// If the scaled point falls outside the bitmap, getPixel throws and the result is 0, which
		// the caller ignores. Otherwise Color.rgb rebuilds the pixel fully opaque.
		try {
			nColor = m_bmColor.getPixel(ptLoc.x, ptLoc.y);
			nColor = Color.rgb(Color.red(nColor), Color.green(nColor), Color.blue(nColor));
		} catch(Exception e) {
			nColor = Color.alpha(0);
		}
		return nColor;
	}
	
	
}
