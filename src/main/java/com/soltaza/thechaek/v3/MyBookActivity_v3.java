/*
 * Shows the user's recently read or favorite books in a grid, with one tab per list, a switch
 * between icon and list view, and an edit mode for deleting entries. doSelectTab loads the chosen
 * tab's list from DBHander_v3 into m_listRecentBook and builds a new adapter on that same list
 * object, so later changes to the list show in the grid. Tapping items in edit mode fills
 * m_chkBookBookItems. The delete task removes those rows from the database in the background, then
 * removes them from the list on the UI thread. refreshDeleteBar runs after each change to update
 * the delete buttons and the empty-list background.
 */
package com.soltaza.thechaek.v3;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.adapter.RecentAndFavoriteAdapter_v3;
import com.soltaza.thechaek.v3.common.CommonConstants;
import com.soltaza.thechaek.v3.db.DBHander_v3;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.talviza.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.Map;

public class MyBookActivity_v3 extends NfcReaderActivity_v3 implements View.OnClickListener,AdapterView.OnItemClickListener, RecentAndFavoriteAdapter_v3.OnBookListItemClickListener {
	
	/** ColumnCount */
	private int							m_nCount = 2;
	
	/** DBHander */
	private DBHander_v3 				m_db = null;
	
	/** 그리드뷰 */
	private GridView					m_gvItem = null;

	/** 최근읽은 책 탭 */
	private Button 						m_btnTabRecentBook = null;
	
	/** 즐겨찾기 탭 */
	private Button 						m_btnTabFavoriteBook = null;
	
	/** 최근읽은 책 목록 */
	private ArrayList<Map<String,Object>> m_listRecentBook = new ArrayList<Map<String,Object>>();
	
	/** 그리드 어댑터 */
	private RecentAndFavoriteAdapter_v3 			m_adapter = null;
	
	/** 전체선택버튼 */
	private Button						m_btnSelectAll = null;
	
	/** 전체 해제버튼 */
	private Button						m_btnSelectClear = null;
	
	/** 선택 항목 삭제 버튼 */
	private ImageButton 				m_btnDelete = null;
	
	/** 편집을 위한 레이아웃 */
	private RelativeLayout 				m_delete_layout = null;
	
	/** 배경이미지*/
	private ImageView					m_ivBGImage = null;
	
	/** 텍스트*/
	private TextView					m_tvBGText = null;
	
	/** Current Tab */
	private int							m_nTabIndex = 0;
	
	/** 편집 모드 */
	private  boolean 					m_bEditMode = false;
	
	/** 선택 삭제되는 객체 */
	private ArrayList<Map<String,Object>> m_chkBookBookItems = new ArrayList<Map<String,Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.v3_activity_mybook);
			setTitle("내 서재");
			setSideMenu(CommonConstants.SLIDEMENU.BOOK);
			setTopMenu(1,MyBookActivity_v3.this);
			setNotice("0", "", "");

			m_gvItem = (GridView)findViewById(R.id.m_gvItem);
			m_btnTabRecentBook = (Button)findViewById(R.id.m_btnTabRecentBook);
			m_btnTabFavoriteBook = (Button)findViewById(R.id.m_btnTabFavoriteBook);

			m_btnTabRecentBook.setOnClickListener(this);
			m_btnTabFavoriteBook.setOnClickListener(this);
			
			m_delete_layout = (RelativeLayout)findViewById(R.id.layout_delete_form);
			m_btnSelectAll= (Button)findViewById(R.id.m_btnSelectAll);
			m_btnSelectClear= (Button)findViewById(R.id.m_btnSelectClear);
			m_btnDelete = (ImageButton)findViewById(R.id.m_btnDelete);
			m_ivBGImage = (ImageView)findViewById(R.id.m_ivBGImage);
			m_tvBGText = (TextView)findViewById(R.id.m_tvBGText);

			m_delete_layout.setVisibility(View.GONE);		
			m_btnSelectAll.setOnClickListener(this);
			m_btnSelectClear.setOnClickListener(this);
			m_btnDelete.setOnClickListener(this);
			
			m_gvItem.setNumColumns(m_nNumColumns);
			m_adapter.setColumnType(m_nColumnType);
			
		} catch(Exception ex) {
			Log.d(TAG, "EX11: " + ex.getMessage());
		}
		
		m_db = new DBHander_v3(this, null, null, 7);
		
		// With no extras, getExtras() returns null and the exception is caught, so the tab stays
		// at 0.
		try {
			m_nTabIndex = this.getIntent().getExtras().getInt("TAB");
		} catch (Exception ex) {
			Log.d(TAG, "EX22: " + ex.getMessage());
		}
		
		// Loads the list, builds the adapter and leaves edit mode off.
		doSelectTab(m_nTabIndex);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initMiniPlayer();
	}
	
	@Override
	public void onClick(View view) {
		
		//최근읽은 책 탭
		if(view == m_btnTabRecentBook) {
			doSelectTab(0);
		}
		//즐겨찾기 탭
		else if(view == m_btnTabFavoriteBook) {
			doSelectTab(1);
		} else if(view.getId() == R.id.bt_iconview) {
			ImageView btnListView = (ImageView)findViewById(R.id.bt_listview);
			view.setVisibility(View.GONE); 
			btnListView.setVisibility(View.VISIBLE);
			m_nNumColumns = m_nCount;
			m_nColumnType = 3;
			m_gvItem.setNumColumns(m_nNumColumns);
			m_adapter.setColumnType(m_nColumnType);
			m_gvItem.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		} else if(view.getId() == R.id.bt_listview) {
			// List view uses one column of type 0 stretched to full width, and swaps the buttons
			// back.
			ImageView btnIconView = (ImageView)findViewById(R.id.bt_iconview);
			view.setVisibility(View.GONE); 
			btnIconView.setVisibility(View.VISIBLE);
			m_nNumColumns = 1;
			m_nColumnType = 0;
			m_gvItem.setNumColumns(m_nNumColumns);
			m_adapter.setColumnType(m_nColumnType);			
			m_gvItem.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		} else if(view.getId() == R.id.bt_edit) {
			// Passing the current mode toggles it, because initDeleteBar stores the opposite of
			// its argument.
			initDeleteBar(m_bEditMode);;
		} else if(view.getId() == R.id.m_btnSelectAll) {
			// Select-all stays disabled until the selection is cleared, an item is unchecked or a
			// delete is confirmed.
			m_btnSelectAll.setEnabled(false);
			m_chkBookBookItems.clear();
			// The selection becomes a copy of every item in the shown list.
			m_chkBookBookItems.addAll(m_listRecentBook);
			m_adapter.setCheckedAll(1);
			refreshDeleteBar();
		} else if(view.getId() == R.id.m_btnSelectClear) {
			m_btnSelectAll.setEnabled(true);
			m_chkBookBookItems.clear();
			m_adapter.setCheckedAll(-1);
			refreshDeleteBar();
		} else if(view.getId() == R.id.m_btnDelete) {
			// In the confirmation dialog, Yes starts the delete task with the current tab index
			// and No only closes the dialog.
			CommonDialog comDialog = new CommonDialog(MyBookActivity_v3.this);
			comDialog.setOnButton1(getString(R.string.TEXT_YES), new Listener.CommonDialog_v3_onClickListener() {
				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
					m_btnSelectAll.setEnabled(true);
					new myBookListDelete().execute(m_nTabIndex);
				}
			});
			comDialog.setOnButton2(getString(R.string.TEXT_NO), new Listener.CommonDialog_v3_onClickListener() {
				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {}
			});
			comDialog.setIconImage(R.drawable.v3_popup_delete);
			comDialog.setMessage(R.string.MSG_SELECT_BOOK_DEL);
			comDialog.showDialog();
		}
	}
	
	/** 
	 * 선택한 항목들을 삭제하는 메소드
	 */
	
	private class myBookListDelete extends AsyncTask<Integer, Integer, Void>{

		/**
		 * Shown from onPreExecute until onPostExecute dismisses it; it cannot be cancelled.
		 */
		ProgressDialog m_proDialog;
		
		/**
		 * Selection size, read on the UI thread before the loop; it stays -1 until onPreExecute
		 * runs.
		 */
		int m_nCount = -1;
		
		/** Number of items deleted from the table by the background loop. */
		int m_nDone = 0;
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			m_proDialog.dismiss();
			
			// Runs on the UI thread after the loop, so the grid redraws once without the removed
			// items. The cleared selection then disables the delete and clear buttons.
			// Removing from m_listRecentBook also drops the item from the grid, since the
			// adapter was built on this list.
			for(int i=0; i<m_nDone; i++){
				m_listRecentBook.remove(m_chkBookBookItems.get(i));
			}
			m_adapter.notifyDataSetChanged();
			m_chkBookBookItems.clear();
			
			refreshDeleteBar();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Fixes the loop bound and the bar's maximum to the selection size, e.g. 3 checked
			// items give a maximum of 3.
			m_nCount = m_chkBookBookItems.size();
			m_proDialog = new ProgressDialog(MyBookActivity_v3.this);
			m_proDialog.setCancelable(false);
			m_proDialog.setTitle(R.string.APP_NAME);
			m_proDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_proDialog.setMax(m_nCount);
			m_proDialog.show();		
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// values[0] is the zero-based loop index passed by publishProgress.
			m_proDialog.setProgress(values[0]);
		}

		@Override
		protected Void doInBackground(Integer... arg0) {

			try {	
				// arg0[0] is the tab index: 0 deletes from recent books, any other value deletes
				// from favorites.
				int nType = (int)arg0[0];
				
				for(int i=0; i<m_nCount; i++){
					Map<String,Object> obj = m_chkBookBookItems.get(i);
					// Each selected map needs a "bookid" entry. A missing one throws and stops the
					// loop, so only the m_nDone items already deleted are removed from the list
					// afterwards.
					String strBookID = obj.get("bookid").toString();
					
					if(nType == 0) {
						m_db.delRecentBook(strBookID);
					} else {
						m_db.delFavoriteBook(strBookID);
					}
					
					publishProgress(i);
					
					// The grid's list is updated on the UI thread in onPostExecute.
					m_nDone = i + 1;
					
				}
			} catch(Exception ex){
				// Any failure ends the loop early, and onPostExecute still runs with the count
				// reached so far.
				ex.printStackTrace();
			}
			return null;
		}
	}
	
	/** 체크박스 초기화할 때 */
	public void initDeleteBar(boolean bEdit) {
		// Stores the opposite of bEdit: true turns edit mode off and false turns it on.
		m_bEditMode = !bEdit;
		m_adapter.setEditMode(m_bEditMode);
		
		// A new list rather than a clear, so earlier selections are dropped.
		m_chkBookBookItems = new ArrayList<Map<String,Object>>();
		
		if(m_bEditMode) {
			m_delete_layout.setVisibility(View.VISIBLE);
		} else {
			m_delete_layout.setVisibility(View.GONE);
		}
		
		m_adapter.notifyDataSetChanged();
		refreshDeleteBar();
	}
	
	@Override
	public void doSelectTab(int nTabIndex) {
		m_nTabIndex = nTabIndex;
		
		// Both tabs are reset to the off look first, then the chosen one is highlighted.
		m_btnTabFavoriteBook.setBackgroundResource(R.drawable.v3_cate_tab_off);
		m_btnTabRecentBook.setBackgroundResource(R.drawable.v3_cate_tab_off);
		
		m_btnTabFavoriteBook.setTextColor(getResources().getColor(R.color.COLOR_WHITE));
		m_btnTabRecentBook.setTextColor(getResources().getColor(R.color.COLOR_WHITE));
		
		if(nTabIndex == 0) {    
			//최근읽은 책 탭
			m_btnTabRecentBook.setBackgroundResource(R.drawable.v3_cate_tab_on);
			m_btnTabRecentBook.setTextColor(getResources().getColor(R.color.COLOR_BUTTON));
			
			m_listRecentBook = m_db.getRecentBookList();
			// The recent-tab adapter gets no book-list listener, so onBookListItemClick is reached
			// only from the favorites tab.
			m_adapter = new RecentAndFavoriteAdapter_v3(m_context, m_listRecentBook, 0);
			
		} else if(nTabIndex == 1) {
			//즐겨찾기 탭
			m_btnTabFavoriteBook.setBackgroundResource(R.drawable.v3_cate_tab_on);
			m_btnTabFavoriteBook.setTextColor(getResources().getColor(R.color.COLOR_BUTTON));
			
			m_listRecentBook = m_db.getFavoriteBookList();
			
			m_adapter = new RecentAndFavoriteAdapter_v3(m_context, m_listRecentBook, 1);
			m_adapter.setOnBookListItemClickListener(this);

		}
		// Reapplies the current column layout to the new adapter.
		m_gvItem.setNumColumns(m_nNumColumns);
		m_adapter.setColumnType(m_nColumnType);
		m_gvItem.setAdapter(m_adapter);
		m_gvItem.setOnItemClickListener(this);
		
		// After a tab change, edit mode is always off and the selection is empty.
		initDeleteBar(true);
	}
	
	public void goBookDetail(String bookId) {
		Bundle b = new Bundle();
		b.putString("bookId", bookId);
		goActivity(BookDetailActivity_v3.class, b, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Opens the detail screen for the tapped book by its "bookid"; any failure is silently
			// ignored.
			Map<String, Object> bookInfo = (Map<String, Object>)m_gvItem.getAdapter().getItem(position);
			String bookId = CommonUtil.getString(bookInfo,"bookid");
			
			goBookDetail(bookId);	
		} catch(Exception ex) {
			
		}
		
	}

	@Override
	public void onBookListItemClick(Map<String, Object> ov) {
		// Taps change the selection only in edit mode. A missing or false "checked" counts as
		// unchecked: the first tap sets it to true and adds the map, the second sets it to false
		// and removes it. contains() keeps duplicates out of the selection.
		if(m_bEditMode) {
			if(ov.get("checked") == null || ov.get("checked").equals(false)) {
				ov.put("checked", true);
				if(!m_chkBookBookItems.contains(ov)) {
					m_chkBookBookItems.add(ov);
				}
			} else {
				if(m_chkBookBookItems.contains(ov)){
					m_chkBookBookItems.remove(ov);
				}
					
				ov.put("checked", false);
				// Unchecking any item re-enables select-all.
				m_btnSelectAll.setEnabled(true);
			}
			
			// Passes 0, unlike the 1 and -1 used by select-all and clear.
			m_adapter.setCheckedAll(0);
			m_adapter.notifyDataSetChanged();
			refreshDeleteBar();
		}
	}

	/** 딜리트 바 레이아웃 정리 */
	public void refreshDeleteBar() {
		// Delete and clear are enabled only while at least one item is selected.
		if(m_chkBookBookItems.size() > 0) {
			m_btnDelete.setEnabled(true);
			m_btnSelectClear.setEnabled(true);
		} else {
			m_btnDelete.setEnabled(false);
			m_btnSelectClear.setEnabled(false);
		}
		
		// An empty list shows the current tab's background image and message in place of the grid.
		if(m_listRecentBook.size() <= 0) {
			m_ivBGImage.setVisibility(View.VISIBLE);
			m_tvBGText.setVisibility(View.VISIBLE);
			if(m_nTabIndex == 0) {
				m_ivBGImage.setImageResource(R.drawable.v3_mylibrary_recent);
				m_tvBGText.setText(R.string.MSG_RECENT);
			} else {
				m_ivBGImage.setImageResource(R.drawable.v3_mylibrary_favorite);
				m_tvBGText.setText(R.string.MSG_FAVORITE);
			}
		} else {
			m_ivBGImage.setVisibility(View.GONE);
			m_tvBGText.setVisibility(View.GONE);
		}
		
		ImageView btnEdit = (ImageView)findViewById(R.id.bt_edit);
		// The edit button is hidden on the recent tab, matching that only the favorites adapter
		// reports item taps.
		if(m_nTabIndex == 0) {
			btnEdit.setVisibility(View.GONE);
		} else {
			btnEdit.setVisibility(View.VISIBLE);
		}
	}
}
