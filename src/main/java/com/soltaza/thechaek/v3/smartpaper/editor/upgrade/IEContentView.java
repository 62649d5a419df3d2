/*
 * Declares an AdapterView subclass that also implements Runnable but has no behavior yet: every
 * constructor calls an empty init, run does nothing, and the adapter and selection methods return
 * null or ignore their argument.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.upgrade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class IEContentView extends AdapterView<Adapter> implements Runnable {

	public static final String TAG = IEContentView.class.getSimpleName();

	public IEContentView(Context context) {
		super(context);

		init();
	}

	public IEContentView(Context context, AttributeSet attrs) {
		super(context,attrs);

		init();
	}

	public IEContentView(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is not passed on; only context and attrs reach the superclass.
		super(context,attrs);

		init();
	}

	protected void init() {

	}

	public void run() {

	
	}
	
	@Override
	public Adapter getAdapter() {
		return null;
	}
	@Override
	public void setAdapter(Adapter adapter) {
		
	}
	@Override
	public View getSelectedView() {
		return null;
	}
	@Override
	public void setSelection(int position) {
		
	}

}
