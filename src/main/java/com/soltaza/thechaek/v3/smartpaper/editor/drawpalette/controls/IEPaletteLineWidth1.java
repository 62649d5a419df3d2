/*
 * Draws a line-width picker. A dark disc of the maximum width sits behind a disc of the current
 * width, and a wedge-shaped track carries a round thumb. A drag along the track maps the x
 * position to a width and reports it through m_eventHandler. ab_init registers the view as its own
 * touch listener and sets m_bInit, which onDraw requires. Paint and path are created only in
 * onSizeChanged, so a draw before layout throws inside the try and is only logged.
 * IEPaletteLineAlpha reuses these fields and GetLineWidth.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.soltaza.thechaek.R;

/**
 * 
 * IEPaletteControl 컨트롤 중 선 두께 클래스
 */
public class IEPaletteLineWidth1 extends IEPaletteControlAbstract implements View.OnTouchListener {

	public static String TAG = IEPaletteLineWidth1.class.getSimpleName();
	protected Paint m_paintLineWidth;
	protected Paint m_paintController;
	protected RectF m_rtLineWidth = new RectF(0, 0, 68, 68);
	protected RectF m_rtControl = new RectF();
	protected int m_colLineWidthBack = Color.argb(255, 0, 0, 0);
	protected int m_colLineWidth = Color.YELLOW;
	/**
	 * Maximum width in pixels. It sets the dark disc's diameter and scales the mapping between
	 * track position and width.
	 */
	protected int m_nMaxLineWidth = 68;
	protected int m_nMinLineWidth = 1;
	protected float m_fCurLineWidth = 10.f;
	protected Path m_pathController = null;
	/**
	 * Semi-transparent white used for the track thumbs.
	 */
	protected int m_colTrackBtn = Color.argb(100, 255, 255, 255);

	protected int m_nColorWidth = 0;
	protected int m_nColorHeight = 0;
	protected int m_nColorBGHeight = 0;
	private PointF m_ptStart = new PointF();
	private PointF m_ptEnd = new PointF();

	public float getLineWidth() {
		return m_fCurLineWidth;
	}

	/**
	 * The value is stored as given, with no range check and no redraw; the caller must invalidate.
	 */
	public void setLineWidth(float fLineWidth) {
		m_fCurLineWidth = fLineWidth;
	}

	public IEPaletteLineWidth1(Context context) {
		super(context);
		init();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// The thumb diameter and the track's end spacing come from this image's height. The same
		// Options object is reused below, so outHeight is overwritten after being read.
		BitmapFactory.decodeResource(getResources(), R.drawable.thickness_bar, opt);
		m_nColorWidth = opt.outWidth;
		m_nColorHeight = opt.outHeight;

		BitmapFactory.decodeResource(getResources(), R.drawable.thickness_bg, opt);
		m_nColorBGHeight = opt.outHeight;
	}

	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (m_bInit) {
			try {
				// The color is copied on every draw, so a new selection shows on the next redraw.
				m_colLineWidth = m_colSelected;
				m_paintLineWidth.setColor(m_colLineWidthBack);
				// The full-width dark disc behind the current-width disc shows the chosen width
				// relative to the maximum.
				canvas.drawCircle(m_rtLineWidth.centerX(), m_rtLineWidth.centerY(), m_nMaxLineWidth / 2, m_paintLineWidth);
				m_paintLineWidth.setColor(m_colLineWidth);
				canvas.drawCircle(m_rtLineWidth.centerX(), m_rtLineWidth.centerY(), m_fCurLineWidth / 2.f, m_paintLineWidth);
				canvas.drawPath(m_pathController, m_paintLineWidth);
				canvas.drawCircle(m_rtControl.right - m_nColorHeight / 2, m_rtControl.top + m_rtControl.height() / 2.f, m_nColorHeight / 2.f, m_paintLineWidth);
				m_paintLineWidth.setColor(m_colTrackBtn);
				// Thumb x position. A width of 34 of 68 on a 200-wide track sits 100 px from the
				// track's left edge.
				Point pt = new Point((int) (m_rtControl.left + m_fCurLineWidth * m_rtControl.width() / m_nMaxLineWidth), (int) m_rtControl.centerY());
				canvas.drawCircle(pt.x, pt.y, m_nColorHeight / 2, m_paintLineWidth);
			} catch (Exception ex) {
				Log.d(TAG, String.valueOf(ex.getMessage()));
			}
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean bRet = true;
		float m_fCurLineWidth = this.m_fCurLineWidth;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				m_ptStart = new PointF(event.getX(), event.getY());
				m_ptEnd = m_ptStart;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				m_ptEnd = new PointF(event.getX(), event.getY());
				float fLineWidth = GetLineWidth(m_ptEnd);
				// Outside the track GetLineWidth returns the current width, which fails the
				// inequality check, so nothing fires.
				if (fLineWidth != -1 && this.m_fCurLineWidth != fLineWidth) {
					this.m_fCurLineWidth = fLineWidth;
					if (m_eventHandler != null) {
						m_eventHandler.IEPalette_OnChangeLineWidth(this, true, this.m_fCurLineWidth);
					}
					invalidate();
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				m_ptEnd = new PointF(event.getX(), event.getY());
				float fLineWidth = GetLineWidth(m_ptEnd);
				// On release the width is reported with false even if it did not change.
				if (fLineWidth != -1) {
					this.m_fCurLineWidth = fLineWidth;
					if (m_eventHandler != null) {
						m_eventHandler.IEPalette_OnChangeLineWidth(this, false, this.m_fCurLineWidth);
					}
					invalidate();
				}
				break;
			}
			default: {
				bRet = false;
				break;
			}
		}
		return bRet;
	}

	protected float GetLineWidth(PointF pt) {
		float fLineWidth = m_fCurLineWidth;
		if (m_rtControl.contains(pt.x, pt.y)) {
			int nDist = (int) (pt.x - m_rtControl.left);
			// The result is fractional because width is a float. Example: 50 px into a 200-wide
			// track gives 68*50/200 = 17.
			fLineWidth = m_nMaxLineWidth * nDist / m_rtControl.width();
		}
		return fLineWidth;
	}

	public boolean ab_init() {
		// The guard registers the touch listener only once; super.ab_init still runs on every
		// call.
		if (!m_bInit) {
			this.setOnTouchListener(this);
			m_bInit = true;
		}
		return super.ab_init();
	}

	public void ab_onMeasure(Point ptNew) {
		// Height is the maximum width plus a single margin.
		ptNew.y = m_nMaxLineWidth + m_nItemMargin;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int cx = this.getWidth();
		int cy = this.getHeight();
		m_rtLineWidth = new RectF(m_nItemMargin, m_nItemMargin, cy, cy);
		// The track starts one thumb height past the preview and ends one thumb height before the
		// right edge, leaving room for the round cap.
		m_rtControl = new RectF(m_rtLineWidth.right + m_nColorHeight, m_nItemMargin, cx - m_nColorHeight, cy);

		m_paintLineWidth = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		m_paintLineWidth.setStyle(Paint.Style.FILL);

		m_pathController = new Path();
		m_pathController.moveTo(m_rtControl.left, m_rtControl.centerY());
		m_pathController.lineTo(m_rtControl.right - m_nColorHeight / 2, m_rtControl.centerY() - m_nColorHeight / 2);
		m_pathController.lineTo(m_rtControl.right - m_nColorHeight / 2, m_rtControl.centerY() + m_nColorHeight / 2);
		m_pathController.lineTo(m_rtControl.left, m_rtControl.centerY());

		m_pathController.close();

		// The superclass is notified only after the rectangles, paint and path have been rebuilt.
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
