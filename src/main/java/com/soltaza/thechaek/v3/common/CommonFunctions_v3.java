package com.soltaza.thechaek.v3.common;

import android.content.res.Resources;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Touch rules shared by the views that sit inside the slide menu's DrawerLayout and the main
 * screen's vertical ScrollView.
 */
public class CommonFunctions_v3 {

	/** Width of the screen's left edge from which the slide menu is dragged open, in dp. */
	private static final float DEF_SLIDEMENU_EDGE_DP = 20.f;

	/** Distance a finger has to travel before a move counts as a direction, in dp. */
	private static final float DEF_MOVE_SLOP_DP = 8.f;

	private static float dpToPx(float dp) {
		// This uses the system display metrics, not the activity's. At density 3.0, 20dp is 60px.
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * True when the touch starts outside the slide menu's edge zone, so the touched view may keep
	 * the gesture for itself. A touch on the left edge stays with the drawer.
	 */
	public static boolean isCheckExceptForSlideMenu_OnTouch(MotionEvent event) {
		// The raw X is measured on the screen, so the edge zone is the screen's left edge wherever
		// this view sits.
		return event.getRawX() > dpToPx(DEF_SLIDEMENU_EDGE_DP);
	}

	/**
	 * True when the move from ptOld to ptNew is a vertical one (it went past the slop and more up
	 * or down than sideways), i.e. not a drag of a horizontal list, so the parent may scroll.
	 */
	public static boolean isCheckExceptForHorizontalListView(PointF ptOld, PointF ptNew) {
		float dx = Math.abs(ptNew.x - ptOld.x);
		float dy = Math.abs(ptNew.y - ptOld.y);
		// Both comparisons are strict, so a move that goes as far sideways as vertically is not
		// vertical. At density 2.0 the slop is 16px.
		return dy > dpToPx(DEF_MOVE_SLOP_DP) && dy > dx;
	}
}
