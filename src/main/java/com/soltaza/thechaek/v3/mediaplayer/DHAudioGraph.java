/*
 * Custom view that draws audio bytes as a bar graph. setAudioData reduces each buffer to block
 * averages and keeps up to five recent frames. onDraw then paints every frame, oldest faintest.
 */
package com.soltaza.thechaek.v3.mediaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class DHAudioGraph extends View
{
	
	public static final String		TAG				= DHAudioGraph.class.getSimpleName();
	
	public final static int			DEF_BLOCKSIZE	= 128;
	
	protected ArrayList<int[]>		m_arrWave		= new ArrayList<int[]>();
	protected Paint					m_painter		= new Paint();
	
	public DHAudioGraph(Context context)
	{
		super(context);
		__init();
	}
	
	public DHAudioGraph(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		__init();
	}
	
	public DHAudioGraph(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		__init();
	}
	
	protected void __init()
	{
	}
	
	// averages each block of DEF_BLOCKSIZE bytes; keeps the last 5 frames
	public void setAudioData(byte[] byteAudioData)
	{
		if(byteAudioData != null)
		{
			// Ceiling division: 300 bytes gives (300+127)/128 = 3 blocks.
			int[] arrND = new int[(byteAudioData.length + DEF_BLOCKSIZE - 1) / DEF_BLOCKSIZE];
			for(int i = 0; i < byteAudioData.length; i += DEF_BLOCKSIZE)
			{
				byte b = byteAudioData[i];
				int nVal = 0;
				for(int j = i; j < i + DEF_BLOCKSIZE; j++)
				{
					try
					{
						nVal += byteAudioData[j];
					}
					catch(Exception e)
					{
						// On the final partial block the index passes the array end, and the
						// exception ends the summing. With 300 bytes this is after bytes 256 to
						// 299.
						break;
					}
				}
				try
				{
					// Always divides by 128, even for a short last block. Bytes are signed, so
					// averages lie between -128 and 127.
					nVal /= DEF_BLOCKSIZE;
				}
				catch(Exception e)
				{
				}
				arrND[i / DEF_BLOCKSIZE] = nVal;
			}
			m_arrWave.add(arrND);
		}
		else
		{
			// A null buffer adds a one-element frame, which onDraw draws as a flat line.
			m_arrWave.add(new int[1]);
		}
		
		// Drops the oldest frames from index 0, so the newest is last.
		while(m_arrWave.size() > 5)
		{
			m_arrWave.remove(0);
		}
		invalidate();
	}

	@Override
    protected void onDraw(Canvas canvas)
    {
	    super.onDraw(canvas);
	    canvas.drawColor(Color.TRANSPARENT);
	    if(m_arrWave.size() != 0)
	    {
	    	 m_painter.setStrokeCap(Paint.Cap.ROUND);
		     m_painter.setStrokeJoin(Paint.Join.ROUND);
		     m_painter.setAntiAlias(true);
		     m_painter.setStrokeWidth(1);
		     
		     for(int i = 0; i < m_arrWave.size(); i++)
		     {
		    	 int[] arrND = m_arrWave.get(i);
		    	 if(arrND.length > 1)
		    	 {
		    		 final float fWZ = (float)this.getWidth() / (float)arrND.length;
		    		 // Maps 256 value units onto the full view height.
		    		 final float fY = (float)this.getHeight() / 256.f; 
		    		 // Alpha grows toward the newest frame: with five frames, i=0 gives 255/5 = 51
		    		 // and i=4 gives 255.
		    		 m_painter.setColor(Color.argb(255 / (m_arrWave.size()-i), 243, 104, 97));
		    		 for(int j = 0; j < arrND.length; j++)
		    		 {
		    			 // Averages are tripled before scaling. A negative average gives a
		    			 // rectangle whose top lies below the view bottom.
		    			 final float fValue = arrND[j] * 3.0f; 
		    			 RectF rtf = new RectF(
		    					 j * fWZ,
		    					 (float)this.getHeight() - fValue * fY,
		    					 (j+1) * fWZ,
		    					 (float)this.getHeight());
		    			 m_painter.setStyle(Paint.Style.FILL);
		    			 canvas.drawRect(rtf, m_painter);
		    		 }
		    	 }
		    	 else
		    	 {
		    		 // A two-pixel band centred on the bottom edge.
		    		 RectF rtf = new RectF(0, this.getHeight() - 1, this.getWidth(), this.getHeight() + 1);
		    		 m_painter.setColor(Color.argb(255 / (m_arrWave.size() - i), 243, 104, 97));
		    		 m_painter.setStyle(Paint.Style.FILL);
		    		 canvas.drawRect(rtf, m_painter);
		    	 }
		     }
	    }
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
	    super.onLayout(changed, left, top, right, bottom);
	}

    
}
