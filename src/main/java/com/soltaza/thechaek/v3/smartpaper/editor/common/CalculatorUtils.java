/*
 * Stateless geometry helpers for gestures and layout. They give the distance and midpoint of the
 * first two touch pointers, and an aspect-preserving fit of one rectangle into another, optionally
 * inset by a margin. They also give a normalizer that orders rectangle edges.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.common;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

public class CalculatorUtils
{
	/**
	 * Returns the Euclidean distance between pointer 0 and pointer 1, or 0 when fewer than two
	 * pointers are down, so a single touch never reads as a pinch.
	 */
	public static float getSpacing(MotionEvent event)
    {
        float fResult = 0;

        if (event.getPointerCount() >= 2)
        {
            float fx = event.getX(0) - event.getX(1);
            float fy = event.getY(0) - event.getY(1);
            fResult = (float) Math.sqrt(fx * fx + fy * fy);
        }

        return fResult;
    }

    /**
     * Returns the average of the first two pointers' positions, or (0,0) when fewer than two are
     * down.
     */
    public static PointF getMidPoint(MotionEvent event)
    {
        PointF ptResult = new PointF(0, 0);

        if (event.getPointerCount() >= 2)
        {
            float fx = event.getX(0) + event.getX(1);
            float fy = event.getY(0) + event.getY(1);
            ptResult.set(fx / 2, fy / 2);
        }

        return ptResult;
    }

    /**
     * Fits rtOriginal inside reqRect without distortion and centers it. For example, a 200x100
     * original fitted into (0,0,400,400) gives factors 2 and 4; 2 wins, the size is 400x200, and
     * the result is (0,100,400,300).
     */
    public static RectF getZoomRect(RectF rtOriginal, RectF reqRect)
    {
        //원점에서의 중심모니터와 이미지 확대축소비를 구한다.
        RectF rt = new RectF();

        float fScaleX = reqRect.width() / rtOriginal.width();
        float fScaleY = reqRect.height() / rtOriginal.height();
        // The smaller factor makes both dimensions fit. A zero-width or zero-height original makes
        // the float factor infinite or NaN.
        float fScale = fScaleX < fScaleY ? fScaleX : fScaleY;

        PointF fLoc = new PointF();               //이미지의 Left-Top좌표를 구한다.

        float fNewW = rtOriginal.width() * fScale;
        float fNewH = rtOriginal.height() * fScale;

        fLoc.set((reqRect.width() / 2.0f) - fNewW / 2.0f + reqRect.left, (reqRect.height() / 2.0f) - fNewH / 2.0f + reqRect.top);

        RectF rtRet = new RectF(fLoc.x, fLoc.y, fLoc.x + fNewW, fLoc.y + fNewH);

        return rtRet;
    }

    /**
     * Same fit as getZoomRect, but it also returns the chosen scale, so callers can map between
     * the fitted and original sizes.
     */
    public static RETRTSCALE getZoomRect2(RectF rtOriginal, RectF reqRect)
    {
        //원점에서의 중심모니터와 이미지 확대축소비를 구한다.
        RectF rt = new RectF();

        float fScaleX = reqRect.width() / rtOriginal.width();
        float fScaleY = reqRect.height() / rtOriginal.height();
        float fScale = fScaleX < fScaleY ? fScaleX : fScaleY;

        PointF fLoc = new PointF();               //이미지의 Left-Top좌표를 구한다.

        float fNewW = rtOriginal.width() * fScale;
        float fNewH = rtOriginal.height() * fScale;

        fLoc.set((reqRect.width() / 2.0f) - fNewW / 2.0f + reqRect.left, (reqRect.height() / 2.0f) - fNewH / 2.0f + reqRect.top);

        RectF rtRet = new RectF(fLoc.x, fLoc.y, fLoc.x + fNewW, fLoc.y + fNewH);

        RETRTSCALE ret = new RETRTSCALE();
        ret.rt = rtRet;
        ret.fScale = fScale;

        return ret;

    }

    /**
     * Shrinks the target area by nMargin on every side before fitting; for example, (0,0,400,400)
     * with margin 10 becomes (10,10,390,390).
     */
    public static RectF getZoomRect(RectF rtOriginal, RectF reqRect, int nMargin)
    {
        RectF rt2 = new RectF(reqRect);

        rt2.left   += nMargin;
        rt2.top    += nMargin;
        rt2.right  -= nMargin;
        rt2.bottom -= nMargin;
        return getZoomRect(rtOriginal, rt2);
    }

    /**
     * Returns a copy whose left is at most right and whose top is at most bottom, leaving the
     * input unchanged; for example, (50,0,10,20) becomes (10,0,50,20).
     */
    public static RectF NormalizeRectF(RectF rt)
    {
        RectF rtNew = new RectF(rt);

        if( rtNew.left > rtNew.right )
        {
            float fTempValue = rtNew.left;
            rtNew.left       = rtNew.right;
            rtNew.right      = fTempValue;
        }

        if( rtNew.top > rtNew.bottom )
        {
            float fTempValue = rtNew.top;
            rtNew.top        = rtNew.bottom;
            rtNew.bottom      = fTempValue;
        }

        return rtNew;
    }
}
