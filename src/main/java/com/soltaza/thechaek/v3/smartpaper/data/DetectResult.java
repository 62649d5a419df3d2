/*
 * Public fields only; defaults are detect false, null bitmap, empty strings, day -1.
 */
package com.soltaza.thechaek.v3.smartpaper.data;

import android.graphics.Bitmap;

public class DetectResult {
    public boolean m_bDetect = false;
    public Bitmap  m_bmResult = null;
    public String  m_strPattern = "";
    public int     m_nDayOfYear = -1;
    public String  m_strNaticonCode = "";
}
