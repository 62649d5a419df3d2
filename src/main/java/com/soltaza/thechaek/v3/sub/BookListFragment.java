/*
 * Shows a horizontal strip of books and sends each tapped item to the right screen. onCreateView
 * inflates the layout and opens the database handle. setType must be called after it, because it
 * reads m_db, m_lvItem and m_viewRoot. setType fills the strip from the recently read list, the
 * favorites list or a list the caller supplies. onItemClick then reads the tapped item's map and
 * opens a notice dialog, a publisher's book list, the audio player or the book detail screen.
 */
package com.soltaza.thechaek.v3.sub;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.AudioPlayActivity_v4;
import com.soltaza.thechaek.v3.BookDetailActivity_v3;
import com.soltaza.thechaek.v3.BookListActivity_v3;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.adapter.BookListAdapter_v3;
import com.soltaza.thechaek.v3.adapter.RecentBookListAdapter;
import com.soltaza.thechaek.v3.common.CommonFunctions_v3;
import com.soltaza.thechaek.v3.controls.HorizontalListView;
import com.soltaza.thechaek.v3.db.DBHander_v3;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.talviza.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookListFragment extends Fragment implements AdapterView.OnItemClickListener {
	public final static String TAG = BookListFragment.class.getSimpleName();	
	
	public static int				DEF_MOVE_HEIGHT_EXCEPT = 30;

	/**
	 * Holds either a string resource id (TEXT_CUR_READ, TEXT_FREEBOOK) or the literal 1. Both
	 * setType and onItemClick compare it against these values.
	 */
	private int						m_nType = 0;
	private View					m_viewRoot = null;
	private TextView				m_tvTitle = null;
	private HorizontalListView		m_lvItem = null;
	private DBHander_v3			m_db = null;
	private BookListAdapter_v3	m_adapter = null;
	private String					m_strEmptyText = "";
	private PointF					m_ptOld = new PointF();
	
	private String					m_strFreeDate = "";
	/**
	 * Set in onCreateView; both goAudioPlayer overloads start this activity class.
	 */
	private Class					m_AudioPlayClass;
	
	/**
	 * With bHideWhenEmpty, an empty list hides the whole root view, and nothing here shows it
	 * again. lstData is read only in the last branch, so it must be non-null there.
	 */
	public void setType(int nType, List<Map<String, Object>> lstData, boolean bHideWhenEmpty) {
		m_nType = nType;
		if(m_nType == R.string.TEXT_CUR_READ) {
			ArrayList<Map<String, Object>> lstRecentBookList = m_db.getRecentBookList();
			RecentBookListAdapter adapter = new RecentBookListAdapter(getActivity(), lstRecentBookList, 3);
			adapter.setDisplayOnMain();
			m_lvItem.setAdapter(adapter);
			if(bHideWhenEmpty && lstRecentBookList.size() <= 0) {
				m_viewRoot.setVisibility(View.GONE);
			}
		}
		else if(m_nType == 1) {
			ArrayList<Map<String, Object>> lstRecentBookList = m_db.getFavoriteBookList();
			RecentBookListAdapter adapter = new RecentBookListAdapter(getActivity(), lstRecentBookList);
			adapter.setDisplayOnMain();
			m_lvItem.setAdapter(adapter);
			if(bHideWhenEmpty && lstRecentBookList.size() <= 0) {
				m_viewRoot.setVisibility(View.GONE);
			}
		}
		else {
			// m_adapter is assigned only in this branch; the other two branches leave it
			// unchanged.
			m_adapter = new BookListAdapter_v3(getActivity(), lstData, R.layout.v3_item_book_onmain);
			m_lvItem.setAdapter(m_adapter);
			if(bHideWhenEmpty && lstData.size() <= 0) {
				m_viewRoot.setVisibility(View.GONE);
			}
		}		
		// Set in every branch, after the adapter, so taps reach onItemClick whatever the type.
		m_lvItem.setOnItemClickListener(this);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Detaches the given container from its own parent, if it has one. The layout is still
		// inflated against it with attachToRoot false.
		if (container != null) {
			ViewGroup parent = (ViewGroup) container.getParent();
			if (parent != null) {
				parent.removeView(container);
			}
		}
		m_AudioPlayClass = AudioPlayActivity_v4.class;
		
		m_viewRoot = (View)inflater.inflate(R.layout.v3_fragment_booklist, container, false);
		m_tvTitle = (TextView)m_viewRoot.findViewById(R.id.m_tvTitle);
		m_lvItem = (HorizontalListView)m_viewRoot.findViewById(R.id.m_blist_lvItem);
		
		// Keep the parent from stealing touches until a horizontal drag is recognised
		m_viewRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			      try{ 
			    	  if(event.getAction() == MotionEvent.ACTION_DOWN) {
			    		  m_ptOld = new PointF(event.getX(), event.getY());
			    		  // On ACTION_DOWN the start point is stored, and the parent is told not
			    		  // to intercept when the helper accepts this touch.
			    		  if(CommonFunctions_v3.isCheckExceptForSlideMenu_OnTouch(event)) {
			    			  v.getParent().requestDisallowInterceptTouchEvent(true);
			    		  }
			    		  Log.d(TAG, "onTouch");
			    	  }else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			    		  PointF ptNew = new PointF(event.getX(), event.getY());
			    		  // On each move, the drag from the stored down point to the current point
			    		  // is checked. When the helper accepts it, the parent may intercept
			    		  // again.
			    		  if(CommonFunctions_v3.isCheckExceptForHorizontalListView(m_ptOld, ptNew)) {
			    			  v.getParent().requestDisallowInterceptTouchEvent(false);
			    			  Log.d(TAG, "onTouch: release");
			    		  }
			    	  }
			          
			      }
			      catch(Exception e){
			          int nStart = 0;
			          int nNext = 0;
			          nNext = nStart + 1;
			      }
				// Returning false leaves the event to the view's normal handling.
				return false;
			}
		});
		
		
		// setType queries this handle, so it must exist before setType runs.
		m_db = new DBHander_v3(getActivity(), null, null, 7); 
		
		
		return m_viewRoot;
	}
	
	
	/**
	 * Before onCreateView the title view is null and the text is dropped.
	 */
	public void setTitle(String strTitle) {
		if(m_tvTitle != null) {
			m_tvTitle.setText(strTitle);
		}
	}
	
	public HorizontalListView getListView() {
		return m_lvItem;
	}
	
	
	public void goBookDetail(String bookId){
		Intent i = new Intent(getActivity(), BookDetailActivity_v3.class);
		i.putExtra("bookId", bookId);
		
		getActivity().startActivity(i);		
}
	
	/**
	 * Passes no free date; the tag-id path in onItemClick calls this with a null bookId.
	 */
	public void goAudioPlayer(String tagId,String bookId){
		Intent i = new Intent(getActivity(), m_AudioPlayClass);
		i.putExtra("uid", tagId);
		i.putExtra("bookId", bookId);
		i.putExtra("FROM", true);
		
		getActivity().startActivity(i);		
	}
	
	public void goAudioPlayer(String tagId,String bookId,String freeDate){
		Intent i = new Intent(getActivity(), m_AudioPlayClass);
		i.putExtra("uid", tagId);
		i.putExtra("bookId", bookId);
		i.putExtra("freedate", freeDate);
		i.putExtra("FROM", true);
		
		getActivity().startActivity(i);		
	}
	
	public void goBookList(String cpId,String cpName){
		Intent i = new Intent(getActivity(), BookListActivity_v3.class);
		i.putExtra("cpId", cpId);
		i.putExtra("cpName", cpName);
		
		getActivity().startActivity(i);		
	}
	
	/**
	 * No null check, so this needs onCreateView to have run.
	 */
	public void setVisibility(int visibility) {
		m_viewRoot.setVisibility(visibility);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			@SuppressWarnings("unchecked")
			final  Map<String, Object> ov = (Map<String, Object>)m_lvItem.getAdapter().getItem(position);
			String strCpID = CommonUtil.getString(ov, "cpId");
			if(CommonUtil.getString(ov, "NFCTag").equals("true")) {
				CommonDialog comDialog = new CommonDialog(getActivity());
				comDialog.setIconImage(R.drawable.v3_popup_notice);
				comDialog.setMessage(R.string.MSG_ALREADY_READING_ONLY);
				// The detail screen opens only after the user confirms the notice.
				comDialog.setOnButton1(R.string.TEXT_CONFIRM, new Listener.CommonDialog_v3_onClickListener() {				
					@Override
					public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
							String strBookID = CommonUtil.getString(ov, "bookid");
							if(strBookID.equals("")) strBookID = CommonUtil.getString(ov, "bookId");
							goBookDetail(strBookID);
					}
				});
				comDialog.showDialog();
			}
			else if(!strCpID.equals("")) {
				String strCpName = CommonUtil.getString(ov, "cpName");
				goBookList(strCpID, strCpName);
				return;
			}
			else {
				String strBookID = CommonUtil.getString(ov, "bookid");
				String strFreeDate = CommonUtil.getString(ov, "freedate");
				if(strBookID.equals("")) strBookID = CommonUtil.getString(ov, "bookId");
				
				String strTagID = CommonUtil.getString(ov, "tagid");
				// Example: tagid "A1" with bookid "B9" calls goAudioPlayer("A1", null), so the
				// book id is not passed.
				if(strTagID.length() > 0){
					goAudioPlayer(strTagID,null);				
				}else{
					// Example: an item with no tagid in a TEXT_FREEBOOK strip opens the player
					// with a fixed uid and the item's freedate. In any other strip type it opens
					// the book detail screen.
					if(m_nType == R.string.TEXT_FREEBOOK){
						goAudioPlayer("OKK",strBookID,strFreeDate);
					}else{
						goBookDetail(strBookID);				
					}			
				}
			}			
		}
		catch(Exception e) {
			Log.e("", String.valueOf(e.getMessage()));
		}
	}
}
