/*
 * Callback told which button closed something, as TYPE_CONFIRM or TYPE_CANCLE.
 */
package com.soltaza.thechaek.v3.Listener;

public interface CloseCallBack1 {
	public final static int TYPE_CONFIRM = 1;
	public final static int TYPE_CANCLE = 2;
	
	public void onClose(int nButtonType);
}
