/*
 * Non-cancelable, centred dialog that only shows the v3_activity_sleeptimer_set layout with the
 * window title hidden. It registers no listeners of its own, and back does not cancel it.
 */
package com.soltaza.thechaek.v3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.soltaza.thechaek.R;

public class SleepTimerSetDialog_v3 extends Dialog{
	
	public SleepTimerSetDialog_v3(Context context, int type) {
		super(context);
		
		// 다이얼로그를 화면 가운데에 배치
		getWindow().setGravity(Gravity.CENTER);
		
		construct(context, type);
		
		setCancelable(false);
	}
	
	private void construct(Context context, int type) {
		setContentView(R.layout.v3_activity_sleeptimer_set);
		
		TextView title = ((TextView)findViewById(android.R.id.title));
		title.setVisibility(View.GONE);
	}
	
	
}
