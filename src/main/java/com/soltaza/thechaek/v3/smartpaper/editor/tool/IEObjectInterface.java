/*
 * Contract for an editable drawing object: frame and bound rectangles in several coordinate
 * spaces, colours and line width, hit testing and selection, drawing on screen or applied onto a
 * canvas at a scale, a popup menu, mouse handling and XML output. IEObjectTool keeps objects of
 * this kind in a list, routes touches to doMouseProc and saves each one through toXML.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.tool;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public interface IEObjectInterface
{
	/**
	 * Values returned by checkHit; IEObjectTool counts any value other than HITTESTCODE_NONE as a
	 * hit.
	 */
	static final int	HITTESTCODE_NONE	= 0;
	static final int	HITTESTCODE_AREA	= 20;
	static final int	HITTESTCODE_MARK_LT	= 1;
	static final int	HITTESTCODE_MARK_RT	= 2;
	static final int	HITTESTCODE_MARK_LB	= 3;
	static final int	HITTESTCODE_MARK_RB	= 4;

	void					dispose();

	void					setFrameRect(RectF rt);
	void					setViewRect(RectF rt);
	RectF					getFrame();
	RectF					getBound();
	RectF					getViewFrame();
	RectF					getViewBound();
	RectF					getZoomedFrame();
	RectF					getZoomedBound();

	int						getLineColor();
	int						getFillColor();
	int						getColorAlpha();
	float					getLineWidth();
	boolean					isDeleted();
	void					setLineColor(int nColor);
	void					setFillColor(int nColor);
	void					setColorAlpha(int nAlpha);
	void					setLineWidth(float fWidth);

	void					setAlign(int nAlign);
	int						getAlign();
	int						checkHit(PointF pt);

	boolean					doHitTest(PointF pt);
	boolean					isSelected();
	boolean					isResizabled();

	void					invalidate();
	
	void					draw(Canvas canvas);
	void					draw(Canvas canvas, float fScale, boolean bApply);
	void					apply(Canvas canvas, float fScale);

	void					showMenu();
	void					procPopupMenu(int nIndex);

	String[]				getPopupMenuStrings();
	ArrayList<Object>		getPopupMenuArray();
	
	/**
	 * IEObjectTool passes bCreating as false in SELECT tool mode and as true when a MOVE or UP
	 * comes in under any other tool mode.
	 */
	void					doMouseProc(IEObjectTool.MOUSE_ACTION act, PointF ptS, PointF ptE, boolean bCreating);
	void					doSelect(boolean bSelect);
	
	String					toXML();
	void 					setIEObjectEventHandler(IEObjectEventHandler handler);
}
