/*
 * Lets the user pick a sleep timer for AudioPlayActivity_v4. Preset rows give off, 10, 15, 30 or
 * 60 minutes, and a sixth row swaps to a panel for typing minutes. Every choice goes through
 * setSleep. setSleep highlights the matching row, passes the minutes to the activity's
 * setSleepTime and dismisses. viewDialog switches between the preset list and the input panel. All
 * views are built only when the context is that activity.
 */
package com.soltaza.thechaek.v3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.AudioPlayActivity_v4;

public class SleepTimerDialog_v3 extends Dialog implements View.OnClickListener{
	
	/**
	 * Set only when the context is AudioPlayActivity_v4; used for toasts, strings and
	 * setSleepTime.
	 */
	AudioPlayActivity_v4 activity;
	
	public SleepTimerDialog_v3(Context context, int type) {
		super(context);
		
		// 다이얼로그를 화면 가운데에 배치
		getWindow().setGravity(Gravity.CENTER);
		
		// With any other context no layout is set and the dialog stays cancelable.
		if (context instanceof AudioPlayActivity_v4) {
			activity = (AudioPlayActivity_v4) context;
			construct(context, type);
			
			setCancelable(false);
		}
	}
	
	private void construct(Context context, int type) {
		setContentView(R.layout.v3_activity_sleeptimer);
		
		TextView title = ((TextView)findViewById(android.R.id.title));
		title.setVisibility(View.GONE);

		// Opens on the preset list with the input panel hidden.
		viewDialog(1);
		
		// 다이얼로그의 배경을 투명으로 만듭니다.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		RelativeLayout sleepOff = (RelativeLayout) findViewById(R.id.setupRow1);
		RelativeLayout sleep10 = (RelativeLayout) findViewById(R.id.setupRow2);
		RelativeLayout sleep15 = (RelativeLayout) findViewById(R.id.setupRow3);
		RelativeLayout sleep30 = (RelativeLayout) findViewById(R.id.setupRow4);
		RelativeLayout sleep60 = (RelativeLayout) findViewById(R.id.setupRow5);
		RelativeLayout sleepDirectInput = (RelativeLayout) findViewById(R.id.setupRow6);
		
		sleepOff.setOnClickListener(this);
		sleep10.setOnClickListener(this);
		sleep15.setOnClickListener(this);
		sleep30.setOnClickListener(this);
		sleep60.setOnClickListener(this);
		sleepDirectInput.setOnClickListener(this);
		
		ImageView timeSetcloseBtnIV = (ImageView) findViewById(R.id.timeSetcloseBtnIV);
		// The close icon on the input panel returns to the preset list instead of closing the
		// dialog.
		timeSetcloseBtnIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog(1);
			}
		});
		
		Button btnTimeSet = (Button) findViewById(R.id.btnTimeSet);
		btnTimeSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText timeInputET = (EditText) findViewById(R.id.timeInputET);
				String inTime = timeInputET.getText().toString();
				// An empty entry shows a toast and keeps the input panel open.
				if (inTime == null || "".equals(inTime)) {
					activity.toast(activity.getString(R.string.TEXT_INPUT_TIME));
				}
				else {
					int t = Integer.parseInt(inTime);
					// Caps typed minutes at 120: 90 reaches setSleep, 121 only shows a toast, and
					// 0 is treated like the off row.
					if (t > 120) {
						activity.toast(activity.getString(R.string.TEXT_MAX_TIME));
					}
					else {
						setSleep(t);
					}
				}
			}
		});
		
		Button btnClose = (Button) findViewById(R.id.m_btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}
	
	/**
	 * Only 0, 10, 15 and 30 have their own row highlight. Every other value, including 60 from row
	 * five and any typed value, highlights row five with the number. For example setSleep(45)
	 * calls setRowTextColor(5, 45), then setSleepTime(45), then closes.
	 */
	public void setSleep(int sleepTime) {
		switch (sleepTime) {
			case 0:
				setRowTextColor(1);
				break;
			case 10:
				setRowTextColor(2);
				break;
			case 15:
				setRowTextColor(3);
				break;
			case 30:
				setRowTextColor(4);
				break;
			default:
				setRowTextColor(5, sleepTime);
				break;
		}
		activity.setSleepTime(sleepTime);
		dismiss();
	}
	
	/**
	 * Id 1 shows the preset list and id 2 shows the input panel; any other id leaves visibility
	 * unchanged.
	 */
	public void viewDialog(int id) {
		LinearLayout timeSetLinearLayout1 = (LinearLayout) findViewById(R.id.TimeSetLinearLayout1);
		RelativeLayout timeInputLayout = (RelativeLayout) findViewById(R.id.timeInputLayout);
		
		switch (id) {
		case 1:
			timeSetLinearLayout1.setVisibility(View.VISIBLE);
			timeInputLayout.setVisibility(View.GONE);
			
			break;
		case 2:
			timeSetLinearLayout1.setVisibility(View.GONE);
			timeInputLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Passes 0 as the time, which only case 5 would read.
	 */
	public void setRowTextColor(int rowNum) {
		setRowTextColor(rowNum, 0);
	}
	
	/**
	 * Colours the chosen row red (221, 37, 75), prepends a bullet to its current text and turns
	 * the other rows black. Cases 1 to 4 reset row five to the plain direct-input label. Case 5
	 * writes inputTime into the TEXT_DIRECT_INPUT2 format. Any other rowNum changes nothing.
	 */
	public void setRowTextColor(int rowNum, int inputTime) {
		TextView setupRow1TV = (TextView) findViewById(R.id.setupRow1TV);
		TextView setupRow2TV = (TextView) findViewById(R.id.setupRow2TV);
		TextView setupRow3TV = (TextView) findViewById(R.id.setupRow3TV);
		TextView setupRow4TV = (TextView) findViewById(R.id.setupRow4TV);
		TextView setupRow5TV = (TextView) findViewById(R.id.setupRow5TV);
		
		switch (rowNum) {
		case 1:
			setupRow1TV.setTextColor(Color.rgb(221, 37, 75)); 
			setupRow1TV.setText("\u25cf " + setupRow1TV.getText().toString());
			
			setupRow2TV.setTextColor(Color.rgb(0, 0, 0)); 
			setupRow3TV.setTextColor(Color.rgb(0, 0, 0)); 
			setupRow4TV.setTextColor(Color.rgb(0, 0, 0));
			setupRow5TV.setTextColor(Color.rgb(0, 0, 0));
			
			setupRow5TV.setText(R.string.TEXT_DIRECT_INPUT1);
			
			break;
		case 2:
			setupRow2TV.setTextColor(Color.rgb(221, 37, 75)); 
			setupRow2TV.setText("\u25cf " + setupRow2TV.getText().toString());
			
			setupRow1TV.setTextColor(Color.rgb(0, 0, 0)); 
			setupRow3TV.setTextColor(Color.rgb(0, 0, 0)); 
			setupRow4TV.setTextColor(Color.rgb(0, 0, 0));
			setupRow5TV.setTextColor(Color.rgb(0, 0, 0));
			
			setupRow5TV.setText(R.string.TEXT_DIRECT_INPUT1);
			
			break;
		case 3:
			setupRow3TV.setTextColor(Color.rgb(221, 37, 75));
			setupRow3TV.setText("\u25cf " + setupRow3TV.getText().toString());
			
			setupRow1TV.setTextColor(Color.rgb(0, 0, 0)); 
			setupRow2TV.setTextColor(Color.rgb(0, 0, 0)); 
			setupRow4TV.setTextColor(Color.rgb(0, 0, 0));
			setupRow5TV.setTextColor(Color.rgb(0, 0, 0));
			
			setupRow5TV.setText(R.string.TEXT_DIRECT_INPUT1);
			
			break;
		case 4:
			setupRow4TV.setTextColor(Color.rgb(221, 37, 75));
			setupRow4TV.setText("\u25cf " + setupRow4TV.getText().toString());
			
			setupRow1TV.setTextColor(Color.rgb(0, 0, 0)); 
			setupRow2TV.setTextColor(Color.rgb(0, 0, 0)); 
			setupRow3TV.setTextColor(Color.rgb(0, 0, 0));
			setupRow5TV.setTextColor(Color.rgb(0, 0, 0));
			
			setupRow5TV.setText(R.string.TEXT_DIRECT_INPUT1);
			
			break;
		case 5:
			setupRow1TV.setTextColor(Color.rgb(0, 0, 0)); 
			setupRow2TV.setTextColor(Color.rgb(0, 0, 0)); 
			setupRow3TV.setTextColor(Color.rgb(0, 0, 0)); 
			setupRow4TV.setTextColor(Color.rgb(0, 0, 0));
			
			setupRow5TV.setTextColor(Color.rgb(221, 37, 75));
			setupRow5TV.setText(String.format(activity.getString(R.string.TEXT_DIRECT_INPUT2), inputTime));
			
			break;
		default:
			break;
		}
	}

	/**
	 * Maps each preset row id to minutes; row six only switches panels and sets no time.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setupRow1:
			setSleep(0);
			break;
		case R.id.setupRow2:
			setSleep(10);
			break;
		case R.id.setupRow3:
			setSleep(15);
			break;
		case R.id.setupRow4:
			setSleep(30);
			break;
		case R.id.setupRow5:
			setSleep(60);
			break;
		case R.id.setupRow6:
			// 직접 입력 화면으로 전환
			viewDialog(2);
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * Dismisses here because setCancelable(false) stops the default back handling from closing the
	 * dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
}
