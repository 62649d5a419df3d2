/*
 * Gathers a downloaded cover's metadata strings and two growing lists: sub-page entries and cover
 * pages. Each list starts empty and is appended to by set_ContentItem or the string form of
 * set_CoverPage, which build an inner-class item from strings. The list-taking set_ContentItems
 * and set_CoverPage replace the list reference, and the getters return the live lists.
 * set_ContentItem substitutes "1" for a blank day-of-year before storing, while a SubPageItem
 * built with its no-arg constructor keeps its own default of "-1"; no other input is checked.
 */
package com.soltaza.thechaek.v3.smartpaper.data;

import java.util.ArrayList;

public class DownloadCoverInfo {
	private String m_strBookTitle = "";
	private String m_strBookIndex = "";
	private String m_strBookPapersize = "";
	private String m_strBookPapersizeIndex = "";
	/**
	 * The three pattern fields suffixed _l, _h and _b each have their own getter and setter and
	 * default to empty.
	 */
	private String m_strPattern_l = "";
	private String m_strPattern_h = "";
	private String m_strPattern_b = "";
	private String m_strCoverIndex = "";
	private String m_strCoverImage = "";
	private String m_strCoverImageThumb = "";
	private String m_strCatetitle  = "";
	private String m_strBookEmail  = "";
	/**
	 * Holds SubPageItem entries, filled one at a time by set_ContentItem.
	 */
	private ArrayList<SubPageItem> m_arrContentItems = new ArrayList<SubPageItem>();
	private ArrayList<CoverPage>   m_arrCoverPage = new ArrayList<CoverPage>(); 

	public String get_BookTitle() {
		return m_strBookTitle;
	}

	public void set_BookTitle(String m_strBookTitle) {
		this.m_strBookTitle = m_strBookTitle;
	}

	public String get_BookIndex() {
		return m_strBookIndex;
	}

	public void set_BookIndex(String m_strBookIndex) {
		this.m_strBookIndex = m_strBookIndex;
	}

	public String get_BookPapersize() {
		return m_strBookPapersize;
	}

	public void set_BookPapersize(String m_strBookPapersize) {
		this.m_strBookPapersize = m_strBookPapersize;
	}

	public String get_BookPapersizeIndex() {
		return m_strBookPapersizeIndex;
	}

	public void set_BookPapersizeIndex(String m_strBookPapersizeIndex) {
		this.m_strBookPapersizeIndex = m_strBookPapersizeIndex;
	}

	public String get_Pattern_l() {
		return m_strPattern_l;
	}

	public void set_Pattern_l(String m_strPattern_l) {
		this.m_strPattern_l = m_strPattern_l;
	}

	public String get_Pattern_h() {
		return m_strPattern_h;
	}

	public void set_Pattern_h(String m_strPattern_h) {
		this.m_strPattern_h = m_strPattern_h;
	}

	public String get_Pattern_b() {
		return m_strPattern_b;
	}

	public void set_Pattern_b(String m_strPattern_b) {
		this.m_strPattern_b = m_strPattern_b;
	}

	public String get_CoverIndex() {
		return m_strCoverIndex;
	}

	public void set_CoverIndex(String m_strCoverIndex) {
		this.m_strCoverIndex = m_strCoverIndex;
	}

	public String get_CoverImage() {
		return m_strCoverImage;
	}

	public void set_CoverImage(String m_strCoverImage) {
		this.m_strCoverImage = m_strCoverImage;
	}
	
	public String get_CoverImageThumb() {
		return m_strCoverImageThumb;
	}

	public void set_CoverImageThumb(String m_strCoverImageThumb) {
		this.m_strCoverImageThumb = m_strCoverImageThumb;
	}

	public String get_Catetitle() {
		return m_strCatetitle;
	}

	public void set_Catetitle(String m_strCatetitle) {
		this.m_strCatetitle = m_strCatetitle;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this object.
	 */
	public ArrayList<SubPageItem> get_ContentItems() {
		return m_arrContentItems;
	}
	
	/**
	 * After a null is stored here, the next set_ContentItem call throws NullPointerException at
	 * add.
	 */
	public void set_ContentItems(ArrayList<SubPageItem> m_arrContentItems) {
		this.m_arrContentItems = m_arrContentItems;
	}
	
	public void set_ContentItem(String strSubPage_idx, String strSubPage_Coveridx, String strSubPage_Link, String strDayOfYear) {
		// Null, empty or whitespace-only input, such as null or "  ", becomes "1"; a value like "
		// 5" is kept with its space, because trim is used only for the test.
		if (strDayOfYear == null || strDayOfYear.trim().equals(""))
			strDayOfYear = "1";
		
		// The sub-page file name is not a parameter and stays empty until set_SubPageFileName is
		// called.
		SubPageItem subItem = new SubPageItem(strSubPage_idx, strSubPage_Coveridx, strSubPage_Link, strDayOfYear);
		m_arrContentItems.add(subItem);
	}

	public ArrayList<CoverPage> get_CoverPage() {
		return m_arrCoverPage;
	}
	
	/**
	 * Of the two set_CoverPage overloads, this one replaces the list and the string one below
	 * appends to it.
	 */
	public void set_CoverPage(ArrayList<CoverPage> m_arrCoverPage) {
		this.m_arrCoverPage = m_arrCoverPage;
	}
	
	/**
	 * Appends one CoverPage each call, with no check for duplicates.
	 */
	public void set_CoverPage(String strCoverPage_idx, String strCoverPage_FileName, String strCoverPage_Thumb) {
		CoverPage subItem = new CoverPage(strCoverPage_idx, strCoverPage_FileName, strCoverPage_Thumb);
		m_arrCoverPage.add(subItem);
	}

	public void set_BookEmail(String strEmail) {
		this.m_strBookEmail = strEmail;
	}

	public String get_BookEmail() {
		return this.m_strBookEmail;
	}

	/**
	 * A non-static inner class holding one sub-page's strings, so each instance keeps a reference
	 * to its enclosing object.
	 */
	public class SubPageItem {
		private String m_strSubPage_idx = "";
		private String m_strSubPage_Coveridx = "";
		private String m_strSubPage_Link = "";
		private String m_strSubPageFileName = "";
		/**
		 * The "-1" default survives only with the no-arg constructor; when built through
		 * set_ContentItem, the value is never null or blank.
		 */
		private String m_strDayOfYear = "-1";
		
		public SubPageItem() {
			
		}
		
		/**
		 * Sends each argument through its setter, so any later logic added to a setter also
		 * applies here.
		 */
		public SubPageItem(String strSubPage_idx, String strSubPage_Coveridx, String strSubPage_Link, String strDayOfYear) {
			set_SubPage_idx(strSubPage_idx);
			set_SubPage_Coveridx(strSubPage_Coveridx);
			set_SubPage_Link(strSubPage_Link);
			set_strDayOfYear(strDayOfYear);
		}

		public String get_SubPage_Link() {
			return m_strSubPage_Link;
		}

		public void set_SubPage_Link(String m_strSubPage_Link) {
			this.m_strSubPage_Link = m_strSubPage_Link;
		}

		public String get_SubPage_Coveridx() {
			return m_strSubPage_Coveridx;
		}

		public void set_SubPage_Coveridx(String m_strSubPage_Coveridx) {
			this.m_strSubPage_Coveridx = m_strSubPage_Coveridx;
		}

		public String get_SubPage_idx() {
			return m_strSubPage_idx;
		}

		public void set_SubPage_idx(String m_strSubPage_idx) {
			this.m_strSubPage_idx = m_strSubPage_idx;
		}

		public String get_SubPageFileName() {
			return m_strSubPageFileName;
		}

		public void set_SubPageFileName(String m_strSubPageFileName) {
			this.m_strSubPageFileName = m_strSubPageFileName;
		}

        public String get_strDayOfYear() {
            return m_strDayOfYear;
        }

        public void set_strDayOfYear(String m_strDayOfYear) {
            this.m_strDayOfYear = m_strDayOfYear;
        }
	}
	
	/**
	 * Has no no-arg constructor, so all three strings are supplied up front, though the setters
	 * can change them later.
	 */
	public class CoverPage {
		private String m_strCoverPage_idx = "";
		private String m_strCoverPage_FileName = "";
		private String m_strCoverPage_Thumb = "";
		
		public CoverPage(String strCoverPage_idx, String strCoverPage_FileName, String strCoverPage_Thumb) {
			set_strCoverPage_idx(strCoverPage_idx);
			set_strCoverPage_FileName(strCoverPage_FileName);
			set_strCoverPage_Thumb(strCoverPage_Thumb);
		}

		public String get_strCoverPage_idx() {
			return m_strCoverPage_idx;
		}

		public void set_strCoverPage_idx(String m_strCoverPage_idx) {
			this.m_strCoverPage_idx = m_strCoverPage_idx;
		}

		public String get_strCoverPage_FileName() {
			return m_strCoverPage_FileName;
		}

		public void set_strCoverPage_FileName(String m_strCoverPage_FileName) {
			this.m_strCoverPage_FileName = m_strCoverPage_FileName;
		}

		public String get_strCoverPage_Thumb() {
			return m_strCoverPage_Thumb;
		}

		public void set_strCoverPage_Thumb(String m_strCoverPage_Thumb) {
			this.m_strCoverPage_Thumb = m_strCoverPage_Thumb;
		}
	}

}
