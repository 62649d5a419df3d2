/*
 * Holds one note capture: its own index and its note's index, both -1 until assigned, a capture
 * Date set at construction, and a thumbnail that is null until set. The accessors store and return
 * references with no checks.
 */
package com.soltaza.thechaek.v3.smartpaper.data;

import android.graphics.Bitmap;

import java.util.Date;

public class NoteContentItem {
    /**
     * Simple class name, usable as a log tag.
     */
    public final static String TAG = NoteContentItem.class.getSimpleName();

    private long   m_lDBIndex          = -1;
    private long   m_lNoteDBIndex  = -1;
    private Date   m_dtCapture      = new Date();
    private Bitmap m_bmThumb = null;


    public long get_DBIndex() {
        return m_lDBIndex;
    }

    public void set_DBIndex(long lDBIndex) {
        m_lDBIndex = lDBIndex;
    }

    public long get_NoteDBIndex() {
        return m_lNoteDBIndex;
    }

    public void set_NoteDBIndex(long lDBIndex) {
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
}
