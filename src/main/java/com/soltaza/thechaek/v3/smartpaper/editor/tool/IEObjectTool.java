/*
 * Owns the list of drawing objects on a page and drives them from touch input, drawing and XML
 * files. Index 0 of m_listObject is the front: hit tests scan from 0, draw paints from the last
 * index down so index 0 ends on top, and each new object goes in at 0. processMouseEvent maps both
 * points to client coordinates, then handles link and ad taps in view mode or, in edit mode,
 * selects, creates or drags objects by the activity's tool mode, tracking the active one in
 * m_curSelectedObject. Saving writes the list back to front and loading inserts at 0, which
 * restores the order.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;

import com.soltaza.thechaek.v3.smartpaper.editor.IEActivityInterface;
import com.soltaza.thechaek.v3.smartpaper.editor.IEActivityInterface.TOOL_MODE;
import com.soltaza.thechaek.v3.smartpaper.editor.IEActivityInterface.VIEW_MODE;
import com.soltaza.thechaek.v3.smartpaper.editor.IEPaintViewInterface;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.IEPaletteProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IEObjectTool
{
    public static String                TAG                    = IEObjectTool.class.getSimpleName();

    @SuppressWarnings("unused")
    private Context                     m_context              = null;
    private IEActivityInterface         m_parentActivityInterface = null;       //in order to get parent activity to do his job
    private IEPaintViewInterface              m_viewParentInterface = null;           // in order to get parent view to do his job

    /**
     * Object that receives MOVE and UP events; set by selection or creation and cleared by
     * clearSelect, deleteObject or a DOWN in select mode that hits nothing.
     */
    private IEObject          m_curSelectedObject    = null;
    private List<IEObject>    m_listObject           = new ArrayList<IEObject>();
    /**
     * Scaled copy of the activity's ad rect as last drawn; rebuilt on each draw and null until an
     * ad rect exists.
     */
    public RectF                        m_rectADButton         = null;          // rect of "GO" Button for adlink

    /**
     * Base directory for the page; IEObject_Image resolves saved image names against it and loads
     * only files inside it.
     */
    private String                      m_strContentPath       = "";
    /**
     * Set true by doSelectObject when a point lands inside the current selection's frame, false
     * otherwise.
     */
    private boolean                     m_bSelected = false;

    public IEObjectTool()
    {
    }

    public IEObjectTool(Context context, IEActivityInterface actInterface, IEPaintViewInterface parentView)
    {
        m_context = context;
        m_parentActivityInterface = actInterface;
        m_viewParentInterface = parentView;
    }

    public List<IEObject> getObjects()
    {
        return m_listObject;
    }

    /**
     * True whenever any object exists, whether or not anything was edited.
     */
    public boolean isDirty()
    {
        return (m_listObject.size() != 0);
    }

    public IEObject getCurrentSelectedObject()
    {
        return m_curSelectedObject;
    }

    //
    //////////////// handle user interaction ///////////////////////
    //
    public boolean processMouseEvent(MOUSE_ACTION act, PointF ptS, PointF ptE)
    {
        // Returns true when the event was consumed. ptS is the start point and ptE the current
        // point; both are mapped to client coordinates before use.
        boolean bRet = false;
        PointF f = m_viewParentInterface.ScreenToClient(ptS); //zoomed screen position -> screen position
        PointF pt = m_viewParentInterface.ScreenToClient(ptE);
        if (m_parentActivityInterface.getViewMode() == VIEW_MODE.VIEW)      // if this is view only mode, select link object and handle click link. !!!
        {
            if (act == MOUSE_ACTION.DOWN)
            {
                // View mode handles only DOWN. A hit on a link object fires onClickLink(obj, 0); a
                // hit on any other object consumes nothing; a miss falls through to the ad button,
                // which fires onClickLink(null, 1) when the point is inside the ad rect.
                bRet = doSelectObject(pt);
                if (bRet)
                {
                    bRet = false;
                    if (m_curSelectedObject instanceof IEObject_Link)
                    {
                        bRet = true;
                        m_parentActivityInterface.onClickLink(m_curSelectedObject, 0);
                    }
                }
                else
                {
                    RectF rect = m_parentActivityInterface.getADRect();
                    if (rect != null)
                    {
                        if (rect.contains(pt.x, pt.y))
                        {
                            bRet = true;
                            m_parentActivityInterface.onClickLink(null, 1);
                        }
                    }
                }
            }
        }
        else
        {
            if (act == MOUSE_ACTION.DOWN)
            {
                if (m_parentActivityInterface.getToolMode() == TOOL_MODE.SELECT)
                {
                    // SELECT: pick the object under the point, or keep the current one, and pass
                    // it the DOWN with bCreating false.
                    bRet = doSelectObject(pt);
                    if (bRet)
                    {
                        m_curSelectedObject.doMouseProc(MOUSE_ACTION.DOWN, f, pt, false);
                    }
                }
                else if (m_parentActivityInterface.getToolMode() == TOOL_MODE.PEN)
                {
                    // PEN: start a zero-size IEObject_Rect at the point, styled from the palette,
                    // make it the selection and forward the DOWN with bCreating true, so the later
                    // MOVE and UP events reach it as creation.
                    clearSelect();
                    IEPaletteProperty prop = m_parentActivityInterface.getPaletteProperty();
                    RectF rt = new RectF(pt.x, pt.y, pt.x, pt.y);
                    IEObject_Rect obj = new IEObject_Rect(m_viewParentInterface);
                    obj.setRectType(m_parentActivityInterface.getPenMode());
                    obj.setViewRect(rt);
                    obj.setLineColor(prop.getColor_Line());
                    obj.setColorAlpha(prop.getColor_Alpha());
                    obj.setLineWidth(prop.getLineWith());
                    obj.doSelect(true);
                    obj.setIEObjectEventHandler(m_parentActivityInterface);
                    m_listObject.add(0, obj);
                    m_viewParentInterface.getView().invalidate();
                    m_curSelectedObject = obj;
                    m_curSelectedObject.doMouseProc(act, f, pt, true);
                    bRet = true;
                }
                else if (m_parentActivityInterface.getToolMode() == TOOL_MODE.TEXT)
                {
                    // TEXT: place a 200 by 200 box at the point with the palette's font colour,
                    // width and alignment; no DOWN is forwarded to it.
                    clearSelect();
                    IEPaletteProperty prop = m_parentActivityInterface.getPaletteProperty();
                    IEObject_Text obj = new IEObject_Text(m_viewParentInterface);
                    RectF rt = new RectF(pt.x, pt.y, pt.x+200, pt.y +200);
                    obj.setViewRect(rt);
                    obj.setLineColor(prop.getColor_Font());
                    obj.setLineWidth(prop.getFontWidth());
                    obj.setAlign(prop.getAlign_Text());
                    obj.doSelect(true);
                    obj.setIEObjectEventHandler(m_parentActivityInterface);
                    m_listObject.add(0, obj);
                    m_viewParentInterface.getView().invalidate();
                    m_curSelectedObject = obj;
                    PointF ptE2 = new PointF(pt.x, pt.y);
                    ptE2.x = f.x + 100;
                    ptE2.y = f.y + 50;
                    bRet = true;
                }
                else if (m_parentActivityInterface.getToolMode() == TOOL_MODE.LINK)
                {
                    // LINK: like TEXT but with a 100 by 50 box and no gravity.
                    clearSelect();
                    IEPaletteProperty prop = m_parentActivityInterface.getPaletteProperty();
                    IEObject_Link obj = new IEObject_Link(m_viewParentInterface);
                    RectF rt = new RectF(pt.x, pt.y, pt.x + 100, pt.y + 50);
                    obj.setViewRect(rt);
                    obj.setLineColor(prop.getColor_Font());
                    obj.setLineWidth(prop.getFontWidth());
                    obj.setAlign(Gravity.NO_GRAVITY);
                    obj.doSelect(true);
                    obj.setIEObjectEventHandler(m_parentActivityInterface);
                    m_listObject.add(0, obj);
                    m_viewParentInterface.getView().invalidate();
                    m_curSelectedObject = obj;
                    PointF ptE2 = new PointF(pt.x, pt.y);
                    ptE2.x = f.x + 100;
                    ptE2.y = f.y + 50;
                    bRet = true;
                }
            }
            else if (act == MOUSE_ACTION.MOVE)
            {
                if (m_curSelectedObject != null)
                {
                    // bCreating is false only in SELECT mode, so drags under the other tools are
                    // passed as creation.
                    if (m_parentActivityInterface.getToolMode() == TOOL_MODE.SELECT)
                        m_curSelectedObject.doMouseProc(act, f, pt, false);
                    else
                        m_curSelectedObject.doMouseProc(act, f, pt, true);
                    bRet = true;
                }
            }
            else if (act == MOUSE_ACTION.UP)
            {
                // UP always reports handled in edit mode. Outside SELECT mode the object also gets
                // the start and end points through setPointFirstEnd.
                bRet = true;
                if (m_curSelectedObject != null)
                {
                    if (m_parentActivityInterface.getToolMode() == TOOL_MODE.SELECT)
                        m_curSelectedObject.doMouseProc(act, f, pt, false);
                    else
                    {
                        m_curSelectedObject.doMouseProc(act, f, pt, true);
                        m_curSelectedObject.setPointFirstEnd(f, pt);
                    }

                }
            }
        }
        // TAP, and in view mode any action but DOWN, returns false.
        return bRet;
    }

    /**
     * Returns true when an object is selected after the call. A point inside the current
     * selection's frame keeps it; otherwise the selection is dropped and the first object from
     * index 0 whose checkHit is not HITTESTCODE_NONE is selected, so the frontmost overlapping
     * object wins.
     */
    protected boolean doSelectObject(PointF pt)
    {
        boolean bRet = false;
        if (m_curSelectedObject == null || !m_curSelectedObject.getFrame().contains(pt.x, pt.y))
        {
            m_bSelected = false;
            if (m_curSelectedObject != null)
            {
                m_curSelectedObject.doSelect(false);
            }
            m_curSelectedObject = null;
            IEObject objCurSel = null;
            for (int i = 0; i < m_listObject.size(); i++)
            {
                IEObject obj = m_listObject.get(i);
                int hc = obj.checkHit(pt);
                if (hc != IEObjectInterface.HITTESTCODE_NONE)
                {
                    objCurSel = obj;
                    break;
                }
            }
            if (objCurSel != null)
            {
                objCurSel.doSelect(true);
                m_curSelectedObject = objCurSel;
                bRet = true;
            }
        }
        else
        {
            m_bSelected = true;
            // checkHit still runs on the kept selection, but its returned code is discarded here.
            m_curSelectedObject.checkHit(pt);
            m_bSelected = true;
            bRet = true;
        }
        return bRet;
    }

    //
    //draw all EOBJECTs.
    public void draw(Canvas canvas)
    {
        // Back to front: the last index is painted first, so index 0 ends on top.
        for (int i = m_listObject.size() - 1; i >= 0; i--)
        {
            IEObject obj = m_listObject.get(i);
            obj.draw(canvas);
        }

        Paint painter = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        float fScale = m_viewParentInterface.GetViewScale();
        RectF rect = m_parentActivityInterface.getADRect();
        if (rect != null)
        {
            // The ad rect is kept in client coordinates, like the objects and the tap test in
            // processMouseEvent. A copy scaled by the view scale is drawn each frame, e.g. left 10
            // at scale 2 draws at 20, and the stored rect is not changed.
            m_rectADButton  = new RectF(rect);
            m_rectADButton.top *= fScale;
            m_rectADButton.bottom *= fScale;
            m_rectADButton.right *= fScale;
            m_rectADButton.left *= fScale;
            painter.setColor(Color.BLACK);
            painter.setAlpha(200);
            canvas.drawRect(m_rectADButton, painter);
            painter.setColor(Color.WHITE);
            painter.setAlpha(255);
            painter.setTextAlign(Paint.Align.CENTER);
            // Text takes three quarters of the button height, e.g. height 40 gives size 30;
            // Align.CENTER centres it on the given x and the baseline sits on the bottom edge.
            painter.setTextSize(m_rectADButton.height() * 3/4);
            painter.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            canvas.drawText("GO", m_rectADButton.left + m_rectADButton.width() / 2, m_rectADButton.bottom, painter);
        }
    }

    /**
     * Deselects the current object if there is one; the view is not invalidated here.
     */
    public void clearSelect()
    {
        if (m_curSelectedObject != null)
        {
            m_curSelectedObject.doSelect(false);
            m_curSelectedObject = null;
        }
    }

    //
    ///////////////////////// object add, remove, apply //////////////////////////
    //
    public void addObject(IEObject obj)
    {
    }

    /**
     * Adds an image at the front: setImagePath loads the bitmap, and a 200 by 200 client rect at
     * the top-left of the visible area, converted by ClientToScreen, sets its view rect and start
     * and end points. The new object is not selected.
     */
    public void addImageObject(String strImagePath)
    {
        File f = new File(strImagePath);
        IEObject_Image objImage = new IEObject_Image(m_viewParentInterface);
        objImage.setImagePath(f.getAbsolutePath());
        objImage.setIEObjectEventHandler(m_parentActivityInterface);

        RectF rtVisible = m_viewParentInterface.getVisibleRect();
        m_viewParentInterface.GetScale();
        RectF rtView = new RectF(rtVisible.left, rtVisible.top, rtVisible.left+200, rtVisible.top+200);
        rtView = m_viewParentInterface.ClientToScreen(rtView);
        objImage.setViewRect(rtView);
        objImage.setPointFirstEnd(new PointF(rtView.left, rtView.top), new PointF(rtView.right, rtView.bottom));
        m_listObject.add(0, objImage);
        objImage.invalidate();
    }

    /**
     * Disposes every object, which for images also deletes their files, then replaces the list.
     */
    public void removeAllObject()
    {
        int i;
        for (i = 0; i < m_listObject.size(); i++)
            m_listObject.get(i).dispose();
        m_listObject = new ArrayList<IEObject>();
        m_viewParentInterface.getView().invalidate();
    }

    /**
     * Removes obj, clears the selection if obj was selected, then disposes it; for an
     * IEObject_Image this deletes the image file.
     */
    public void deleteObject(IEObject obj)
    {
        m_listObject.remove(obj);
        if (obj == m_curSelectedObject)
            m_curSelectedObject = null;
        obj.dispose();
        m_viewParentInterface.getView().invalidate();
    }

    public void applyObjects(Canvas c, float fScale)
    {
        // IEObject_Link objects stay in the list; all others are drawn onto the canvas and removed
        for (int i = m_listObject.size() - 1; i >= 0; i--)
        {
            // The loop runs from the end so removing index i does not shift entries still to
            // visit, and objects are applied back to front as in draw.
            if(!(m_listObject.get(i) instanceof IEObject_Link))
            {
                m_listObject.get(i).apply(c, fScale);
                m_listObject.remove(i);
            }
        }
    }

    //
    //read and save objects to/from xml files
    //

    public void setContentPath(String strPath)
    {
        m_strContentPath = strPath;
    }

    public String getContentPath()
    {
        return m_strContentPath;
    }

    /**
     * Writes an ies root element holding each object's toXML output; an IOException from opening
     * or writing goes to the caller.
     */
    public void saveXmlObject(String strPath) throws IOException
    {
        FileOutputStream fos = new FileOutputStream(strPath);
        String str;
        str = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>"+"\r\n"+"<ies>"+"\r\n";
        fos.write(str.getBytes());
        for (int i = m_listObject.size() - 1; i >= 0; i--) //invert order when saving, so reading order is right
            fos.write(m_listObject.get(i).toXML().getBytes());
        fos.write("</ies>".getBytes());
        fos.close();
    }

    public void loadXmlObject(String strPath)
    {
        loadXmlObject(strPath, 1);
    }

    /**
     * Replaces the list with the objects in strPath plus ".xml". The list is cleared first, so a
     * missing file leaves it empty. scale multiplies saved coordinates, e.g. 2 doubles an image's
     * rect and line width.
     */
    public void loadXmlObject(String strPath, float scale)
    {
        try
        {
            m_listObject.clear();
            File f = new File(strPath + ".xml");

            if (f.exists())
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder        db  = dbf.newDocumentBuilder();
                Document               doc = db.parse(new FileInputStream(f));
                Element                element = doc.getDocumentElement();
                element.normalize();

                // Every descendant element in document order; only elements named ie, in any
                // letter case, become objects.
                NodeList nodeLst = element.getElementsByTagName("*");
                int      nLen    = nodeLst.getLength();

                for (int i = 0; i < nLen; i++)
                {
                    IEObject obj = null;
                    Element entry = (Element) nodeLst.item(i);
                    if (entry.getNodeType() == Node.ELEMENT_NODE)
                    {
                        if (entry.getNodeName().equalsIgnoreCase("ie"))
                        {
                            obj = IEObject.fromElement(entry, m_viewParentInterface, scale);
                            obj.setIEObjectEventHandler(m_parentActivityInterface);
                        }
                    }

                    if (obj != null)
                        m_listObject.add(0, obj);
                }
            }
        }
        catch (Exception ex)
        {
            // Any parse or build error is only logged; objects read before it stay in the list.
            ex.printStackTrace();
        }
    }

    /**
     * Moves obj to index 0, the top of the drawing order; an object not in the list is left out,
     * but the view is still invalidated.
     */
    public void bringToFront(IEObject obj)
    {
        if (m_listObject.remove(obj))
            m_listObject.add(0, obj);
        m_viewParentInterface.getView().invalidate();
    }

    /**
     * Moves obj to the last index, which is drawn first and so lies beneath the others.
     */
    public void bringToBack(IEObject obj)
    {
        if (m_listObject.remove(obj))
            m_listObject.add(obj);
        m_viewParentInterface.getView().invalidate();
    }

    public VIEW_MODE getViewMode()
    {
        return m_parentActivityInterface.getViewMode();
    }

    public float getViewScale()
    {
        return m_viewParentInterface.GetViewScale();
    }

    ///////////////////////////////////////////////////////////////////////////
    public static enum MOUSE_ACTION
    {
        /**
         * processMouseEvent acts only on DOWN, MOVE and UP.
         */
        TAP, DOWN, UP, MOVE
    };

}
