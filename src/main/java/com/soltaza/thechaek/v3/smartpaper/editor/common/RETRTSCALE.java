/*
 * Pairs a fitted rectangle with the scale factor that produced it.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.common;

import android.graphics.RectF;

public class RETRTSCALE
{
    public RectF rt;
    public float fScale;
}
