/*
 * Extends the line-width picker with a second slider for opacity. The top half of the view holds
 * the width track and the bottom half holds an alpha bar, a gradient from transparent to the
 * selected color. onSizeChanged lays out the preview box, both tracks and the scaled alpha image.
 * onDraw paints the bar, both thumbs and a preview dot at the chosen width and alpha. onTouch
 * routes each drag by whether the finger is below the view's vertical midpoint, and reports
 * changes to the inherited event handler with true while moving and false on release.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.soltaza.thechaek.R;

/**
 * 
 * IEPaletteControl 컨트롤 중 투명도 조절 클래스
 */
public class IEPaletteLineAlpha extends IEPaletteLineWidth1 implements View.OnTouchListener {

	public static String TAG = IEPaletteLineAlpha.class.getSimpleName();

	/**
	 * Upper end of the alpha range; GetAlpha scales the touch position onto 0..m_nMaxAlpha.
	 */
	int m_nMaxAlpha = 255;
	private RectF m_rtAlphaControl = new RectF();
	private int m_nAlphaColorWidth = 0;
	private int m_nAlphaColorHeight = 0;
	private int m_nAlphaImgHeight = 0;
	private int m_nAlphaImgTop = 0;
	private PointF m_ptStart = new PointF();
	private PointF m_ptEnd = new PointF();

	public IEPaletteLineAlpha(Context context) {
		super(context);
		init();
		// Only the bounds are decoded, no pixels, so the image's natural size can drive the
		// aspect-ratio scaling in onSizeChanged.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.alpha, opt);
		m_nAlphaColorWidth = opt.outWidth;
		m_nAlphaColorHeight = opt.outHeight;
	}

	protected void onDraw(Canvas canvas) {
		if (m_bInit) {
			try {
				int red = Color.red(m_colSelected);
				int blue = Color.blue(m_colSelected);
				int green = Color.green(m_colSelected);
				// The selected color's alpha is dropped so the gradient end and the thumbs stay
				// opaque; the chosen alpha is applied only to the preview dot.
				m_colLineWidth = Color.rgb(red, green, blue);

				m_paintLineWidth = new Paint();
				m_paintLineWidth.setColor(m_colLineWidth);

				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.alpha);
				// The copy is mutable because a Canvas can only draw into a mutable bitmap, and
				// the gradient is painted over the decoded image.
				Bitmap bmpCopy = bmp.copy(Bitmap.Config.ARGB_8888, true);

				RectF dstRect = new RectF(m_rtAlphaControl);
				dstRect.top = m_nAlphaImgTop;
				dstRect.bottom = dstRect.top + m_nAlphaImgHeight;

				Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				// The gradient runs from fully transparent at x=0 to the opaque color at the
				// bitmap's right edge. CLAMP holds the end colors beyond that edge.
				m_paintLineWidth.setShader(new LinearGradient(0, 0, bmpCopy.getWidth(), 0, Color.TRANSPARENT, m_colLineWidth, Shader.TileMode.CLAMP));
				Canvas copyCanvas = new Canvas(bmpCopy);
				// The rectangle stops half a bitmap-height short of the right edge. For a 200x20
				// bitmap it covers x 0..190, and the arc below uses the box 180..200 to cap that
				// end.
				copyCanvas.drawRect(new Rect(0, 0, bmpCopy.getWidth() - bmpCopy.getHeight() / 2, bmpCopy.getHeight()), m_paintLineWidth);
				m_paintLineWidth.setShader(null);
				// The shader is cleared first so the cap is solid. A 270° start with a 180° sweep
				// fills the right half of the circle, rounding off the bar.
				copyCanvas.drawArc(new RectF(bmpCopy.getWidth() - bmpCopy.getHeight(), 0, bmpCopy.getWidth(), bmpCopy.getHeight()), 270.f, 180.f, true, m_paintLineWidth);
				// The bar is stretched to the alpha track's horizontal span, at the top and height
				// computed in onSizeChanged.
				canvas.drawBitmap(bmpCopy, src, dstRect, null);

				canvas.drawPath(m_pathController, m_paintLineWidth);
				canvas.drawCircle(m_rtControl.right - m_nColorHeight / 2, m_rtControl.top + m_rtControl.height() / 2.f, m_nColorHeight / 2.f, m_paintLineWidth);
				m_paintLineWidth.setColor(m_colTrackBtn);
				Point pt = new Point((int) (m_rtControl.left + m_fCurLineWidth * m_rtControl.width() / m_nMaxLineWidth), (int) m_rtControl.centerY());
				canvas.drawCircle(pt.x, pt.y, m_nColorHeight / 2, m_paintLineWidth);

				// Alpha thumb position. On a 340-wide track, alpha 128 gives 128*340/255 ≈ 170.7,
				// truncated to 170 px from the left.
				Point pt1 = new Point((int) (m_rtAlphaControl.left + m_alphaSelected * m_rtAlphaControl.width() / m_nMaxAlpha), (int) m_rtAlphaControl.centerY());
				canvas.drawCircle(pt1.x, pt1.y, m_nColorHeight / 2, m_paintLineWidth);

				m_paintLineWidth.setColor(m_colLineWidth);

				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.alpa_bg);
				Rect src1 = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

				canvas.drawBitmap(bmp, src1, m_rtLineWidth, null);
				// Alpha is set after the color, so only the preview dot is drawn translucent, over
				// the alpa_bg image.
				m_paintLineWidth.setAlpha(m_alphaSelected);
				canvas.drawCircle(m_rtLineWidth.centerX(), m_rtLineWidth.centerY(), m_fCurLineWidth / 2.f, m_paintLineWidth);
			} catch (Exception ex) {
				Log.d(TAG, String.valueOf(ex.getMessage()));
			}
		}
	}

	public boolean onTouch(final View v, final MotionEvent event) {
		boolean bRet = true;
		// cmdId starts at the current alpha, so a move only fires when the value actually changes.
		int cmdId = m_alphaSelected;
		int nAlpha;
		float m_fCurLineWidth = this.m_fCurLineWidth;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				m_ptStart = new PointF(event.getX(), event.getY());
				m_ptEnd = m_ptStart;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				m_ptEnd = new PointF(event.getX(), event.getY());
				// Touches below the midpoint go to the alpha track; the width track ends at cy/2
				// in onSizeChanged.
				if (v.getHeight() / 2 < event.getY()) {
					nAlpha = GetAlpha(m_ptEnd);
					// Outside the track GetAlpha returns the current alpha, which fails the
					// inequality check, so no event fires.
					if (nAlpha != -1 && cmdId != nAlpha) {
						cmdId = nAlpha;
						this.m_alphaSelected = cmdId;
						if (m_eventHandler != null) {
							m_eventHandler.IEPalette_OnChangeAlpha(this, true, cmdId);
						}
						invalidate();
					}
				} else {
					float fLineWidth = GetLineWidth(m_ptEnd);
					if (fLineWidth != -1 && this.m_fCurLineWidth != fLineWidth) {
						this.m_fCurLineWidth = fLineWidth;
						if (m_eventHandler != null) {
							m_eventHandler.IEPalette_OnChangeLineWidth(this, true, this.m_fCurLineWidth);
						}
						invalidate();
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				m_ptEnd = new PointF(event.getX(), event.getY());
				if (v.getHeight() / 2 < event.getY()) {
					nAlpha = GetAlpha(m_ptEnd);
					// On release the value is reported with false even if it did not change, so
					// the handler always gets a final value.
					if (nAlpha != -1) {
						cmdId = nAlpha;
						this.m_alphaSelected = cmdId;
						if (m_eventHandler != null) {
							m_eventHandler.IEPalette_OnChangeAlpha(this, false, cmdId);
						}
						invalidate();
					}
				} else {
					float fLineWidth = GetLineWidth(m_ptEnd);
					if (fLineWidth != -1) {
						this.m_fCurLineWidth = fLineWidth;
						if (m_eventHandler != null) {
							m_eventHandler.IEPalette_OnChangeLineWidth(this, false, this.m_fCurLineWidth);
						}
						invalidate();
					}
				}
				break;
			}
			default: {
				// Other actions, such as cancel or extra pointers, are not consumed.
				bRet = false;
				break;
			}
		}
		return bRet;
	}

	private int GetAlpha(PointF pt) {
		int nAlpha = m_alphaSelected;
		if (m_rtAlphaControl.contains(pt.x, pt.y)) {
			int nDist = (int) (pt.x - m_rtAlphaControl.left);
			// The integer product is divided by a float width. Example: a touch 85 px into a
			// 340-wide track gives 255*85/340 = 63.75, stored as 63.
			nAlpha = (int) (m_nMaxAlpha * nDist / m_rtAlphaControl.width());
		}
		return nAlpha;
	}

	public void ab_onMeasure(Point ptNew) {
		// Height is the scaled thickness_bg image height plus a margin above and below.
		ptNew.y = (int) (m_nColorBGHeight * m_nScale) + m_nItemMargin * 2;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int cx = getWidth();
		int cy = getHeight();
		// The preview square is m_nMaxLineWidth on a side, centered vertically. With cy=100 and a
		// max of 68, it spans y 16..84.
		m_rtLineWidth = new RectF(m_nWidthMargin, (cy - m_nMaxLineWidth) / 2, m_nMaxLineWidth + m_nWidthMargin, (m_nMaxLineWidth + cy) / 2);
		m_rtControl = new RectF(m_rtLineWidth.right + m_nItemMargin, m_nItemMargin, cx - m_nColorHeight, (cy) / 2);

		int nWidth = (int) (cx - m_rtLineWidth.right);
		// The alpha image keeps its aspect ratio. Example: a 400x40 image with nWidth 300 gets
		// height 30.
		m_nAlphaImgHeight = m_nAlphaColorHeight * nWidth / m_nAlphaColorWidth;
		// The image is centered in the bottom half. With cy=100, a track bottom of 50 and a height
		// of 30, the top is 50+(100-50-30)/2 = 60.
		m_nAlphaImgTop = (int) m_rtControl.bottom + (int) ((cy - m_rtControl.bottom - m_nAlphaImgHeight) / 2.f);
		m_rtAlphaControl = new RectF(m_rtControl.left, m_rtControl.bottom, m_rtControl.right, cy);

		m_paintLineWidth = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		m_paintLineWidth.setStyle(Paint.Style.FILL);

		// The wedge widens from a point at the track's left center to a full thumb height at the
		// right, where onDraw adds a round cap.
		m_pathController = new Path();
		m_pathController.moveTo(m_rtControl.left, m_rtControl.centerY());
		m_pathController.lineTo(m_rtControl.right - m_nColorHeight / 2, m_rtControl.centerY() - m_nColorHeight / 2);
		m_pathController.lineTo(m_rtControl.right - m_nColorHeight / 2, m_rtControl.centerY() + m_nColorHeight / 2);
		m_pathController.lineTo(m_rtControl.left, m_rtControl.centerY());
		m_pathController.close();
	}

}
