/*
 * Represents a resizable text box on the drawing canvas: it holds the box text and a help string,
 * and when drawn it wraps the text with a StaticLayout inside the scaled view rectangle, showing
 * the help string while the text is blank. Creation drags are held to minimum sizes before the
 * base class handles them. Choosing the first popup entry or setting the endpoints asks the event
 * handler to open text input. toXML writes an ie element with ietype 22 and Base64 text, fromXML
 * reads such a string back, and fromElement rebuilds the object from a DOM element scaled by a
 * factor.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.smartpaper.data.IEObjectHandler;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMMenu;
import com.soltaza.thechaek.v3.smartpaper.editor.IEPaintViewInterface;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class IEObject_Text extends IEObject {
    public static final String TAG = IEObject_Text.class.getSimpleName();
    private Paint m_painter = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG );

    private String m_strText = "";

    /**
     * Shown in place of the text while the text is blank; it stays empty when the object is built
     * without a parent interface.
     */
    private String m_strHelpText = "";

    /**
     * The paint StaticLayout measures and draws with; its color and text size are reset on every
     * draw call.
     */
    private TextPaint  m_txtPainter = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG );
    public IEObject_Text(IEPaintViewInterface viewParentInterface)
    {
        super(viewParentInterface);
        m_painter.setStyle(Paint.Style.FILL_AND_STROKE);
        m_txtPainter.setStyle(Paint.Style.FILL_AND_STROKE);
        m_bResizable = true;
        if (m_viewParentInterface != null)
            m_strHelpText = m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_HELP);
    }
    /**
     * Any extra argument, true or false, suppresses the redraw; only a call with the text alone
     * invalidates.
     */
    public void setText(String strText, Boolean... bInvalidate)
    {
        m_strText = strText;
        if(bInvalidate.length <= 0)
            invalidate();
    }
    public String getHelpText()
    {
        return m_strHelpText;
    }
    public String getText()
    {
        return m_strText;
    }

    @Override
    public void draw(Canvas canvas, float fScale, boolean bApply)
    {
        // Works on a scaled copy so m_rtView stays in unscaled coordinates: at fScale 2 a box from
        // (10,20) to (110,70) is laid out from (20,40) to (220,140).
        RectF rtScale = new RectF(m_rtView);
        rtScale.left *= fScale;
        rtScale.top *= fScale;
        rtScale.right *= fScale;
        rtScale.bottom *= fScale;
        m_painter.setColor(m_colLine);
        // The line width doubles as the font size, so a width of 12 at scale 1.5 draws 18-unit
        // text.
        m_painter.setTextSize(m_fLineWidth * fScale);
        m_txtPainter.setColor(m_colLine);
        m_txtPainter.setTextSize(m_fLineWidth * fScale);
        String strText = "";
        // Because of trim, text made only of spaces or newlines also shows the help string.
        if (m_strText.trim().length() == 0)
            strText = m_strHelpText;
        else
            strText = m_strText;

        // bit 1: left, bit 2: horizontal center, otherwise right
        Layout.Alignment align;
        // Bit 1 is tested first, so m_align 3 gives left, 2 gives center, and 0 or 4 gives the
        // opposite edge.
        if((m_align & 1) == 1)
            align = Layout.Alignment.ALIGN_NORMAL;
        else if((m_align & 2) == 2)
            align = Layout.Alignment.ALIGN_CENTER;
        else
            align = Layout.Alignment.ALIGN_OPPOSITE;
        // Lines wrap at the scaled box width with no extra line spacing; the layout height comes
        // from the text, not from the box.
        StaticLayout sl=new StaticLayout(strText, m_txtPainter, (int)rtScale.width(), align, 1.0f, 0f, false);

        Log.d(TAG, String.format("jlkjljljl     %d, %d", sl.getWidth(), sl.getHeight()));
        // The translate puts the layout origin at the box corner; restore undoes it before the
        // base class draws, so that drawing is not shifted.
        canvas.save();
        canvas.translate(rtScale.left, rtScale.top);
        sl.draw(canvas);
        canvas.restore();
        super.draw(canvas, fScale, bApply);
    }

    @Override
    public void doMouseProc(IEObjectTool.MOUSE_ACTION act, PointF ptS, PointF ptE, boolean bCreating) {
        // During a creating drag the end point is pushed out in place, so the box is at least four
        // mark radii wide and high; the caller's PointF changes too.
        if (bCreating && act == IEObjectTool.MOUSE_ACTION.MOVE )
        {
            if (ptE.x - ptS.x < m_nMarkRadius * 2 * 2)
                ptE.x = ptS.x + m_nMarkRadius * 2 * 2;

            if (ptE.y - ptS.y < m_nMarkRadius * 2 * 2)
                ptE.y = ptS.y + m_nMarkRadius * 2 * 2;
        }
        else if (bCreating &&( act == IEObjectTool.MOUSE_ACTION.UP))
        {
            // On release the minimum becomes 100 by 50: with ptS.x 10 and ptE.x 60, ptE.x becomes
            // 110.
            if (ptE.x - ptS.x < 100.f)
                ptE.x = ptS.x + 100.f;

            if (ptE.y - ptS.y < 50.f)
                ptE.y = ptS.y + 50.f;
        }
        super.doMouseProc(act, ptS, ptE, bCreating);
    }

    @Override
    public String[] getPopupMenuStrings()
    {
        // Same five labels in the same order as getPopupMenuArray, so an index taken from either
        // list means the same entry in procPopupMenu.
        return new String[]
                { m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_TEXTEDIT),
                        m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_PROPERTIES),
                        m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_DELETE),
                        m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_BRING_TO_FRONT),
                        m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_SEND_TO_BACK) };
    }

    @Override
    public ArrayList<Object> getPopupMenuArray()
    {
        ArrayList<Object> val = new ArrayList<Object>();
        val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_TEXTEDIT), R.drawable.menu_edit));
        val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_PROPERTIES), R.drawable.menu_draw));
        val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_DELETE), R.drawable.menu_del));
        val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_BRING_TO_FRONT), R.drawable.menu_front));
        val.add(new XMBMMenu(m_viewParentInterface.getResContext().getResources().getString(R.string.TEXT_SEND_TO_BACK), R.drawable.menu_back));
        return val;
    }

    @Override
    public void procPopupMenu(int nIndex)
    {
        // Entry 0 is handled here and the rest are shifted down by one, so index 1 reaches the
        // base class as 0; in the else branch nIndex is never 0, so the ternary only leaves
        // negative values as they are.
        if (nIndex == 0) // text edit
        {
            if (m_eventHandler != null)
                m_eventHandler.ShowTextInput(this);
        }
        else
            super.procPopupMenu(nIndex >= 1 ? nIndex - 1 : nIndex );
    }

    @Override
    public void setPointFirstEnd(PointF ptS, PointF ptE) {
        super.setPointFirstEnd(ptS, ptE);

        // Each time the endpoints are set, text input is requested for this object.
        if (m_eventHandler != null)
            m_eventHandler.ShowTextInput(this);
    }

    @Override
    public String toXML() {
        // Colors are written as eight hex digits with alpha first, so opaque red becomes
        // #FFFF0000, a form Color.parseColor reads back.
        String strLineColor = String.format("#%08X", m_colLine & 0xFF_FF_FF_FF);
        String strFillColor = String.format("#%08X", m_colFill & 0xFF_FF_FF_FF);

        // Locale.US keeps a dot as the decimal separator, so float parsing works under any device
        // locale; loc holds left, top, width and height, not right and bottom.
        return "<ie ietype=\"22\" loc=" + String.format(Locale.US, "\"%f, %f, %f, %f\" ", m_rtView.left, m_rtView.top, m_rtView.width(), m_rtView.height())
                + String.format(Locale.US, "width=\"%f\" align=\"%d\" linecolor=\"%s\" fillcolor=\"%s\" text=\"%s\"></ie>",
                    m_fLineWidth, m_align, strLineColor, strFillColor, StringToBase64(m_strText));
    }
    public static IEObject fromXML(String strXML)
    {
        IEObject_Text text;
        try
        {
            // Any failure, whether in creation, parsing or a missing attribute, is caught and
            // makes the method return null.
            text = IEObject_Text.class.newInstance();

            Hashtable<String, String> ieObjDic = new Hashtable<String, String>();

            InputStream istream = new ByteArrayInputStream(strXML.getBytes("utf-8"));
            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            SAXParser saxP = saxPF.newSAXParser();
            XMLReader xmlR = saxP.getXMLReader();
            // external entities are never needed here; ignore readers that don't know the features
            try
            {
                xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception ignored) { }
            // The handler's map is read below by attribute name: loc, width, linecolor, fillcolor
            // and text.
            IEObjectHandler smartDataHandler = new IEObjectHandler();
            xmlR.setContentHandler(smartDataHandler);
            xmlR.parse(new InputSource(istream));

            ieObjDic = smartDataHandler.getData();
            text.setViewRect(text.toRectF(ieObjDic.get("loc")));
            text.setLineWidth(Float.parseFloat(ieObjDic.get("width")));
            text.setLineColor(Color.parseColor(ieObjDic.get("linecolor")));
            text.setFillColor(Color.parseColor(ieObjDic.get("fillcolor")));

            text.setText(text.Base64ToString(ieObjDic.get("text")));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            text = null;
        }
        return text;
    }
    public static IEObject fromElement(Element entry, IEPaintViewInterface viewParentInterface, float fScale)
    {
        // Unlike fromXML this always returns an object; on an exception, fields set so far are
        // kept and the rest stay at their defaults.
        IEObject_Text ieObj = new IEObject_Text(viewParentInterface);
        try
        {
            // Marks the object as already placed rather than one being dragged into existence.
            ieObj.m_bCreating = false;
            NamedNodeMap nodeMap = entry.getAttributes();
            // Stored coordinates are unscaled; each edge is multiplied by fScale for view
            // coordinates, and the width gets the same factor below so the text keeps its
            // proportion.
            RectF rtView = ieObj.toRectF(nodeMap.getNamedItem("loc").getNodeValue());
            rtView.left   *= fScale;
            rtView.right  *= fScale;
            rtView.top    *= fScale;
            rtView.bottom *= fScale;

            ieObj.setViewRect(rtView);

            ieObj.m_align = Integer.parseInt(nodeMap.getNamedItem("align").getNodeValue());

            ieObj.m_strText = ieObj.Base64ToString(nodeMap.getNamedItem("text").getNodeValue());

            ieObj.m_fLineWidth = Float.parseFloat(nodeMap.getNamedItem("width").getNodeValue()) * fScale;

            int nColor = Color.parseColor(nodeMap.getNamedItem("linecolor").getNodeValue());
            // The line color's alpha is split off into m_nAlpha and the color kept opaque, while
            // the fill color's alpha is dropped.
            ieObj.m_colLine = Color.rgb(Color.red(nColor), Color.green(nColor), Color.blue(nColor));
            ieObj.m_nAlpha = Color.alpha(nColor);

            nColor = Color.parseColor(nodeMap.getNamedItem("fillcolor").getNodeValue());
            ieObj.m_colFill = Color.rgb(Color.red(nColor), Color.green(nColor), Color.blue(nColor));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ieObj;
    }
}
