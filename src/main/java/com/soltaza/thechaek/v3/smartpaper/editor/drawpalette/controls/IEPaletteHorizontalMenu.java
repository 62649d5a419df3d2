/*
 * Builds a bottom-aligned horizontal strip of text or image buttons, each carrying a command ID in
 * its view tag, and forwards taps to the palette event handler. Both addMenuItem overloads make
 * this view the button's click listener, and onClick reads the tag back. QuickAction item clicks
 * reach the same handler method using the action ID. Until setEventHanlder supplies a handler,
 * every click is silently dropped.
 */
package com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.soltaza.thechaek.R;

import net.londatiga.android.QuickAction;

/**
 * 
 * IEPaletteControl 컨트롤 중 수평메뉴 클래스
 */
public class IEPaletteHorizontalMenu extends LinearLayout implements View.OnClickListener, QuickAction.OnActionItemClickListener {

	public static final String TAG = IEPaletteHorizontalMenu.class.getSimpleName();

	private Paint m_painter = null;
	private Paint m_painterSel = null;
	private int m_nCurSel = 0;
	private int m_nColSelected = Color.argb(178, 0, 0, 0);
	private int m_nColBack = Color.argb(76, 38, 38, 38);
	protected IEPaletteEventHandler m_eventHandler = null;

	public IEPaletteHorizontalMenu(Context context) {
		super(context);
		setGravity(Gravity.BOTTOM);
		setBackgroundResource(R.drawable.palette_border);
		setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 10 is passed to setMargins, which takes raw pixels, so the top gap does not scale
		// with screen density.
		params.setMargins(0, 10, 0, 0);
		setLayoutParams(params);
	}


	/**
	 *
	 * @param strTitle 메뉴 타이틀
	 * @param nCmdID 메뉴 커멘드 ID
	 */
	public void addMenuItem(String strTitle, int nCmdID) {
		Button btn = new Button(getContext());
		btn.setText(strTitle);
		// The ID is stored as a boxed Integer; onClick casts the tag back to Integer, so every
		// child added here must keep an Integer tag.
		btn.setTag(nCmdID);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(lp);
		this.addView(btn);
		btn.setOnClickListener(this);
	}

	/**
	 *
	 * @param ResId 이미지 버튼의 Drawable 리소스 ID
	 * @param nCmdID 메뉴 커멘드 ID
	 */
	public void addMenuItem(final int ResId, final int nCmdID) {
		ImageButton imgBtn = new ImageButton(getContext());
		// A transparent background leaves only the drawable visible, unlike the text buttons,
		// which keep the default button background.
		imgBtn.setBackgroundColor(Color.TRANSPARENT);
		imgBtn.setImageResource(ResId);
		imgBtn.setTag(nCmdID);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgBtn.setLayoutParams(lp);
		this.addView(imgBtn);
		imgBtn.setOnClickListener(this);
	}


	public void setEventHanlder(IEPaletteEventHandler handler) {
		m_eventHandler = handler;
	}

	public void onClick(View v) {
		// A child without an Integer tag would throw here, because of the cast or the unboxing.
		int nTag = ((Integer) v.getTag()).intValue();
		if (m_eventHandler != null) {
			// The command ID is passed as both value arguments of the handler call.
			m_eventHandler.IEPalette_OnSelectedChanged(this, nTag, nTag);
		}
	}

	/**
	 * The list position is ignored; only the action ID is reported, in both argument slots.
	 */
	public void onItemClick(QuickAction source, int pos, int actionId) {
		if (m_eventHandler != null) {
			m_eventHandler.IEPalette_OnSelectedChanged(this, actionId, actionId);
		}
	}
}
