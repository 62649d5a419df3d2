/*
 * Draws a camera capture guide over a preview: black bands outside a frame rectangle, a
 * mask-colored shape inside it chosen by the guide type, a grid of three horizontal and two
 * vertical lines, and an autofocus marker. The setGuideFrame overloads that take sizes fit the
 * frame to an aspect ratio, then call setRect to cache the column and row boundaries that onDraw
 * reads. The overloads and drawGuideView calls that take a Rect store it without recomputing those
 * boundaries. setCaptureState and SetFocus control the marker, and onMeasure resets the focus
 * point to the view centre and scales the marker sizes by screen density.
 */
package com.soltaza.thechaek.v3.smartpaper.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;

public class CaptureGuideView extends View {

	/** 출력 프레임 */
	private Rect m_rtFrame = null;
	
	/** Paint 객체 */
	private Paint m_paint = null;
			
	/** 안내선 타입 */
	private int m_nType = 2;
	
	/** 미리보기 크기 */
	private Camera.Size m_PreviewSize = null;
	
	/** View의 핸들러 */
	private Handler m_handler = new Handler();
	
	/** AF상태(준비 ~ 진행 ~ 종료) */
	private FocusState m_AutoFocusState = FocusState.Hide;	
	
	private Bitmap m_bitmap = null;	
	private boolean m_pFlag = false;		
	
	/**
	 * Centre of the autofocus marker; reset to the view centre on every measure pass and replaced
	 * by SetFocus.
	 */
	private Point m_FocusPoint = null;
	/**
	 * Half-length of the marker's centre cross in pixels; 5 until onMeasure sets it to 5 times the
	 * display density.
	 */
	private float m_f1 = 5.f;
	/**
	 * Base size of the marker's corner brackets, which sit at twice this distance from the focus
	 * point; onMeasure sets it to 10 times density.
	 */
	private float m_f2 = 10.f;
	
	/**
	 * Column and row boundaries cached by setRect from m_rtFrame; columns split the frame width
	 * into thirds and rows split its height into quarters.
	 */
	private int m_nRectLeft;
	private int m_nRectRight;
	
	private int m_nRectLeft3;
	private int m_nRectTop;
	private int m_nRectTop3;
	private int m_nRectBottom2;
	private int m_nRectBottom3;
	private int m_nRectRight1;
	private int m_nLine1_Y;
	private int m_nLine2_Y;
	private int m_nLine3_Y;
	private int m_nLine1_X;
	private int m_nLine2_X;	
	private int m_nWidth;
	private int m_nHeight;
	private int m_nBtmLeft;
	private int m_nBtmTop;
	
	/**
	 * Read from resources once in the constructor: mask for the inner shape, indicator for the
	 * grid lines, black for the area outside the frame.
	 */
	private final int m_colMask;
	private final int m_colIndicator;
	private final int m_colBlack;
	
	/**
	 * onDraw draws no marker for Hide, a yellow marker whose bracket size is 2 pixels larger for
	 * Ing, and a green marker for End.
	 */
	public enum FocusState
	{
		/** 사용되지 않는 상태 */
		Hide,		
		/** AF 동작 중 */
		Ing,	
		/** AF 완료 */
		End
	}
	
	public CaptureGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		m_colMask = getResources().getColor(R.color.CV_GUIDEVIEW_MASK);
		m_colIndicator = getResources().getColor(R.color.CV_GUIDEVIEW_INDICATOR);
		m_colBlack = getResources().getColor(R.color.COLOR_BLACK);		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		m_nWidth = MeasureSpec.getSize(widthMeasureSpec);
		m_nHeight = MeasureSpec.getSize(heightMeasureSpec);	
		
		// Each measure pass moves the focus point back to the centre, replacing any point set by
		// SetFocus.
		m_FocusPoint = new Point(m_nWidth/2, m_nHeight/2);
		
		m_f1 = 5 * MainApplication.getApp().getDensity();
		m_f2 = 10 * MainApplication.getApp().getDensity();
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * AF상태 설정
	 * @param state AF 상태값
	 */
	public synchronized void setCaptureState(FocusState state)
	{		
		m_AutoFocusState = state;
		
		// invalidate is posted through the Handler created with the view, so this can be called
		// from another thread, such as a camera callback, and the redraw still runs on the
		// handler's thread.
		m_handler.post(new Runnable() {			
			@Override
			public void run() {
				invalidate();
			}
		});			
	}
	
	/**
	 * 안내선을 표시 한다.
	 * @param nType Mask 타입
	 * @param size 해상도 전달
	 */
	public synchronized void setGuideFrame(int nType, Camera.Size size)
	{		
		m_PreviewSize = size;
		m_nType = nType;
			
		int nWidth = Math.min(getWidth(), getHeight());
		int nHeight = Math.max(getWidth(), getHeight());				
		
		//	미리보기 가로세로 비율을 약분한다
		int soin = 2;
		// The short side becomes nW and the long side nH, so the ratio is portrait whatever the
		// camera orientation.
		int nW = Math.min(m_PreviewSize.width, m_PreviewSize.height);
		int nH = Math.max(m_PreviewSize.width, m_PreviewSize.height);
		
		// Divides both sides by each common factor found by trial. For example, 720:1280 becomes
		// 45:80 after four halvings, then 9:16 after dividing by 5. The loop ends once soin
		// exceeds the smaller side.
		while (nW >= soin && nH >= soin) {
			int Result = nW % soin;
			int Result2 = nH % soin;
			
			if (Result == 0 && Result2 == 0) {
				nW /= soin;
				nH /= soin;
				continue;
			}
			soin++;
		}		
				
		// Fits the ratio inside the view: the height becomes width times nH/nW unless that reaches
		// the view height. For a 1080x2000 view at 9:16 this gives a height of 1920, and since
		// 2000*9/16 = 1125 is not below 1080, the width stays 1080.
		if ((int) (getWidth() * ((double) nH / (double) nW)) < getHeight())
		{			
			nHeight = (int) (getWidth() * ((double) nH / (double) nW));
		}
		else
		{			
			nHeight = getHeight();
		}			
		
		if ((int) (getHeight() * ((double) nW / (double) nH)) < getWidth())
		{			
			nWidth = (int) (getHeight() * ((double) nW / (double) nH));
		}
		else
		{			
			nWidth = getWidth();
		}					
		
		// Here the frame is centred horizontally but anchored at the top, so its bottom equals
		// nHeight; the example gives (0, 0, 1080, 1920).
		m_rtFrame = new Rect();
		m_rtFrame.left = (getWidth() - nWidth) / 2;
		m_rtFrame.right = getWidth() - (getWidth() - nWidth) / 2;
		m_rtFrame.top = 0;
		m_rtFrame.bottom = getHeight() - (getHeight() - nHeight);
		
		// setRect must run after m_rtFrame is assigned, since every boundary it computes is read
		// from the frame.
		setRect(nWidth);
				
		invalidate();
	}
	
	/**
	 * Same fitting as the preview-size overloads, but nW and nH are used directly as the ratio
	 * without being reduced first.
	 */
	public synchronized void setGuideFrame(int nType, int nW, int nH, int nBottomHeight, int nReal)
	{
		m_nType = nType;		
					
		int w = Math.min(nW, nH);
		int h = Math.max(nW, nH);

		
		int nWidth = Math.min(getWidth(), getHeight());
		int nHeight = Math.max(getWidth(), getHeight());				
				
		if ((int) (getWidth() * ((double) h / (double) w)) < getHeight())
		{			
			nHeight = (int) (getWidth() * ((double) h / (double) w));
		}
		else
		{			
			nHeight = getHeight();
		}			
		
		// When nReal is non-zero the width stays at the shorter side of the view instead of being
		// fitted to the ratio.
		if(nReal == 0)
		{
			if ((int) (getHeight() * ((double) w / (double) h)) < getWidth())
			{			
				nWidth = (int) (getHeight() * ((double) w / (double) h));
			}
			else
			{			
				nWidth = getWidth();
			}
		}						
		
		m_rtFrame = new Rect();
		m_rtFrame.left = (getWidth() - nWidth) / 2;
		m_rtFrame.right = getWidth() - (getWidth() - nWidth) / 2;
		
		// The frame is centred vertically and then shifted down by half of nBottomHeight. For
		// example, view height 2000, nHeight 1920 and nBottomHeight 60 give top 70 and bottom
		// 1990.
		m_rtFrame.top = (getHeight() - nHeight) / 2 + nBottomHeight / 2;
		m_rtFrame.bottom = getHeight() - (getHeight() - nHeight) / 2 + nBottomHeight / 2;		
		
		setRect(nWidth);
				
		invalidate();
	}
	
	/**
	 * Combines the ratio reduction of the first preview-size overload with the centring, bottom
	 * offset and nReal handling of the integer overload.
	 */
	public synchronized void setGuideFrame(int nType, Camera.Size size, int nBottomHeight, int nReal)
	{
		m_PreviewSize = size;
		m_nType = nType;
				
		int nWidth = Math.min(getWidth(), getHeight());
		int nHeight = Math.max(getWidth(), getHeight());				
		
		//	미리보기 가로세로 비율을 약분한다
		int soin = 2;
		int nW = Math.min(m_PreviewSize.width, m_PreviewSize.height);
		int nH = Math.max(m_PreviewSize.width, m_PreviewSize.height);
		
		while (nW >= soin && nH >= soin) {
			int Result = nW % soin;
			int Result2 = nH % soin;
			
			if (Result == 0 && Result2 == 0) {
				nW /= soin;
				nH /= soin;
				continue;
			}
			soin++;
		}		
				
		if ((int) (getWidth() * ((double) nH / (double) nW)) < getHeight())
		{			
			nHeight = (int) (getWidth() * ((double) nH / (double) nW));
		}
		else
		{			
			nHeight = getHeight();
		}				
		
		if(nReal == 0)
		{
			if ((int) (getHeight() * ((double) nW / (double) nH)) < getWidth())
			{			
				nWidth = (int) (getHeight() * ((double) nW / (double) nH));
			}
			else
			{			
				nWidth = getWidth();
			}
		}						
		
		m_rtFrame = new Rect();
		m_rtFrame.left = (getWidth() - nWidth) / 2;
		m_rtFrame.right = getWidth() - (getWidth() - nWidth) / 2;
		
		m_rtFrame.top = (getHeight() - nHeight) / 2 + nBottomHeight / 2;
		m_rtFrame.bottom = getHeight() - (getHeight() - nHeight) / 2 + nBottomHeight / 2;		
		
		setRect(nWidth);
				
		invalidate();
	}	
	
	/**
	 * Caches the boundaries onDraw needs, all measured from m_rtFrame, which must be non-null: one
	 * and two thirds of the width, and one quarter, half and three quarters of the height. Integer
	 * division truncates each step, so a 1080-wide frame gives columns at left+360 and left+720.
	 * nWidth is used only for the type 0 bitmap offset.
	 */
	public void setRect(int nWidth)
	{
		m_nRectLeft = (m_rtFrame.right-m_rtFrame.left)/3 + m_rtFrame.left;
		m_nRectTop = (m_rtFrame.bottom-m_rtFrame.top)/4 + m_rtFrame.top;
		m_nRectRight = (m_rtFrame.right-m_rtFrame.left)/3 + m_rtFrame.left;
		
		// Types other than 0, 1 and 2 leave the type-specific fields unchanged, and onDraw draws
		// no mask shape for them.
		if(m_nType == 0)
		{
			// The bitmap's left edge is a sixth of nWidth, measured from the view's left edge
			// rather than the frame's; its top is the first quarter row.
			m_nBtmLeft = nWidth/3/2;
			m_nBtmTop = (m_rtFrame.bottom-m_rtFrame.top)/4 + m_rtFrame.top;
		}
		else if(m_nType == 1 || m_nType == 2)
		{
			m_nRectRight1 = (m_rtFrame.right-m_rtFrame.left)/3*2 + m_rtFrame.left;
			m_nRectBottom2 = (m_rtFrame.bottom-m_rtFrame.top)/4*3 + m_rtFrame.top;
			m_nRectLeft3 = (m_rtFrame.right-m_rtFrame.left)/3*2 + m_rtFrame.left;
			m_nRectTop3 = (m_rtFrame.bottom-m_rtFrame.top)/4 + m_rtFrame.top;
			m_nRectBottom3 = (m_rtFrame.bottom-m_rtFrame.top)/4*3 + m_rtFrame.top;
		}

		m_nLine1_Y = (m_rtFrame.bottom-m_rtFrame.top)/4 + m_rtFrame.top;
		m_nLine2_Y = (m_rtFrame.bottom-m_rtFrame.top)/2 + m_rtFrame.top;
		m_nLine3_Y = (m_rtFrame.bottom-m_rtFrame.top)/4*3 + m_rtFrame.top;
		m_nLine1_X = (m_rtFrame.right-m_rtFrame.left)/3 + m_rtFrame.left;
		m_nLine2_X = (m_rtFrame.right-m_rtFrame.left)/3*2 + m_rtFrame.left;
	}
	
	/**
	 * 안내선을 적용할 프레임
	 * @return 안내선 프레임
	 */
	public Rect getRect()
	{
		// Returns the stored instance itself, so changes made by the caller alter what onDraw
		// draws; it is null until a frame is set or after drawGuideView(int).
		return m_rtFrame;
	}
	
	/**
	 * 안내선 프레임을 변경한다.
	 * @param rt 안내선 프레임
	 */
	public synchronized void setGuideFrame(Rect rt)
	{
		// setRect is not run here, so the cached boundaries still come from the last frame
		// computed by a size-based overload.
		m_rtFrame = rt;
		
		invalidate();		
	}
	
	/**
	 * 안내선 타입 변경
	 * @param nType 안내선 타입
	 */
	public synchronized void setGuideFrame(int nType)
	{
		m_nType = nType;
		
		invalidate();
	}	
	
	/**
	 * 안내선을 적용할 프레임과 타입을 설정한다.
	 * @param nType 안내선 타입
	 * @param rt 안내선 프레임
	 */
	public synchronized void setGuideFrame(int nType, Rect rt)
	{
		// As with setGuideFrame(Rect), the cached boundaries are not recomputed for the new frame
		// or type.
		m_rtFrame = rt;
		m_nType = nType;
		
		invalidate();		
	}
	
	/**
	 * 안내선을 그린다.
	 * @param nType Mask 타입
	 */
	public void drawGuideView(int nType)
	{
		// A null frame makes onDraw skip all drawing, so this clears the guide.
		m_rtFrame = null;
		drawGuideView(nType, m_rtFrame);
	}

	public void drawGuideView(int nType, Rect rt)
	{		
		m_rtFrame = rt;
		m_nType = nType;
		
		invalidate();			
	}	
	
	/**
	 * Does not invalidate, so the new point appears on the next redraw, for example after
	 * setCaptureState; the next measure pass overwrites it.
	 */
	public void SetFocus(Point point)
	{
		m_FocusPoint = point;
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		if(m_rtFrame != null)
		{
			// The outside bands use the canvas's short side as width and long side as height, so
			// they fill a portrait canvas from the frame edges to the canvas edges.
			int nWidth = Math.min(canvas.getWidth(),canvas.getHeight());
			int nHeight = Math.max(canvas.getWidth(),canvas.getHeight());
			
			m_paint.setColor(m_colBlack);
			m_paint.setStrokeWidth(1);		
			
			canvas.drawRect(0, 0, m_rtFrame.left, nHeight, m_paint);
			canvas.drawRect(m_rtFrame.right, 0, nWidth, nHeight, m_paint);
			canvas.drawRect(m_rtFrame.left,	0, m_rtFrame.right, m_rtFrame.top, m_paint);
			canvas.drawRect(m_rtFrame.left,	m_rtFrame.bottom, m_rtFrame.right, nHeight, m_paint);
			
			m_paint.setColor(m_colMask);
			m_paint.setStrokeWidth(1);
			
			// Type 0 shades the right two thirds of the frame from the view top down, plus the
			// left third below the first quarter row, then draws the drawable at the cached
			// offset.
			if(m_nType == 0)
			{
				canvas.drawRect(m_nRectLeft, 0, m_rtFrame.right, m_rtFrame.bottom, m_paint);
				canvas.drawRect(m_rtFrame.left, m_nRectTop, m_nRectRight, m_rtFrame.bottom, m_paint);
				
				Bitmap bitmap = BitmapFactory.decodeResource( getResources(), R.drawable.ca );				
				canvas.drawBitmap(bitmap, m_nBtmLeft, m_nBtmTop, m_paint);			
			}
			else if(m_nType == 1 || m_nType == 2)
			{
				// Types 1 and 2 shade a plus shape: the middle third from the view top down, and
				// the outer thirds between the quarter and three-quarter rows, leaving the four
				// corner cells clear.
				canvas.drawRect(m_nRectLeft, 0, m_nRectRight1, m_rtFrame.bottom, m_paint);
				canvas.drawRect(m_rtFrame.left, m_nRectTop, m_nRectRight, m_nRectBottom2, m_paint);
				canvas.drawRect(m_nRectLeft3, m_nRectTop3, m_rtFrame.right, m_nRectBottom3, m_paint);
			}				
			
			m_paint.setAlpha(30);  
			m_paint.setColor(m_colIndicator);
			m_paint.setStrokeWidth(1);
			
			// Grid lines span the frame at the quarter, half and three-quarter rows and at the two
			// third columns.
			canvas.drawLine(m_rtFrame.left, m_nLine1_Y, m_rtFrame.right, m_nLine1_Y, m_paint);
			canvas.drawLine(m_rtFrame.left, m_nLine2_Y, m_rtFrame.right, m_nLine2_Y, m_paint);
			canvas.drawLine(m_rtFrame.left, m_nLine3_Y, m_rtFrame.right, m_nLine3_Y, m_paint);
			canvas.drawLine(m_nLine1_X, m_rtFrame.top, m_nLine1_X, m_rtFrame.bottom, m_paint);
			canvas.drawLine(m_nLine2_X, m_rtFrame.top, m_nLine2_X, m_rtFrame.bottom, m_paint);

			// Both states draw a cross of half-length m_f1 at the focus point and four L-shaped
			// corner brackets. Each bracket has two arms of one bracket size, reaching inward from
			// a corner set at twice that size. With density 2, the Ing brackets sit at ±44 px with
			// 22 px arms, and the End brackets at ±40 px with 20 px arms.
			if (m_AutoFocusState == FocusState.Ing) {				
								
				// AF 진행 중에는 완료 때보다 조금 큰 표시를 그린다
				float fIndicatorSize = m_f2 + 2.f;
				
				m_paint.setAlpha(0);
				m_paint.setStrokeWidth(4);
				m_paint.setColor(Color.YELLOW);
				m_paint.setStrokeCap(Paint.Cap.SQUARE);
				
				canvas.drawLine(m_FocusPoint.x - m_f1, m_FocusPoint.y, m_FocusPoint.x + m_f1, m_FocusPoint.y, m_paint);
				canvas.drawLine(m_FocusPoint.x, m_FocusPoint.y - m_f1, m_FocusPoint.x, m_FocusPoint.y + m_f1, m_paint);
				
				canvas.drawLine(m_FocusPoint.x - 2 * fIndicatorSize, m_FocusPoint.y - 2 * fIndicatorSize, m_FocusPoint.x - fIndicatorSize, m_FocusPoint.y - 2 * fIndicatorSize, m_paint);
				canvas.drawLine(m_FocusPoint.x - 2 * fIndicatorSize, m_FocusPoint.y - 2 * fIndicatorSize, m_FocusPoint.x - 2 * fIndicatorSize, m_FocusPoint.y - fIndicatorSize, m_paint);
				canvas.drawLine(m_FocusPoint.x - 2 * fIndicatorSize, m_FocusPoint.y + 2 * fIndicatorSize, m_FocusPoint.x - fIndicatorSize, m_FocusPoint.y + 2 * fIndicatorSize, m_paint);
				canvas.drawLine(m_FocusPoint.x - 2 * fIndicatorSize, m_FocusPoint.y + 2 * fIndicatorSize, m_FocusPoint.x - 2 * fIndicatorSize, m_FocusPoint.y + fIndicatorSize, m_paint);
				
				canvas.drawLine(m_FocusPoint.x + 2 * fIndicatorSize, m_FocusPoint.y - 2 * fIndicatorSize, m_FocusPoint.x + fIndicatorSize, m_FocusPoint.y - 2 * fIndicatorSize, m_paint);
				canvas.drawLine(m_FocusPoint.x + 2 * fIndicatorSize, m_FocusPoint.y - 2 * fIndicatorSize, m_FocusPoint.x + 2 * fIndicatorSize, m_FocusPoint.y - fIndicatorSize, m_paint);
				canvas.drawLine(m_FocusPoint.x + 2 * fIndicatorSize, m_FocusPoint.y + 2 * fIndicatorSize, m_FocusPoint.x + fIndicatorSize, m_FocusPoint.y + 2 * fIndicatorSize, m_paint);
				canvas.drawLine(m_FocusPoint.x + 2 * fIndicatorSize, m_FocusPoint.y + 2 * fIndicatorSize, m_FocusPoint.x + 2 * fIndicatorSize, m_FocusPoint.y + fIndicatorSize, m_paint);							
			}
			else if (m_AutoFocusState == FocusState.End) {			
				
				m_paint.setAlpha(0);
				m_paint.setStrokeWidth(4);
				m_paint.setColor(Color.GREEN);
				m_paint.setStrokeCap(Paint.Cap.SQUARE);
				
				canvas.drawLine(m_FocusPoint.x - m_f1, m_FocusPoint.y, m_FocusPoint.x + m_f1, m_FocusPoint.y, m_paint);
				canvas.drawLine(m_FocusPoint.x, m_FocusPoint.y - m_f1, m_FocusPoint.x, m_FocusPoint.y + m_f1, m_paint);
												
				canvas.drawLine(m_FocusPoint.x - m_f2*2, m_FocusPoint.y - m_f2*2, m_FocusPoint.x - m_f2, m_FocusPoint.y - m_f2*2, m_paint);
				canvas.drawLine(m_FocusPoint.x - m_f2*2, m_FocusPoint.y - m_f2*2, m_FocusPoint.x - m_f2*2, m_FocusPoint.y - m_f2, m_paint);
				canvas.drawLine(m_FocusPoint.x - m_f2*2, m_FocusPoint.y + m_f2*2, m_FocusPoint.x - m_f2, m_FocusPoint.y + m_f2*2, m_paint);
				canvas.drawLine(m_FocusPoint.x - m_f2*2, m_FocusPoint.y + m_f2*2, m_FocusPoint.x - m_f2*2, m_FocusPoint.y + m_f2, m_paint);
				
				canvas.drawLine(m_FocusPoint.x + m_f2*2, m_FocusPoint.y - m_f2*2, m_FocusPoint.x + m_f2, m_FocusPoint.y - m_f2*2, m_paint);
				canvas.drawLine(m_FocusPoint.x + m_f2*2, m_FocusPoint.y - m_f2*2, m_FocusPoint.x + m_f2*2, m_FocusPoint.y - m_f2, m_paint);
				canvas.drawLine(m_FocusPoint.x + m_f2*2, m_FocusPoint.y + m_f2*2, m_FocusPoint.x + m_f2, m_FocusPoint.y + m_f2*2, m_paint);
				canvas.drawLine(m_FocusPoint.x + m_f2*2, m_FocusPoint.y + m_f2*2, m_FocusPoint.x + m_f2*2, m_FocusPoint.y + m_f2, m_paint);
				
			}
		}
	}

}
