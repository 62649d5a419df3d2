/*
 * Shows a page area in a chosen color, centered in the view, and tracks the most recently inserted
 * image object in the tool's object list, so the image can be moved, rotated, refitted and finally
 * rendered at capture resolution into a PNG file. setBackgroundImage must run after layout, since
 * it sizes the page area from getWidth and getHeight, and before addImageObject, which reads those
 * rects. The image methods in turn need addImageObject to have set m_objImage. onDraw paints the
 * page color and then the tool's objects, shifted by the scroll position.
 */
package com.soltaza.thechaek.v3.smartpaper.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.editor.IEActivityInterface;
import com.soltaza.thechaek.v3.smartpaper.editor.IEPaintView;
import com.soltaza.thechaek.v3.smartpaper.editor.common.CalculatorUtils;
import com.soltaza.thechaek.v3.smartpaper.editor.common.XMBitmapProc;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObjectTool;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObject_Image;

import java.io.File;
import java.io.FileOutputStream;

public class NewPagePaintView extends IEPaintView
{
    
    public NewPagePaintView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public NewPagePaintView(Context context, AttributeSet attrs)
    {
        // The three-argument constructor already calls init, so init runs twice here and three
        // times for the one-argument form; each run only replaces m_painter and sets the same
        // touch listener.
        this(context, attrs, 0);
        init();
    }

    public NewPagePaintView(Context context)
    {
        this(context, null);
        init();
    }

    @Override
    public void init()
    {
        m_painter = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        setOnTouchListener(this);
    }

    /**
     * Horizontal inset of the page area from the view edges, in pixels; setBackgroundImage derives
     * the vertical inset from it.
     */
    int m_nMagin = 50;

    String TAG = NewPagePaintView.class.getName();
    /**
     * Page color: fills the page area on screen and the background of the file written by
     * ApplyObjects.
     */
    int m_color = Color.WHITE;

    IEObject_Image m_objImage = null;
    /**
     * The image's bitmap as first loaded; bitmapRotate always rotates from this copy, so its
     * angles are absolute rather than cumulative, and calling bitmapRotate(90) twice still gives
     * 90 degrees.
     */
    Bitmap m_OrgImage = null;
    /**
     * Bitmap saved by BackImageIncreaseInsertImage before it stretches the image, and put back by
     * BackImageToScaleInsertImage; it stays null until the first stretch.
     */
    Bitmap m_ScaleInsertImg = null;

    public void setColor(int color)
    {
        m_color = color;
        invalidate();
    }

    public void setBackgroundImage()
    {
        int nWidth = XMBMConfig.DEF_CAPTURE_RECT.width();
        int nHeight = XMBMConfig.DEF_CAPTURE_RECT.height();

        int nReqWidth = getWidth();
        int nReqHeight = getHeight();

        // The vertical inset is the horizontal one scaled by the inner-to-full width ratio; a 1080
        // wide view gives fScale 980/1080 ≈ 0.907 and fMagin ≈ 45.4.
        float fScale = ((float) (nReqWidth - m_nMagin * 2) / (float) nReqWidth);
        float fMagin = m_nMagin * fScale;

        RectF rtOriginal = new RectF(0, 0, nWidth, nHeight);
        RectF rtReq = new RectF(m_nMagin, fMagin, nReqWidth - m_nMagin, nReqHeight - fMagin);
        RectF rtRealView = CalculatorUtils.getZoomRect(rtOriginal, rtReq);

        XMBitmapProc.calculateInSampleSize(
                nWidth, nHeight, (int) rtRealView.width(), (int) rtRealView.height());

        // White bitmap sized to DEF_IMGVIEW_RECT; onDraw only tests it for null, and its bounds
        // become m_rtRealImage.
        m_bmNote = Bitmap.createBitmap(XMBMConfig.DEF_IMGVIEW_RECT.width(),
                XMBMConfig.DEF_IMGVIEW_RECT.height(), Bitmap.Config.ARGB_8888);

        Canvas cv = new Canvas(m_bmNote);

        cv.drawColor(Color.WHITE);

        // The page area takes its size from rtRealView and is then offset so its center matches
        // the view's center.
        m_rtImage = new Rect(0, 0, (int) rtRealView.width(), (int) rtRealView.height());
        m_rtRealImage = new Rect(0, 0, m_bmNote.getWidth(), m_bmNote.getHeight());
        m_rtImageView = new RectF(m_rtImage);
        m_rtView = new Rect(0, 0, getWidth(), getHeight());
        // center the image area in the view
        m_rtImageView.offset(m_rtView.centerX() - m_rtImage.centerX(),
                m_rtView.centerY() - m_rtImage.centerY());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (m_bmNote != null)
        {
            PointF pt = getScrollPos();

            Rect rt = m_rtRealImage;

            Paint p = new Paint();
            p.setColor(m_color);
            p.setStyle(Paint.Style.FILL);
            // The page rect is filled in view coordinates while the objects are drawn in scrolled
            // coordinates; save and restore keep the translation from reaching later drawing.
            canvas.drawRect(m_rtImageView, p);

            canvas.save();
            canvas.translate(pt.x, pt.y);
            m_tool.draw(canvas);
            canvas.restore();
        }
    }

    public void addImageObject(String strImagePath)
    {
        File f = new File(strImagePath);

        m_objImage = new IEObject_Image(this);
        m_objImage.setImagePath(f.getAbsolutePath());
        m_objImage.setMenuShow(false);
        RectF rtView = new RectF(0, 0, m_rtImageView.width(), m_rtImageView.height());
        m_objImage.setMarkRadius(-20);
        // The frame is the page area's size at the origin and the corner points come from
        // m_rtImage, so the image starts out covering the page area.
        m_objImage.setFrameRect(rtView);
        m_objImage.setPointFirstEnd(new PointF(m_rtImage.left, m_rtImage.top),
                new PointF(m_rtImage.right, m_rtImage.bottom));

        // Inserted at index 0, ahead of any objects already in the tool's list, and selected right
        // away.
        GetTool().getObjects().add(0, m_objImage);

        m_objImage.doSelect(true);
        m_objImage.invalidate();

        m_OrgImage = m_objImage.getBitmap();
    }

    public void BackImageMatchInsertImage()
    {
        RectF rtView = new RectF(0, 0, m_rtImageView.width(), m_rtImageView.height());
        m_objImage.setViewRect(rtView);
        m_objImage.invalidate();
    }

    public void BackImageIncreaseInsertImage()
    {
        BackImageMatchInsertImage();
        Bitmap bmp = m_objImage.getBitmap();
        m_ScaleInsertImg = m_objImage.getBitmap();
        // Width and height are stretched independently to the page area, so the image's aspect
        // ratio is not kept.
        bmp = Bitmap.createScaledBitmap(bmp, (int) m_rtImageView.width(), (int) m_rtImageView.height(), true);
        m_objImage.setBitmap(bmp);
        m_objImage.invalidate();
    }

    public void BackImageToScaleInsertImage()
    {
        BackImageMatchInsertImage();
        m_objImage.setBitmap(m_ScaleInsertImg);
        m_objImage.invalidate();
    }

    public void ApplyObjects(String strImgPath)
    {
        Bitmap bmOri = null;
        try
        {
            bmOri = Bitmap.createBitmap(XMBMConfig.DEF_CAPTURE_RECT.width(),
                    XMBMConfig.DEF_CAPTURE_RECT.height(), Bitmap.Config.ARGB_8888);

            // scale from the on-screen image area to the output bitmap
            float fScale = bmOri.getWidth() / m_rtImageView.width();

            Canvas c = new Canvas(bmOri);

            c.drawColor(m_color);
            // Only m_objImage is rendered into the output, scaled by output width over page-area
            // width; a 2000 px capture width over a 980 px page area gives about 2.04.
            m_objImage.apply(c, fScale);

            FileOutputStream fos = new FileOutputStream(strImgPath);

            // PNG is lossless, so the quality argument 100 has no effect; the bitmap is recycled
            // in finally whether or not the write succeeds.
            bmOri.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            fos.close();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "EX1: " + ex.getStackTrace());
        }
        finally
        {
            if (bmOri != null)
            {
                bmOri.recycle();
            }
        }
    }

    public void setRotate(int nValue)
    {
        m_objImage.postRotateDegree(nValue);
    }

    public void bitmapRotate(int nValue)
    {
        try
        {
            Matrix matrix = new Matrix();
            matrix.setRotate(nValue);

            Bitmap bmRotatedImage = Bitmap.createBitmap(m_OrgImage, 0, 0, m_OrgImage.getWidth(), m_OrgImage.getHeight(), matrix, true);
            m_objImage.setBitmap(bmRotatedImage);
            m_objImage.invalidate();
        }
        catch(Exception ex)
        {
            if(ex != null)
                Log.d(TAG, String.valueOf(ex.getMessage()));
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Drags move objects only in EDIT view mode, from m_ptStart to the current touch point;
        // the event is consumed in every mode.
        if (m_parentActivityInterface.getViewMode() == IEActivityInterface.VIEW_MODE.EDIT) {
            Log.d(TAG, "sdfsdfsdfsdf");
            m_ptEnd = new PointF(e2.getX(), e2.getY());
            m_tool.processMouseEvent(IEObjectTool.MOUSE_ACTION.MOVE, m_ptStart, m_ptEnd);
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return super.onTouch(view, motionEvent);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        // Returning false tells ScaleGestureDetector not to continue the gesture, so pinch scaling
        // is turned off in this view.
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        
    }
}
