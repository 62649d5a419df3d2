/*
 * Adds a tappable letter index to a ListView by drawing it over the rows and taking touches that
 * start on it. Sections are read again from the adapter on every draw and touch, so a new adapter
 * or new sections show up without extra calls. Touch handling sets m_bTrackingIndex and
 * m_nCurSection, and dispatchDraw reads both to pick the highlighted letter and to show the large
 * preview; each touch event calls invalidate so the drawing follows the finger.
 */
package com.soltaza.thechaek.v3.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an index bar along its right edge. When the adapter is a SectionIndexer, its
 * sections are listed top to bottom in the bar; touching or dragging over a section jumps the
 * list to the section's first row and shows the section large in the middle of the list.
 */
public class DHIndexListView extends ListView {

	private static final float DEF_BAR_WIDTH_DP = 20.f;
	private static final float DEF_BAR_TEXT_MAX_DP = 12.f;
	private static final float DEF_PREVIEW_SIZE_DP = 70.f;

	private final Paint m_paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_paintPreview = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean m_bTrackingIndex = false;
	/**
	 * -1 means no section is highlighted; it is reset on up or cancel, so the highlight only lasts
	 * while the finger is on the bar.
	 */
	private int m_nCurSection = -1;

	public DHIndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paintText.setTextAlign(Paint.Align.CENTER);
		m_paintPreview.setTextAlign(Paint.Align.CENTER);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private SectionIndexer getIndexer() {
		ListAdapter adapter = getAdapter();
		// A ListView with header or footer views wraps its adapter, so the real indexer sits
		// inside the wrapper.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getSections() {
		SectionIndexer indexer = getIndexer();
		Object[] sections = indexer == null ? null : indexer.getSections();
		// An empty array lets callers test the length instead of null.
		return sections == null ? new Object[0] : sections;
	}

	private float getBarLeft() {
		return getWidth() - getPaddingRight() - dp(DEF_BAR_WIDTH_DP);
	}

	/** The section under the height y, clamped to the first and last section. */
	private int getSectionAt(float y, int nCount) {
		// Example: 600px of content height and 30 sections give 20px cells, so y = 95 maps to
		// section 4; any y above the padding or below the last cell clamps to the first or last
		// section.
		float fCell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / nCount;
		int nSection = (int) ((y - getPaddingTop()) / fCell);
		return Math.max(0, Math.min(nCount - 1, nSection));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the children puts the bar and preview on top of the rows.
		super.dispatchDraw(canvas);

		Object[] sections = getSections();
		if (sections.length == 0) {
			return;
		}
		float fCell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
		float fCenterX = getBarLeft() + dp(DEF_BAR_WIDTH_DP) / 2;
		// Example: 20px cells give 16px text; the 12dp cap only applies when cells are taller.
		m_paintText.setTextSize(Math.min(fCell * 0.8f, dp(DEF_BAR_TEXT_MAX_DP)));
		for (int i = 0; i < sections.length; i++) {
			m_paintText.setColor(i == m_nCurSection ? Color.rgb(243, 104, 97) : Color.GRAY);
			// The baseline is shifted by half of ascent plus descent so that each letter is
			// centred vertically in its cell.
			float fBaseline = getPaddingTop() + fCell * i + fCell / 2 - (m_paintText.ascent() + m_paintText.descent()) / 2;
			canvas.drawText(String.valueOf(sections[i]), fCenterX, fBaseline, m_paintText);
		}

		// The bounds check also covers a section list that shrank since the last touch.
		if (m_bTrackingIndex && m_nCurSection >= 0 && m_nCurSection < sections.length) {
			float fSize = dp(DEF_PREVIEW_SIZE_DP);
			float fLeft = (getWidth() - fSize) / 2;
			float fTop = (getHeight() - fSize) / 2;
			m_paintPreview.setColor(Color.argb(160, 0, 0, 0));
			canvas.drawRoundRect(new RectF(fLeft, fTop, fLeft + fSize, fTop + fSize), fSize / 8, fSize / 8, m_paintPreview);
			m_paintPreview.setColor(Color.WHITE);
			m_paintPreview.setTextSize(fSize / 2);
			float fBaseline = fTop + fSize / 2 - (m_paintPreview.ascent() + m_paintPreview.descent()) / 2;
			canvas.drawText(String.valueOf(sections[m_nCurSection]), fLeft + fSize / 2, fBaseline, m_paintPreview);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking the down on the bar keeps the rows under it from being pressed, and sends the
		// gesture to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= getBarLeft() && getSections().length > 0) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = getSections();
		int nAction = ev.getAction();
		if (nAction == MotionEvent.ACTION_DOWN) {
			// Whether the bar is tracked is decided only at the down; later moves follow that
			// choice even when they leave the bar.
			m_bTrackingIndex = ev.getX() >= getBarLeft() && sections.length > 0;
		}
		if (!m_bTrackingIndex) {
			return super.onTouchEvent(ev);
		}

		if (nAction == MotionEvent.ACTION_DOWN || nAction == MotionEvent.ACTION_MOVE) {
			if (sections.length > 0) {
				int nSection = getSectionAt(ev.getY(), sections.length);
				// The list only jumps when the finger enters another section, not on every move.
				if (nSection != m_nCurSection) {
					m_nCurSection = nSection;
					setSelection(getIndexer().getPositionForSection(nSection));
				}
			}
			// This keeps the drawer or scroll view above from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (nAction == MotionEvent.ACTION_UP || nAction == MotionEvent.ACTION_CANCEL) {
			m_bTrackingIndex = false;
			m_nCurSection = -1;
		}
		invalidate();
		return true;
	}
}
