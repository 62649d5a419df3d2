/*
 * A slider control whose value has a maximum of 72 and starts at 10. onSizeChanged lays out a
 * square box at the left for the number and a widening wedge track to its right. onDraw paints the
 * number, the wedge with a round end, and a knob placed in proportion to the value. The wedge
 * takes the shared selected color, so it follows the color pickers and setCurSelectedColor.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

public class IEPaletteFontWidth extends IEPaletteLineWidth1 implements View.OnTouchListener
{
    public static String TAG = IEPaletteFontWidth.class.getSimpleName(); 
    
    protected int m_colFontText = Color.WHITE;
    
    // core class
    public IEPaletteFontWidth(Context context)
    {
        super(context);
        
        init();        
    }    
    
	@Override
	protected void onDraw(Canvas canvas)
	{
		if( m_bInit == true )
		{

			try
            {
				m_colLineWidth = this.m_colSelected;
                
                // draw font width text
                m_paintLineWidth.setTextAlign(Paint.Align.CENTER);
                m_paintLineWidth.setColor(this.m_colFontText);
                m_paintLineWidth.setTextSize(36);
                String szTxt = String.valueOf((int)m_fCurLineWidth);
                Rect r = new Rect();
                m_paintLineWidth.getTextBounds(szTxt, 0, szTxt.length(), r);
                // The CENTER align centers the text horizontally; a baseline half the text height
                // below the box center centers it vertically.
                canvas.drawText(szTxt, 
                		m_rtLineWidth.centerX(), 
                		m_rtLineWidth.centerY() + r.height() /2 , 
                		m_paintLineWidth);
                
                // text control
                m_paintLineWidth.setColor(m_colLineWidth);
                canvas.drawPath(m_pathController, m_paintLineWidth);
                canvas.drawCircle(m_rtControl.right - m_nColorHeight / 2,
                		m_rtControl.top + m_rtControl.height()/2,
                		m_nColorHeight/2.0f,
                		m_paintLineWidth);
                
                m_paintLineWidth.setColor(m_colTrackBtn);
                // The knob's x is proportional to value over maximum. Example: track left 100,
                // width 600, value 10, maximum 72 gives 100 + 6000 / 72 = 183.
                Point pt = new Point((int)(m_rtControl.left + m_fCurLineWidth * m_rtControl.width() / m_nMaxLineWidth), (int)m_rtControl.centerY());
                canvas.drawCircle(pt.x, pt.y, m_nColorHeight/2, m_paintLineWidth);
                
            }
            catch(Exception ex)
            {
                Log.d( TAG, String.valueOf(ex.getMessage()));
            }
		}
	}
	
	@Override
	public boolean ab_init()
	{
		
		// The defaults are applied only before the first init, so later calls from layout keep the
		// current value.
		if( m_bInit == false)
		{
			m_nMaxLineWidth = 72;
			m_fCurLineWidth = 10;
			
		}
		return super.ab_init();
	}

	@Override
	public void ab_onMeasure(Point ptNew) {
		// The knob diameter plus four margins; the track stops two margins above the bottom.
		ptNew.y = m_nColorHeight + m_nItemMargin * 4;
	}
	
	@Override
	protected void onSizeChanged(int w, int y, int oldw, int oldh)
	{
		int cx = getWidth();
		// A square of side m_nColorHeight + m_nItemMargin, one margin in from the top left corner,
		// holds the number.
		m_rtLineWidth = new RectF(m_nItemMargin,
								  m_nItemMargin,
								  m_nColorHeight + m_nItemMargin * 2,
								  m_nColorHeight + m_nItemMargin * 2);
		
		// The track starts one knob height past the box and ends one knob height before the right
		// edge, leaving room for the end circle.
		m_rtControl = new RectF(m_rtLineWidth.right + m_nColorHeight,
								m_nItemMargin * 2,
								cx - m_nColorHeight,
								m_nColorHeight + m_nItemMargin * 2);
		
		m_paintLineWidth = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		m_paintLineWidth.setStyle(Paint.Style.FILL);
		
		// create path
		m_pathController = new Path();
		// A triangle from a tip at the left center to a vertical edge one knob tall, half a knob
		// from the track's right end. The circle drawn in onDraw caps that edge.
		m_pathController.moveTo(m_rtControl.left, m_rtControl.centerY());
		m_pathController.lineTo(m_rtControl.right - m_nColorHeight/2, m_rtControl.centerY() - m_nColorHeight/2);
		m_pathController.lineTo(m_rtControl.right - m_nColorHeight/2, m_rtControl.centerY() + m_nColorHeight/2);
		m_pathController.lineTo(m_rtControl.left, m_rtControl.centerY());
		m_pathController.close();
		
		super.onSizeChanged(w, y, oldw, oldh);
	}	
}
