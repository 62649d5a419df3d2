package com.soltaza.thechaek.v3.smartpaper.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 가로로 스크롤되는 목록 (편집 화면의 페이지 띠).
 * 끌기와 플링으로 스크롤하고, 항목을 누르면 그 항목이 선택되어 OnItemSelectedListener와
 * OnItemClickListener에 알린다. setSelection(n)은 n번째 항목이 왼쪽 끝에 오도록 스크롤한다
 * (목록 끝에서는 마지막 항목이 오른쪽 끝에 맞춰진다).
 */
public class XMHListView extends AdapterView<ListAdapter> {
	private ListAdapter m_adapter = null;
	private int m_nFirstPos = 0;		// 첫 자식 뷰의 항목 위치
	private int m_nFirstLeft = 0;		// 첫 자식 뷰의 왼쪽 좌표 (<= 0)
	private int m_nSelectedPos = INVALID_POSITION;
	private boolean m_bDataChanged = false;
	private final LinkedList<View> m_listRecycled = new LinkedList<View>();
	private final Scroller m_scroller;
	private final GestureDetector m_gesture;
	private int m_nLastFlingX = 0;
	private boolean m_bDragging = false;

	private final DataSetObserver m_dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			m_bDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			m_nFirstPos = 0;
			m_nFirstLeft = 0;
			m_bDataChanged = true;
			requestLayout();
		}
	};

	public XMHListView(Context context) {
		this(context, null);
	}

	public XMHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_scroller = new Scroller(context);
		m_gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				m_scroller.forceFinished(true);
				m_bDragging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				m_bDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				scrollItems((int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				m_nLastFlingX = 0;
				m_scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				removeCallbacks(m_runFling);
				post(m_runFling);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int nPos = m_nFirstPos + i;
						performItemClick(child, nPos, m_adapter.getItemId(nPos));
						return true;
					}
				}
				return false;
			}
		});
	}

	private final Runnable m_runFling = new Runnable() {
		@Override
		public void run() {
			if (m_scroller.computeScrollOffset()) {
				int nX = m_scroller.getCurrX();
				if (!scrollItems(nX - m_nLastFlingX))
					m_scroller.forceFinished(true);
				m_nLastFlingX = nX;
				if (!m_scroller.isFinished())
					post(this);
			}
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return m_adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (m_adapter != null)
			m_adapter.unregisterDataSetObserver(m_dataObserver);
		m_adapter = adapter;
		if (m_adapter != null)
			m_adapter.registerDataSetObserver(m_dataObserver);
		m_nFirstPos = 0;
		m_nFirstLeft = 0;
		m_nSelectedPos = INVALID_POSITION;
		m_listRecycled.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		int nIndex = m_nSelectedPos - m_nFirstPos;
		return (nIndex >= 0 && nIndex < getChildCount()) ? getChildAt(nIndex) : null;
	}

	/** n번째 항목을 선택된 항목으로 하고 보이는 곳으로 스크롤한다 (알림은 하지 않는다) */
	@Override
	public void setSelection(int position) {
		if (m_adapter == null || position < 0 || position >= m_adapter.getCount())
			return;
		m_nSelectedPos = position;
		m_nFirstPos = position;
		m_nFirstLeft = 0;
		m_bDataChanged = true;
		requestLayout();
	}

	/** 누른 항목 : 선택으로 알리고 (OnItemSelectedListener) 클릭으로도 알린다 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		m_nSelectedPos = position;
		boolean bHandled = false;
		OnItemSelectedListener listener = getOnItemSelectedListener();
		if (listener != null) {
			listener.onItemSelected(this, view, position, id);
			bHandled = true;
		}
		return super.performItemClick(view, position, id) || bHandled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bHandled = m_gesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || bHandled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 끌기가 시작되면 자식 뷰 대신 목록이 이벤트를 받는다
		return m_bDragging;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && m_adapter != null && m_adapter.getCount() > 0) {
			View child = obtainView(0);
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int nHeight = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			m_listRecycled.add(child);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
				nHeight = Math.min(nHeight, MeasureSpec.getSize(heightMeasureSpec));
			setMeasuredDimension(getMeasuredWidth(), nHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (m_adapter == null)
			return;
		if (m_bDataChanged || changed) {
			m_bDataChanged = false;
			while (getChildCount() > 0)
				recycleChild(0);
			if (m_nFirstPos >= m_adapter.getCount())
				m_nFirstPos = Math.max(0, m_adapter.getCount() - 1);
		}
		fillAndPosition();
	}

	/** nDx만큼 (양수: 내용이 왼쪽으로) 스크롤한다. 더 갈 수 없으면 false */
	private boolean scrollItems(int nDx) {
		if (m_adapter == null || getChildCount() == 0)
			return false;
		int nOldFirstPos = m_nFirstPos;
		int nOldFirstLeft = m_nFirstLeft;
		m_nFirstLeft -= nDx;
		fillAndPosition();
		return m_nFirstPos != nOldFirstPos || m_nFirstLeft != nOldFirstLeft;
	}

	private void fillAndPosition() {
		int nCount = m_adapter.getCount();
		int nWidth = getWidth();

		if (nCount == 0) {
			while (getChildCount() > 0)
				recycleChild(0);
			m_nFirstPos = 0;
			m_nFirstLeft = 0;
			return;
		}
		if (getChildCount() == 0)
			addChild(m_nFirstPos, -1);
		fillRight(nWidth, nCount);

		// 왼쪽 : 밖으로 나간 뷰를 떼고, 빈 곳을 채운다
		while (getChildCount() > 1 && m_nFirstLeft + getChildAt(0).getMeasuredWidth() <= 0) {
			m_nFirstLeft += getChildAt(0).getMeasuredWidth();
			recycleChild(0);
			m_nFirstPos++;
		}
		fillLeft();

		// 오른쪽 : 빈 곳을 채우고, 목록 끝이면 오른쪽 끝에 맞춘다
		int nRight = fillRight(nWidth, nCount);
		if (m_nFirstPos + getChildCount() == nCount && nRight < nWidth) {
			m_nFirstLeft += nWidth - nRight;
			fillLeft();
		}
		if (m_nFirstPos == 0 && m_nFirstLeft > 0)
			m_nFirstLeft = 0;

		// 오른쪽 밖으로 나간 뷰를 뗀다
		int nLeft = m_nFirstLeft;
		int nVisible = 0;
		while (nVisible < getChildCount() && nLeft < nWidth) {
			nLeft += getChildAt(nVisible).getMeasuredWidth();
			nVisible++;
		}
		while (getChildCount() > Math.max(nVisible, 1))
			recycleChild(getChildCount() - 1);

		// 배치
		nLeft = m_nFirstLeft;
		int nTop = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(nLeft, nTop, nLeft + child.getMeasuredWidth(), nTop + child.getMeasuredHeight());
			nLeft += child.getMeasuredWidth();
		}
		invalidate();
	}

	private void fillLeft() {
		while (m_nFirstLeft > 0 && m_nFirstPos > 0) {
			m_nFirstPos--;
			View child = addChild(m_nFirstPos, 0);
			m_nFirstLeft -= child.getMeasuredWidth();
		}
	}

	private int fillRight(int nWidth, int nCount) {
		int nRight = m_nFirstLeft;
		for (int i = 0; i < getChildCount(); i++)
			nRight += getChildAt(i).getMeasuredWidth();
		while (nRight < nWidth && m_nFirstPos + getChildCount() < nCount) {
			View child = addChild(m_nFirstPos + getChildCount(), -1);
			nRight += child.getMeasuredWidth();
		}
		return nRight;
	}

	private View addChild(int nPos, int nIndex) {
		View child = obtainView(nPos);
		LayoutParams lp = child.getLayoutParams();
		if (lp == null)
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addViewInLayout(child, nIndex, lp, true);
		int nHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		measureChild(child, lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(Math.max(nHeight, 0), lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
		return child;
	}

	private View obtainView(int nPos) {
		View convertView = m_listRecycled.poll();
		return m_adapter.getView(nPos, convertView, this);
	}

	private void measureChild(View child, int nHeightSpec) {
		LayoutParams lp = child.getLayoutParams();
		int nWidthSpec = (lp != null && lp.width >= 0) ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(nWidthSpec, nHeightSpec);
	}

	private void recycleChild(int nIndex) {
		m_listRecycled.add(getChildAt(nIndex));
		removeViewInLayout(getChildAt(nIndex));
	}
}
