/*
 * Wraps a plain Dialog showing a message, an icon, a list driven by the caller's adapter and up to
 * three buttons. Item taps and button taps both go to the one CommonDialogListListener given to
 * the constructor, and neither closes the dialog, so that listener must call dismiss itself. The
 * buttons start hidden and are shown and labelled by setButtonAttrib with an index from 0 to 2,
 * the same index the click callback reports. Key events go to an optional
 * CommonDialog_onKeyListener once showDialog has attached this object to the dialog.
 */
package com.soltaza.thechaek.v3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltaza.thechaek.R;

import java.util.HashMap;
import java.util.Map;

public class CommonDialogList implements DialogInterface.OnKeyListener, AdapterView.OnItemClickListener
{
	private Dialog m_dlg = null;

	private ImageView m_ivImageIcon = null;
	private TextView m_tvMessage = null;
	
	private Button m_Button1 = null;
	private Button m_Button2 = null;
	private Button m_Button3 = null;
	private ListView m_lvItem = null;
	
	
	private CommonDialogListListener m_listener = null;
	 /**
	  * One listener serves all three buttons and tells them apart by identity: m_Button1 gives
	  * index 0, m_Button2 gives 1 and m_Button3 gives 2, with -1 for any other view, and the
	  * view's tag is passed along.
	  */
	 private View.OnClickListener onClickListenr = new View.OnClickListener() {

		  public void onClick(View v) {
			  
			  int nButtonIndex = -1;
			  if(v==m_Button1)
				  nButtonIndex = 0;
			  else if(v==m_Button2)
				  nButtonIndex = 1;
			  else if(v==m_Button3)
				  nButtonIndex = 2;
			  
			  if(m_listener!=null)
				  m_listener.CommonDialogList_onButtonClick(v, nButtonIndex, v.getTag(), CommonDialogList.this );			   
		   }
		  
		  };

	public CommonDialogList(Context context, CommonDialogListListener listener, BaseAdapter adapter)
	{
		m_dlg = new Dialog(context);
		m_dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dlg.setContentView(R.layout.v3_common_dialog_list);
		m_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000000));
		// Not cancelable by default, so the back key and outside touches leave it open unless
		// setCancelable(true) is called.
		m_dlg.setCancelable(false);

		m_tvMessage = (TextView)m_dlg.findViewById(R.id.m_tvMSG);
		m_ivImageIcon = (ImageView)m_dlg.findViewById(R.id.m_ivShareIcon);

		m_listener = listener;
		
		m_Button1 = (Button)m_dlg.findViewById(R.id.m_btn1);
		m_Button1.setOnClickListener(onClickListenr);
		m_Button2 = (Button)m_dlg.findViewById(R.id.m_btn2);
		m_Button2.setOnClickListener(onClickListenr);
		m_Button3= (Button)m_dlg.findViewById(R.id.m_btn3);	
		m_Button3.setOnClickListener(onClickListenr);
		
		m_Button1.setVisibility(View.GONE);
		m_Button2.setVisibility(View.GONE);
		m_Button3.setVisibility(View.GONE);
						
		m_lvItem= (ListView)m_dlg.findViewById(R.id.m_lvItem);
		
		// The adapter is set once here; to change the items, the caller changes the adapter's
		// data.
		m_lvItem.setAdapter(adapter);
		m_lvItem.setOnItemClickListener(this);
	}
	
	/**
	 * Hides only the message line and leaves the icon, the list and the buttons as they are.
	 */
	public void setSortLayout()
	{
		m_tvMessage.setVisibility(View.GONE);
	}
	
	public void setMessage(String strMessage)
	{
		m_tvMessage.setText(strMessage);
	}
	
	public void setCancelable(boolean b)
	{
		m_dlg.setCancelable(b);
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
	 * Indexes 0, 1 and 2 map to the first, second and third button and anything else is ignored;
	 * for example, setButtonAttrib(1, "OK") shows the second button, and clicking it reports index
	 * 1.
	 */
	public void setButtonAttrib(int nButtonIndex, String strButtonTitle)
	{
		if(nButtonIndex==0)
		{
			m_Button1.setText(strButtonTitle);
			m_Button1.setVisibility(View.VISIBLE);
		}else if(nButtonIndex==1)
		{
			m_Button2.setText(strButtonTitle);
			m_Button2.setVisibility(View.VISIBLE);
		}else if(nButtonIndex==2)
		{
			m_Button3.setText(strButtonTitle);
			m_Button3.setVisibility(View.VISIBLE);
		}
	}
	

	
	CommonDialog_onKeyListener _onKeyListener = null;
	Map<String, CommonDialogListListener> m_listenerMap = new HashMap<String, CommonDialogListListener>();

	public void setOnKey(CommonDialog_onKeyListener onKeyListener)
	{
		this._onKeyListener = onKeyListener;
	}


	/**
	 * Returns the key listener's answer, or false with no listener so the dialog's default key
	 * handling applies.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean bv = false;
		
		if(_onKeyListener!=null)
			bv = _onKeyListener.onKeyListener(dialog, keyCode, event);
		return bv;		
	}

	/**
	 * Reports only the tapped position and this wrapper; the dialog stays open until the listener
	 * dismisses it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(m_listener!=null)
			m_listener.CommonDialogList_onItemSelected(position, CommonDialogList.this);
		
	}
	
	/**
	 * The dialg argument is this CommonDialogList passed as Object, so implementations must cast
	 * it to call dismiss.
	 */
	public interface CommonDialogListListener {
		public void CommonDialogList_onButtonClick(View v, int nButtonIndex, Object tag, Object dialg);
		public void CommonDialogList_onItemSelected(int position, Object dialg);
		
	}
	
	public interface CommonDialog_onKeyListener {
		public boolean onKeyListener(DialogInterface dialog, int keyCode, KeyEvent event);
		
	}

}
