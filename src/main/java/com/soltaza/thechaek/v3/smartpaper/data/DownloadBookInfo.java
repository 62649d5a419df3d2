/*
 * Collects a downloaded book's descriptive strings together with a list of its content entries.
 * Strings default to empty, and the list starts empty and grows through setContentItem, which
 * wraps a file name, days and location in a new inner ContentItem and appends it. Repeated calls
 * with the same values therefore add duplicates. setContentItems swaps in the caller's list and
 * getContentItems returns the live list, so both share that list with the caller.
 */
package com.soltaza.thechaek.v3.smartpaper.data;

import java.util.ArrayList;

public class DownloadBookInfo {
    private String m_strGuid = "";
    private String m_strTitle = "";
    private String m_strAuthor = "";
    private String m_strBookPattern = "";
    private String m_strBookYear = "";
    private String m_strBookType = "";
    /**
     * The capture date is kept as a string exactly as set, with no parsing.
     */
    private String m_strDTCapture = "";
    private String m_strBookEmail = "";
    private ArrayList<ContentItem> m_arrContentItems = new ArrayList<ContentItem>();

    public String get_Guid() {
        return m_strGuid;
    }

    public void set_Guid(String m_strGuid) {
        this.m_strGuid = m_strGuid;
    }

    public String get_Title() {
        return m_strTitle;
    }

    public void set_Title(String m_strTitle) {
        this.m_strTitle = m_strTitle;
    }

    public String get_Author() {
        return m_strAuthor;
    }

    public void set_Author(String m_strAuthor) {
        this.m_strAuthor = m_strAuthor;
    }

    public String get_BookPattern() {
        return m_strBookPattern;
    }

    public void set_BookPattern(String m_strBookPattern) {
        this.m_strBookPattern = m_strBookPattern;
    }

    public String get_BookYear() {
        return m_strBookYear;
    }

    public void set_BookYear(String m_strBookYear) {
        this.m_strBookYear = m_strBookYear;
    }

    public String get_BookType() {
        return m_strBookType;
    }

    public void set_DTCapture(String m_strDTCapture) {
        this.m_strDTCapture = m_strDTCapture;
    }

    public String get_DTCapture() {
        return m_strDTCapture;
    }

    public void set_BookType(String m_strBookType) {
        this.m_strBookType = m_strBookType;
    }

    /**
     * Returns the stored list itself, so a caller's additions or removals change this object.
     */
    public ArrayList<ContentItem> getContentItems() {
        return m_arrContentItems;
    }

    /**
     * Despite the set name, this appends one entry rather than replacing anything; two calls leave
     * two entries.
     */
    public void setContentItem(String strFileName, String strDays, String strLocation) {
        ContentItem item = new ContentItem(strFileName, strDays, strLocation);
        m_arrContentItems.add(item);
    }

    /**
     * Replaces the list reference, so later setContentItem calls append to the caller's list;
     * after passing null, the next setContentItem throws NullPointerException at add.
     */
    public void setContentItems(ArrayList<ContentItem> m_arrContentItems) {
        this.m_arrContentItems = m_arrContentItems;
    }

    public void set_BookEmail(String strEmail) {
        m_strBookEmail = strEmail;
    }

    public String get_BookEmail() {
        return m_strBookEmail;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing
     * DownloadBookInfo, and code outside needs an outer instance to create one.
     */
    public class ContentItem {
        private String m_strFileName = "";
        /**
         * Days are held as a string, as received, and are not parsed.
         */
        private String m_strDays = "";
        private String m_strLocation = "";

        /**
         * Leaves all three strings empty until their setters are called.
         */
        public ContentItem() {
        }

        public ContentItem(String strFileName, String strDays, String strLocation) {
            this.m_strFileName = strFileName;
            this.m_strDays = strDays;
            this.m_strLocation = strLocation;
        }

        public String get_Location() {
            return m_strLocation;
        }

        public void set_Location(String m_strLocation) {
            this.m_strLocation = m_strLocation;
        }

        public String get_Days() {
            return m_strDays;
        }

        public void set_Days(String m_strDays) {
            this.m_strDays = m_strDays;
        }

        public String get_FileName() {
            return m_strFileName;
        }

        public void set_FileName(String m_strFileName) {
            this.m_strFileName = m_strFileName;
        }
    }
}
