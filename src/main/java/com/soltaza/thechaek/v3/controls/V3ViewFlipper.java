/*
 * A ViewFlipper that reports page turns and draws position dots near its bottom edge. showNext and
 * showPrevious let the superclass switch children first, then pass the new index to the
 * OnChangeViewListener. dispatchDraw paints the dots after the children, so the dots appear over
 * them, and it marks the displayed child in the active color.
 */
package com.soltaza.thechaek.v3.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ViewFlipper;

import com.soltaza.thechaek.R;
import com.talviza.android.common.util.CommonUtil;

// 하단에 현재 위치를 점으로 표시하는 뷰 플리퍼
public class V3ViewFlipper extends ViewFlipper {

	/**
	 * Reused for every dot; its color is reset before each circle is drawn.
	 */
	Paint paint  = new Paint();
	private OnChangeViewListener mOnChangeViewListener;

	public void setOnChangeViewListener(OnChangeViewListener _listener) {
		this.mOnChangeViewListener = _listener;
	}

	public V3ViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void showNext() {
		
		super.showNext();
		
		if (mOnChangeViewListener != null) {
			// Runs after the switch, so the index is the new child, wrapping to 0 past the last
			// one; true means forward, and showPrevious passes false for backward.
			mOnChangeViewListener.onChange(getDisplayedChild(), true);
		}
	}

	@Override
	public void showPrevious() {
		super.showPrevious();
		
		if (mOnChangeViewListener != null) {
			mOnChangeViewListener.onChange(getDisplayedChild(), false);
		}
	}

	public boolean isFirstItem() {
		return getDisplayedChild() == 0 ? true : false;
	}

	public boolean isLastItem() {
		return getDisplayedChild() == getChildCount() - 1 ? true : false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int width = getWidth();
		
		float radius = 10;
		float margin = 10;
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
		
		int children = getChildCount();
		// Starting x for the first dot; each step then adds (radius + margin) * 2 = 40 px. With
		// width 720 and 3 children: 360 - 120 / 2 = 300, giving dots at 300, 340 and 380.
		float x = (width/2-((radius+margin) * 2 * children)/2);
		float y = getHeight() - CommonUtil.getPixByDp(getContext(), 20);

		canvas.save();
		for (int i = 0; i < getChildCount(); ++i) {
			if (i == getDisplayedChild()) {
				paint.setColor(getResources().getColor(R.color.COLOR_FLIPPER_ACTIVE));	
				canvas.drawCircle(x, y, radius, paint);
			} else {
				paint.setColor(getResources().getColor(R.color.COLOR_FLIPPER_DEACTIVE));
				canvas.drawCircle(x, y, radius, paint);
			}

			x += (radius+margin) * 2;
		}
		canvas.restore();
	}

	public interface OnChangeViewListener {
		public void onChange(int position, boolean mode);
	}
}
