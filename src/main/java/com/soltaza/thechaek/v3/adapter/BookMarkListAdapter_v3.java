/*
 * Lists a book's saved bookmarks, each showing its chapter, optional language and saved playback
 * time, with a delete button and a select button. Deleting asks for confirmation through
 * CommonDialog, then removes the bookmark from the database and from the list. Selecting starts
 * playback at the saved position in the hosting AudioPlayActivity_v4, when there is one. It then
 * reports the row map to the listener set with setListener.
 */
package com.soltaza.thechaek.v3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.AudioPlayActivity_v4;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.db.DBHander_v3;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.soltaza.thechaek.v3.util.Functions;
import com.talviza.android.common.image.ImageLoader;
import com.talviza.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookMarkListAdapter_v3 extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context context;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private Listener.BookMarkListAdapterListener_v3 m_listener = null;

    ImageLoader imgLoader;
    DBHander_v3 dbHandler;
	
	String bookId;
	AudioPlayActivity_v4 activity;
	
	public BookMarkListAdapter_v3(Context context, List<Map<String, Object>> dataList, String bookId) {
		
		this.context = context;
		
		// A context of any other type makes the cast throw ClassCastException. That exception is
		// caught, leaving activity null, so a selection only reaches m_listener.
		try {
			activity = (AudioPlayActivity_v4) context;
		} catch(Exception e) {
			activity = null;
		}
			
		// A null list keeps the empty ArrayList, so getCount returns 0 instead of failing.
		if (null != dataList) {
			this.dataList = dataList;
		}
        this.bookId = bookId;
        this.imgLoader 		= new ImageLoader(context);
        this.dbHandler      = new DBHander_v3(context, null, null, 7);
	}
	
	public void setListener(Listener.BookMarkListAdapterListener_v3 listener) { m_listener = listener; }

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		final Map<String, Object> ov = dataList.get(position);

		if (convertView == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.v3_bookmark_list_item,
					null);
		}
		
		// Tags the row map itself with the adapter's bookId under V3BID, once, so the map handed
		// to the listener through the button tag carries its book.
		if(!ov.containsKey("V3BID")) {
			ov.put("V3BID", bookId);
		}

		vh                           = new ViewHolder();
		vh.chapterTV 		         = (TextView) convertView.findViewById(R.id.chapterTV);
		vh.languageTV 		         = (TextView) convertView.findViewById(R.id.languageTV);
		vh.deleteBtn 		         = (ImageButton) convertView.findViewById(R.id.bookMarkDelBtn);
		vh.bookMarkSelBtn    		 = (ImageButton) convertView.findViewById(R.id.bookMarkSelBtn);
		vh.regSeekPosTV 	 		 = (TextView) convertView.findViewById(R.id.regSeekPosTV);

		final String eBookId = bookId;
		final String pageNo  = CommonUtil.getString(ov, "pageNo");
		final String chapter = CommonUtil.getString(ov, "chapter");
		CommonUtil.getString(ov, "time");
		final String strSeekPosition = CommonUtil.getString(ov, "seekposition");
		String language = CommonUtil.getString(ov, "language");
		if(language == null) language = "";
		final String strLanguage = language; 
		// seekposition must hold a decimal integer and idx an Integer, or parseInt and the cast
		// throw while binding. The number is both displayed via Functions.getDisplayDurationWithMS
		// and used to play and delete.
		final int nSeekPosition = Integer.parseInt(strSeekPosition);
		final String strDisplaySeekPosition = Functions.getDisplayDurationWithMS(nSeekPosition);
		
		final int idx = (Integer)ov.get("idx");
		
		ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);

		vh.languageTV.setVisibility(View.VISIBLE);
		// A blank or whitespace-only language hides the label; otherwise it reads, for example,
		// "(en)".
		if(language == null || language.trim().length() <= 0 || language.equals("")) {
			vh.languageTV.setVisibility(View.GONE);
			vh.languageTV.setText("");
		} else {
			vh.languageTV.setText("("+language+")");
		}

		vh.chapterTV.setText("■ " + chapter);
		imageView1.setVisibility(View.GONE);
		
		vh.regSeekPosTV.setText(" " + strDisplaySeekPosition);

		vh.deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				CommonDialog comDialog     		= new CommonDialog(context);

				comDialog.setOnButton1(context.getString(R.string.TEXT_YES), new Listener.CommonDialog_v3_onClickListener(){
					public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
						// The database delete is keyed by book, page, seek position and language.
						// position was captured when this row was bound, and notifyDataSetChanged
						// rebinds the visible rows so their captured positions match the shortened
						// list.
						dbHandler.deleteBookMark(eBookId, pageNo, nSeekPosition, strLanguage);	
						dataList.remove(position);
						notifyDataSetChanged();
					}
				});

				comDialog.setOnButton2(context.getString(R.string.TEXT_NO), new Listener.CommonDialog_v3_onClickListener(){
					public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {

					}
				});  
				comDialog.setMessage(R.string.MSG_BOOKMARK_DEL);
				comDialog.setIconImage(R.drawable.v3_popup_delete);
				comDialog.showDialog(); 
			}
		});
		
		vh.bookMarkSelBtn.setTag(ov);		
		// The tag carries the row map so the listener receives it as v.getTag(); playback runs
		// first, then the listener is told with button type 0.
		vh.bookMarkSelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (activity != null) {
					activity.playAudioContents(idx, nSeekPosition);
				}
				
				if(m_listener != null) {
					m_listener.BookMarkListAdapterListener_v3_onClickButton(0, v.getTag());
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public TextView chapterTV;
		public TextView languageTV;
		public ImageButton deleteBtn;
		public ImageButton bookMarkSelBtn;
		public TextView regSeekPosTV;
	}
}
