package com.soltaza.thechaek.v3.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar laid out, drawn and touched from bottom (0) to top (max). The bar is measured and drawn
 * as a horizontal SeekBar turned by -90 degrees; touches set the progress from the height of the
 * finger and report to the OnSeekBarChangeListener (start, change, stop).
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * Kept because SeekBar does not hand its listener back; onTouchEvent reports start and stop
	 * tracking itself.
	 */
	private OnSeekBarChangeListener m_listener = null;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		m_listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The horizontal bar inside runs along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as a horizontal bar with the specs swapped, then swaps the result so the view
		// comes out tall.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// After turning by -90 the bar lies above the view; shifting by the height brings it back
		// with 0 at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Places the thumb again for the turned bar.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				setPressed(true);
				if (m_listener != null) {
					m_listener.onStartTrackingTouch(this);
				}
				trackTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				trackTouch(event);
				break;
			case MotionEvent.ACTION_UP:
				trackTouch(event);
				// fall through
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (m_listener != null) {
					m_listener.onStopTrackingTouch(this);
				}
				break;
		}
		// Every event is consumed while enabled, including ones outside the bar.
		return true;
	}

	private void trackTouch(MotionEvent event) {
		// The turned bar's left padding lies at the bottom and its right padding at the top.
		int nAvailable = getHeight() - getPaddingLeft() - getPaddingRight();
		if (nAvailable <= 0) {
			return;
		}
		// Height 200 with padding 10 at each end leaves 180; a finger at y = 100 gives (200 - 10 -
		// 100) / 180 = 0.5, so progress is max / 2.
		float fScale = (getHeight() - getPaddingLeft() - event.getY()) / nAvailable;
		if (fScale < 0.f) {
			fScale = 0.f;
		} else if (fScale > 1.f) {
			fScale = 1.f;
		}
		setProgress(Math.round(fScale * getMax()));
	}
}
