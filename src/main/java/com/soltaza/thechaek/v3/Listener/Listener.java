/*
 * Groups callback interfaces as nested types: dialog button clicks and key events that hand back
 * the CommonDialog, progress-dialog show and hide requests with optional messages and delays,
 * bookmark row button clicks, and address delivery.
 */
package com.soltaza.thechaek.v3.Listener;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.soltaza.thechaek.v3.dialog.CommonDialog;

public class Listener {
	
	// CommonDialog에 사용되는 Listener
	public interface CommonDialog_v3_onClickListener {
		/**
		 * Receives the clicked view together with the dialog that owns the button, so the handler
		 * can act on that dialog.
		 */
		public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg);
	}
	
	public interface CommonDialog_v3_onKeyListener {
		public boolean CommonDialog_v3_onKeyListener(DialogInterface dialog, int keyCode, KeyEvent event);
	}
	
	public interface CustomProgressDialogListener {
		public abstract void CustomProgressDialogListener_show(String sMessage);
		public abstract void CustomProgressDialogListener_show(String sMessage, long delayTime);
		public abstract void CustomProgressDialogListener_ing(String sMessage, long delayTime);
		public abstract void CustomProgressDialogListener_hide();
		public abstract void CustomProgressDialogListener_hide(String sMessage);
		public abstract void CustomProgressDialogListener_hide(int delayTime);
	}
	
	// BookMarkListAdapter_v3에 사용되는 Listener
	public interface BookMarkListAdapterListener_v3 {
		/**
		 * BookMarkListAdapter_v3 calls this with type 0 and the row's data map when a bookmark is
		 * selected.
		 */
		public void BookMarkListAdapterListener_v3_onClickButton(int nButtonType, Object obj);
	};
	
	public interface AddressListener {
		abstract public void AddressListener_setAddress(String strAddress);
	}
}
