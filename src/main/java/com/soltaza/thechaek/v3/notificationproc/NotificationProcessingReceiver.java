/*
 * Handles the two notification actions: DEF_GO_LIBRARY collapses system dialogs and brings
 * MyBookActivity_v3 to the front, DEF_PLAYORPAUSE toggles playback through the application object,
 * and any other action is ignored.
 */
package com.soltaza.thechaek.v3.notificationproc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.v3.MyBookActivity_v3;

public class NotificationProcessingReceiver extends BroadcastReceiver {
	public static final String NOTIFICACTION_ACTION_DEF_GO_LIBRARY = "DEF_GO_LIBRARY";
	public static final String NOTIFICACTION_ACTION_DEF_PLAYORPAUSE = "DEF_PLAYORPAUSE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String strAction = intent.getAction();
		
        if ( strAction.compareTo(NOTIFICACTION_ACTION_DEF_GO_LIBRARY)==0 )
        {
	        // Closing system dialogs also collapses the notification shade, so the activity is
	        // visible once it starts.
	        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	        context.sendBroadcast(it);
	        
        	Intent iToGo = new Intent(context, MyBookActivity_v3.class);
        	// NEW_TASK is required when starting from a receiver's context; CLEAR_TOP with
        	// SINGLE_TOP reuses an existing instance instead of stacking another.
        	iToGo.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(iToGo);
        } else if ( strAction.compareTo(NOTIFICACTION_ACTION_DEF_PLAYORPAUSE)==0 ) {
        	MainApplication.getApp().playOrPause();
        }
	}
}
