/*
 * Feeds a list or grid with book rows held as string-keyed maps, either recently read books or the
 * bookshelf, chosen by the book type given at construction. getView takes a row's book fields from
 * its jsondata when that parses to a non-empty map, and otherwise from the row itself. It inflates
 * one of two layouts, chosen by the column type. Each row's book layout carries an integer tag
 * that getView sets, and its click handler reads that tag to open either the detail screen or the
 * audio player. In edit mode the click instead reports the row to an external listener. The
 * setters for column type, edit mode and select-all each force a redraw.
 */
package com.soltaza.thechaek.v3.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.AudioPlayActivity_v4;
import com.soltaza.thechaek.v3.BookDetailActivity_v3;
import com.soltaza.thechaek.v3.DefaultActivity_v3;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.common.ImageUtil;
import com.soltaza.thechaek.v3.db.DBHander_v3;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talviza.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

public class RecentAndFavoriteAdapter_v3 extends BaseAdapter{
	
	public static final String TAG = RecentAndFavoriteAdapter_v3.class.getSimpleName();
	
	private static final int TYPE_BOOKMARK = 0;
	private static final int TYPE_BOOK = 1;
	
	private Context m_context = null;
	private List<Map<String, Object>> m_listData = new ArrayList<Map<String,Object>>();
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private int m_nType = 0;
	private int m_nGridType = 1;
	
	private int m_nBookType = 0; // 0:최근읽은책, 1:책장
	
	private Listener.BookMarkListAdapterListener_v3 m_listenr = null;
	private TreeSet<Integer> m_bookHeader = new TreeSet<Integer>();
	
	private boolean m_bEditMode = false;
	private int m_nCheckedAll = 0; // 1:전체선택, -1:전체해제
	
	private Class m_AudioPlayClass;
	 
	/**
	 * Keeps the caller's list object itself as the backing data, with no age filtering.
	 */
	public RecentAndFavoriteAdapter_v3(Context context, List<Map<String, Object>> m_listSearch, int nBookType) {

		m_context = context;
		m_listData = m_listSearch;
		
		m_nBookType = nBookType;
		
		m_AudioPlayClass = AudioPlayActivity_v4.class;

	}
	
	DBHander_v3 dbHandler = null;
	/**
	 * Keeps only rows whose age field matches nAge. The field holds one number or several joined
	 * by '|', so "3|5" matches an nAge of 3 or 5. Rows with an empty age are skipped.
	 */
	public RecentAndFavoriteAdapter_v3(Context context, List<Map<String, Object>> lstData, int nType, int nAge, int nBookType) {

		m_context = context;
		
		// Age Filter
		List<Map<String, Object>> item = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < lstData.size(); i++) {
			String strAge = CommonUtil.getString(lstData.get(i), "age");
			if (strAge.equals("") || strAge == null)
				continue;
			if (strAge.contains("|")) {
				String[] arr = strAge.split("\\|");
				// A row is added once per matching part, so an age of "3|3" adds the same row
				// twice. A non-numeric part throws NumberFormatException out of the constructor.
				for (int j = 0; j < arr.length; j++) {
					int m_nAge = Integer.parseInt(arr[j]);
					if (nAge == m_nAge) {
						item.add(lstData.get(i));
					}
				}
			} else {
				int m_nAge = Integer.parseInt(strAge);
				if (nAge == m_nAge) {
					item.add(lstData.get(i));
				}
			}
			
		}
		
		// Backed by a new list, so rows added to lstData later are not seen by this adapter.
		m_listData = item;
		
		m_nBookType = nBookType;
		
		m_AudioPlayClass = AudioPlayActivity_v4.class;
	}
	
	
	
	
	/**
	 * 0 selects the detailed layout that shows id, publisher and age/language; any other value
	 * selects the compact layout.
	 */
	public void setColumnType(int nType){
		
		m_nGridType = nType;
		notifyDataSetChanged();
	}
	
	public void setEditMode(boolean bEditMode){
		m_bEditMode = bEditMode;
		notifyDataSetChanged();
	}
	
	public void setCheckedAll(int nVal) {
		m_nCheckedAll = nVal;
		notifyDataSetChanged();
	}
	
	public void setBookmarkListener(Listener.BookMarkListAdapterListener_v3 listener){
		m_listenr = listener;
	}
	
	@Override
	public int getCount() {
		return m_listData != null ? m_listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return m_listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	private boolean m_bNFCTag = false;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reset for every row because milliSecondsToTimer sets it as a side effect when a recent
		// book is at least a day old. getView reads it right after that call.
		m_bNFCTag = false;
		
		final Map<String, Object> ov = m_listData.get(position); 
		
		// 최근읽은책
		String strBookID = CommonUtil.getString(ov, "bookid");
		if(strBookID.equals("")) strBookID=CommonUtil.getString(ov, "bookId");
		
		String strJsonData = CommonUtil.getString(ov, "jsondata");
		String strRegDate = CommonUtil.getString(ov, "regdate");
		
		// Recycled views remember the grid type they were inflated for. After setColumnType
		// changes the type, an old view is replaced instead of being reused with the wrong layout.
		if (convertView == null ||  (Integer) convertView.getTag(R.string.ID_GRIDTYPE) != m_nGridType) {
			
			LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if (m_nGridType == 0)
				convertView = mInflater.inflate(R.layout.v3_item_recent_favorite_1, null);
			else
				convertView = mInflater.inflate(R.layout.v3_item_recent_favorite_2, null);
			
			convertView.setTag(R.string.ID_GRIDTYPE,  m_nGridType);
		}
		
		

		Map<String, Object> mapJson = new HashMap<String, Object>();
		
		// Missing or malformed jsondata is only logged. mapJson then stays empty, and the fields
		// below come from the row map.
		try{
			JSONObject jsonObj = new JSONObject(strJsonData);
			mapJson = CommonUtil.JSONtoMap(jsonObj);
		}catch(Exception ex){
			Log.d(TAG, "EX22: " + ex.getMessage());
		}
		
		String bookId;
		String author;
		String title;
		String isbn;
		String coverUrl;
		String publisher; 
		String age;
		String ageName;
		String language;
		String languageName;
		
		if (mapJson.size() != 0) {
			// 최근 읽은 책
			bookId = CommonUtil.getString(mapJson, "bookId");
			author = CommonUtil.getString(mapJson, "author");
			title = CommonUtil.getString(mapJson, "title");
			isbn = CommonUtil.getString(mapJson, "isbn");
			coverUrl = CommonUtil.getString(mapJson, "coverUrl");
			publisher = CommonUtil.getString(mapJson, "publisher");
			age = CommonUtil.getString(mapJson, "age");
			ageName = CommonUtil.getString(mapJson, "ageName");
			language = CommonUtil.getString(mapJson, "language");
			languageName = CommonUtil.getString(mapJson, "languageName");
		} else {
			bookId = CommonUtil.getString(ov, "bookId");
			author = CommonUtil.getString(ov, "author");
			title = CommonUtil.getString(ov, "title");
			isbn = CommonUtil.getString(ov, "isbn");
			coverUrl = CommonUtil.getString(ov, "coverUrl");
			publisher = CommonUtil.getString(ov, "publisher");
			age = CommonUtil.getString(ov, "age");
			ageName = CommonUtil.getString(ov, "ageName");
			language = CommonUtil.getString(ov, "language");
			languageName = CommonUtil.getString(ov, "languageName");
		}
		
		
		// The views are looked up again on every call, because the holder is never stored on
		// convertView.
		final ViewHolder vh = new ViewHolder();
		vh._tvTitle = (TextView) convertView.findViewById(R.id.m_tvTitle);
		vh._tvAuthor = (TextView) convertView.findViewById(R.id.m_tvAuthor);
		vh._ivBookImage = (ImageView) convertView.findViewById(R.id.m_ivBookImage);
		vh._tvBookId = (TextView) convertView.findViewById(R.id.bookIdTV);
		vh._tvPublisher = (TextView) convertView.findViewById(R.id.m_tvPublisher);
		vh._tvLanguage = (TextView) convertView.findViewById(R.id.m_tvLanguage);
		vh._loBook = (ViewGroup) convertView.findViewById(R.id.m_loBook);
		vh._ivCheck = (ImageView) convertView.findViewById(R.id.m_ivCheck);
		vh._ivCheckBox = (ImageView) convertView.findViewById(R.id.m_ivCheckBox);
		
		vh._tvPassTime = (TextView) convertView.findViewById(R.id.m_tvPassTime);
		vh._ivNFCTag = (ImageView) convertView.findViewById(R.id.m_ivNFCTag);
		
		// The row map rides on the layout so that the click handler can read bookid and tagid from
		// the clicked view.
		vh._loBook.setTag(ov);
		
		vh._tvTitle.setText(title);
		vh._tvAuthor.setText(author);
		
		if (m_nGridType == 0) {
			vh._tvBookId.setText(bookId);
			vh._tvPublisher.setText(publisher);
			vh._tvLanguage.setText(ageName+" / "+languageName);
		} else {
			// In the compact layout, the author is hidden for recently read books and shown for
			// the bookshelf.
			if (m_nBookType == 0) {
				vh._tvAuthor.setVisibility(View.GONE);
			} else {
				vh._tvAuthor.setVisibility(View.VISIBLE);
			}
		}
		
		
		
		vh._loBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				try{
					// In edit mode the click only forwards the row, and does nothing if no
					// listener is set.
					if(m_bEditMode){
						if(_onBookListItemClickListener != null){
							_onBookListItemClickListener.onBookListItemClick(ov);
						}
					}else{
						
						final Map<String, Object> mapOV = (Map<String, Object>) v.getTag();
						final String strBookID = CommonUtil.getString(mapOV, "bookid");
						final String strTagID = CommonUtil.getString(mapOV, "tagid");
						
						// getView sets ID_BOOKTAG further down: 1 for recent books at least a day
						// old, 0 for newer recent books, and 3 for bookshelf books. Any exception
						// in this handler is swallowed.
						if (v.getTag(R.string.ID_BOOKTAG) != null) {
							if((Integer)v.getTag(R.string.ID_BOOKTAG) == 1) {
								// 현재읽고있는책
								CommonDialog comDialog = new CommonDialog(m_context);
								// Confirming the notice still opens the detail screen for the
								// row's bookid.
								comDialog.setOnButton1( R.string.TEXT_CONFIRM, new Listener.CommonDialog_v3_onClickListener() {
									@Override
									public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
										goBook(strBookID,0);
									}
								});
								comDialog.setIconImage(R.drawable.v3_popup_notice);
								comDialog.setMessage(R.string.MSG_ALREADY_READING_ONLY);
								comDialog.showDialog();
							} else if ((Integer)v.getTag(R.string.ID_BOOKTAG) == 0) {
								// 최근읽은 책
								
								if (strTagID != null && strTagID.compareTo("") != 0)
									goBook(strTagID,1);
								else {
									// A non-empty tagid opens the audio player with the tagid as
									// uid. Otherwise the detail screen opens with bookid, or with
									// bookId when bookid is empty.
									String strBookID2 = CommonUtil.getString(ov, "bookid");
									if(strBookID.equals("")) strBookID2=CommonUtil.getString(ov, "bookId"); 
									goBook(strBookID2,0);
								}
									
							} else if ((Integer)v.getTag(R.string.ID_BOOKTAG) == 3) {
								// 책장에 있는 책
								String strBookID2 = CommonUtil.getString(ov, "bookid");
								if(strBookID.equals("")) strBookID2=CommonUtil.getString(ov, "bookId");
								goBook(strBookID2,0);
							}
						}
					}
				}catch(Exception ex){}
			}
		});
		
		
		// For recent books, regdate is read as epoch milliseconds. A non-numeric value throws
		// NumberFormatException out of getView.
		if (m_nBookType == 0) {
			
			long regDate = Long.valueOf(strRegDate);
			
			// Elapsed time since regdate, e.g. a book registered 3,725,000 ms ago shows the
			// one-hour text.
			String strTmp = milliSecondsToTimer(new Date().getTime() - regDate);
			vh._tvPassTime.setVisibility(View.VISIBLE);
			vh._tvPassTime.setText(strTmp);
			
			// Must come after milliSecondsToTimer, the only place that sets m_bNFCTag.
			if (m_bNFCTag) {
				vh._ivNFCTag.setVisibility(View.VISIBLE);
				vh._loBook.setTag(R.string.ID_BOOKTAG, 1);
			} else {
				vh._ivNFCTag.setVisibility(View.GONE);
				vh._loBook.setTag(R.string.ID_BOOKTAG, 0);
			}
			
			
		} else {
			vh._tvPassTime.setVisibility(View.GONE);
			vh._ivNFCTag.setVisibility(View.GONE);
			
			vh._loBook.setTag(R.string.ID_BOOKTAG, 3);
		}
		
		
		if(m_bEditMode){
			
			// While m_nCheckedAll stays at 1 or -1, every rendered row has its checked value
			// overwritten in the data map. Individual choices therefore persist only once it is
			// set back to 0.
			if(m_nCheckedAll == 1)
				ov.put("checked", true);
			else if(m_nCheckedAll == -1)
				ov.put("checked", false);
			
			vh._ivCheckBox.setVisibility(View.VISIBLE);
			
			if(ov.get("checked") != null && ov.get("checked").equals(true))
				vh._ivCheck.setVisibility(View.VISIBLE);
			else
				vh._ivCheck.setVisibility(View.GONE);
			
		}else{
			vh._ivCheck.setVisibility(View.GONE);
			vh._ivCheckBox.setVisibility(View.GONE);
		}
		
		  
		// Requires the context to be a DefaultActivity_v3, whose loader and static display options
		// draw the cover; any other context fails this cast.
		ImageLoader imageLoader = ((DefaultActivity_v3)m_context).getImageLoader();
		String strCoverURL = ImageUtil.getPath(coverUrl);
		
		imageLoader.displayImage(strCoverURL, vh._ivBookImage, DefaultActivity_v3.options, animateFirstListener);
		
		return convertView;
	}
	
	public class ViewHolder{
		public TextView _tvTitle;
		public TextView _tvAuthor;
		public ImageView _ivBookImage;
		public TextView _tvBookId;
		public TextView _tvPublisher;
		public TextView _tvLanguage;
		public ViewGroup _loBook;
		public ImageView _ivCheck;
		public ImageView _ivCheckBox;
		
		public TextView _tvPassTime;
		public ImageView _ivNFCTag;
	}
	
	/**
	 * Type 0 opens BookDetailActivity_v3 with the id as bookId. Any other type opens the audio
	 * play activity with the id as uid.
	 */
	public void goBook(String bookId,int nType)
	{
		Intent i;
		if(nType==0){
			i = new Intent(m_context, BookDetailActivity_v3.class);
			i.putExtra("bookId", bookId);
		}
		else{
			i = new Intent(m_context, m_AudioPlayClass);
			i.putExtra("uid", bookId);
		}
		m_context.startActivity(i);
	}
	
	private OnBookListItemClickListener _onBookListItemClickListener;
	
	public void setOnBookListItemClickListener(OnBookListItemClickListener listener) {
		_onBookListItemClickListener = listener;
	}
	
	/**
	 * Receives the row map of an item clicked while edit mode is on.
	 */
	public interface OnBookListItemClickListener{
		public void onBookListItemClick(Map<String, Object> itemMap);
	}
	
	
	/**
	 * Returns only the largest non-zero unit as a formatted "before" string. A zero, negative or
	 * sub-second span returns an empty string. For 3,725,000 ms the spans are 3725 s, 62 min, 1 h
	 * and 0 days, so the hour text is formatted with 1.
	 */
	public String milliSecondsToTimer(long milliseconds)
    {
        String strRet = "";
        // Convert total duration into time
         int diffInSeconds = (int) (milliseconds / 1000);
         int diffInMinutes = (int) (milliseconds / (60 * 1000));
         int diffInHours = (int) (milliseconds / (60 * 60 * 1000));
         int diffInDays = (int) (milliseconds / (24 * 60 * 60 * 1000));
         
         // Smaller units are reduced modulo the next one up; the modulo result only matters where
         // days and hours are also zero.
         int seconds = diffInSeconds >= 60 ? diffInSeconds % 60 : diffInSeconds;
         int minutes = (diffInMinutes >= 60) ? diffInMinutes % 60 : diffInMinutes;
         int hours = (diffInHours >= 24) ? diffInHours % 24 : diffInHours;
         int days = diffInDays;
         
         // Days are never wrapped. For example, 90,061,000 ms gives 1 day, picks the day text and
         // sets m_bNFCTag.
         if (days > 0) {
        	 m_bNFCTag = true;
        	 strRet = String.format(m_context.getString(R.string.TEXT_DAYS_BEFORE), days);
         }else if (hours > 0) {
        	 strRet = String.format(m_context.getString(R.string.TEXT_HOUR_BEFORE), hours);
         }else if (minutes > 0) {
        	 strRet = String.format(m_context.getString(R.string.TEXT_MINUTE_BEFORE), minutes);   
         }else if (seconds > 0) {
        	 strRet = String.format(m_context.getString(R.string.TEXT_SECOND_BEFORE), seconds);
         } 
        // return timer string
        return strRet;
    }

	 /**
	  * Fades a cover in over 500 ms only the first time its URI loads. The URI list is static and
	  * synchronized, so every adapter instance shares it, and this class never removes entries
	  * from it.
	  */
	 private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	        
	 	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	 	
	     @Override
	     public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	         // A null bitmap skips the fade, and its URI is not recorded, so a later successful
	         // load still animates.
	         if (loadedImage != null) {
	             ImageView imageView = (ImageView) view;
	             boolean firstDisplay = !displayedImages.contains(imageUri);
	             if (firstDisplay) {
	                 FadeInBitmapDisplayer.animate(imageView, 500);
	                 displayedImages.add(imageUri);
	             }
	         }
	     }
	     
	    @Override
	    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	    	// Keeps the base failure handling and logs the reason, with an empty tag.
	    	super.onLoadingFailed(imageUri, view, failReason);
	    	Log.i("", failReason.toString());
	    }
	     
	 }

}
