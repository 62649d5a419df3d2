/*
 * Holds one captured content entry as plain mutable fields reached through getter and setter
 * pairs, with no logic between them. Defaults mark an unset item: -1 for both indexes and the
 * order number, the construction time for the capture date, empty strings, a null thumbnail, 1 for
 * day-of-year and type, and false for both flags. No setter checks its argument, so null or
 * out-of-range values are stored as given.
 */
package com.soltaza.thechaek.v3.smartpaper.data;

import android.graphics.Bitmap;

import java.util.Date;

public class BookContentItem {
    private long   m_lDBIndex          = -1;
    /**
     * Read and written only through get_BookDBIndex and set_BookDBIndex.
     */
    private long   m_lNoteDBIndex  = -1;
    /**
     * Set when the object is built, so an item never given a capture date reports its creation
     * time.
     */
    private Date   m_dtCapture      = new Date();
    /**
     * Stays null until set_ThumbImage is called, so readers must allow for null.
     */
    private Bitmap m_bmThumb = null;
    private String m_strCaptureImagePath = "";

    /**
     * Starts at -1, like the index fields, until set_ContentItemOrderNum stores a value.
     */
    private long   m_lContentItemOrderNum = -1;
    private boolean m_bSelected = false;
    private String m_strLocation = "";
    /**
     * Starts at 1, not -1 like the index fields, as does m_nContentItemType.
     */
    private int    m_nDaysOfYear = 1;

    private String m_strLinkInfo = "";
    private int m_nContentItemType = 1;
    private String m_strEventCode = "";
    private boolean m_bRefresh = false;

    public long get_DBIndex() {
        return m_lDBIndex;
    }

    public void set_DBIndex(long lDBIndex) {
        m_lDBIndex = lDBIndex;
    }

    public long get_BookDBIndex() {
        return m_lNoteDBIndex;
    }

    public void set_BookDBIndex(long lDBIndex) {
        m_lNoteDBIndex = lDBIndex;
    }

    public Date get_CaptureDate() {
        return m_dtCapture;
    }

    public void set_CaptureDate(Date dt) {
        m_dtCapture = dt;
    }

    public Bitmap get_ThumbImage() {
        return m_bmThumb;
    }

    public void set_ThumbImage(Bitmap bm) {
        m_bmThumb = bm;
    }

    public boolean isRefresh() {
        return m_bRefresh;
    }

    public void setRefresh(boolean bRefresh) {
        this.m_bRefresh = bRefresh;
    }

    public String get_CaptureImagePath() {
        return m_strCaptureImagePath;
    }

    public void set_CaptureImagePath(String strPath) {
        m_strCaptureImagePath = strPath;
    }

    public long get_ContentItemOrderNum() {
        return m_lContentItemOrderNum;
    }

    public void set_ContentItemOrderNum(long orderNum) {
        m_lContentItemOrderNum = orderNum;
    }

    public boolean get_Selected() {
        return m_bSelected;
    }

    public void set_Selected(boolean select) {
        m_bSelected = select;
    }

    public String get_Location() {
        return m_strLocation;
    }

    public void set_Location(String strLocation) {
        m_strLocation = strLocation;
    }

    public int get_DaysOfYear() {
        return m_nDaysOfYear;
    }

    public void set_DaysOfYear(int dayOfYear) {
        m_nDaysOfYear = dayOfYear;
    }

    public String get_LinkInfo() {
        return m_strLinkInfo;
    }

    public void set_LinkInfo(String strLinkInfo) {
        m_strLinkInfo = strLinkInfo;
    }

    public int get_ContentItemType() {
        return m_nContentItemType;
    }

    public void set_ContentItemType(int nContentItemType) {
        m_nContentItemType = nContentItemType;
    }

    public String get_EventCode() {
        return m_strEventCode;
    }

    public void set_EventCode(String strEventCode) {
        m_strEventCode = strEventCode;
    }
}
