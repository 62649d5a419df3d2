/*
 * Binds a list of item maps to rows of a video list: each row shows the content key, title and
 * deployer, hides the play time, and loads a thumbnail through the hosting activity's image
 * loader. The constructor keeps the caller's list by reference, so getCount, getItem and getView
 * all read that same list. Thumbnails fade in only the first time a given URI finishes loading,
 * tracked in a static list shared by every listener instance.
 */
package com.soltaza.thechaek.v3.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.DefaultActivity_v3;
import com.soltaza.thechaek.v3.common.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talviza.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VideoListAdapter_v3 extends BaseAdapter {
	/**
	 * The empty list here is replaced in the constructor by the caller's list, not by a copy.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private LayoutInflater mInflater;

	/**
	 * Each adapter gets its own listener, but the record of already shown URIs is static, so an
	 * image faded in by one adapter appears without the fade in another.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private Context context;
	private DefaultActivity_v3 activity;

	/**
	 * Holds the row's views; a new holder is filled on every getView call rather than stored on
	 * the row.
	 */
	public class ViewHolder {
		public TextView totalPlayTime;
		public TextView videoTitle;
		public TextView videoPublic;
		public TextView videoId;
		public ImageView videoImg;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes if the list is reordered.
		return position;
	}

	/**
	 * The cast throws ClassCastException at construction if the Activity is not a
	 * DefaultActivity_v3, which getView needs for its image loader.
	 */
	public VideoListAdapter_v3(Activity context, List<Map<String, Object>> itemList) {

		this.context = context;
		activity = (DefaultActivity_v3)context;
		dataList = itemList;
	}

	/**
	 * A missing key gives "" and only a key mapped to null gives def; for example {} gives ""
	 * while {"k": null} gives def. A non-String value throws ClassCastException.
	 */
	public String getString(Map<String, Object> map, String key, String def) {
		String value = map.containsKey(key) ? (String)map.get(key) : "";

		return value == null ? def : value;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Map<String, Object> item = dataList.get(position);

		// Inflates only when there is no recycled row; a recycled row keeps its views and has
		// every field overwritten below.
		if (v == null) {
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.v3_video_list_item, null);
		}
		final ViewHolder vh = new ViewHolder();
		vh.totalPlayTime = (TextView)v.findViewById(R.id.totalPlayTimeTV);
		vh.videoTitle = (TextView)v.findViewById(R.id.videoTitleTV);
		vh.videoPublic = (TextView)v.findViewById(R.id.videoPublicTV);
		vh.videoId = (TextView)v.findViewById(R.id.videoIdTV);
		vh.videoImg = (ImageView)v.findViewById(R.id.videoImgIV1);

		// 데이터값을 가져옵니다.
		String contentsKey = CommonUtil.getString(item, "contentsKey");
		String playTime = CommonUtil.getString(item, "playTime");
		String thumbnail = CommonUtil.getString(item, "thumbnail");
		String title = CommonUtil.getString(item, "title");
		String deployer = CommonUtil.getString(item, "deployer");

		// 데이터값을 화면에 표시해줍니다.
		vh.videoId.setText(contentsKey);
		vh.totalPlayTime.setText(playTime);
		// The play time is still set on the view but kept hidden while taking up its space.
		vh.totalPlayTime.setVisibility(View.INVISIBLE);
		vh.videoTitle.setText(title);
		vh.videoPublic.setText(deployer);

		ImageLoader imageLoader = activity.getImageLoader();
		// The raw thumbnail value is turned into a loadable URI by ImageUtil.getPath before it
		// reaches the loader.
		String imageUri = ImageUtil.getPath(thumbnail);
		// Display options come from the activity's static field; the listener decides whether to
		// fade the image in.
		imageLoader.displayImage(imageUri, vh.videoImg, DefaultActivity_v3.options, animateFirstListener);

		return v;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The synchronized wrapper locks each contains and add call on its own.
		 */
		static final List<String>	displayedImages	= Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			// A null bitmap is neither animated nor recorded, so a later successful load of the
			// same URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView)view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				if (firstDisplay) {
					// Fades in over 500 ms; a later load of the same URI, such as when scrolling
					// back to the row, shows it without the fade.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
