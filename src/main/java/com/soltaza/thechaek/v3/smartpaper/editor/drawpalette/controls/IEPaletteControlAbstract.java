/*
 * Base view for the palette controls. The constructors derive the default measured width from the
 * palette image's bounds and multiply the three margins by the app density. Subclasses call init
 * from their constructors, and onLayout calls it again on every layout, so each ab_init guards its
 * setup with m_bInit. onMeasure lets the subclass adjust a proposed size, which then becomes the
 * upper bound.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;

public abstract  class IEPaletteControlAbstract extends View implements IEPaletteControlInterface
{
	public static String TAG = IEPaletteControlAbstract.class.getSimpleName(); 
    public int m_nTag;
    public int m_nMeasureWidth = 360;
    
    /**
     * Only the single-argument constructor applies this scale to m_nMeasureWidth; the color
     * pickers also use it in ab_onMeasure.
     */
    protected float m_nScale = 1.5f;
    protected float mmm = 3f;
    public int m_nColBack = Color.argb(0xB2, 0, 0, 0); 
    
    protected boolean m_bInit = false;
	protected IEPaletteEventHandler m_eventHandler = null;
	
	protected int m_colSelected = Color.argb(0xff, 0, 0, 0xff);
    
    protected int m_alphaSelected = 127;// 0~255
    
    protected int m_nHeightMargin = 10;
    protected int m_nWidthMargin = 20;
    
    protected int m_nItemMargin = 10;
    
    /**
     * The overridden getTag and setTag keep the tag in this field rather than in View's own tag
     * storage.
     */
    public Object m_objTag = null;

	@Override
	public Object getTag() {
		return m_objTag;
	}

	@Override
	public void setTag(Object objTag) {
		m_objTag = objTag;
	}

    public IEPaletteControlAbstract(Context context)
    {
        super(context);
        
		BitmapFactory.Options bmpOption = new BitmapFactory.Options();
		bmpOption.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(getResources(), R.drawable.n3_color, bmpOption);        
        // Only this constructor scales the width by m_nScale; the two XML constructors keep the
        // raw image width.
        m_nMeasureWidth = (int)(bmpOption.outWidth *  m_nScale);
        
        // From here on the margins are in pixels. With getDensity() returning 2, the values 10, 20
        // and 10 become 20, 40 and 20.
        m_nItemMargin = (int)(m_nItemMargin * MainApplication.getApp().getDensity());
        m_nWidthMargin = (int)(m_nWidthMargin * MainApplication.getApp().getDensity());
        m_nHeightMargin = (int)(m_nHeightMargin * MainApplication.getApp().getDensity());
    }
    
    public IEPaletteControlAbstract(Context context, AttributeSet attrib)
    {
        super(context, attrib);
        
        BitmapFactory.Options bmpOption = new BitmapFactory.Options();
		bmpOption.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.n3_color, bmpOption);        
        m_nMeasureWidth = bmpOption.outWidth;
        
        m_nItemMargin = (int)(m_nItemMargin * MainApplication.getApp().getDensity());
        m_nWidthMargin = (int)(m_nWidthMargin * MainApplication.getApp().getDensity());
        m_nHeightMargin = (int)(m_nHeightMargin * MainApplication.getApp().getDensity());
    }

    public IEPaletteControlAbstract(Context context, AttributeSet attrib, int iduiStyle)
    {
        super(context, attrib, iduiStyle);
        
		BitmapFactory.Options bmpOption = new BitmapFactory.Options();
		bmpOption.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.n3_color, bmpOption);        
        m_nMeasureWidth = bmpOption.outWidth;
        
        m_nItemMargin = (int)(m_nItemMargin * MainApplication.getApp().getDensity());
        m_nWidthMargin = (int)(m_nWidthMargin * MainApplication.getApp().getDensity());
        m_nHeightMargin = (int)(m_nHeightMargin * MainApplication.getApp().getDensity());        
    }
    
    //////////////////////////////////////////////////////////
    // get/set functions
	public void setEventHanlder(IEPaletteEventHandler handler)
    {
    	m_eventHandler = handler;
    }
    
    /**
     * Stores the color and asks for a redraw; unlike a touch selection, it does not notify the
     * event handler.
     */
    public void setCurSelectedColor(int nCol)
    {
    	m_colSelected = nCol;
    	invalidate();
    }
    
    public void setCurSelectedAlpha(int nAlp)
    {
    	m_alphaSelected = nAlp;
    	invalidate();
    }
    public int getCurSelectedAlpha() { return m_alphaSelected; }
    
    public int getCurSelectedColor() { return m_colSelected; }
    
    
	//////////////////////////////////////////////////////////////////
	// core of the class functions
    public void init()
    {
    	{
    		if( ab_init() )
    		{
    			
    		}
    	}
    }

    @Override
    public boolean ab_init()
    {
    	// The base returns false, and each subclass calls it after its own setup.
    	return false;
    }
    
    public abstract void ab_onMeasure(Point ptNew);

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        Log.d(TAG, "onLayout");              
        super.onLayout(changed, left, top, right, bottom);

    	// Runs on every layout, so any subclass ab_init must tolerate being called again.
    	init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        // Starts from the default width and the height the parent offers, and ab_onMeasure
        // overwrites what it needs. With AT_MOST specs, View's default measurement adopts these
        // values as the final size.
        Point ptNew = new Point(m_nMeasureWidth, parentHeight);
        ab_onMeasure(ptNew);
        super.onMeasure(MeasureSpec.makeMeasureSpec(ptNew.x, MeasureSpec.AT_MOST), 
        				MeasureSpec.makeMeasureSpec(ptNew.y, MeasureSpec.AT_MOST));
    }
    
    @Override
    protected void onSizeChanged(int w, int y, int oldw, int oldh)
    {
        super.onSizeChanged(w, y, oldw, oldh);
    }
       
}
