/*
 * A transparent, vertically stacking LinearLayout that wraps its content. Each constructor applies
 * the same three settings, so a container built in code and one inflated from XML start alike.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.drawpalette;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class IEPaletteView1 extends LinearLayout
{
	/**
	 * Wrap-content in both directions; this one instance is passed to setLayoutParams in every
	 * constructor.
	 */
	private LinearLayout.LayoutParams	m_lypar = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.WRAP_CONTENT,
																				LinearLayout.LayoutParams.WRAP_CONTENT);
	
	public IEPaletteView1(Context context) { 
		super(context); 
		
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(m_lypar);
		
	}

	public IEPaletteView1(Context context,AttributeSet attrib) {
		super(context,attrib); 
		
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(m_lypar);		
	}

	public IEPaletteView1(Context context, AttributeSet attrib, int iduiStyle)
	{
		super(context,attrib,iduiStyle); 
		
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(m_lypar);
	}
}
