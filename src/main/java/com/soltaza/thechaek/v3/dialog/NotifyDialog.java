/*
 * Static helper that shows a CommonDialog with the given message and one button labelled
 * strConfirm; the button's handler does no extra work of its own.
 */
package com.soltaza.thechaek.v3.dialog;

import android.content.Context;
import android.view.View;

import com.soltaza.thechaek.v3.Listener.Listener;

public class NotifyDialog
{
	public static void doNotifyDialog(Context context, String strTitle, String strMessage, String strConfirm)
	{
		CommonDialog comDialog = new CommonDialog(context);
		comDialog.setMessage(strMessage);
		comDialog.setOnButton1(strConfirm, new Listener.CommonDialog_v3_onClickListener()
		{
			@Override
			public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg)
			{
			}
		});
		comDialog.showDialog();
	}
}
