/*
 * Wraps a platform GestureDetector so that a listener can also learn how many fingers the current
 * gesture used. Each event goes to the detector first, and then the wrapper updates the listener's
 * finger count.
 */
package com.talviza.android.common.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class AdvancedGestureDetectorWrapper {
	private int value = 1;
    /**
     * Gesture listener with no-op callbacks that stores the finger count the wrapper writes into
     * it. The count starts at 1.
     */
    public static class AdvancedOnGestureListener extends GestureDetector.SimpleOnGestureListener implements OnFinishedListener {
    	private int fingerCount = 1;
		@Override
		public void onFinished(MotionEvent e) {}

		@Override
		public int getFingerCount() {
			return fingerCount;
		}

		@Override
		public void setFingerCount(int cnt) {
			fingerCount = cnt;
		}
    }
    private GestureDetector mDetector;
    private AdvancedOnGestureListener mListener;
    
    public AdvancedGestureDetectorWrapper(Context context, AdvancedOnGestureListener listener) {
        mListener = listener;
        mDetector = new GestureDetector(context, mListener);
    }
       
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector runs before the count is updated, so callbacks fired by this down event
        // still see the previous gesture's count.
        final boolean result = mDetector.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        	mListener.setFingerCount(1);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getPointerCount() > 1) {
        	// The count is reset to 1 only on a down event. A move with two or more pointers
        	// raises it to that pointer count, and the value is kept until the next down event.
        	mListener.setFingerCount(ev.getPointerCount());
        }
        return result;
    }
   
    public static interface OnFinishedListener {
        void onFinished(MotionEvent e);
        
        public int getFingerCount();
        public void setFingerCount(int fingerCount);
    }
}
