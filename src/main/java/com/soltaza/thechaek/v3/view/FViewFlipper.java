/*
 * ViewFlipper that tells a listener about every next or previous change, offers first and last
 * page checks, and draws a row of page-indicator dots over its content. dispatchDraw draws the
 * children first and then one bitmap per child along the bottom. The displayed child gets the "on"
 * bitmap and all others get the "off" bitmap.
 */
package com.soltaza.thechaek.v3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ViewFlipper;

import com.soltaza.thechaek.R;
import com.talviza.android.common.util.CommonUtil;

public class FViewFlipper extends ViewFlipper {

    public interface OnChangeViewListener {
        void onChange(int index, boolean isNext);
    }

    Paint paint = new Paint();

    public void setOnChangeViewListener(OnChangeViewListener onChangeViewListener) {
        mOnChangeViewListener = onChangeViewListener;
    }

    private OnChangeViewListener mOnChangeViewListener;

    public FViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showNext() {
        super.showNext();
        // The listener runs after super, so getDisplayedChild already returns the new index.
        // Because ViewAnimator wraps around, showNext from the last child reports index 0 with
        // isNext true.
        if( mOnChangeViewListener != null ) mOnChangeViewListener.onChange(getDisplayedChild(), true);
    }

    @Override
    public void showPrevious() {
        super.showPrevious();
        if( mOnChangeViewListener != null ) mOnChangeViewListener.onChange(getDisplayedChild(), false);
    }

    public boolean isFirstItem() {
        return getDisplayedChild() == 0;
    }

    public boolean isLastItem() {
        // With no children this compares 0 to -1, so it returns false while isFirstItem returns
        // true.
        return getDisplayedChild() == getChildCount()-1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Dots are drawn after the children so they appear on top of the page content.
        super.dispatchDraw(canvas);

        int width = getWidth();

        float radius = 10;
        float margin = 2;
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());

        // Each dot takes (radius + margin) * 2 = 24 px, and the row is centered by subtracting
        // half its total length. For width 1080 and 3 children, cx = 540 - 36 = 504, so the dots
        // land at 504, 528 and 552. cx is each bitmap's left edge.
        float cx = width/2 - (radius + margin) * 2 * getChildCount()/2;
        // The row sits 20dp plus 30px above the bottom edge of the view.
        float cy = getHeight()- CommonUtil.getPixByDp(getContext(), 20.0f) - 30;


        canvas.save();

        // Both bitmaps are decoded from resources on every draw pass.
        Bitmap bm_on = BitmapFactory.decodeResource(this.getResources(), R.drawable.v3_flipper_on);
        Bitmap bm_off = BitmapFactory.decodeResource(this.getResources(), R.drawable.v3_flipper_off);

        for(int i = 0; i < getChildCount(); i++) {
            if( i == getDisplayedChild() ) {
                canvas.drawBitmap(bm_on, cx, cy, paint);

            }else {
                canvas.drawBitmap(bm_off, cx, cy, paint);
            }
            // Advances to the next dot slot whether or not the current one was highlighted.
            cx += (radius + margin)  * 2;
        }
        canvas.restore();
    }
}
