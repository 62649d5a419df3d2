/*
 * Shows the introduction as four image pages in a view flipper, paged by per-page Next buttons or
 * by horizontal swipes. Touch events go to a GestureDetector that calls back into onFling, which
 * moves forward or back and stops at either end. On the last page a start button appears while the
 * stored APP_RUNED value is not "Y"; tapping it stores "Y" and opens the main view. Back asks for
 * confirmation unless the launching intent set NOCONFIRM.
 */
package com.soltaza.thechaek.v3;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.soltaza.thechaek.v3.view.FViewFlipper;
import com.talviza.android.common.util.CommonUtil;

public class StartActivity_v3 extends NfcReaderActivity_v3 implements GestureDetector.OnGestureListener {
	FViewFlipper flipper;
	/**
	 * Minimum horizontal travel, in pixels, for a fling to turn a page.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250; 
	/**
	 * Minimum horizontal fling speed, in pixels per second, for a page turn.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	float xAtDown;
	float xAtUp;
	
	private boolean m_bNoConfirm  = false;
	
	protected GestureDetector gestureScanner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The activity itself is the listener, so onTouchEvent must forward events here for
		// onFling to be called.
		gestureScanner = new GestureDetector(this);
		
		setContentView(R.layout.activity_start);
		
	    flipper = (FViewFlipper)findViewById(R.id.startViewFlipper);
	    
	    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
		// Each page inflates its own copy of the same layout; page one keeps the layout's image,
		// and the later pages replace it.
		View v = inflater.inflate(R.layout.flipper_start, null);
		ImageView btnNext = (ImageView) v.findViewById(R.id.m_btnNext);
		btnNext.setVisibility(View.VISIBLE);
		
		// Each of the first three pages gets a visible Next button that slides to the following
		// page with the left-push animations.
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(         
							StartActivity_v3.this, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(         
							StartActivity_v3.this, R.anim.push_left_out));
					flipper.showNext();
			}
		});
	    addView(v);
	    
		v = inflater.inflate(R.layout.flipper_start, null);
		((ImageView)v.findViewById(R.id.introIV)).setImageResource(R.drawable.v3_intro_2);
		ImageView btnNextPage2 = (ImageView) v.findViewById(R.id.m_btnNext);
		btnNextPage2.setVisibility(View.VISIBLE);
		btnNextPage2.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(         
							StartActivity_v3.this, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(         
							StartActivity_v3.this, R.anim.push_left_out));
					flipper.showNext();
			}
		});
		addView(v);
		
		v = inflater.inflate(R.layout.flipper_start, null);
		((ImageView)v.findViewById(R.id.introIV)).setImageResource(R.drawable.v3_intro_3);
		ImageView btnNextPage3 = (ImageView) v.findViewById(R.id.m_btnNext);
		btnNextPage3.setVisibility(View.VISIBLE);
		btnNextPage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(         
							StartActivity_v3.this, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(         
							StartActivity_v3.this, R.anim.push_left_out));
					flipper.showNext();
			}
		});
		addView(v);

	    v = inflater.inflate(R.layout.flipper_start, null);
		((ImageView)v.findViewById(R.id.introIV)).setImageResource(R.drawable.v3_intro_4);
		
		String appRuned = CommonUtil.getEnv(getApplicationContext(),"APP_RUNED");
		if(!"Y".equals(appRuned)){ 
			((ImageView)v.findViewById(R.id.m_btnNext)).setVisibility(View.GONE);
			ImageView iv = (ImageView)v.findViewById(R.id.appStartBtn);
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {  
					// The flag is stored before leaving, so later launches do not show the start
					// button.
					CommonUtil.putEnv(getApplicationContext(),"APP_RUNED","Y");
					goActivity(MainViewActivity_v3.class, 0);
					finish();
				}
			});
		}
	    addView(v);
	    
	    try {
	    	// getExtras() returns null when the intent has no extras; the exception is caught and
	    	// logged, m_bNoConfirm stays false, and back still asks for confirmation.
	    	m_bNoConfirm  = getIntent().getExtras().getBoolean("NOCONFIRM");
	    }catch(Exception ex){
	        Log.d("A1","EX22: "+ex.getMessage());
	    }
	} 
	public void addView(View view) {
		flipper.addView(view);
	}
	

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	/**
	 * Example: a fling from x=400 to x=250 at velocityX -900 travels 150 px (over 120) at 900 px/s
	 * (over 200). It counts as a left swipe and shows the next page unless the last page is
	 * showing; a 100 px swipe is ignored. Exceptions are swallowed and the fling is still reported
	 * as handled.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			if (e1.getX() > e2.getX()
					&& Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(         
						StartActivity_v3.this, R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(         
						StartActivity_v3.this, R.anim.push_left_out));
				if (!flipper.isLastItem())
					flipper.showNext();
			} 
			else if (e1.getX() < e2.getX()
					&& (e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(         
						StartActivity_v3.this, R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(         
						StartActivity_v3.this, R.anim.push_right_out));
				if (!flipper.isFirstItem())
					flipper.showPrevious();
			}
		} catch (Exception e) {}
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gestureScanner.onTouchEvent(me);  
	}
	@Override
    public void onBackPressed() { 
		// In the dialog only Confirm finishes the activity; Cancel's listener does nothing.
		if(!m_bNoConfirm){
			CommonDialog comDialog = new CommonDialog(this);
			comDialog.setOnButton1(getString(R.string.TEXT_CONFIRM), new Listener.CommonDialog_v3_onClickListener()
			{
			      public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg)
			      {
			    	  finish();
			      }
			});  
			comDialog.setOnButton2(getString(R.string.TEXT_CANCEL), new Listener.CommonDialog_v3_onClickListener() {
				  public void CommonDialog_v3_onClickListener_onClick(View v,CommonDialog dlg)
				  {
				  }
			  });
			comDialog.setIconImage(R.drawable.v3_popup_notice);
			comDialog.setMessage(R.string.MSG_APP_END); 
			comDialog.showDialog();
		}else finish();
		
	}
}
