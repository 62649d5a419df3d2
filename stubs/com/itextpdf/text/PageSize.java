// Stand-in for iText's com.itextpdf.text.PageSize (AGPL, not used): only B5, the page IEPaintView fits
// the note into and MainApplication makes the notebook's PDF pages with, its width and height in points.
package com.itextpdf.text;

public final class PageSize {

	/** B5: 498 x 708 pt. */
	public static final PageSize B5 = new PageSize(498, 708);

	private final float m_fWidth;
	private final float m_fHeight;

	private PageSize(float width, float height) {
		m_fWidth = width;
		m_fHeight = height;
	}

	public float getWidth() {
		return m_fWidth;
	}

	public float getHeight() {
		return m_fHeight;
	}
}
