/*
 * Draws a camera capture guide over a preview: everything outside a guide frame is painted black,
 * parts of the frame are shaded according to a layout type, faint lines mark the frame's quarter,
 * half and third divisions, and a centered status image appears for capture states 1 and 2. The
 * setGuideFrame overloads either derive the frame from a preview size's aspect ratio and the
 * view's current size, or take a ready Rect. Every setter stores state in fields that onDraw reads
 * and then requests a redraw. Frame computation uses getWidth and getHeight, so it gives a useful
 * rect only after the view has been laid out, and until a frame is set nothing is drawn.
 */
package com.soltaza.thechaek.v3.smartpaper.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.soltaza.thechaek.R;

public class CaptureGuideView_ extends View{
    private Rect m_rtFrame=null;
    private Paint m_paint=null;
    /**
     * Layout type read by onDraw: 0 shades everything except the top-left cell (first third of the
     * width, first quarter of the height), 1 and 2 leave the four corner cells unshaded, and any
     * other value adds no shading.
     */
    private int m_nType=0;
    private final int m_colMask;
    private final int m_colIndicator;
    private Camera.Size m_PreviewSize=null;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the view; the state setters use it to schedule invalidate there.
     */
    private Handler m_handler=new Handler();
    private int m_nAutoFocusState=0;
    /**
     * 1 shows the red status image and 2 the blue one, centered on the canvas; any other value
     * shows none.
     */
    private int m_nCaptureState=0;
    private Bitmap m_bitmap=null;
    private boolean m_pFlag = false;
    private final int m_colBlack;

    public CaptureGuideView_(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        m_nCaptureState=0;
        m_paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        m_colMask=getResources().getColor(R.color.CV_GUIDEVIEW_MASK);
        m_colIndicator=getResources().getColor(R.color.CV_GUIDEVIEW_INDICATOR);
        m_colBlack=getResources().getColor(R.color.COLOR_BLACK);
    }

    /**
     * The value is stored at once, but the redraw runs only when m_handler's Looper handles the
     * posted task, which lets callers on other threads use this setter.
     */
    public synchronized void setAutoFocusState(int nState)
    {
        m_nAutoFocusState=nState;

        m_handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Same posting pattern as setAutoFocusState; the value picks which status image onDraw
     * centers.
     */
    public synchronized void setCaptureState(int nState)
    {
        m_nCaptureState=nState;

        m_handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    // no return value.
    public synchronized void setGuideFrame(int nType,Camera.Size size)
    {
        int Result=0,Result2=0;
        // Stores the preview size and type, then fits a frame with the preview's short-to-long
        // side ratio into the view, centered horizontally and pinned to the top edge.
        m_PreviewSize=size;
        m_nType=nType;

        Math.min(getWidth(), getHeight());
        Math.max(getWidth(), getHeight());
        int soin=2;

        int nW=Math.min(m_PreviewSize.width, m_PreviewSize.height);
        int nH=Math.max(m_PreviewSize.width, m_PreviewSize.height);

        // Divides both sides by each common factor found, trying divisors upward from soin, until
        // one side is smaller than the divisor. For example, 1920x1080 gives nW 1080 and nH 1920,
        // which reduce through 540/960, 270/480, 135/240 and 45/80 to 9/16. Only the ratio is used
        // afterwards, and the reduction leaves it unchanged.
        while (nW>=soin && nH>=soin) {

            Result = nW % soin;
            Result2 = nH % soin;

            if (Result == 0 && Result2 == 0) {
                nW = nW / soin;
                nH = nH / soin;
            } else {
                soin++;
            }
        }

        int nHeight=0;

        // Height the full view width would need at this ratio, capped at the view height; a
        // 1080x2000 view with ratio 9/16 gets 1080*16/9 = 1920.
        if((int)(getWidth()*((double)nH/(double)nW)) < getHeight()) {
            nHeight=(int)(getWidth()*((double)nH/(double)nW));
        }
        else {
            nHeight=getHeight();
        }

        int nWidth=0;

        // Width the full view height would need, capped at the view width; the same 1080x2000 view
        // gets 2000*9/16 = 1125, which is not below 1080, so 1080.
        if((int)(getHeight()*((double)nW/(double)nH)) < getWidth()) {
            nWidth=(int)(getHeight()*((double)nW/(double)nH));
        }
        else {
            nWidth=getWidth();
        }

        m_rtFrame = new Rect();
        m_rtFrame.left =(getWidth()-nWidth)/2;
        m_rtFrame.right =getWidth()-(getWidth()-nWidth)/2;
        m_rtFrame.top = 0;
        // Equals nHeight, so the frame runs from the top down to nHeight; in the example the frame
        // is 0,0 to 1080,1920, and onDraw paints the 80 px below it black.
        m_rtFrame.bottom =getHeight()-(getHeight()-nHeight);
        invalidate();
    }

    // no return value.
    public synchronized void setGuideFrame(int nType,Camera.Size size,int nBottomHeight,int nReal)
    {
        int Result=0,Result2=0;
        m_PreviewSize=size;
        m_nType=nType;

        // Start as the view's shorter and longer sides; nHeight is recomputed below, while nWidth
        // keeps the shorter side unless nReal is 0.
        int nWidth=Math.min(getWidth(), getHeight());
        int nHeight=Math.max(getWidth(), getHeight());

        int soin=2;

        int nW=Math.min(m_PreviewSize.width, m_PreviewSize.height);
        int nH=Math.max(m_PreviewSize.width, m_PreviewSize.height);

        while (nW>=soin && nH>=soin) {

            Result = nW % soin;
            Result2 = nH % soin;

            if (Result == 0 && Result2 == 0) {
                nW = nW / soin;
                nH = nH / soin;
            } else {
                soin++;
            }
        }

        nHeight=0;

        if((int)(getWidth()*((double)nH/(double)nW)) < getHeight()) {
            nHeight=(int)(getWidth()*((double)nH/(double)nW));
        }
        else {
            nHeight=getHeight();
        }

        // With nReal 0 the width is fitted to the preview ratio exactly as in the two-argument
        // overload; any other value keeps the full shorter view side as the frame width.
        if(nReal==0) {
            nWidth = 0;

            if ((int) (getHeight() * ((double) nW / (double) nH)) < getWidth()) {
                nWidth = (int) (getHeight() * ((double) nW / (double) nH));
            } else {
                nWidth = getWidth();
            }
        }

        m_rtFrame = new Rect();
        m_rtFrame.left =(getWidth()-nWidth)/2;
        m_rtFrame.right =getWidth()-(getWidth()-nWidth)/2;
        // The frame is centered vertically and then moved down by half of nBottomHeight; a 2000 px
        // tall view with nHeight 1920 and nBottomHeight 60 gives top 40 + 30 = 70 and bottom 1960
        // + 30 = 1990.
        m_rtFrame.top =(getHeight()-nHeight)/2+nBottomHeight/2;
        m_rtFrame.bottom =getHeight()-(getHeight()-nHeight)/2+nBottomHeight/2;
        invalidate();
    }

    /**
     * Returns the frame field itself, which is null until a frame is set and again after
     * drawGuideView(int).
     */
    public Rect getRect()
    {
        return m_rtFrame;
    }

    /**
     * Keeps the caller's Rect object rather than a copy, so later changes the caller makes to it
     * show on the next redraw.
     */
    public synchronized void setGuideFrame(Rect rt)
    {
        m_rtFrame=rt;
        invalidate();
    }
    /**
     * Changes only the shading layout; the current frame stays.
     */
    public synchronized void setGuideFrame(int nType)
    {
        m_nType=nType;
        invalidate();
    }

    public synchronized void setGuideFrame(int nType,Rect rt)
    {
        m_rtFrame=rt;
        m_nType=nType;
        invalidate();
    }

    // no return value.
    public void drawGuideView(int nType)
    {
        // Clearing the frame makes onDraw draw nothing, hiding the guide while keeping the new
        // type for when a frame is set again.
        m_rtFrame=null;
        drawGuideView(nType,m_rtFrame);
    }

    // no return value.
    public void drawGuideView(int nType, Rect rt)
    {
        m_rtFrame=rt;
        m_nType=nType;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas  canvas)
    {
        super.onDraw(canvas);

        if(m_rtFrame!=null) {

            // Taking min and max makes the bars reach the shorter side horizontally and the longer
            // side vertically, which matches the canvas when it is taller than wide.
            int nWidth=Math.min(canvas.getWidth(), canvas.getHeight());
            int nHeight=Math.max(canvas.getWidth(), canvas.getHeight());

            m_paint.setColor(m_colBlack);
            m_paint.setStrokeWidth(1);

            // Four black bars cover everything outside the frame: full-height strips left and
            // right of it, and bands above and below it between its left and right edges.
            canvas.drawRect(0,0,m_rtFrame.left,nHeight, m_paint);//left
            canvas.drawRect(m_rtFrame.right,0,nWidth,nHeight, m_paint);//right
            canvas.drawRect(m_rtFrame.left,0,m_rtFrame.right,m_rtFrame.top, m_paint);//top
            canvas.drawRect(m_rtFrame.left,m_rtFrame.bottom,m_rtFrame.right,nHeight, m_paint);//bottom

            m_paint.setColor(m_colMask);
            m_paint.setStrokeWidth(1);
            if(m_nType==0) {
                canvas.drawRect(m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3, 0, m_rtFrame.right, m_rtFrame.bottom, m_paint);
                canvas.drawRect(m_rtFrame.left, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4, m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3, m_rtFrame.bottom, m_paint);

                BitmapDrawable imageDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ca);
                Bitmap bitmap = imageDrawable.getBitmap();
                // The ca image's left edge sits at half of one third of the canvas's short side
                // (1080/3/2 = 180 on a 1080 wide canvas), and its top on the frame's first-quarter
                // line.
                canvas.drawBitmap(bitmap, (nWidth / 3) / 2, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4, m_paint);
            }
            else if(m_nType==1||m_nType==2) {
                canvas.drawRect(m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3, 0, m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3*2, m_rtFrame.bottom, m_paint);
                canvas.drawRect(m_rtFrame.left, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4, m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4 * 3, m_paint);
                canvas.drawRect(m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3 * 2, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4, m_rtFrame.right, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4 * 3, m_paint);
            }

            m_paint.setAlpha(30);
            m_paint.setColor(m_colIndicator);
            m_paint.setStrokeWidth(1);
            // Each guide line is a rect one pixel thick that ends on the division it marks:
            // horizontal lines at one quarter, three quarters and half of the frame height, and
            // vertical lines at one and two thirds of its width.
            canvas.drawRect(m_rtFrame.left,m_rtFrame.top+(m_rtFrame.bottom-m_rtFrame.top)/4-1,m_rtFrame.right,m_rtFrame.top+(m_rtFrame.bottom-m_rtFrame.top)/4, m_paint);
            canvas.drawRect(m_rtFrame.left,m_rtFrame.top+(m_rtFrame.bottom-m_rtFrame.top)/4*3-1,m_rtFrame.right,m_rtFrame.top+(m_rtFrame.bottom-m_rtFrame.top)/4*3, m_paint);
            canvas.drawRect(m_rtFrame.left,m_rtFrame.top+(m_rtFrame.bottom-m_rtFrame.top)/2-1,m_rtFrame.right,m_rtFrame.top+(m_rtFrame.bottom-m_rtFrame.top)/2, m_paint);
            canvas.drawRect(m_rtFrame.left+(m_rtFrame.right-m_rtFrame.left)/3-1,m_rtFrame.top,m_rtFrame.left+(m_rtFrame.right-m_rtFrame.left)/3,m_rtFrame.bottom, m_paint);
            canvas.drawRect(m_rtFrame.left+(m_rtFrame.right-m_rtFrame.left)/3*2-1,m_rtFrame.top,m_rtFrame.left+(m_rtFrame.right-m_rtFrame.left)/3*2,m_rtFrame.bottom, m_paint);

            // The status image is centered on the whole canvas, not on the frame; a 100 px wide
            // image on a 1080 wide canvas starts at x 490.
            if(m_nCaptureState==1){
                BitmapDrawable imageDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.red);
                Bitmap bitmap = imageDrawable.getBitmap();
                canvas.drawBitmap(bitmap,(nWidth-bitmap.getWidth())/2,(nHeight-bitmap.getHeight())/2,m_paint);
            }
            else if(m_nCaptureState==2){
                BitmapDrawable imageDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.blue);
                Bitmap bitmap = imageDrawable.getBitmap();
                canvas.drawBitmap(bitmap,(nWidth-bitmap.getWidth())/2,(nHeight-bitmap.getHeight())/2,m_paint);
            }

            if(m_nAutoFocusState==0){
                //TODO Show Auto Focus View
            }

        }
        else {
            // This branch runs only when m_rtFrame is null, and the block below reads m_rtFrame's
            // fields, so it draws nothing.
            if (m_PreviewSize != null && m_rtFrame != null) {
                int nWidth = Math.min(canvas.getWidth(), canvas.getHeight());
                int nHeight = Math.max(canvas.getWidth(), canvas.getHeight());

                m_paint.setColor(m_colBlack);
                m_paint.setStrokeWidth(1);
                canvas.drawRect(0, 0, m_rtFrame.left, nHeight, m_paint);//left
                canvas.drawRect(m_rtFrame.right, 0, nWidth, nHeight, m_paint);//right
                canvas.drawRect(m_rtFrame.left, 0, m_rtFrame.right, m_rtFrame.top, m_paint);//top
                canvas.drawRect(m_rtFrame.left, m_rtFrame.bottom, m_rtFrame.right, nHeight, m_paint);//bottom

                m_paint.setColor(m_colMask);
                m_paint.setStrokeWidth(1);

                if (m_nType == 0) {
                    canvas.drawRect(m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3, 0, m_rtFrame.right, m_rtFrame.bottom, m_paint);
                    canvas.drawRect(m_rtFrame.left, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4, m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3, m_rtFrame.bottom, m_paint);

                    BitmapDrawable imageDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ca);
                    Bitmap bitmap = imageDrawable.getBitmap();
                    canvas.drawBitmap(bitmap, (nWidth / 3) / 2, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4, m_paint);
                }
                else if (m_nType == 1 || m_nType == 2) {
                    canvas.drawRect(m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3, 0, m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3 * 2, m_rtFrame.bottom, m_paint);
                    canvas.drawRect(m_rtFrame.left, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4, m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4 * 3, m_paint);
                    canvas.drawRect(m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3 * 2, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4, m_rtFrame.right, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4 * 3, m_paint);
                }

                m_paint.setAlpha(30);
                m_paint.setColor(m_colIndicator);
                m_paint.setStrokeWidth(1);

                canvas.drawRect(m_rtFrame.left, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4 - 1, m_rtFrame.right, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4, m_paint);
                canvas.drawRect(m_rtFrame.left, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4 * 3 - 1, m_rtFrame.right, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 4 * 3, m_paint);
                canvas.drawRect(m_rtFrame.left, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 2 - 1, m_rtFrame.right, m_rtFrame.top + (m_rtFrame.bottom - m_rtFrame.top) / 2, m_paint);
                canvas.drawRect(m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3 - 1, m_rtFrame.top, m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3, m_rtFrame.bottom, m_paint);
                canvas.drawRect(m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3 * 2 - 1, m_rtFrame.top, m_rtFrame.left + (m_rtFrame.right - m_rtFrame.left) / 3 * 2, m_rtFrame.bottom, m_paint);

                if (m_nCaptureState == 1) {
                    BitmapDrawable imageDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.red);
                    Bitmap bitmap = imageDrawable.getBitmap();
                    canvas.drawBitmap(bitmap, (nWidth - bitmap.getWidth()) / 2, (nHeight - bitmap.getHeight()) / 2, m_paint);
                }
                else if (m_nCaptureState == 2) {
                    BitmapDrawable imageDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.blue);
                    Bitmap bitmap = imageDrawable.getBitmap();
                    canvas.drawBitmap(bitmap, (nWidth - bitmap.getWidth()) / 2, (nHeight - bitmap.getHeight()) / 2, m_paint);
                }

                if(m_nAutoFocusState==0){
                    //TODO Show Auto Focus View
                }
            }
        }
    }
}
