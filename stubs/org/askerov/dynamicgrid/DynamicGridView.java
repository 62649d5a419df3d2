// Stand-in for DynamicGridView of the DynamicGrid library (org.askerov.dynamicgrid; not served), with
// the members SmartPaperBookContentActivity_v3 calls. Own code written from the callers: a GridView
// whose items can be dragged to a new place. startEditMode(position) (called from a long click) picks
// up the item at position; while the finger moves, the item is moved through
// BaseDynamicGridAdapter.reorderItems to the cell under the finger (the adapter may refuse a move),
// each move is reported to OnDragListener.onDragPositionsChanged, and lifting the finger reports
// OnDropListener.onActionDrop. The dragged cell is drawn half transparent.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	public interface OnDropListener {
		void onActionDrop();
	}

	private int m_nDragPosition = INVALID_POSITION;
	private OnDragListener m_dragListener = null;
	private OnDropListener m_dropListener = null;

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDragListener(OnDragListener listener) {
		m_dragListener = listener;
	}

	public void setOnDropListener(OnDropListener listener) {
		m_dropListener = listener;
	}

	/** Picks up the item at position (if there is one) for dragging. */
	public void startEditMode(int position) {
		if (position < 0 || getAdapter() == null || position >= getAdapter().getCount())
			return;
		m_nDragPosition = position;
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		if (m_dragListener != null)
			m_dragListener.onDragStarted(position);
		requestLayout();
	}

	/** Lets go of a dragged item where it is; no drop is reported. */
	public void stopEditMode() {
		if (m_nDragPosition != INVALID_POSITION) {
			m_nDragPosition = INVALID_POSITION;
			requestLayout();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While an item is held, the moves come here rather than to the cells.
		return m_nDragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (m_nDragPosition == INVALID_POSITION)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int nTarget = pointToPosition((int) ev.getX(), (int) ev.getY());
			// No edge scrolling while dragging, unlike the library.
			if (nTarget != INVALID_POSITION && nTarget != m_nDragPosition)
				moveDragged(nTarget);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting the finger ends the drag; the library stays in edit mode until stopEditMode
			// is called.
			m_nDragPosition = INVALID_POSITION;
			requestLayout();
			// Ends the grid's own handling of the gesture (pressed cell, pending click).
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			if (m_dropListener != null)
				m_dropListener.onActionDrop();
			break;
		default:
			break;
		}
		return true;
	}

	private void moveDragged(int nTarget) {
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof BaseDynamicGridAdapter))
			return;
		int nFrom = m_nDragPosition;
		Object dragged = adapter.getItem(nFrom);
		((BaseDynamicGridAdapter) adapter).reorderItems(nFrom, nTarget);
		if (adapter.getItem(nTarget) != dragged)
			return; // the adapter kept the order
		m_nDragPosition = nTarget;
		if (m_dragListener != null)
			m_dragListener.onDragPositionsChanged(nFrom, nTarget);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		int nFirst = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The library instead hides the cell and draws its image under the finger.
			child.setAlpha(nFirst + i == m_nDragPosition ? 0.5f : 1f);
		}
	}
}
