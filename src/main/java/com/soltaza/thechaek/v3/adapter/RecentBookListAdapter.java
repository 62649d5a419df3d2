/*
 * Feeds a ListView of book and bookmark rows, each a string-keyed map, and picks a layout and
 * binding for each row from the list mode m_nType and the row's ITEMTYPE. The constructors build
 * the row list in one of three ways: the caller's list as given, a flat list of each book followed
 * by its bookmarks read from the database, or only the books that match one age. The setters for
 * edit mode, select-all, display-on-main and mode each call notifyDataSetChanged, so getView
 * redraws with the new state. getView also writes "checked" and "NFCTag" back into the row maps,
 * so callers reading rows through getItem see those flags. Book taps in edit mode go to
 * OnBookListItemClickListener, and bookmark button presses go to m_listenr.
 */
package com.soltaza.thechaek.v3.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.BookDetailActivity_v3;
import com.soltaza.thechaek.v3.DefaultActivity_v3;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.common.CommonConstants;
import com.soltaza.thechaek.v3.common.ImageUtil;
import com.soltaza.thechaek.v3.db.DBHander_v3;
import com.soltaza.thechaek.v3.util.Functions;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class RecentBookListAdapter extends BaseAdapter {
	
	public static final String TAG = RecentBookListAdapter.class.getSimpleName();
	private      Context 			m_context    			 = null;
	/**
	 * Starts as an empty list so the mode-1 constructor can append to it; other paths replace it,
	 * and the first constructor and the non-1 branch of the second keep the caller's own list
	 * object, so a deletion here also changes that list.
	 */
	private      List<Map<String, Object>>  m_listData       	 = new ArrayList< Map<String, Object>>();
	private      ImageLoadingListener animateFirstListener 	 = new AnimateFirstDisplayListener();
	/**
	 * List mode read by getView: 0 draws recent-book rows, 3 draws book items with the day-old
	 * marker, and any other value draws book headers and bookmark rows by ITEMTYPE.
	 */
	private      int				 m_nType                 = 0;
	/**
	 * Receives bookmark button presses: code 0 with the row map for select, code 1 with null for
	 * delete.
	 */
	private      Listener.BookMarkListAdapterListener_v3	m_listenr = null;
	
	private      TreeSet<Integer> m_bookHeader 				 = new TreeSet<Integer>();
	private      final static int TYPE_BOOKMARK 			     = 0;
	private      final static int TYPE_BOOK 				     = 1;
	private		 boolean		m_bEditMode				     = false;
	/**
	 * 1 forces each drawn row checked, -1 forces each drawn row unchecked, and any other value
	 * leaves each row's own "checked" entry; it has effect only in edit mode.
	 */
	private      int            m_nCheckedAll                 = 0;
	/**
	 * Stays -1 until setColumnType sets it to TYPE_BOOKMARK; from then on, mode-0 rows always
	 * inflate a new view instead of reusing convertView.
	 */
	private      int            m_nItemType                   = -1;
	
	private OnBookListItemClickListener _onBookListItemClickListener;
	/**
	 * Created only by the three-argument constructor, which uses it to read each book's bookmarks;
	 * null otherwise.
	 */
	DBHander_v3 dbHandler = null;
	private boolean m_bDisplayOnMain = false;
	/**
	 * Keeps the caller's list itself in mode 0; no database handler is created.
	 */
	public RecentBookListAdapter(Context context, ArrayList< Map<String, Object>> lstData) {
		m_context = context;
		m_listData = lstData;
		m_nType = TYPE_BOOKMARK;
	}	

	/**
	 * 
	 * @param context
	 * @param lstData
	 * @param nType (북마크  :0 , 책별 북마크 : 1)
	 */
	public RecentBookListAdapter(Context context, List< Map<String, Object>> lstData, int nType) {
		m_context = context;
		m_nType = nType;
		dbHandler = new DBHander_v3(m_context, null, null, 7);
		// In mode 1 the rows become a flat sequence of a book marked BOOK followed by its stored
		// bookmarks marked BOOKMARK, e.g. book A with two marks and book B with none give A, a1,
		// a2, B; the caller's maps are changed in place by these puts.
		if(nType==1) {
			for ( int i= 0; i < lstData.size(); i++) {
				String strBookID = CommonUtil.getString(lstData.get(i), "bookid");
				lstData.get(i).put("ITEMTYPE", "BOOK");		//  북마크 아님
				m_listData.add(lstData.get(i));
				
				List<Map<String, Object>> itemList = dbHandler.getBookMark(strBookID);
				for (int j= 0; j < itemList.size(); j++) {
					// A bookmark without V3BID is stamped with its book's id, because getView
					// reads a bookmark row's book id from V3BID.
					if(itemList.get(j).containsKey("V3BID") != true) {
						itemList.get(j).put("V3BID", strBookID);
					}
					itemList.get(j).put("ITEMTYPE", "BOOKMARK");
					m_listData.add(itemList.get(j));
				}

			}
		}
		else {
			// Any other mode shares the caller's list directly and adds no ITEMTYPE.
			m_listData = lstData;
		}
	}
	
	/**
	 * Keeps only books whose "age" matches nAge, e.g. nAge 5 and age "3|5|7" split into 3, 5 and
	 * 7, and the 5 keeps the row; rows with an empty age are dropped, a part that is not an
	 * integer makes Integer.parseInt throw out of the constructor, and a row is added once for
	 * each matching part.
	 */
	public RecentBookListAdapter(Context context, List<Map<String, Object>> lstData, int nType, int nAge) {
		m_context = context;
		m_nType = nType;
		
		List<Map<String, Object>>item = new ArrayList<Map<String,Object>>();
		for ( int i= 0; i < lstData.size(); i++) {
			String strAge = CommonUtil.getString(lstData.get(i), "age");
			if(strAge.equals("")|| strAge == null) {
			}
			else {
				if(strAge.contains("|")==true) {		//여러개의 연령이 들어 있음.
					String[] arr = strAge.split("\\|");
					int m_nAge;
					for ( int j= 0; j < arr.length; j++) {
						m_nAge = Integer.parseInt(arr[j]);
						if(nAge == m_nAge) {
							item.add(lstData.get(i));
						}	
					}	
				}
				else {		//하나만 들어 있음
					int m_nAge = Integer.parseInt(strAge);
					if(nAge == m_nAge) {
						item.add(lstData.get(i));
					}
				}			
			}	
		}
		m_listData = item;
	}
	
	/**
	 * Makes getView inflate the _onmain layouts for modes 0 and 3 from now on.
	 */
	public void setDisplayOnMain() {
		m_bDisplayOnMain = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Answers TYPE_BOOK only for positions stored in m_bookHeader; getView does not use this and
	 * reads each row's ITEMTYPE instead.
	 */
	@Override
	public int getItemViewType(int position) {
		return m_bookHeader.contains(position) ? TYPE_BOOK	 : TYPE_BOOKMARK;
	}
	
	/**
	 * Besides changing the mode, setting m_nItemType to TYPE_BOOKMARK makes every later mode-0 row
	 * inflate a fresh view rather than reuse convertView.
	 */
	public void setColumnType(int nType) {
		m_nItemType = TYPE_BOOKMARK;
		m_nType = nType;
		notifyDataSetChanged();
	}
	
	public void setEditMode(boolean bEditMode) {
		m_bEditMode = bEditMode;
		notifyDataSetChanged();
	}
	
	/**
	 * getView applies the value only to rows as it draws them, so rows never scrolled into view
	 * keep their old "checked" entry.
	 */
	public void setCheckedAll(int nVal) {
		m_nCheckedAll = nVal;
		notifyDataSetChanged();
	}
	
	public void setBookmarkListener(Listener.BookMarkListAdapterListener_v3 listener) {
		m_listenr = listener;
	}
 
	@Override
	public int getCount() {
		return m_listData.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Picks the layout from m_nType, and from the row's ITEMTYPE for modes other than 0 and 3,
	 * then binds it in one of three branches: mode-3 non-book items, bookmark rows outside mode 0,
	 * and book rows for everything else. Each call fills a fresh holder through findViewById
	 * instead of caching one on the view.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String, Object> ov = m_listData.get(position);
		
		// Only an ITEMTYPE of BOOK, in any letter case, counts as a book; any other or missing
		// value is treated as a bookmark.
		final int nItemViewType = (CommonUtil.getString(ov, "ITEMTYPE").compareToIgnoreCase("BOOK")==0) ? TYPE_BOOK : TYPE_BOOKMARK;
	
		String strRegDate = CommonUtil.getString(ov, "regdate");
		if (m_nType==TYPE_BOOKMARK) {
			// A recycled view is reused only while m_nItemType is still -1, that is, before
			// setColumnType has been called.
			if (convertView == null || m_nItemType ==TYPE_BOOKMARK) {				
				LayoutInflater mInflater = (LayoutInflater)this.m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(m_bDisplayOnMain) {
					convertView = mInflater.inflate(R.layout.v3_recent_book_list_item_onmain, null);
				}
				else {
					convertView = mInflater.inflate(R.layout.v3_recent_book_list_item, null);
				}
			}
		}
		else if(m_nType==3) {
			LayoutInflater mInflater = (LayoutInflater)this.m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if(m_bDisplayOnMain) {
				convertView = mInflater.inflate(R.layout.v3_item_book_onmain, null);
			}
			else {
				convertView = mInflater.inflate(R.layout.v3_item_book, null);
			}
		}
		else {
			LayoutInflater mInflater = (LayoutInflater)this.m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			if(m_nType == TYPE_BOOKMARK) {
				convertView = mInflater.inflate(R.layout.v3_recent_book_list_item, null);
			}
			else {
				// For the remaining modes the layout follows the row: book header or bookmark.
				switch(nItemViewType) {
					case TYPE_BOOK:
							convertView = mInflater.inflate(R.layout.v3_bookmark_book_list_item, null);		
						break;

					case TYPE_BOOKMARK:
							convertView = mInflater.inflate(R.layout.v3_bookmark_list_item, null);
						break;
				}
			}
		}
		
		// For mode-3 rows that are not books, the title and cover come from the jsondata column;
		// if it fails to parse, the exception is only logged, the map stays empty, and those views
		// keep whatever the layout holds.
		if (nItemViewType != TYPE_BOOK && m_nType == 3) {
			String bookId, title, strBookID, coverUrl;
			String strJsonData;

			strBookID = CommonUtil.getString(ov, "bookid");
			strJsonData = CommonUtil.getString(ov, "jsondata"); 
			
			Map<String,Object> json = new HashMap<String, Object>();
			try {
				json = CommonUtil.JSONtoMap(new JSONObject(strJsonData));
			}
			catch(Exception ex) {
				Log.d(TAG, "EX22: "+ex.getMessage());;
			}
						
			ViewHolder vh = new ViewHolder();
			vh.bookTitle = (TextView)convertView.findViewById(R.id.m_txtTitle);
			vh.bookAlbumImg = (ImageView)convertView.findViewById(R.id.m_ivImage);
			vh.bookLayout = (ViewGroup)convertView.findViewById(R.id.m_LinearLayout_1);
			vh.imgChk = (ImageView) convertView.findViewById(R.id.m_ivCheck);
			vh.imgChkBack = (ImageView) convertView.findViewById(R.id.m_ivCheckBox);
			ImageView _nfc = (ImageView) convertView.findViewById(R.id.m_nfc);
			
			vh._ivNFCTag = (ImageView) convertView.findViewById(R.id.m_nfc);
			
			if(json.size() != 0) {
				bookId = CommonUtil.getString(json, "bookId");
				title = CommonUtil.getString(json, "title");
				coverUrl = CommonUtil.getString(json, "coverUrl");
				vh.bookTitle.setText(title);
				vh.bookLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(m_bEditMode) {
							if( _onBookListItemClickListener!= null){
								_onBookListItemClickListener.onBookListItemClick(ov);
							}						
						}
					}
				});							

				// m_context must be a DefaultActivity_v3, because the shared ImageLoader and
				// display options come from it; the cast throws for any other context.
				ImageLoader imageLoader = ((DefaultActivity_v3)m_context).getImageLoader();
				String strImg = ImageUtil.getPath(coverUrl);
				// animateFirstListener fades a cover in only the first time its URI is shown.
				imageLoader.displayImage(strImg, vh.bookAlbumImg, DefaultActivity_v3.options, animateFirstListener);
			}
			
			
			// In edit mode the checkbox background shows and the tick follows the row's "checked"
			// flag, where only a Boolean true counts, unless select-all (1) or clear-all (-1)
			// overrides it and writes the new value back into the row.
			if(m_bEditMode) {
				vh.imgChkBack.setVisibility(View.VISIBLE);
				
			     if(ov.get("checked")!= null && ov.get("checked").equals(true)  ) {
			    	 vh.imgChk.setVisibility(View.VISIBLE);
			     }
			     else {
			    	 vh.imgChk.setVisibility(View.GONE);
			     }
			     if(m_nCheckedAll == 1) {
			    	 vh.imgChk.setVisibility(View.VISIBLE);
			    	 ov.put("checked", true);
			     }
			     else if(m_nCheckedAll == -1) {
			    	 vh.imgChk.setVisibility(View.GONE);
			    	 ov.put("checked", false);
			     }
			}
			else {			
				vh.imgChk.setVisibility(View.GONE);	
				vh.imgChkBack.setVisibility(View.GONE);
			}
			
			// regdate must be a decimal count of milliseconds since the epoch, as Date.getTime
			// returns; Long.valueOf sits outside the try, so an empty or non-numeric value throws
			// out of getView.
			Long regDate = Long.valueOf(strRegDate);
			Long curDate = new Date().getTime();
			
			try{
				// The marker shows once a full day has passed since registration, e.g. 90,000,000
				// ms ago gives days = 1 and shows it, while 23 hours gives 0 and hides it; the
				// result is also stored in the row as NFCTag.
				boolean m_bNFCTag = this.milliSecondsToTimer((curDate - regDate));
				if(m_bNFCTag){		//하루 이상 지난 태그
					vh._ivNFCTag.setVisibility(View.VISIBLE);
				}
				else {
					vh._ivNFCTag.setVisibility(View.GONE);
				}
				ov.put("NFCTag", m_bNFCTag);
			}
			catch(Exception ex) {
				Log.d(TAG, "EX22: "+ex.getMessage());;
			}
		}
		else if (nItemViewType==TYPE_BOOKMARK && m_nType != TYPE_BOOKMARK){
			ViewHolderBM vh = new ViewHolderBM();
			vh.chapterTV = (TextView) convertView.findViewById(R.id.chapterTV);
			vh.languageTV = (TextView) convertView.findViewById(R.id.languageTV);
			vh.deleteBtn = (Button) convertView.findViewById(R.id.bookMarkDelBtn);
			vh.bookMarkSelBtn = (Button) convertView.findViewById(R.id.bookMarkSelBtn);
			vh.regSeekPosTV = (TextView) convertView.findViewById(R.id.regSeekPosTV);
			
			String bookid = CommonUtil.getString(ov, "V3BID");
			String pageno = CommonUtil.getString(ov, "pageNo");
			String chapter = CommonUtil.getString(ov, "chapter");
			String time = CommonUtil.getString(ov, "time");
			String strSeekPosition = CommonUtil.getString(ov, "seekposition");
			String language = CommonUtil.getString(ov, "language");
			

			// seekposition must parse as an int; an empty or non-numeric value throws
			// NumberFormatException out of getView.
			int nSeekPosition = Integer.parseInt(strSeekPosition);
			String strDisplaySeekPosition = Functions.getDisplayDurationWithMS(nSeekPosition);
			
			// idx must be present and boxed as an Integer; the cast unboxes it and throws on null
			// or on any other type.
			int idx = (int) ov.get("idx");
			
			ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			vh.languageTV.setText("("+language+")");
			vh.chapterTV.setText("\u25A0 "+ chapter);
			
			// The extra image shows only when this bookmark sits at list position 0.
			if ( position==0 ) {
				imageView1.setVisibility(View.VISIBLE);
			} else {
				imageView1.setVisibility(View.GONE);
			}
			vh.regSeekPosTV.setText(" "+ strDisplaySeekPosition);
			vh.deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Deletion waits for the dialog's confirm button, which removes the row at the
					// position captured when this view was bound and then redraws; cancel does
					// nothing. The row leaves m_listData only, and this code does not touch the
					// database.
					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(m_context);	
					alert_confirm.setMessage(R.string.MSG_BOOKMARK_DEL).setCancelable(false).setPositiveButton(R.string.TEXT_CONFIRM,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									m_listData.remove(position);
									notifyDataSetChanged();
								}
								
							}).setNegativeButton(R.string.TEXT_CANCEL,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					AlertDialog alert = alert_confirm.create();
					alert.show();
					// 리스너 호출
					if(m_listenr != null) {
						// show() does not block, so the listener gets code 1 as soon as the dialog
						// appears, before the user has confirmed or cancelled.
						m_listenr.BookMarkListAdapterListener_v3_onClickButton(1, null);
					}
				}
			});

			// The row map rides on the button's tag so the click handler can pass the chosen
			// bookmark to the listener with code 0.
			vh.bookMarkSelBtn.setTag(ov);		
			vh.bookMarkSelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 리스너 호출
					if(m_listenr != null) {
						m_listenr.BookMarkListAdapterListener_v3_onClickButton(0, v.getTag());
					}
				}
			});
		} else {
			// Every remaining case ends up here: mode-0 rows, and rows whose ITEMTYPE is BOOK in
			// other modes.
			String bookId, author, title, strBookID, isbn, coverUrl, publisher, age, language;
			String strJsonData;

			strBookID = CommonUtil.getString(ov, "bookid");
			strJsonData = CommonUtil.getString(ov, "jsondata"); 
			
			Map<String,Object> json = new HashMap<String, Object>();
			try {
				json = CommonUtil.JSONtoMap(new JSONObject(strJsonData));
			}
			catch(Exception ex) {
				Log.d(TAG, "EX22: "+ex.getMessage());;
			}
						
			ViewHolder vh = new ViewHolder();
			vh.bookTitle = (TextView)convertView.findViewById(R.id.bookTitleTV);
			vh.bookAuthor = (TextView)convertView.findViewById(R.id.bookAuthorTV);
			vh.bookAlbumImg = (ImageView)convertView.findViewById(R.id.bookAlbumThumbIV);
			vh.bookIdTV = (TextView)convertView.findViewById(R.id.bookIdTV);
			vh.bookPublisherTV = (TextView)convertView.findViewById(R.id.bookPublisherTV);
			vh.bookLanguageTV = (TextView)convertView.findViewById(R.id.bookLanguageTV);
			vh.bookLayout = (ViewGroup)convertView.findViewById(R.id.bookLinearLayout1);
			vh.imgChk = (ImageView) convertView.findViewById(R.id.m_ivCheck);
			vh.imgChkBack = (ImageView) convertView.findViewById(R.id.m_ivCheckBox);

			// In mode 0 with an absent or unparseable jsondata, the book fields come from the row
			// map itself; in every other case they come from the parsed JSON, even when it is
			// empty.
			if(m_nType == TYPE_BOOKMARK && json.size() == 0) {
				bookId = CommonUtil.getString(ov, "bookId");
				author = CommonUtil.getString(ov, "author");
				title = CommonUtil.getString(ov, "title");
				isbn = CommonUtil.getString(ov, "isbn");
				coverUrl = CommonUtil.getString(ov, "coverUrl");
				publisher = CommonUtil.getString(ov, "publisher");
				age = CommonUtil.getString(ov, "age");
				language = CommonUtil.getString(ov, "language");		
				
				vh.bookTitle.setText(title);
				vh.bookAuthor.setText(author);
				vh.bookIdTV.setText(bookId);
				vh.bookPublisherTV.setText(publisher);
				// Age and language codes are looked up in CommonConstants tables, fall back to the
				// literal "기타" when not found, and are joined with " | ".
				vh.bookLanguageTV.setText(CommonUtil.getString(CommonConstants.age, age, "기타")+" | "+CommonUtil.getString(CommonConstants.language, language, "기타"));	

				vh.bookLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(m_bEditMode) {
							if( _onBookListItemClickListener!= null){
								_onBookListItemClickListener.onBookListItemClick(ov);
							}
						}
					}
				});	
								
				ImageLoader imageLoader = ((DefaultActivity_v3)m_context).getImageLoader();
				String strImg = ImageUtil.getPath(coverUrl);
				imageLoader.displayImage(strImg, vh.bookAlbumImg, DefaultActivity_v3.options, animateFirstListener);
			}
			else {
				bookId = CommonUtil.getString(json, "bookId");
				author = CommonUtil.getString(json, "author");
				title = CommonUtil.getString(json, "title");
				isbn = CommonUtil.getString(json, "isbn");
				coverUrl = CommonUtil.getString(json, "coverUrl");
				publisher = CommonUtil.getString(json, "publisher");
				age = CommonUtil.getString(json, "age");
				language = CommonUtil.getString(json, "language");		
				
				vh.bookTitle.setText(title);
				vh.bookAuthor.setText(author);
				vh.bookIdTV.setText(bookId);
				vh.bookPublisherTV.setText(publisher);
				vh.bookLanguageTV.setText(CommonUtil.getString(CommonConstants.age, age, "기타")+" | "+CommonUtil.getString(CommonConstants.language, language, "기타"));	

				vh.bookLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(m_bEditMode) {
							if( _onBookListItemClickListener!= null){
								_onBookListItemClickListener.onBookListItemClick(ov);
							}
						}
					}
				});							
				
				ImageLoader imageLoader = ((DefaultActivity_v3)m_context).getImageLoader();
				String strImg = ImageUtil.getPath(coverUrl);
				imageLoader.displayImage(strImg, vh.bookAlbumImg, DefaultActivity_v3.options, animateFirstListener);
					
			}
			
			
			
			// This tick logic matches the mode-3 branch, so any change to the select-all rules
			// must be made in both places.
			if(m_bEditMode) {
				vh.imgChkBack.setVisibility(View.VISIBLE);
			     if(ov.get("checked")!= null && ov.get("checked").equals(true)  ) {
			    	 vh.imgChk.setVisibility(View.VISIBLE);
			     }
			     else {
			    	 vh.imgChk.setVisibility(View.GONE);
			     }
			     if(m_nCheckedAll == 1) {
			    	 vh.imgChk.setVisibility(View.VISIBLE);
			    	 ov.put("checked", true);
			     }
			     else if(m_nCheckedAll == -1) {
			    	 vh.imgChk.setVisibility(View.GONE);
			    	 ov.put("checked", false);
			     }
			}
			else {			
				vh.imgChk.setVisibility(View.GONE);	
				vh.imgChkBack.setVisibility(View.GONE);
			}
		}		

		return convertView;
	}


	/**
	 * Receives the row map of a book tapped while edit mode is on; taps outside edit mode are not
	 * reported.
	 */
	public interface OnBookListItemClickListener {
		public void onBookListItemClick(Map<String, Object> item);
	}
	
	/**
	 * Opens BookDetailActivity_v3 and passes the id in the "bookId" extra.
	 */
	public void goBookDetail(String _bookId) {
		Intent i = new Intent(m_context, BookDetailActivity_v3.class);

		i.putExtra("bookId", _bookId);
		m_context.startActivity(i);
	}
	
	
	public void setOnBookListItemClickListener(OnBookListItemClickListener listener) {
		_onBookListItemClickListener = listener;
	}
	
	/**
	 * Only the whole-day count decides the result: milliseconds / 86,400,000 must be at least 1,
	 * e.g. 172,800,000 gives 2 and true. A negative span, as from a regdate in the future, gives
	 * zero or fewer days and so false.
	 */
	public Boolean milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        
        // Convert total duration into time
           int days = (int)( milliseconds / (24*60*60*1000));
           int hours = (int)( (milliseconds / (60*60*1000)) % 24);
           int minutes = (int)( (milliseconds / (60*1000)) % 60);
           int seconds = (int) (milliseconds / 1000) % 60 ;
           // true once at least one whole day has passed
           if(days > 0){
        	   return true;
           }
           else if(hours > 0){
               finalTimerString = hours + "시간";
           }   
           else if(minutes > 0){
               finalTimerString = minutes + "분";
           }
           else if(seconds > 0){
               finalTimerString = seconds + "초";
           }
           return false;
    }
	
	/**
	 * Shared by the mode-3 and book branches, which look up different view ids; a field a branch
	 * does not fill stays null, e.g. _ivNFCTag is set only in mode 3.
	 */
	public class ViewHolder {
		public ViewGroup bookLayout;
		public TextView bookTitle, bookAuthor, bookIdTV, bookPublisherTV, bookLanguageTV;
	    public ImageView bookAlbumImg;
		public ImageView imgChk, imgChkBack;
		public ImageView _ivNFCTag;
	}
	
	/**
	 * Views of one bookmark row, filled afresh on each getView call.
	 */
	public class ViewHolderBM {
		public TextView chapterTV, languageTV, regSeekPosTV;
		public Button deleteBtn, bookMarkSelBtn;
	}
	
	/**
	 * Fades a cover in over 500 ms the first time each image URI finishes loading; later loads of
	 * the same URI appear without animation, and a null bitmap gets neither the animation nor a
	 * record.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so every adapter instance shares one record of URIs already faded in; entries
		 * are only ever added, never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
