package com.soltaza.thechaek.v3.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its rows out left to right and scrolls sideways (drag and fling). Only the
 * rows on screen exist as child views; rows that leave the screen are recycled. A tap on a row
 * is reported to the OnItemClickListener by the list itself, even when the row has click
 * listeners of its own. While the finger moves sideways the list keeps the gesture from its
 * parents; a move that is mainly vertical is left to them.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter m_adapter = null;
	/** Adapter position of the first child and the left edge of that child. */
	private int m_nFirstPosition = 0;
	private int m_nFirstLeft = 0;
	private boolean m_bDataChanged = false;

	/**
	 * There is one pool of free row views per adapter view type.
	 */
	private final SparseArray<LinkedList<View>> m_recycled = new SparseArray<LinkedList<View>>();

	private final GestureDetector m_gesture;
	private final Scroller m_scroller;
	private int m_nFlingLastX = 0;
	private final int m_nTouchSlop;
	private float m_fDownX = 0;
	private float m_fDownY = 0;
	/** Set once the finger has moved sideways past the slop; children then get a cancel. */
	private boolean m_bDragging = false;

	private final DataSetObserver m_observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The first position and its left edge are kept, so a data change does not scroll the
			// list. onLayout clamps them if the list shrank.
			m_bDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			m_nFirstPosition = 0;
			m_nFirstLeft = 0;
			m_bDataChanged = true;
			requestLayout();
		}
	};

	private final Runnable m_flingTask = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset is false once the fling has ended or was stopped by
			// forceFinished.
			if (!m_scroller.computeScrollOffset()) {
				return;
			}
			int nX = m_scroller.getCurrX();
			// The scroller runs from 0, so each frame moves the rows by the distance since the
			// previous frame.
			int nDelta = nX - m_nFlingLastX;
			m_nFlingLastX = nX;
			if (nDelta != 0 && !scrollByPixels(nDelta)) {
				// Reached an end of the list.
				m_scroller.forceFinished(true);
				return;
			}
			// The task re-posts itself every frame until the fling ends or hits an end of the
			// list.
			post(this);
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_scroller = new Scroller(context);
		m_nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling.
				m_scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (m_bDragging) {
					// distanceX is positive when the finger moves left, which matches
					// scrollByPixels showing later rows. Moves before the slop is passed do not
					// scroll.
					scrollByPixels((int) distanceX);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (m_bDragging) {
					m_nFlingLastX = 0;
					// The scroller is unbounded here; the list's ends are found by scrollByPixels
					// returning false.
					m_scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
					// This keeps two fling tasks from both moving the rows each frame.
					removeCallbacks(m_flingTask);
					post(m_flingTask);
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (!m_bDragging) {
					// A tap that ended a sideways drag is not a click.
					performClickAt(e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return m_adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (m_adapter != null) {
			m_adapter.unregisterDataSetObserver(m_observer);
		}
		m_adapter = adapter;
		if (m_adapter != null) {
			m_adapter.registerDataSetObserver(m_observer);
		}
		m_nFirstPosition = 0;
		m_nFirstLeft = getPaddingLeft();
		// Free views of the old adapter may not fit the new one's view types, so the pools are
		// emptied.
		m_recycled.clear();
		removeAllViewsInLayout();
		m_bDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public int getFirstVisiblePosition() {
		return m_nFirstPosition;
	}

	/** Scrolls so that the row at position starts at the left edge. */
	@Override
	public void setSelection(int position) {
		m_scroller.forceFinished(true);
		// A negative position becomes 0. A position past the end is clamped to the last row in
		// onLayout.
		m_nFirstPosition = Math.max(0, position);
		m_nFirstLeft = getPaddingLeft();
		m_bDataChanged = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without an exact height the list is as high as its first row.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && m_adapter != null && m_adapter.getCount() > 0) {
			View child = obtainView(0);
			measureRow(child, MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED);
			int nHeight = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				nHeight = Math.min(nHeight, MeasureSpec.getSize(heightMeasureSpec));
			}
			// The measured row goes back to the pool, so the next layout reuses it instead of
			// inflating a second one.
			recycle(0, child);
			setMeasuredDimension(getMeasuredWidth(), nHeight);
		}
	}

	private void measureRow(View child, int nParentHeight, boolean bUnbounded) {
		LayoutParams lp = child.getLayoutParams();
		// This is the height left inside the padding, never negative.
		int nHeight = Math.max(0, nParentHeight - getPaddingTop() - getPaddingBottom());
		int nHeightSpec;
		if (lp.height >= 0) {
			nHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (bUnbounded) {
			// With an UNSPECIFIED height a row takes its own height, whatever its layout params
			// ask.
			nHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else if (lp.height == LayoutParams.MATCH_PARENT) {
			nHeightSpec = MeasureSpec.makeMeasureSpec(nHeight, MeasureSpec.EXACTLY);
		} else {
			nHeightSpec = MeasureSpec.makeMeasureSpec(nHeight, MeasureSpec.AT_MOST);
		}
		// A row's width is an exact size or its own wanted width. MATCH_PARENT and WRAP_CONTENT
		// both measure unbounded.
		int nWidthSpec = lp.width >= 0
				? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(nWidthSpec, nHeightSpec);
	}

	/** A row view for position, recycled when one of its type is free; it has layout params. */
	private View obtainView(int position) {
		LinkedList<View> pool = m_recycled.get(m_adapter.getItemViewType(position));
		View convertView = pool == null ? null : pool.poll();
		View child = m_adapter.getView(position, convertView, this);
		if (child.getLayoutParams() == null) {
			// Rows without params default to their own width and the list's height.
			child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		return child;
	}

	private void recycle(int position, View child) {
		int nType = m_adapter.getItemViewType(position);
		// Views with a negative type, such as Adapter.IGNORE_ITEM_VIEW_TYPE, are never reused.
		if (nType < 0) {
			return;
		}
		LinkedList<View> pool = m_recycled.get(nType);
		if (pool == null) {
			pool = new LinkedList<View>();
			m_recycled.put(nType, pool);
		}
		pool.add(child);
	}

	private View addRow(int position, int nIndex) {
		View child = obtainView(position);
		// addViewInLayout does not request another layout, so rows can be added while laying out
		// or scrolling.
		addViewInLayout(child, nIndex, child.getLayoutParams(), true);
		measureRow(child, getHeight(), false);
		return child;
	}

	private void placeRow(View child, int nLeft) {
		int nTop = getPaddingTop();
		child.layout(nLeft, nTop, nLeft + child.getMeasuredWidth(), nTop + child.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (m_adapter == null) {
			return;
		}
		// The rows are rebuilt only when the size or the data changed. Otherwise the existing rows
		// are only filled and clamped.
		if (changed || m_bDataChanged) {
			m_bDataChanged = false;
			for (int i = 0; i < getChildCount(); i++) {
				// The position of child i is m_nFirstPosition + i, so the rows are recycled before
				// m_nFirstPosition can change.
				recycle(m_nFirstPosition + i, getChildAt(i));
			}
			removeAllViewsInLayout();
			int nCount = m_adapter.getCount();
			// After the data shrank past the first row, the list shows its last row at the left
			// edge. With no rows it shows position 0.
			if (m_nFirstPosition >= nCount) {
				m_nFirstPosition = Math.max(0, nCount - 1);
				m_nFirstLeft = getPaddingLeft();
			}
			if (nCount > 0) {
				// The rebuild starts from the one saved row at its saved left; fillAndClamp adds
				// the rest.
				placeRow(addRow(m_nFirstPosition, 0), m_nFirstLeft);
			}
		}
		fillAndClamp();
		invalidate();
	}

	/**
	 * Moves the rows by dx (positive shows later rows). Returns false when nothing moved because
	 * the list was already at that end.
	 */
	private boolean scrollByPixels(int dx) {
		if (getChildCount() == 0 || dx == 0) {
			return false;
		}
		// The rows move against dx, so a positive dx moves them left.
		offsetRows(-dx);
		int nShift = fillAndClamp();
		invalidate();
		// Example: dx = 30 at the right end moves -30, then is shifted back +30, so it returns
		// false. With only 10px left to show it shifts back 20 and returns true.
		return nShift != dx;
	}

	private void offsetRows(int dx) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
		m_nFirstLeft += dx;
	}

	/**
	 * Drops the rows that left the screen, adds the rows that came into it, and keeps the first
	 * row from leaving a gap at the left and the last row from leaving a gap at the right.
	 * Returns how far the rows were shifted back to close such a gap.
	 */
	private int fillAndClamp() {
		int nCount = m_adapter.getCount();
		int nStart = getPaddingLeft();
		int nEnd = getWidth() - getPaddingRight();
		int nShiftTotal = 0;

		// A shift that closes a gap can bring rows onto the screen at the other side, so a second
		// pass fills them. The loop stops as soon as no shift is needed.
		for (int nPass = 0; nPass < 2 && getChildCount() > 0; nPass++) {
			// Rows gone past the left edge (keep at least one row).
			while (getChildCount() > 1 && getChildAt(0).getRight() <= nStart) {
				View child = getChildAt(0);
				removeViewInLayout(child);
				recycle(m_nFirstPosition, child);
				m_nFirstPosition++;
				m_nFirstLeft = getChildAt(0).getLeft();
			}
			// Rows gone past the right edge.
			while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= nEnd) {
				View child = getChildAt(getChildCount() - 1);
				removeViewInLayout(child);
				// After the removal, the removed row's position is the first position plus the
				// remaining child count.
				recycle(m_nFirstPosition + getChildCount(), child);
			}
			// New rows at the right.
			int nLast = m_nFirstPosition + getChildCount() - 1;
			int nRight = getChildAt(getChildCount() - 1).getRight();
			while (nRight < nEnd && nLast + 1 < nCount) {
				nLast++;
				View child = addRow(nLast, -1);
				placeRow(child, nRight);
				nRight = child.getRight();
			}
			// New rows at the left.
			while (m_nFirstLeft > nStart && m_nFirstPosition > 0) {
				m_nFirstPosition--;
				View child = addRow(m_nFirstPosition, 0);
				placeRow(child, m_nFirstLeft - child.getMeasuredWidth());
				m_nFirstLeft = child.getLeft();
			}

			// No gap before the first row, and none after the last one unless all rows fit.
			int nShift = 0;
			// A gap at the left is closed first.
			if (m_nFirstPosition == 0 && m_nFirstLeft > nStart) {
				nShift = nStart - m_nFirstLeft;
			} else if (nLast == nCount - 1 && nRight < nEnd) {
				nShift = nEnd - nRight;
				// When all rows fit, the right-alignment shift is limited so the first row does
				// not pass the start. Example: start 0, first left -10, right 900, end 1000 gives
				// min(100, 10) = 10, and the rows end left-aligned.
				if (m_nFirstPosition == 0) {
					nShift = Math.min(nShift, nStart - m_nFirstLeft);
				}
			}
			if (nShift == 0) {
				break;
			}
			offsetRows(nShift);
			nShiftTotal += nShift;
		}
		return nShiftTotal;
	}

	private void performClickAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				// Child i shows the adapter position m_nFirstPosition + i.
				int nPosition = m_nFirstPosition + i;
				performItemClick(child, nPosition, m_adapter.getItemId(nPosition));
				return;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_fDownX = ev.getX();
				m_fDownY = ev.getY();
				m_bDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!m_bDragging) {
					float dx = Math.abs(ev.getX() - m_fDownX);
					float dy = Math.abs(ev.getY() - m_fDownY);
					// The slop test is strict and needs more sideways than vertical movement. A
					// mainly vertical move keeps going to the rows, and the parent may intercept
					// it.
					if (dx > m_nTouchSlop && dx > dy) {
						m_bDragging = true;
						getParent().requestDisallowInterceptTouchEvent(true);
						// The rows lose the gesture: no press state, no click of their own.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						// The rows get a cancel, so they drop their press state and do not click
						// when the finger lifts.
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
				}
				break;
		}
		// The detector sees every event, including those before the drag starts, so onDown and
		// taps work.
		m_gesture.onTouchEvent(ev);
		// Once dragging, the rows get no more events of this gesture.
		if (!m_bDragging) {
			super.dispatchTouchEvent(ev);
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
