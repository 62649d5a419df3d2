/*
 * Wraps a plain Dialog built from a fixed layout that can show a title, a message, an icon, a main
 * image, up to three buttons and a check box. The constructor finds every view and hides the title
 * bar, the main image and all three buttons, and each setter fills one view and makes it visible.
 * A button click looks up its listener in m_listenerMap under "1", "2" or "3", calls it with this
 * wrapper, and then dismisses the dialog whether or not a listener was found. Key events reach an
 * optional key listener, but only after showDialog attaches this object to the dialog.
 * m_bDlgHidden follows the check box, so callers can read it from a button listener.
 */
package com.soltaza.thechaek.v3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener;

import java.util.HashMap;
import java.util.Map;

public class CommonDialog implements DialogInterface.OnKeyListener {
	/**
	 * The wrapped dialog; show, dismiss and cancelable settings are all delegated to it.
	 */
	private Dialog m_dlg = null;
	
	private Button m_Button1 = null;
	private Button m_Button2 = null;
	private Button m_Button3 = null;
	private TextView m_tvTitle = null;
	private TextView m_tvMessage = null;
	
	private ImageView m_ivImageIcon = null;
	private ImageView m_ivImageMain = null;
	
	private RelativeLayout m_lyTitle = null;
	private RelativeLayout m_layIconGB = null;
	
	private CheckedTextView m_ctvDlgHidden = null;
	private LinearLayout m_llDlgHidden = null;
	
	/**
	 * Mirrors the check box: each click flips this value and sets the check mark to match, so a
	 * button listener, which runs before dismissal, sees the user's final choice.
	 */
	public boolean m_bDlgHidden = false;
		
	private Listener.CommonDialog_v3_onKeyListener _onKeyListener = null;
	/**
	 * Keyed by the button number as a string; a null listener stored here still leaves the button
	 * visible, and its click just closes the dialog.
	 */
	private Map<String, Listener.CommonDialog_v3_onClickListener> m_listenerMap = new HashMap<String, Listener.CommonDialog_v3_onClickListener>();

	public CommonDialog(Context context) {
		m_dlg = new Dialog(context);
		m_dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dlg.setContentView(R.layout.v3_common_dialog);
		// Color value 0 has zero alpha, so the window background is transparent and only the
		// layout's own drawing shows.
		m_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000000));
		// Not cancelable by default, so the back key and outside touches leave it open unless
		// setCancelable(true) is called.
		m_dlg.setCancelable(false);
		m_tvTitle = (TextView)m_dlg.findViewById(R.id.m_tvTitle);
		m_tvMessage = (TextView)m_dlg.findViewById(R.id.m_tvMSG);		
		m_ivImageIcon= (ImageView)m_dlg.findViewById(R.id.m_ivShareIcon);
		m_ivImageMain= (ImageView)m_dlg.findViewById(R.id.m_ivMainImg);
		m_llDlgHidden = (LinearLayout)m_dlg.findViewById(R.id.m_llDlgHidden);
		m_ctvDlgHidden = (CheckedTextView)m_dlg.findViewById(R.id.m_ctvDlgHidden);

		m_lyTitle = (RelativeLayout)m_dlg.findViewById(R.id.m_lyTitle);
		m_layIconGB = (RelativeLayout)m_dlg.findViewById(R.id.m_layIconGB);
		
		m_Button1 = (Button)m_dlg.findViewById(R.id.m_btn1);
		// The listener runs before dismiss(), so it can still read dialog state such as
		// m_bDlgHidden; the dialog closes even when no listener is registered.
		m_Button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Listener.CommonDialog_v3_onClickListener onClickListener = m_listenerMap.get("1");
				if(onClickListener!=null){
					onClickListener.CommonDialog_v3_onClickListener_onClick(v, CommonDialog.this);
				}
				m_dlg.dismiss();
			}
		});
		m_Button2 = (Button)m_dlg.findViewById(R.id.m_btn2);
		m_Button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Listener.CommonDialog_v3_onClickListener onClickListener = m_listenerMap.get("2");
				if(onClickListener!=null){
					onClickListener.CommonDialog_v3_onClickListener_onClick(v, CommonDialog.this);
				}
				m_dlg.dismiss();
			}
		});
		m_Button3 = (Button)m_dlg.findViewById(R.id.m_btn3);
		m_Button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Listener.CommonDialog_v3_onClickListener onClickListener = m_listenerMap.get("3");
				if(onClickListener!=null){
					onClickListener.CommonDialog_v3_onClickListener_onClick(v, CommonDialog.this);
				}
				m_dlg.dismiss();
			}
		});
		
		m_ctvDlgHidden.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The view does not toggle itself here: the current state is read, inverted,
				// stored in m_bDlgHidden and applied back to the check box.
				m_bDlgHidden = m_ctvDlgHidden.isChecked() ? false : true;
				m_ctvDlgHidden.setChecked(m_bDlgHidden);
			}
		});
				
		// Only the title bar, main image and buttons start hidden; the message, icon and check box
		// row keep whatever visibility the layout gives them.
		m_lyTitle.setVisibility(View.GONE);
		m_ivImageMain.setVisibility(View.GONE);
		m_Button1.setVisibility(View.GONE);
		m_Button2.setVisibility(View.GONE);
		m_Button3.setVisibility(View.GONE);
		
	}
	public void setMessage(int resid){
		m_tvMessage.setText(resid);
		m_tvMessage.setVisibility(View.VISIBLE);
	}
	public void setMessage(String strMessage)
	{
		m_tvMessage.setText(strMessage);
		m_tvMessage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The int goes straight to setTextColor, so it must be a packed ARGB color value, not a color
	 * resource id.
	 */
	public void setMessageColor(int resid)
	{
		m_tvMessage.setTextColor(resid);
	}
	
	public void setMessageColor(ColorStateList colors)
	{
		m_tvMessage.setTextColor(colors);
	}
	
	/**
	 * Showing the title also hides the m_layIconGB layout, so once a title is set that layout
	 * stays gone.
	 */
	public void setTitle(int resid)
	{
		m_tvTitle.setText(resid);
		m_lyTitle.setVisibility(View.VISIBLE);
		m_layIconGB.setVisibility(View.GONE);
	}
	
	public void setTitle(String strMessage)
	{	
		m_tvTitle.setText(strMessage);
		m_lyTitle.setVisibility(View.VISIBLE);
		m_layIconGB.setVisibility(View.GONE);
	}
	
	public void setTitleColor(int resid)
	{
		m_tvTitle.setTextColor(resid);
	}
	
	public void setTitleColor(ColorStateList colors)
	{
		m_tvTitle.setTextColor(colors);
	}

	
	public void setCancelable(boolean b)
	{
		m_dlg.setCancelable(b);
	}
	
	public void setMainImageScaleType(ImageView.ScaleType scaleType)
	{
		m_ivImageMain.setScaleType(scaleType);
	}
	
	/**
	 * Edits the image view's existing layout params in place and reapplies them; sizes are in
	 * pixels or LayoutParams constants such as MATCH_PARENT.
	 */
	public void setMainImageSize(int nWidth, int nHeight)
	{
		ViewGroup.LayoutParams params = m_ivImageMain.getLayoutParams();
		params.width = nWidth;
		params.height = nHeight;
		m_ivImageMain.setLayoutParams(params);
	}
	
	public void setMainImage(int resId)
	{
		m_ivImageMain.setImageResource(resId);
		m_ivImageMain.setVisibility(View.VISIBLE);
	}
	public void setMainImage(Bitmap bm)
	{
		m_ivImageMain.setImageBitmap(bm);
		m_ivImageMain.setVisibility(View.VISIBLE);
	}
	
	public void setMainImage(Drawable drawable)
	{
		m_ivImageMain.setImageDrawable(drawable);
		m_ivImageMain.setVisibility(View.VISIBLE);
	}
	
	
	public void setIconImage(int resId)
	{
		m_ivImageIcon.setImageResource(resId);
		m_ivImageIcon.setVisibility(View.VISIBLE);
	}
	
	public void setIconImage(Bitmap bm)
	{
		m_ivImageIcon.setImageBitmap(bm);
		m_ivImageIcon.setVisibility(View.VISIBLE);
	}
	
	public void setIconImage(Drawable drawable)
	{
		m_ivImageIcon.setImageDrawable(drawable);
		m_ivImageIcon.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only ever shows the check box row; passing false leaves its current visibility unchanged.
	 */
	public void setShowHiddenButton(boolean value)
	{
		if(value) m_llDlgHidden.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The key listener is attached after show(), so onKey below only starts receiving events from
	 * this call on.
	 */
	public void showDialog()
	{
		m_dlg.show();	
		m_dlg.setOnKeyListener(this);
	}
	
	public void dismiss()
	{
		m_dlg.dismiss();
	}
	
	/**
	 * Calling this again for the same button replaces both its text and its listener, since the
	 * map keeps one entry per key.
	 */
	public void setOnButton1(String strButtonName, Listener.CommonDialog_v3_onClickListener onClientListener)
	{
		m_Button1.setText(strButtonName);
		m_Button1.setVisibility(View.VISIBLE);
		
		m_listenerMap.put("1", onClientListener);
	}
	
	public void setOnButton2(String strButtonName, Listener.CommonDialog_v3_onClickListener onClientListener)
	{
		m_Button2.setText(strButtonName);
		m_Button2.setVisibility(View.VISIBLE);

		m_listenerMap.put("2", onClientListener);
	}

	public void setOnButton3(String strButtonName, Listener.CommonDialog_v3_onClickListener onClientListener)
	{
		m_Button3.setText(strButtonName);
		m_Button3.setVisibility(View.VISIBLE);

		m_listenerMap.put("3", onClientListener);
	}

	
	public void setOnButton1(int resid, Listener.CommonDialog_v3_onClickListener onClientListener)
	{
		m_Button1.setText(resid);
		m_Button1.setVisibility(View.VISIBLE);
		
		m_listenerMap.put("1", onClientListener);
	}
	
	public void setOnButton2(int resid, Listener.CommonDialog_v3_onClickListener onClientListener)
	{
		m_Button2.setText(resid);
		m_Button2.setVisibility(View.VISIBLE);

		m_listenerMap.put("2", onClientListener);
	}
	
	public void setOnButton3(int resid, Listener.CommonDialog_v3_onClickListener onClientListener)
	{
		m_Button3.setText(resid);
		m_Button3.setVisibility(View.VISIBLE);

		m_listenerMap.put("3", onClientListener);
	}
	

	
	public void setOnKey(Listener.CommonDialog_v3_onKeyListener onKeyListener)
	{
		this._onKeyListener = onKeyListener;
	}

	/**
	 * Returns the key listener's result, so the listener decides whether the event is consumed;
	 * with no listener it returns false and the dialog's default key handling applies.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean bv = false;
		
		if(_onKeyListener!=null)
			bv = _onKeyListener.CommonDialog_v3_onKeyListener(dialog, keyCode, event);
		return bv;		
	}
}
