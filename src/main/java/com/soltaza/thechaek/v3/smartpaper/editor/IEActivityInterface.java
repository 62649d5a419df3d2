/*
 * Declares what an editor host must give the paint view and its object tool: the Android activity
 * and context, the current view, tool and edit modes, a pen mode from the PENMODE codes, palette
 * settings and popup control. It extends the object event handler, so one host reference also
 * takes object callbacks.
 */
package com.soltaza.thechaek.v3.smartpaper.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;

import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.IEPaletteProperty;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObject;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObjectEventHandler;

public interface IEActivityInterface extends IEObjectEventHandler {
	/**
	 * Pen shape codes that getPenMode returns; -1 means no shape is chosen.
	 */
	public final static int PENMODE_NONE = -1;
	public final static int PENMODE_RECTANGLE = 0;
	public final static int PENMODE_CIRCLE = 1;
	public final static int PENMODE_LINE = 2;
	public final static int PENMODE_FREELINE = 3;
	
	public enum EDIT_MODE {
		EDIT, FILTER
	}
	
	public enum VIEW_MODE {
		VIEW, EDIT
	}

	public enum TOOL_MODE {
		NONE, PEN, TEXT, LINK, SELECT, EFFECT
	}

	Activity getActivity();

	Context getContext();

	VIEW_MODE getViewMode();
	TOOL_MODE getToolMode();
	EDIT_MODE getEditMode();


	void onClickLink(IEObject obj, int nIndex);
	IEPaletteProperty getPaletteProperty();
	
	int getPenMode();
	void setImagRect(RectF imgRect);

	void ShowPageView(Integer... params);
	int getContentCount();
	boolean isPopup();
	void hidePopup();
	
	RectF getADRect();
	void ShowView();
}
