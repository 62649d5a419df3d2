/*
 * Holds a note's record: an index of -1 until assigned, an empty title and description, and create
 * and modify Dates both taken at construction. Getters and setters pass references straight
 * through without checks, so a caller can mutate a Date returned here.
 */
package com.soltaza.thechaek.v3.smartpaper.data;

import java.util.Date;

public class NoteItem {
    public final static String TAG = NoteItem.class.getSimpleName();

    private long   m_lDBIndex = -1;
    private String m_strTitle = "";
    private String m_strDesc  = "";
    private Date   m_dtCreate = new Date();
    /**
     * A separate Date from m_dtCreate, so the two can differ by milliseconds and are changed
     * independently.
     */
    private Date   m_dtModify = new Date();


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

    public Date get_DTModify() {
        return m_dtModify;
    }

    public void set_DTModify(Date dt) {
        m_dtModify = dt;
    }
}
