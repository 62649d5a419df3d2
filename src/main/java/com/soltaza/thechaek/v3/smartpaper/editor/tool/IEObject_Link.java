/*
 * Shows a hyperlink object on the editor canvas as a square link icon followed by its description,
 * or the URI when the description is blank, and reads and writes it as an XML element. draw both
 * paints the link and resizes m_rtView to fit the text, so the object's bounds follow its content.
 * doMouseProc only gives a new link a starting box before the first draw sizes it. toXML and
 * fromElement round-trip the same attributes, with the text and URI stored Base64-encoded.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMMenu;
import com.soltaza.thechaek.v3.smartpaper.editor.IEPaintViewInterface;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IEObject_Link extends IEObject_Text {

    /**
     * Text shown beside the icon; when it is blank after trimming, draw shows m_strUri instead.
     */
    private String m_strDescription = "";
    private String m_strUri = "http://";

    /**
     * One text paint reused by every draw; its size is set twice per call, first unscaled for
     * measuring and then scaled for painting.
     */
    private TextPaint m_txtPainter = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FILTER_BITMAP_FLAG
            | TextPaint.DITHER_FLAG);

    public IEObject_Link(IEPaintViewInterface viewParentInterface) {
        super(viewParentInterface);
        // Fixed size: draw recomputes the bounds from the text, so resize handles would have no
        // lasting effect.
        m_bResizable = false;
    }
    
    public void setDescription(String strText) {
        m_strDescription = strText;
        invalidate();
    }

    public String getDescription() {
        return m_strDescription;
    }

    public void setUri(String strUri) {
        m_strUri = strUri;
        invalidate();
    }

    public String getUri() {
        return m_strUri;
    }
    
    
    @Override
    public void draw(Canvas canvas, float fScale, boolean bApply) {
        Rect rr = new Rect();
        
        // rtView is the same object as m_rtView, so writing its right and bottom edges resizes the
        // object itself; rtScale is a copy used only for screen coordinates.
        RectF rtView = m_rtView;
        RectF rtScale = new RectF(m_rtView);
        StaticLayout sl = null;
        
        // This local shadows the field and holds the text actually displayed.
        String m_strDescription;
        
        // 설명이 비어 있으면 URI를 표시
        if (this.m_strDescription.trim().length() > 0) {
            m_strDescription = this.m_strDescription;
        } else {
            m_strDescription = m_strUri;
        }
        
        // Wrap width grows with the character count, e.g. line width 20, scale 1.5 and "abc" give
        // 20 * 1.5 * 4 = 120 px.
        int nWidth = (int) (m_fLineWidth * fScale * (m_strDescription.length() + 1));
        
        // When both description and URI are blank, sl stays null, nothing is drawn and the bounds
        // are left unchanged.
        if (m_strDescription.trim().length() > 0) {
            // 설명을 기준으로 영역 결정
            m_txtPainter.setColor(m_colLine);
            m_txtPainter.setTextSize(m_fLineWidth);
            m_txtPainter.getTextBounds(m_strDescription, 0, m_strDescription.length(), rr);
            
            // Unscaled layout used only to measure the stored document-space bounds.
            StaticLayout sl1 = new StaticLayout(m_strDescription, m_txtPainter, nWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, false);
            
            // The extra layout height added to the width leaves room for the square icon, whose
            // side equals the text height.
            rtView.right = (rtView.left + rr.width()) + sl1.getHeight();
            rtView.bottom = rtView.top + sl1.getHeight();
            
            // 좌표를 스케일해서 그리기
            m_txtPainter.setTextSize(m_fLineWidth * fScale);
            m_txtPainter.getTextBounds(m_strDescription, 0, m_strDescription.length(), rr);
            
            // Scaled layout that is actually painted; its height sets both the icon size and the
            // text offset.
            sl = new StaticLayout(m_strDescription, m_txtPainter, nWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0,
                    false);
            Log.d(TAG, String.format("jlkjljljl     %d, %d", sl.getWidth(), sl.getHeight()));
            
            // Only left and top are scaled; right and bottom are rebuilt from the scaled text
            // metrics.
            rtScale.left = rtScale.left * fScale;
            rtScale.top = rtScale.top * fScale;
            rtScale.right = (rtScale.left + rr.width()) + sl.getHeight();
            rtScale.bottom = rtScale.top + sl.getHeight();
            
            // 텍스트 왼쪽에 링크 아이콘 그리기
            Bitmap bitmap = BitmapFactory.decodeResource(m_viewParentInterface.getResContext().getResources(),
                    R.drawable.link);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Icon square sits at the top-left corner, with sides equal to the layout height.
            RectF dst = new RectF(rtScale.left, rtScale.top, rtScale.left + sl.getHeight(), rtScale.top + sl.getHeight());
            canvas.drawBitmap(bitmap, src, dst, null);
            
            // Selection chrome is skipped when bApply is true, so it does not appear in the
            // applied output.
            if (isSelected() && bApply == false) {
            
                // Border lines sit one mark radius outside the text box on every side.
                int nMarkRadius =(int) (m_nMarkRadius * fScale);
                
                m_painterBM.setColor(m_borderColor);
                m_painterBM.setStrokeWidth(m_nBorderWidth * fScale);
                
                canvas.drawLine(rtScale.left - nMarkRadius, rtScale.top - nMarkRadius, rtScale.right + nMarkRadius, rtScale.top 
                        - nMarkRadius, m_painterBM);
                canvas.drawLine(rtScale.left - nMarkRadius, rtScale.bottom 
                        + nMarkRadius, rtScale.right + nMarkRadius, rtScale.bottom + nMarkRadius, m_painterBM);
                canvas.drawLine(rtScale.left - nMarkRadius, rtScale.top - nMarkRadius, rtScale.left - nMarkRadius,
                        rtScale.bottom + nMarkRadius, m_painterBM);
                canvas.drawLine(rtScale.right + nMarkRadius, rtScale.top 
                        - nMarkRadius, rtScale.right + nMarkRadius, rtScale.bottom + nMarkRadius, m_painterBM);
                 
                m_painterBM.setColor(m_colMenu);
                
                // 좌상단 메뉴 버튼
                bitmap = BitmapFactory.decodeResource(m_viewParentInterface.getResContext().getResources(),
                        R.drawable.menu);
                src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // Menu icon fills a square two radii wide, ending at the box's top-left corner.
                dst = new RectF(rtScale.left - nMarkRadius * 2, rtScale.top - nMarkRadius * 2, rtScale.left, rtScale.top);
                canvas.drawBitmap(bitmap, src, dst, null);
                
                // 우상단 삭제 버튼
                bitmap = BitmapFactory.decodeResource(m_viewParentInterface.getResContext().getResources(), R.drawable.del);
                src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // Delete icon mirrors the menu icon at the top-right corner.
                dst = new RectF(rtScale.right, rtScale.top-nMarkRadius*2, rtScale.right + nMarkRadius*2, rtScale.top);
                canvas.drawBitmap(bitmap, src, dst, null);
            }
             
        }
        
        canvas.save();
        
        // Passes m_rtView, which now holds the size measured above.
        setViewRect(rtView);
       
        if (sl != null) {
            // Shifts right by the icon width so the text starts after the icon.
            canvas.translate(rtScale.left + sl.getHeight(), rtScale.top);
            sl.draw(canvas);
        }
        
        canvas.restore();
        
        
    }
    
    @Override
    public void doMouseProc(IEObjectTool.MOUSE_ACTION act, PointF ptS, PointF ptE, boolean bCreating) {
        // A new link gets a fixed 100 x 50 box at the press point until the next draw fits it to
        // the text.
        if (bCreating) { // 생성과정에서 기본 크기 지정
            RectF rtNew = m_rtView;
            
            rtNew.left = ptS.x;
            rtNew.top = ptS.y;
            rtNew.right = ptS.x + 100;
            rtNew.bottom = ptS.y + 50;
            setViewRect(rtNew);
            
            invalidate();
        } else { // 위치, 크기 조절에 따른 영역 변화
            // Moving an existing link is left to the text object's handling.
            super.doMouseProc(act, ptS, ptE, bCreating);
        }
    }
    
    @Override
    public String[] getPopupMenuStrings() {
        return new String[] { m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_TEXTEDIT),
                m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_PROPERTIES),
                m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_DELETE),
                m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_BRING_TO_FRONT),
                m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_SEND_TO_BACK) };

    }

    @Override
    public ArrayList<Object> getPopupMenuArray() {
        ArrayList<Object> val = new ArrayList<Object>();
        // Same five entries, in the same order, as getPopupMenuStrings, each paired with an icon.
        val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_TEXTEDIT), R.drawable.menu_edit));
        val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_PROPERTIES), R.drawable.menu_draw));
        val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_DELETE), R.drawable.menu_del));
        val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_BRING_TO_FRONT), R.drawable.menu_front));
        val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_SEND_TO_BACK), R.drawable.menu_back));
        
        return val;
    }
    
    @Override
    public String toXML() {
        // Colours are written as #AARRGGBB hex, the form Color.parseColor reads back in
        // fromElement.
        String strLineColor = String.format("#%08X", m_colLine & 0xFFFFFFFF);
        String strFillColor = String.format("#%08X", m_colFill & 0xFFFFFFFF);
        
        // Locale.US keeps a dot as the decimal separator; loc holds left, top, width and height,
        // and text and uri are Base64 so quotes in them cannot break the attribute.
        return "<ie ietype=\"24\" loc=" + String.format(Locale.US, "\"%f, %f, %f, %f\" ", m_rtView.left, m_rtView.top, m_rtView.width(),
                m_rtView.height()) + String.format(Locale.US,
                        "width=\"%f\" linecolor=\"%s\" fillcolor=\"%s\" text=\"%s\" uri=\"%s\"></ie>", m_fLineWidth,
                        strLineColor, strFillColor, StringToBase64(m_strDescription), StringToBase64(m_strUri));
    }
    
    /**
     * Builds a link from an element written by toXML, scaling the location and line width by
     * scale.
     */
    public static IEObject fromElement(Element element, IEPaintViewInterface viewParentInterface, float scale) {
        IEObject ieObj = new IEObject_Link(viewParentInterface);
        float fScale = scale;
        // Any missing attribute raises a NullPointerException that is caught here, so the object
        // is still returned with whatever fields were read before it.
        try {
            ieObj.m_bCreating = false;
            
            NamedNodeMap nodeMap = element.getAttributes();
            Node nodeTmp;
            
            nodeTmp = nodeMap.getNamedItem("loc");
            RectF rtView = ieObj.toRectF(nodeTmp.getNodeValue());
            
            // All four edges are multiplied, e.g. scale 2 turns left 10 into 20.
            rtView.left = rtView.left * fScale;
            rtView.right = rtView.right * fScale;
            rtView.top = rtView.top * fScale;
            rtView.bottom = rtView.bottom * fScale;
            
            ieObj.setViewRect(rtView);
            
                      
            nodeTmp = nodeMap.getNamedItem("uri");
            ((IEObject_Link) ieObj).m_strUri = ieObj.Base64ToString(nodeTmp.getNodeValue());
                        
            nodeTmp = nodeMap.getNamedItem("text");
            ((IEObject_Link) ieObj).m_strDescription = ieObj.Base64ToString(nodeTmp.getNodeValue());
            
            nodeTmp = nodeMap.getNamedItem("width");
            ieObj.m_fLineWidth = Float.parseFloat(nodeTmp.getNodeValue()) * fScale;
                            
            nodeTmp = nodeMap.getNamedItem("linecolor");
            // Line colour is split into an opaque RGB value and a separate alpha, e.g. #80FF0000
            // gives opaque red with m_nAlpha 128.
            int nColor = Color.parseColor(nodeTmp.getNodeValue());
            ieObj.m_colLine = Color.rgb(Color.red(nColor), Color.green(nColor), Color.blue(nColor));
            ieObj.m_nAlpha = Color.alpha(nColor);
            
            nodeTmp = nodeMap.getNamedItem("fillcolor");
            nColor = Color.parseColor(nodeTmp.getNodeValue());
            // Only the fill's RGB is kept; its alpha is discarded.
            ieObj.m_colFill = Color.rgb(Color.red(nColor), Color.green(nColor), Color.blue(nColor)); 
            
                     
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ieObj;
    }

}
