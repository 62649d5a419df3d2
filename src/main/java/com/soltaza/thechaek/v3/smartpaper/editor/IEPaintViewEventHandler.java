/*
 * Callbacks that report single taps on a paint view, page scrolls between two motion events, and
 * double taps.
 */
package com.soltaza.thechaek.v3.smartpaper.editor;

import android.view.MotionEvent;

public interface IEPaintViewEventHandler 
{
    abstract void OnTapHandler(IEPaintView iev);
    abstract void OnPageScroll(MotionEvent e1, MotionEvent e2);
    abstract void OnDoubleTap(MotionEvent e);
}
