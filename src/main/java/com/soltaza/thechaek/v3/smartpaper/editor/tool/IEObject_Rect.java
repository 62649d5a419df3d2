/*
 * Implements a drawable object that renders a freehand stroke, a straight line, a rectangle or an
 * ellipse inside its view rectangle, and writes it to and reads it from XML. During creation,
 * doMouseProc collects freehand points or line endpoints; on mouse up it shifts freehand points so
 * they are relative to the view rectangle's top-left corner. draw later scales those points and
 * translates the canvas to the scaled rectangle. setPointFirstEnd checks whether a dragged shape
 * is big enough to keep, then asks the event handler to add or delete it. toXML writes ietype 20
 * for the non-freehand shapes and ietype 21, with point children, for freehand strokes, and
 * fromElement reads both forms back.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.soltaza.thechaek.v3.smartpaper.editor.IEPaintViewInterface;
import com.soltaza.thechaek.v3.smartpaper.editor.common.CalculatorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class IEObject_Rect extends IEObject
{
	public static final String TAG = IEObject_Rect.class.getSimpleName();

	// Rectangle type definition
	public static final int DEF_RECTTYPE_FREELINE  = 0;
	/**
	 * These values are written as the recttype attribute by toXML and read back with
	 * Integer.parseInt in fromElement, so changing a number changes how stored objects are drawn.
	 */
	public static final int DEF_RECTTYPE_LINE      = 1;
	public static final int DEF_RECTTYPE_RECTANGLE = 2;
	public static final int DEF_RECTTYPE_CIRCLE    = 3;
	
	/**
	 * fromElement overwrites this with DEF_RECTTYPE_FREELINE before it reads the type attribute.
	 */
	private int		   m_nRectType = DEF_RECTTYPE_RECTANGLE;	/** Rectangle type */	
	
	/**
	 * A single Paint is reused for every draw call, and draw resets its style, colour, alpha and
	 * width each time.
	 */
	private Paint 	   m_painter = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	/**
	 * While a freehand drag is in progress these hold absolute view coordinates. After mouse up,
	 * and after fromElement, they are relative to m_rtView's top-left corner.
	 */
	private List<PointF> m_arrPoints = new ArrayList<PointF>();
	/**
	 * This is non-null only between DOWN and UP of a freehand drag, and draw picks its coordinate
	 * handling by checking it.
	 */
	private Path	   m_pathFreeLine = null;

	public IEObject_Rect( IEPaintViewInterface viewParent ) {
		super( viewParent );
	}


	/*****************************************************
	 /// Retreive Rectangle type
	*****************************************************/
	public int getRectType() {
		return m_nRectType;
	}
	
	
	/*****************************************************
	 /// Set Rectangle type
	*****************************************************
	 @param nType	Rectangle type (DEF_RECTTYPE_LINE, DEF_RECTTYPE_RECTANGLE, DEF_RECTTYPE_CIRCLE)
	*****************************************************/
	public void setRectType( int nType ) 
	{
		m_nRectType = nType;
		
		// Only non-freehand types are made resizable here; choosing DEF_RECTTYPE_FREELINE leaves
		// m_bResizable as it was.
		if ( m_nRectType != DEF_RECTTYPE_FREELINE){
    		m_bResizable = true;
    		m_viewParentInterface.getView().invalidate();
		}
	}

	/*****************************************************
	 /// Retreive a list of pen movemnt points
	*****************************************************/
	public List<PointF> getPathPoints() {
		// Returns the live list itself, so changes made by callers show up in draw and toXML.
		return m_arrPoints;
	}
	/*****************************************************
	 /// Make it draw
	*****************************************************
	 @param canvas	Canvas of the view
	 @param fScale	The IEObject view is scaled by fScale	
	 @param bApply	Whether it is in temporary editing state or not	
	*****************************************************/
	@Override public void draw( Canvas canvas, float fScale, boolean bApply )
	{	
		m_viewParentInterface.getScrollPos();
		
		// Works on a copy so m_rtView keeps unscaled values; for example, (10,20,110,70) at fScale
		// 2 becomes (20,40,220,140).
		RectF rtScale = new RectF(m_rtView);
		rtScale.left *= fScale;
		rtScale.top *= fScale;
		rtScale.right *= fScale;
		rtScale.bottom *= fScale;

		rtScale = CalculatorUtils.NormalizeRectF( rtScale );

		m_painter.setStyle( Paint.Style.STROKE );
		m_painter.setColor( m_colLine );
		m_painter.setAlpha( m_nAlpha );
		m_painter.setStrokeWidth( m_fLineWidth * fScale );	
		// Reading the colour back stores the alpha set just above inside m_colLine, which is why
		// toXML's eight-digit hex includes it.
		m_colLine = m_painter.getColor();
		
		switch( m_nRectType ) {
		case DEF_RECTTYPE_FREELINE:
			m_painter.setAntiAlias( true );
			m_painter.setStrokeCap( Paint.Cap.ROUND );
			m_painter.setStrokeJoin( Paint.Join.ROUND );
			
			// While dragging, points are still absolute, so each one is shifted by m_rtView's
			// corner and the canvas is translated back. For example, point (50,60) with corner
			// (40,50) at scale 1 becomes (10,10) and is drawn at (50,60).
			if (m_pathFreeLine != null) {
				canvas.save();
				Path pathLine = new Path();
				boolean bFirst = true;
				Log.d(TAG, "111");
				for ( int i = 0 ; i < m_arrPoints.size(); i++ ) {
					PointF pt = new PointF( m_arrPoints.get( i ).x , m_arrPoints.get( i ).y );
					pt.x = pt.x - m_rtView.left;
					pt.y = pt.y - m_rtView.top;
					
					if ( bFirst ) {
						bFirst = false;
						pathLine.moveTo( pt.x * fScale, pt.y * fScale );
					} else {
						pathLine.lineTo( pt.x * fScale, pt.y * fScale );
					}
					Log.d(TAG, "aaaaa : " + pt.x + "," + pt.y);
				}
				Log.d(TAG, "111");
				
				canvas.translate( rtScale.left, rtScale.top );
				canvas.drawPath( pathLine, m_painter );
				canvas.restore();
			}else {
				Path pathLine = new Path();
				boolean bFirst = true;
				Log.d(TAG, "111");
				// Points are already relative here and are read two at a time. With five points
				// this gives moveTo p0, then quadTo with control p2 ending at p3, then lineTo p4.
				for ( int i = 0 ; i < m_arrPoints.size(); i+=2 ) {
					PointF pt = new PointF( m_arrPoints.get( i ).x , m_arrPoints.get( i ).y );
					
					if ( bFirst ) {
						bFirst = false;
						pathLine.moveTo( pt.x * fScale, pt.y * fScale );
					} else {
						if ( i < m_arrPoints.size() - 1 ) {
							PointF pt2 = new PointF( m_arrPoints.get( i + 1 ).x, m_arrPoints.get( i + 1 ).y);
							pathLine.quadTo( pt.x * fScale, pt.y * fScale, pt2.x * fScale, pt2.y * fScale );
						} else {
							pathLine.lineTo( pt.x * fScale, pt.y * fScale );
						}
					}
					Log.d(TAG, "bbbbb : " + pt.x + "," + pt.y);
				}
				Log.d(TAG, "111");
				// save and restore keep the translation from affecting super.draw and any objects
				// drawn later on this canvas.
				canvas.save();
				canvas.translate( rtScale.left, rtScale.top );
				canvas.drawPath( pathLine, m_painter );
				canvas.restore();
			}
			break;
			
		case DEF_RECTTYPE_LINE:
			PointF ptS, ptE;
			// With no recorded endpoints, the line runs from the top-left to the bottom-right
			// corner.
			if ( ( m_ptStart == null || m_ptEnd == null ) ) { 
				ptS = new PointF( rtScale.left, rtScale.top );
				ptE = new PointF( rtScale.right, rtScale.bottom );
			} else {
				Log.d(TAG, String.format("start(%f, %f) end(%f, %f)", m_ptStart.x, m_ptStart.y, m_ptEnd.x, m_ptEnd.y));
				 // Picks the diagonal that matches the drag direction. When dx and dy have the
				 // same sign it is top-left to bottom-right, otherwise bottom-left to top-right;
				 // for example, start (0,10) and end (5,0) give left-bottom to right-top.
				 if ( m_ptEnd.x >= m_ptStart.x ) {
					 if ( m_ptEnd.y >= m_ptStart.y ) {
						 ptS = new PointF( rtScale.left, rtScale.top );
						 ptE = new PointF( rtScale.right, rtScale.bottom );
					 } else {
						 ptS = new PointF( rtScale.left, rtScale.bottom );
						 ptE = new PointF( rtScale.right, rtScale.top );
					 }
				} else {
					if ( m_ptEnd.y >= m_ptStart.y ) {
						 ptS = new PointF( rtScale.left, rtScale.bottom );
						 ptE = new PointF( rtScale.right, rtScale.top );
					 } else {
						 ptS = new PointF( rtScale.left, rtScale.top );
						 ptE = new PointF( rtScale.right, rtScale.bottom );
					 }
				 }
			}
			canvas.drawLine( ptS.x, ptS.y, ptE.x, ptE.y, m_painter );
			break;
		case DEF_RECTTYPE_RECTANGLE:
			canvas.drawRect( rtScale, m_painter );
			break;
		case DEF_RECTTYPE_CIRCLE:
			// Radii of half the width and half the height make the rounded rectangle an ellipse
			// inscribed in rtScale.
			canvas.drawRoundRect( rtScale, rtScale.width() / 2, rtScale.height() / 2, m_painter );
			break;
		default:
			break;
		}
		// The base class drawing runs last, on top of the shape.
		super.draw( canvas, fScale, bApply );
	}

	
	/*****************************************************
	 /// Handle mouse events 
	*****************************************************
	 @param act		Type of the event (Down, Move, Up)
	 @param ptS		The start point of the event
	 @param ptE		The end point of the event
	 @param bCreating		Whether it is in creating-by-mouse mode or not
	*****************************************************/	
	@Override public void doMouseProc( IEObjectTool.MOUSE_ACTION act, PointF ptS, PointF ptE, boolean bCreating)
	{
		// Freehand creation is handled entirely in this block, and the return below skips
		// super.doMouseProc.
		if ( bCreating && m_nRectType == DEF_RECTTYPE_FREELINE ) {
			PointF pt;
			if ( act == IEObjectTool.MOUSE_ACTION.DOWN ) {

				// Start drawing
				m_pathFreeLine = new Path();
					
				// The caller's PointF objects are stored as they are, and the loop on UP changes
				// these same objects in place.
				m_arrPoints.add( ptE );
				m_pathFreeLine.moveTo( ptE.x, ptE.y );
				
				RectF rt = getViewFrame();
				rt.union( ptE.x, ptE.y );
				setViewRect( rt );
				invalidate();
			} else if ( act == IEObjectTool.MOUSE_ACTION.MOVE ) {
				 
				// You are drawing
				m_arrPoints.add( ptE );
				m_pathFreeLine.lineTo( ptE.x, ptE.y );
				
				RectF rt = getViewFrame();
				rt.union( ptE.x, ptE.y );
				setViewRect( rt );
				invalidate();
			} else if ( act == IEObjectTool.MOUSE_ACTION.UP ) {

				// You are drawn
				m_arrPoints.add( ptE );
				m_pathFreeLine.lineTo( ptE.x, ptE.y );
				
				RectF rt = getViewFrame();
				rt.union( ptE.x, ptE.y );
				setViewRect( rt );
				
				// Finish the path
				m_pathFreeLine.close();
				// Clearing the path makes draw treat m_arrPoints as relative from now on.
				m_pathFreeLine = null;
		
				invalidate();

				// Make the points relative to the view rectangle
				for ( int i = 0 ; i < m_arrPoints.size(); i++ ) {
					pt = m_arrPoints.get( i );
					
					pt.x = pt.x - m_rtView.left;
					pt.y = pt.y - m_rtView.top;
				}				
			}
			// Free lines are handled here only
			return;
		}else if ( bCreating && m_nRectType == DEF_RECTTYPE_LINE ) { 
			// The recorded endpoints let draw and toXML keep the drag direction; UP does not
			// change them.
			if ( act == IEObjectTool.MOUSE_ACTION.DOWN) {	
				// set first, end
				m_ptStart = ptS;
				m_ptEnd = ptE;
				
			} else if ( act == IEObjectTool.MOUSE_ACTION.MOVE ) {
				m_ptEnd = ptE;

			}
		} else if ( isSelected() && m_nRectType != DEF_RECTTYPE_FREELINE ) {


		}
		// Every case except freehand creation reaches the base class handler.
		super.doMouseProc( act, ptS, ptE, bCreating );
	}
	@Override public void setPointFirstEnd( PointF ptS, PointF ptE ) {
		super.setPointFirstEnd( ptS, ptE );
		
		// The size check applies only while a non-freehand shape is being created; freehand
		// strokes always go on to AddObject.
		if ( m_bCreating && m_nRectType != DEF_RECTTYPE_FREELINE) {		
			float left = Math.min( ptS.x, ptE.x );
			float top = Math.min( ptS.y, ptE.y );
			float right = Math.max( ptS.x, ptE.x );
			float bottom = Math.max( ptS.y, ptE.y );
	        
	        // The minimum extent is the border width times the view scale plus 2. For example,
	        // border 3 at scale 2 with left 10 gives leftO 18, so right must be above 18.
	        float leftO = left + m_nBorderWidth * m_viewParentInterface.GetScale() + 2;
	        float topO = top + m_nBorderWidth * m_viewParentInterface.GetScale() + 2;
	        		
	        // A line is dropped only when both extents are too small, so horizontal and vertical
	        // lines survive; other shapes are dropped when either extent is too small. The return
	        // skips AddObject even when there is no handler.
	        if ( ( leftO >= right && topO >= bottom )	// If right and bottom are blown, both
	        	|| ( ( leftO >= right || topO >= bottom ) 
	        			&& m_nRectType != DEF_RECTTYPE_LINE ) ) {		// If right or bottom is blown, except for lines
	        	if ( m_eventHandler != null ) {
	        		m_bDeleted = true;
	        		m_eventHandler.PleaseDeleteME( this );
	        	}
	        	return;
	        }
		}

		if ( m_eventHandler != null ) {
			m_eventHandler.AddObject( this );
		}
	}	

	/*****************************************************
	 /// Output XML results
	*****************************************************
	 @return XML string result	
	*****************************************************/
	@Override public String toXML()
	{
		// %08X writes the full ARGB value, so the alpha that draw stored in m_colLine is kept.
		String strLineColor = String.format("#%08X", m_colLine);
		String strFillColor = String.format("#%08X", m_colFill);
		StringBuilder strXml = new StringBuilder();

		if ( m_nRectType != DEF_RECTTYPE_FREELINE ) {		
			// This branch requires m_ptStart and m_ptEnd to be set, because their coordinates are
			// written as pts and pte.
			strXml.append( String.format(Locale.US, "<ie ietype=\"20\" recttype=\"%d\" loc=", m_nRectType ));
			strXml.append(String.format( Locale.US, "\"%f, %f, %f, %f\" ",
					m_rtView.left, m_rtView.top, m_rtView.width(), m_rtView.height() ));
			strXml.append(String.format(Locale.US, "pts=\"%f, %f\" pte=\"%f, %f \" ",
					m_ptStart.x, m_ptStart.y, m_ptEnd.x, m_ptEnd.y ));
			strXml.append(String.format(Locale.US, "width=\"%f\" linecolor=\"%s\" fillcolor=\"%s\"></ie>",
					m_fLineWidth, strLineColor, strFillColor));
			
		} else {
			strXml.append( "<ie ietype=\"21\" loc=" );
			strXml.append(String.format( Locale.US, "\"%f, %f, %f, %f\" ",
					m_rtView.left, m_rtView.top, m_rtView.width(), m_rtView.height()));
			strXml.append(String.format( Locale.US, "width=\"%f\" linecolor=\"%s\" fillcolor=\"%s\">\r\n",
					m_fLineWidth, strLineColor, strFillColor));
			Log.d(TAG, "111");
			// Points are written as stored, which is relative to the view rectangle once creation
			// has finished.
			for (PointF pt : m_arrPoints) {
				Log.d(TAG, "ccccc : " + pt.x + "," + pt.y);
				strXml.append(String.format( Locale.US, "<point loc=\"%f, %f\" />\r\n", pt.x, pt.y ));
			}
			Log.d(TAG, "111");
			strXml.append( "</ie>" );
		}

		return strXml.toString();
	}

	/*****************************************************
	 /// Reset the parameter of object based on XML results
	*****************************************************
	 @param element			XML input
	 @param viewParentInterface		Parent IEPaintViewInterface
	 @param fScale			A fixed scale of the object	
	*****************************************************/
	public static IEObject fromElement( Element element, IEPaintViewInterface viewParentInterface, float fScale ) {
		IEObject_Rect ieObj = new IEObject_Rect( viewParentInterface );
		try {			
			ieObj.m_bResizable = false;
			ieObj.m_bCreating = false;
			// The object is treated as freehand unless the element turns out to have no children.
			ieObj.m_nRectType = DEF_RECTTYPE_FREELINE;
			
			NamedNodeMap nodeMap = element.getAttributes();
			
			/** setting Rectangle */
			
			RectF rtView = ieObj.toRectF( nodeMap.getNamedItem( "loc" ).getNodeValue() );
			float ratioX = rtView.left;
			float ratioY = rtView.top;
			rtView = CalculatorUtils.NormalizeRectF( rtView );
			// Each edge of the parsed rectangle is multiplied by fScale after normalising.
			rtView.bottom *= fScale;
			rtView.top *= fScale;
			rtView.right *= fScale;
			rtView.left *= fScale;
			ieObj.setViewRect( rtView );
			ieObj.m_fLineWidth = Float.parseFloat( nodeMap.getNamedItem( "width" ).getNodeValue() ) * fScale;
			// toXML writes shapes with an empty body and freehand strokes with point children, so
			// having children tells the two forms apart.
			if ( !element.hasChildNodes() ) {
				// case rectangle or line or ellipse.
				
				ieObj.m_bResizable = true;
				ieObj.m_nRectType = Integer.parseInt( nodeMap.getNamedItem( "recttype" ).getNodeValue() );

				PointF pts, pte, spt, ept;
				spt = new PointF(); ept = new PointF();
				
				pts = ieObj.toPointF( nodeMap.getNamedItem( "pts" ).getNodeValue() );
				pte = ieObj.toPointF( nodeMap.getNamedItem( "pte" ).getNodeValue() );
				
				// Rebuilds the endpoints on the rectangle's corners in the stored direction. For
				// example, pts (100,50) and pte (20,80) give spt.x right, ept.x left, spt.y top
				// and ept.y bottom.
				if ( pts.x <= pte.x ) {
					spt.x = rtView.left;
					ept.x = rtView.right;
				} else {
					spt.x = rtView.right;
					ept.x = rtView.left;
				}
				
				if ( pts.y <= pte.y ) {
					spt.y = rtView.top;
					ept.y = rtView.bottom;
				} else {
					spt.y = rtView.bottom;
					ept.y = rtView.top;
				}
				
				ieObj.m_ptStart = new PointF( spt.x , spt.y );
				ieObj.m_ptEnd	= new PointF( ept.x , ept.y );				
			} 
			else {
				// case free line.	
				
				Log.d(TAG, "111");
				NodeList nodes = element.getChildNodes();
				int nLen = nodes.getLength();
				for ( int i = 0; i < nLen; i++ ) {
					NamedNodeMap childNodeMap = nodes.item( i ).getAttributes();
					// Text nodes, such as the line breaks toXML writes, have no attribute map and
					// are skipped.
					if ( childNodeMap != null) {
						PointF pt = ieObj.toPointF( childNodeMap.getNamedItem( "loc" ).getNodeValue() );
						Log.d(TAG, "ddddd : " + pt.x * fScale + "," + pt.y* fScale);
						// Points are scaled but not shifted, because they were saved relative to
						// the rectangle's corner.
						ieObj.m_arrPoints.add( new PointF( pt.x*fScale, pt.y*fScale ) );
					}
				}
				
			}
			Log.d(TAG, "111");
			
			/** setting color **/
			int nColor = Color.parseColor( nodeMap.getNamedItem( "linecolor" ).getNodeValue() );
			// The alpha is split off into m_nAlpha, and draw applies it again; the fill colour
			// keeps no alpha.
			ieObj.m_colLine = Color.rgb( Color.red( nColor ), Color.green( nColor ), Color.blue( nColor ) );
			ieObj.m_nAlpha  = Color.alpha( nColor );
			
			nColor = Color.parseColor( nodeMap.getNamedItem( "fillcolor" ).getNodeValue() );
			ieObj.m_colFill = Color.rgb( Color.red( nColor ), Color.green( nColor ), Color.blue( nColor ) );
		}
		catch ( Exception e ) {
			// On any parsing failure the partly filled object is still returned.
			e.printStackTrace();
		}
		
		return ieObj;
	}

}
