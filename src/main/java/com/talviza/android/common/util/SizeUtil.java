/*
 * Converts dp to pixels and builds RelativeLayout parameters centered in the parent.
 */
package com.talviza.android.common.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class SizeUtil {
	public static int getPixByDp(Context context, float dp) {
		// The cast truncates, so at density 1.5 3dp becomes 4 pixels.
		int pixcel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		return pixcel;
	}
	
	public static RelativeLayout.LayoutParams getLayoutParam(Context context, float dp) {
		return getLayoutParam(context, dp, dp);
	}
	
	/**
	 * Float arguments are dp and pass through getPixByDp. A call with two int arguments binds to
	 * the pixel overload below, so getLayoutParam(ctx, 10, 10) means 10 pixels.
	 */
	public static RelativeLayout.LayoutParams getLayoutParam(Context context, float dpx, float dpy) {
		int pixcelx = getPixByDp(context, dpx);
		int pixcely = getPixByDp(context, dpy);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pixcelx, pixcely);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}
	
	public static RelativeLayout.LayoutParams getLayoutParam(Context context, int pixcelx, int pixcely) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pixcelx, pixcely);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}
}
