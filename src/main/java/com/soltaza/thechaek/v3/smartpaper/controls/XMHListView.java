package com.soltaza.thechaek.v3.smartpaper.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.soltaza.thechaek.v3.controls.HorizontalListView;

/**
 * 가로로 스크롤되는 목록 (편집 화면의 페이지 띠) : HorizontalListView 에 선택을 더한 것.
 * 항목을 누르면 그 항목이 선택되어 OnItemSelectedListener와 OnItemClickListener에 알린다.
 * setSelection(n)은 n번째 항목을 선택하고 왼쪽 끝에 오도록 스크롤한다
 * (목록 끝에서는 마지막 항목이 오른쪽 끝에 맞춰진다).
 */
public class XMHListView extends HorizontalListView {
	private int m_nSelectedPos = INVALID_POSITION;

	public XMHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A position from the old adapter has no meaning for the new one.
		m_nSelectedPos = INVALID_POSITION;
		super.setAdapter(adapter);
	}

	@Override
	public View getSelectedView() {
		// Only visible items have a view; otherwise null.
		int nIndex = m_nSelectedPos - getFirstVisiblePosition();
		return (nIndex >= 0 && nIndex < getChildCount()) ? getChildAt(nIndex) : null;
	}

	/** n번째 항목을 선택된 항목으로 하고 보이는 곳으로 스크롤한다 (알림은 하지 않는다) */
	@Override
	public void setSelection(int position) {
		// Without an adapter, or out of range, the call is ignored and the selection is kept.
		if (getAdapter() == null || position < 0 || position >= getAdapter().getCount())
			return;
		m_nSelectedPos = position;
		super.setSelection(position);
	}

	/** 누른 항목 : 선택으로 알리고 (OnItemSelectedListener) 클릭으로도 알린다 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Set before the listeners run, so getSelectedView() inside them already reflects the new
		// item.
		m_nSelectedPos = position;
		boolean bHandled = false;
		OnItemSelectedListener listener = getOnItemSelectedListener();
		if (listener != null) {
			listener.onItemSelected(this, view, position, id);
			bHandled = true;
		}
		// Click listeners run even when the selection listener handled the tap; the result is true
		// if either did.
		return super.performItemClick(view, position, id) || bHandled;
	}
}
