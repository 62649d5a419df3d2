/*
 * Keeps the paint view it was built for; a confirmed single tap only falls back to the default
 * SimpleOnGestureListener behaviour.
 */
package com.soltaza.thechaek.v3.smartpaper.editor;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class IEGestureListener extends GestureDetector.SimpleOnGestureListener {
	protected String				TAG						= IEGestureListener.class.getSimpleName();
	protected IEPaintView m_parentView = null; 
	public IEGestureListener(IEPaintView view)	{
		m_parentView = view;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return super.onSingleTapConfirmed(e);
	}

	
		
}
