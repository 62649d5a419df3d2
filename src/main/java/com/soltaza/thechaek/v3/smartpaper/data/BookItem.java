/*
 * Holds one book's record as mutable fields with getter and setter pairs and no logic. Defaults
 * are index -1, empty strings, a modified value of 0, a null thumbnail, and create and modify
 * dates both taken at construction. Setters store arguments unchecked, and the Date getters return
 * the stored object itself, so mutating a returned Date changes this item.
 */
package com.soltaza.thechaek.v3.smartpaper.data;

import android.graphics.Bitmap;

import java.util.Date;

public class BookItem {
    /**
     * Simple class name, usable as a log tag.
     */
    public final static String TAG = BookItem.class.getSimpleName();

    private long   m_lDBIndex = -1;
    private String m_strTitle = "";
    private String m_strDesc  = "";
    private Date   m_dtCreate = new Date();
    /**
     * A separate Date from m_dtCreate, so the two may differ by a few milliseconds, and changing
     * one leaves the other alone.
     */
    private Date   m_dtModify = new Date();
    private String m_strBookPattern = "";
    private String m_strBookPath = "";
    /**
     * An int rather than a boolean; set_Modified stores any value, not only 0 or 1.
     */
    private int    m_nModified = 0;
    private String m_strUpdateName = "";
    private String m_strBookType = "";
    private String m_strBookYear = "";
    private String m_strEmail = "";
    /**
     * Null until set_ThumbImage; the Bitmap reference is stored and returned as is.
     */
    private Bitmap m_bmThumb  = null;


    public long get_DBIndex() {
        return m_lDBIndex;
    }

    public void set_DBIndex(long lDBIndex) {
        m_lDBIndex = lDBIndex;
    }

    public String get_Title() {
        return m_strTitle;
    }

    public void set_Title(String strTitle) {
        m_strTitle = strTitle;
    }

    public String get_Desc() {
        return m_strDesc;
    }

    public void set_Desc(String strDesc) {
        m_strDesc = strDesc;
    }

    public Date get_DTCreate() {
        return m_dtCreate;
    }

    public void set_DTCreate(Date dt) {
        m_dtCreate = dt;
    }

    /**
     * Accessors for m_strBookPattern use the shorter Pattern name.
     */
    public String get_Pattern() {
        return m_strBookPattern;
    }
    public void set_Pattern(String strPattern) {
        m_strBookPattern = strPattern;
    }


    public Date get_DTModify() {
        return m_dtModify;
    }

    public void set_DTModify(Date dt) {
        m_dtModify = dt;
    }

    public Bitmap get_ThumbImage() {
        return m_bmThumb;
    }

    public void set_ThumbImage(Bitmap bm) {
        m_bmThumb = bm;
    }

    public String get_BookPath() {
        return m_strBookPath;
    }

    public void set_BookPath(String strPath) {
        m_strBookPath = strPath;
    }


    public int get_Modified() {
        return m_nModified;
    }

    public void set_Modified(int nVal) {
        m_nModified = nVal;
    }

    public String get_UpdateName() {
        return m_strUpdateName;
    }

    public void set_UpdateName(String updateName) {
        this.m_strUpdateName = updateName;
    }

    public String get_BookType() {
        return this.m_strBookType;
    }

    public void set_BookType(String strBookType) {
        this.m_strBookType = strBookType;
    }

    public String get_BookYear() {
        return this.m_strBookYear;
    }

    public void set_BookYear(String strBookYear) {
        this.m_strBookYear = strBookYear;
    }

    /**
     * m_strEmail is exposed as get_BookEmail and set_BookEmail.
     */
    public String get_BookEmail() {
        return this.m_strEmail;
    }

    public void set_BookEmail(String strEmail) {
        this.m_strEmail = strEmail;
    }

}
