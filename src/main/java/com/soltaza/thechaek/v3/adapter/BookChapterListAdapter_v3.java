/*
 * Shows a book's chapter or page list and marks the row currently playing. getView fills a
 * recycled row through a ViewHolder kept in the view's tag. It chooses the label style from the
 * book division string set by setBookDiv. setCurPlayIndex moves the playing marker by redrawing
 * the list.
 */
package com.soltaza.thechaek.v3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.talviza.android.common.image.ImageLoader;
import com.talviza.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookChapterListAdapter_v3 extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context context;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    ImageLoader imgLoader; 
    
    /**
     * Row position that gets the now-playing icon; every other row gets the grid icon.
     */
    int currentIdx = 0;
    /**
     * Book division code. "20" and "30" select labelled chapter or page rows; any other value,
     * including this default, shows the plain chapter text.
     */
    String m_strBookDiv = "10";
    
	public BookChapterListAdapter_v3(Context context, List<Map<String, Object>> dataList, int currentIdx) {
		this.context		= context;
		this.dataList 		= dataList;
        this.imgLoader		= new ImageLoader(context);
        this.currentIdx 	= currentIdx;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Call this after playback moves, so that notifyDataSetChanged rebinds the rows and the icon
	 * follows the new index.
	 */
	public void setCurPlayIndex(int nCurPlayIndex) {
		this.currentIdx = nCurPlayIndex;
		this.notifyDataSetChanged();
	}
	
	public void setBookDiv(String strBookDiv) { m_strBookDiv = strBookDiv; }
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		Map<String, Object> ov = dataList.get(position);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only freshly inflated rows look up their views; recycled rows take the holder back from
		// the tag, which is why setTag must stay here.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.v3_chapter_list_item, null);

			vh = new ViewHolder();

			vh.chapterTV 		= (TextView) convertView.findViewById(R.id.chapterTV);
			vh.pageNumTV 		= (TextView) convertView.findViewById(R.id.pageNumTV);
			vh.regDtmTV 		= (TextView) convertView.findViewById(R.id.regDtmTV);
			vh.relativeLayout1  = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout1);
        	vh.relativeLayout2  = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout2);
        	vh.imageView1       = (ImageView) convertView.findViewById(R.id.imageView1);
        	vh.ivNowPlay        = (ImageView) convertView.findViewById(R.id.m_ivCurPlay);

			convertView.setTag(vh);
		} else {

			vh = (ViewHolder) convertView.getTag();
		}
		
		CommonUtil.getString(ov, "bookid");
		String pageNo 	= CommonUtil.getString(ov, "pageNo");
		// Line breaks are removed so the chapter title is shown without them.
		String chapter 	= CommonUtil.getString(ov, "chapter").replace("\n", "");
		String time 	= CommonUtil.getString(ov, "time");
        
		if(position == currentIdx) {
			vh.ivNowPlay.setImageResource(R.drawable.v3_player_now);
		} else {
			vh.ivNowPlay.setImageResource(R.drawable.v3_player_grid2);
		}
		
		if(m_strBookDiv.equals("20")) {
			if(!chapter.equals("")) {
				vh.relativeLayout2.setVisibility(View.VISIBLE);
				vh.pageNumTV.setText("■ "+chapter);
				vh.regDtmTV.setText(time);
				vh.regDtmTV.setText("N/A");
			} else {

				// Falls back to the row's order value when pageNo is blank; for example, pageNo "
				// " and order "5" give "■ Chapter.5".
				String str_txt = "";
				if(pageNo.trim().length() > 0) str_txt = pageNo;
				else str_txt = CommonUtil.getString(ov, "order");

				vh.relativeLayout2.setVisibility(View.VISIBLE);
				vh.pageNumTV.setText("■ Chapter."+ str_txt);
				vh.regDtmTV.setText(time);
				vh.regDtmTV.setText("N/A");
			}
		} else if(m_strBookDiv.equals("30")) {
			String str_txt = "";
			if(pageNo.trim().length() > 0) str_txt = pageNo;
			else str_txt = CommonUtil.getString(ov, "order");

			vh.relativeLayout2.setVisibility(View.VISIBLE);
			vh.pageNumTV.setText("■ Page."+ str_txt);
			vh.regDtmTV.setText(time);
			vh.regDtmTV.setText("N/A");
		} else {
			vh.relativeLayout2.setVisibility(View.GONE);
			vh.chapterTV.setText(chapter);
		}
		
		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout relativeLayout1;
		public RelativeLayout relativeLayout2;
		public TextView chapterTV;
		public TextView pageNumTV;
		public TextView regDtmTV;
		public ImageView imageView1;
		
		public ImageView ivNowPlay;
	}
}
