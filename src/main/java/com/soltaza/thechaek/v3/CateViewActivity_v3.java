/*
 * Runs a category screen whose state is m_nTabIndex: values 0 to 3 match the all-books, by-age,
 * by-publisher and by-author tab buttons, and values 4, 5 and 6 mean keyword search results, one
 * author's books and one publisher's books. Selecting a tab either reuses a list cached in
 * MainApplication or requests it through Thechaek_JsonapiParser. The listener then stores each
 * response according to its API, bSearch and the current tab, and calls doValidateOnTab1 or
 * doValidateData to rebuild the visible views. The back button and search cancel walk that state
 * back down.
 */
package com.soltaza.thechaek.v3;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.adapter.AuthorListAdapter_v3;
import com.soltaza.thechaek.v3.adapter.PublisherListAdapter_v3;
import com.soltaza.thechaek.v3.adapter.RecentAndFavoriteAdapter_v3;
import com.soltaza.thechaek.v3.addin.ConnResultInf_v3;
import com.soltaza.thechaek.v3.addin.Thechaek_JsonapiParser;
import com.soltaza.thechaek.v3.common.CommonConstants;
import com.soltaza.thechaek.v3.controls.DHIndexListView;
import com.soltaza.thechaek.v3.dialog.CommonDialogList;
import com.soltaza.thechaek.v3.network.IKWHttpUrlConnectionListener;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2AsyncTask;
import com.soltaza.thechaek.v3.sub.BookListAgeFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Tab indices 4, 5 and 6 are never chosen by a tab button; getSearchResult, goBookListByAuthor and
 * goBookList set them directly before sending their requests.
 */
public class CateViewActivity_v3 extends  NfcReaderActivity_v3 implements  View.OnClickListener
{
	/**
	 * Shown only for tab 0, because doSelectTab hides it first and makes it visible again only in
	 * the tab 0 branch.
	 */
	private ImageView btnSort = null;
	/**
	 * Heading above the grid, holding the age name on tab 1, the author name on tab 5 or the
	 * publisher name on tab 6.
	 */
	private TextView m_tvAgeName = null; 	
	
	// 탭버튼
	private Button m_btnTabAllBook =  null;
	private Button m_btnTabByAge = null;
	private Button m_btnTabByPublisher = null;
	private Button m_btnTabByAuthor = null;

	
	/**
	 * One grid serves every book-cover view (tabs 0, 1, 4, 5 and 6); its adapter is replaced each
	 * time the data changes.
	 */
	private GridView m_gvItem = null;
	private ListView m_lvItem = null;
	/**
	 * Index list shared by the publisher tab (2) and the author tab (3); its click handler tells
	 * them apart by m_nTabIndex.
	 */
	private DHIndexListView m_lvIndexItem = null; 

	// 선택된 탭 인덱스
	private int m_nTabIndex = 0;
	/**
	 * A nonzero value marks an age-filtered result view, which sends a search through getAge
	 * instead of getSearchResult; doValidateData sets it back to 0.
	 */
	private int m_nAge = 0;
	/**
	 * Identifiers of the current drill-down, kept so that a later search stays inside the same
	 * age, publisher or author.
	 */
	private String m_strAgename = "";
	private String m_strCpId = "";
	private String m_strAuthor = "";

	/**
	 * Age and search result lists are kept only on this activity, whereas the full lists are
	 * cached in MainApplication.
	 */
	private List<Map<String, Object>> m_listAgeType = null;
	private List<Map<String, Object>> m_listSearch = null;
	private List<Map<String, Object>> m_listAuthBook = null;
	private List<Map<String, Object>> m_listPubBook = null;
	/**
	 * The age fragment is shown and hidden through setUserVisibleHint, and onBackPressed reads
	 * that hint back to decide whether to finish.
	 */
	private BookListAgeFragment m_fgmt = null;
	private View m_vTabArea = null;
	private View m_vNoSearch = null;
	/**
	 * Current grid adapter; the icon and list view toggles call setColumnType on it, so it is
	 * rebuilt whenever the grid data changes.
	 */
	private RecentAndFavoriteAdapter_v3 m_adapter = null;


	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilds the mini player on every resume, not only at creation.
		initMiniPlayer();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// Initial tab from the TAB extra; a missing key gives 0, and an intent without extras
			// throws here, is caught, and keeps 0.
			m_nTabIndex = this.getIntent().getExtras().getInt("TAB");
		} 
		catch (Exception ex)
		{
			 Log.d(TAG, "EX22: " + ex.getMessage());
		}
		
		//SetContentView
		setContentView(R.layout.v3_activity_cate);
		setTitle("카테고리");
		// Top bar buttons (search, cancel, icon and list view) are routed to
		// BookListOnClickListener.
		setTopMenu(2, BookListOnClickListener);
		setSideMenu(CommonConstants.SLIDEMENU.CATE);

		//Init UI
		m_btnTabAllBook = (Button)findViewById(R.id.m_btnTabAllBook);
		m_btnTabByAge = (Button)findViewById(R.id.m_btnTabByAge);
		m_btnTabByPublisher = (Button)findViewById(R.id.m_btnTabByPublisher);
		m_btnTabByAuthor = (Button)findViewById(R.id.m_btnTabByAuthor);
		
		m_btnTabAllBook.setOnClickListener(this);
		m_btnTabByAge.setOnClickListener(this);
		m_btnTabByPublisher.setOnClickListener(this);
		m_btnTabByAuthor.setOnClickListener(this);
		
		m_gvItem = (GridView)findViewById(R.id.m_gvItem);
		m_lvItem = (ListView)findViewById(R.id.m_lvItem);
		m_lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The book id comes from a text view inside the row, not from the adapter data.
				String bookId = ((TextView)view.findViewById(R.id.bookIdTV)).getText().toString();
				goBookDetail(bookId);				
			}
		});
		m_lvIndexItem = (DHIndexListView)findViewById(R.id.m_lvIndexItem);
		m_lvIndexItem.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// On the author tab a row yields only the name, which becomes the author filter;
				// on the publisher tab the row supplies both cpId and display name.
				if (m_nTabIndex == 3)
				{
					String strAuthor = ((TextView)view.findViewById(R.id.m_txtTitle)).getText().toString();

					goBookListByAuthor(strAuthor);
				}
				else
				{
					String cpId = ((TextView)view.findViewById(R.id.tv_cpId)).getText().toString();
					String cpName = ((TextView)view.findViewById(R.id.m_txtTitle)).getText().toString();
					goBookList(cpId, cpName);
				}
			}
		});

		// 리스트 없음 공통 noSearch
		m_vNoSearch = findViewById(R.id.no_search);

		// 연령별(목록) 공통 fragment
		FragmentManager fm = getFragmentManager();
		// The age fragment comes from the layout and stays hidden until tab 1 reveals it.
		m_fgmt = (BookListAgeFragment)fm.findFragmentById(R.id.m_fgmCateListAge);
		m_fgmt.setUserVisibleHint(false);
		
		// This transaction adds, removes and replaces nothing before it is committed.
		FragmentTransaction ft = fm.beginTransaction();
		ft.commit();


		//액션바 목록정렬
		m_tvAgeName = (TextView)findViewById(R.id.tv_ageName);
		btnSort = (ImageView)findViewById(R.id.bt_sort);
		btnSort.setOnClickListener(this);


		//화면 초기화후 데이타 로드
		setNotice("0", "", "");
		doSelectTab(m_nTabIndex);
		//컬럼숫자
		m_gvItem.setNumColumns(m_nCount);

	}

	// Connect Result
	ConnResultInf_v3 httpResponse = new ConnResultInf_v3()
	{
		// Routes each response by its API string, storing the list the same way as
		// ikwHttpUrlConnectionListener, and then redraws the screen.
		@Override
		public void onSuccess(Map<String, Object> result)
		{
			List<Map<String, Object>> dataList;

			String api = (String) result.get("API");
			if(api.equals("http://service.ebook.example/apis/rest/user/cp/list"))
			{
				dataList = (List<Map<String, Object>>) result.get("data");
				MainApplication.getApp().setAllPublisher(dataList);
			}
			else if(api.equals("http://service.ebook.example/apis/rest/user/book/list"))
			{
				dataList = (List<Map<String, Object>>) result.get("data");

				// Without search and outside tab 6 the list becomes the global all-book cache. On
				// tab 6 it goes to m_listPubBook while searching and to the publisher cache
				// otherwise; any other search lands in m_listSearch.
				if(bSearch == false && m_nTabIndex != 6)
				{
					MainApplication.getApp().setAllBookList(dataList);
				}
				else {

					if(m_nTabIndex == 6){
						if(bSearch){
							m_listPubBook = dataList;
						}
						else{
							MainApplication.getApp().setPublishoerBookList(dataList);
						}
					}
					else{
						m_listSearch = dataList;
					}
				}
			}
			else if(api.equals("http://service.ebook.example/apis/rest/user/book/author"))
			{
				dataList = (List<Map<String, Object>>) result.get("data");
				MainApplication.getApp().setAuthorList(dataList);
			}
			else if(api.equals("http://service.ebook.example/apis/rest/user/book/age/list"))
			{
				dataList = (List<Map<String, Object>>) result.get("data");
				m_listAgeType = dataList;
			}
			else if(api.equals("http://service.ebook.example/apis/rest/user/book/author/list"))
			{
				dataList = (List<Map<String, Object>>) result.get("data");
				if(bSearch == false)
				{
					MainApplication.getApp().setAuthorBookList(dataList);
				}
				else
				{
					m_listAuthBook = dataList;
				}
			}

			// Tab 1 results are age-filtered books and use their own renderer; every other tab
			// goes through doValidateData.
			if(m_nTabIndex == 1){
				doValidateOnTab1();
			}
			else{
				doValidateData();
			}

		}

		// Failures are ignored, so the screen keeps whatever it last showed.
		@Override
		public void onError(Map<String, Object> result)
		{

		}
	};

	protected View.OnKeyListener SearchOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Enter runs the same search as the search button, and returning false lets the event
			// continue to the view's other handlers.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {

				String strSearch = m_etSearch.getText().toString();

				if (!strSearch.equals("")) {

					// While an age filter is active, the text searches within that age; otherwise
					// it runs a keyword search that depends on the tab.
					if (m_nAge != 0) {
						Bundle b = new Bundle();
						b.putInt("age", m_nAge);
						b.putString("searchText", strSearch);
						b.putString("ageName", m_strAgename);
						getAge(b);
					} else {
						getSearchResult(strSearch);
					}
				} else {
					// An empty query sends no request and shows the input prompt in the no-result
					// view.
					TextView tv = (TextView) m_vNoSearch.findViewById(R.id.m_tvSearchMsg);
					ImageView iv = (ImageView) m_vNoSearch.findViewById(R.id.m_ivNoSearchItem);
					tv.setText(R.string.MSG_INPUT_SEARCH);
					iv.setImageResource(R.drawable.v3_cate_nosearch_name);
					m_vNoSearch.setVisibility(View.VISIBLE);

				}

				isShowKeyBoard();
			}
			return false;
		}
	};

	protected View.OnClickListener BookListOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				// The search button repeats the Enter-key logic of SearchOnKeyListener.
				if (v.getId() == R.id.btn_search)
				{
					String strSearch = m_etSearch.getText().toString();

					if (!strSearch.equals(""))
					{
						if(m_nAge != 0)
						{
							Bundle b = new Bundle();
							b.putInt("age", m_nAge);
							b.putString("searchText", strSearch);
							b.putString("ageName", m_strAgename);
							getAge(b);
						}
						else{
							getSearchResult(strSearch);
						}
					}
					else
					{
						TextView tv = (TextView)m_vNoSearch.findViewById(R.id.m_tvSearchMsg);
						ImageView iv = (ImageView)m_vNoSearch.findViewById(R.id.m_ivNoSearchItem);
						tv.setText(R.string.MSG_INPUT_SEARCH);
						iv.setImageResource(R.drawable.v3_cate_nosearch_name);
						m_vNoSearch.setVisibility(View.VISIBLE);

					}

					isShowKeyBoard();
				}
				else if (v.getId() == R.id.bt_search)
				{
					// Entering search mode pins the player fragment to the parent bottom;
					// BtnCancelClick later anchors it above include1 again.
					View fg = findViewById(R.id.m_fgmt_player);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)fg.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
					fg.setLayoutParams(params);

					TextView tv = (TextView)m_vNoSearch.findViewById(R.id.m_tvSearchMsg);
					ImageView iv = (ImageView)m_vNoSearch.findViewById(R.id.m_ivNoSearchItem);
					tv.setText(R.string.MSG_INPUT_SEARCH);
					iv.setImageResource(R.drawable.v3_cate_nosearch_name);
					m_vNoSearch.setVisibility(View.VISIBLE);
					m_gvItem.setVisibility(View.GONE);

					// bSearch must be true before any search request, because both listeners use
					// it to send results to the search lists instead of the caches.
					bSearch = true;
					setSearchForm();
					// setVisibleTabIndex toggles, so this call hides the tab area and the matching
					// call in BtnCancelClick shows it again; the two must stay paired.
					setVisibleTabIndex();

					// Registers the search handlers for the search form's button and key events.
					setBtnSearch(BookListOnClickListener, SearchOnKeyListener);
				}
				else if (v.getId() == R.id.btn_search_cancel)
				{
					BtnCancelClick();
				}
				else if (v.getId() == R.id.bt_iconview)
				{
					ImageView btnListView = (ImageView)findViewById(R.id.bt_listview);
					v.setVisibility(View.GONE);
					btnListView.setVisibility(View.VISIBLE);
					// Icon view uses m_nCount columns with column type 3 and stretch mode 3; list
					// view below uses 1 column, type 0 and mode 2. The values are stored so every
					// later grid rebuild keeps the chosen view.
					m_nNumColumns = m_nCount;
					m_nColumnType = 3;
					m_nStretchMode = 3;
					m_gvItem.setNumColumns(m_nNumColumns);
					m_adapter.setColumnType(m_nColumnType);
					m_gvItem.setStretchMode(m_nStretchMode);
				}
				else if (v.getId() == R.id.bt_listview)
				{
					ImageView btnIconView = (ImageView)findViewById(R.id.bt_iconview);
					v.setVisibility(View.GONE);
					btnIconView.setVisibility(View.VISIBLE);
					m_nNumColumns = 1;
					m_nColumnType = 0;
					m_nStretchMode = 2;
					m_gvItem.setNumColumns(m_nNumColumns);
					m_adapter.setColumnType(m_nColumnType);
					m_gvItem.setStretchMode(m_nStretchMode);
				}
			}catch (Exception e){}
		}
	};


	/**
	 * Tab 5 searches the current author's books and tab 6 the current publisher's books using
	 * m_strCpId and searchDiv "02". From any other tab the search covers all books with an empty
	 * cpid and "01".
	 */
	public void getSearchResult(String strSearch)
	{
		if(m_nTabIndex == 5)
		{
			Thechaek_JsonapiParser.getAuthorBookList(CateViewActivity_v3.this,
					ikwHttpUrlConnectionListener, m_strAuthor, "", strSearch);
		}
		else
		{
			String strCpid = m_strCpId;
			String searchDiv = "02";

			if (m_nTabIndex != 6) {
				strCpid = "";
				searchDiv = "01";
				// Switching to tab 4 before the request makes the response land in m_listSearch
				// and show in doValidateData's tab 4 branch; cancelling from tab 4 returns to tab
				// 0.
				m_nTabIndex = 4;
			}

			Thechaek_JsonapiParser.getPubBookList(m_context,
					ikwHttpUrlConnectionListener,
					strCpid, "04", strSearch, searchDiv);

		}
	}

	/**
	 * Stores the age and its name so that BtnCancelClick can repeat the request with empty text.
	 * The response fills m_listAgeType and, while the tab is still 1, is drawn by
	 * doValidateOnTab1.
	 */
	public void getAge(Bundle b)
	{

		if (b != null)
		{
			m_nAge = b.getInt("age");
			m_strAgename = b.getString("ageName");
			String strSearchText = b.getString("searchText");

			Thechaek_JsonapiParser.getAgeBookList(m_context,
					ikwHttpUrlConnectionListener,
					strSearchText, String.valueOf(m_nAge));
		}

	}


	/**
	 * Draws age results: it hides the fragment, shows the age name, turns on the search and view
	 * icons, and fills the grid from m_listAgeType or shows the no-result message when the list is
	 * empty.
	 */
	public void doValidateOnTab1()
	{

		m_fgmt.setUserVisibleHint(false);
		m_tvAgeName.setVisibility(View.VISIBLE);
		m_tvAgeName.setText(m_strAgename);

		setSearchIcon(true);
		setIconView(true);

		m_vNoSearch.setVisibility(View.GONE);
		m_gvItem.setVisibility(View.GONE);
		if(m_listAgeType.size() > 0){
			m_adapter = new RecentAndFavoriteAdapter_v3(m_context, m_listAgeType, 3);
			m_gvItem.setVisibility(View.VISIBLE);
			m_gvItem.setAdapter(m_adapter);
			m_gvItem.setNumColumns(m_nNumColumns);
			m_adapter.setColumnType(m_nColumnType);
		}
		else{

			TextView tv = (TextView)m_vNoSearch.findViewById(R.id.m_tvSearchMsg);
			ImageView iv = (ImageView)m_vNoSearch.findViewById(R.id.m_ivNoSearchItem);
			tv.setText(R.string.MSG_NOSEARCH);
			iv.setImageResource(R.drawable.v3_cate_nosearch_item);

			m_vNoSearch.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void doSelectTab(int nTabIndex)
	{
		// Indices other than 0 to 3 leave every tab button off and neither load nor draw anything.
		m_nTabIndex = nTabIndex;
		btnSort.setVisibility(View.GONE);

		// 탭버튼 OFF
		m_btnTabAllBook.setBackgroundResource(R.drawable.v3_cate_tab_off);
		m_btnTabByAge.setBackgroundResource(R.drawable.v3_cate_tab_off);
		m_btnTabByAuthor.setBackgroundResource(R.drawable.v3_cate_tab_off);
		m_btnTabByPublisher.setBackgroundResource(R.drawable.v3_cate_tab_off);
		
		m_btnTabAllBook.setTextColor(getResources().getColor(R.color.COLOR_WHITE));
		m_btnTabByAge.setTextColor(getResources().getColor(R.color.COLOR_WHITE));
		m_btnTabByPublisher.setTextColor(getResources().getColor(R.color.COLOR_WHITE));
		m_btnTabByAuthor.setTextColor(getResources().getColor(R.color.COLOR_WHITE));
		
		if (m_nTabIndex == 0)
		{
			// 탭버튼 ON
			m_btnTabAllBook.setBackgroundResource(R.drawable.v3_cate_tab_on);
			m_btnTabAllBook.setTextColor(getResources().getColor(R.color.COLOR_BUTTON));
			btnSort.setVisibility(View.VISIBLE);

			// Only null counts as not loaded, so an empty cached list is drawn without a new
			// request.
			if (MainApplication.getApp().getAllBookList() == null)
			{
				// Requests every book with cpid "-1", using the same "04" order as the first sort
				// menu item.
				Thechaek_JsonapiParser.getPubBookList(m_context,
						ikwHttpUrlConnectionListener,
						"-1", "04", "", "01");
			}
			else
			{
				doValidateData();

			}
		}
		else if (m_nTabIndex == 2)
		{
			// 탭버튼 ON
			m_btnTabByPublisher.setBackgroundResource(R.drawable.v3_cate_tab_on);
			m_btnTabByPublisher.setTextColor(getResources().getColor(R.color.COLOR_BUTTON));

			if (MainApplication.getApp().getAllPublisher() == null)
			{
				Thechaek_JsonapiParser.getPubList(m_context,
						ikwHttpUrlConnectionListener);
			}
			else
			{
				doValidateData();
			}
		}
		else if (m_nTabIndex == 1)
		{
			// 탭버튼 ON
			m_btnTabByAge.setBackgroundResource(R.drawable.v3_cate_tab_on);
			m_btnTabByAge.setTextColor(getResources().getColor(R.color.COLOR_BUTTON));


			// Tab 1 needs no request here, because its content is the fragment that doValidateData
			// reveals.
			doValidateData();


		}
		else if (m_nTabIndex == 3)
		{
			// 탭버튼 ON
			m_btnTabByAuthor.setBackgroundResource(R.drawable.v3_cate_tab_on);
			m_btnTabByAuthor.setTextColor(getResources().getColor(R.color.COLOR_BUTTON));

			if (MainApplication.getApp().getAllAuthor() == null)
			{
				Thechaek_JsonapiParser.getAuthorList(m_context,
						ikwHttpUrlConnectionListener);
			}
			else
			{
				doValidateData();
			}
		}
	}


	// Data 입력 후
	protected void doValidateData()
	{
		// 리스트 GONE
		m_gvItem.setVisibility(View.GONE);
		// doValidateData first hides every content view, the fragment, the no-result view and the
		// heading, and clears m_nAge; the branch for m_nTabIndex then shows only what that tab
		// needs.
		m_lvIndexItem.setVisibility(View.GONE);
		m_lvItem.setVisibility(View.GONE);

		//fragment 감추기
		m_fgmt.setUserVisibleHint(false);

		m_vNoSearch.setVisibility(View.GONE);

		m_tvAgeName.setVisibility(View.GONE);
		m_nAge = 0;

		// Search and view icons are hidden on every tab but 0; tabs 5 and 6 turn them back on in
		// their own branches.
		if (m_nTabIndex != 0)
		{
			setSearchIcon(false);
			setIconView(false);
		}


		if (m_nTabIndex == 0)
		{
			m_gvItem.setVisibility(View.VISIBLE);
			m_adapter = new RecentAndFavoriteAdapter_v3(m_context, MainApplication.getApp().getAllBookList(),  3);
			m_gvItem.setAdapter(m_adapter);
			m_gvItem.setNumColumns(m_nNumColumns);
			m_adapter.setColumnType(m_nColumnType);
			m_gvItem.setStretchMode(m_nStretchMode);
		}
		else if (m_nTabIndex == 1)
		{
			// Fragment 보이기
			m_fgmt.setUserVisibleHint(true);
		}
		else if (m_nTabIndex == 2)
		{
			m_lvIndexItem.setVisibility(View.VISIBLE);

			PublisherListAdapter_v3 adapter = new PublisherListAdapter_v3(m_context, MainApplication.getApp().getAllPublisher());
			// Column count and stretch mode are set on the hidden grid; the index list is the only
			// view shown on tabs 2 and 3.
			m_gvItem.setNumColumns(3);
			m_lvIndexItem.setAdapter(adapter);
			m_lvIndexItem.setFastScrollEnabled(true);
			m_gvItem.setStretchMode(3);
		}
		else if (m_nTabIndex == 3)
		{
			m_lvIndexItem.setVisibility(View.VISIBLE);

			AuthorListAdapter_v3 adapter = new AuthorListAdapter_v3(this, MainApplication.getApp().getAllAuthor());
			m_gvItem.setNumColumns(3);
			m_lvIndexItem.setAdapter(adapter);
			m_lvIndexItem.setFastScrollEnabled(true);
			m_gvItem.setStretchMode( 3);
		}
		else if (m_nTabIndex == 4)
		{


			// 검색 정보가 없음을 알림.
			if(m_listSearch.size() > 0){
				m_gvItem.setVisibility(View.VISIBLE);
				m_adapter = new RecentAndFavoriteAdapter_v3(m_context, m_listSearch,  3);
				m_gvItem.setAdapter(m_adapter);
				m_gvItem.setNumColumns(m_nNumColumns);
				m_adapter.setColumnType(m_nColumnType);
				m_gvItem.setStretchMode(m_nStretchMode);
			}
			else{
				TextView tv = (TextView)m_vNoSearch.findViewById(R.id.m_tvSearchMsg);
				ImageView iv = (ImageView)m_vNoSearch.findViewById(R.id.m_ivNoSearchItem);
				tv.setText(R.string.MSG_NOSEARCH);
				iv.setImageResource(R.drawable.v3_cate_nosearch_item);
				m_vNoSearch.setVisibility(View.VISIBLE);
			}
		}
		else if (m_nTabIndex == 5)
		{
			setSearchIcon(true);
			setIconView(true);

			m_lvIndexItem.setVisibility(View.GONE);
			m_gvItem.setVisibility(View.VISIBLE);

			m_tvAgeName.setVisibility(View.VISIBLE);


			// Outside search, tab 5 shows the cached author books. In search it shows
			// m_listAuthBook, or, when that is empty, keeps the grid hidden while the binding
			// below reuses whatever m_adapter held.
			if(bSearch == false)
			{
				m_adapter = new RecentAndFavoriteAdapter_v3(m_context, MainApplication.getApp().getAuthorBookList(),  3);
			}
			else
			{
				if(m_listAuthBook.size() > 0)
				{
					m_adapter = new RecentAndFavoriteAdapter_v3(m_context, m_listAuthBook,  3);
				}
				else
				{
					m_gvItem.setVisibility(View.GONE);
					TextView tv = (TextView)m_vNoSearch.findViewById(R.id.m_tvSearchMsg);
					ImageView iv = (ImageView)m_vNoSearch.findViewById(R.id.m_ivNoSearchItem);
					tv.setText(R.string.MSG_NOSEARCH);
					iv.setImageResource(R.drawable.v3_cate_nosearch_item);
					m_vNoSearch.setVisibility(View.VISIBLE);
				}
			}

			m_gvItem.setAdapter(m_adapter);
			m_gvItem.setNumColumns(m_nNumColumns);
			m_gvItem.setStretchMode(m_nStretchMode);
			m_adapter.setColumnType(m_nColumnType);

		}
		else if (m_nTabIndex == 6)
		{
			setSearchIcon(true);
			setIconView(true);

			m_lvIndexItem.setVisibility(View.GONE);
			m_gvItem.setVisibility(View.VISIBLE);

			m_tvAgeName.setVisibility(View.VISIBLE);

			// Same pattern as tab 5, using the publisher cache and m_listPubBook.
			if(bSearch == false)
			{
				m_adapter = new RecentAndFavoriteAdapter_v3(m_context, MainApplication.getApp().getPubBookList(),  3);
			}
			else
			{
				if(m_listPubBook.size() > 0)
				{
					m_adapter = new RecentAndFavoriteAdapter_v3(m_context, m_listPubBook,  3);
				}
				else
				{
					m_gvItem.setVisibility(View.GONE);
					TextView tv = (TextView)m_vNoSearch.findViewById(R.id.m_tvSearchMsg);
					ImageView iv = (ImageView)m_vNoSearch.findViewById(R.id.m_ivNoSearchItem);
					tv.setText(R.string.MSG_NOSEARCH);
					iv.setImageResource(R.drawable.v3_cate_nosearch_item);
					m_vNoSearch.setVisibility(View.VISIBLE);
				}
			}

			m_gvItem.setAdapter(m_adapter);
			m_gvItem.setNumColumns(m_nNumColumns);
			m_gvItem.setStretchMode(m_nStretchMode);
			m_adapter.setColumnType(m_nColumnType);
		}
	}

	//Visible Tab
	public void setVisibleTabIndex()
	{
		// Toggles rather than sets the tab area, which is why search entry and cancel each call it
		// once.
		m_vTabArea = findViewById(R.id.layoutTabArea);
		if (m_vTabArea.getVisibility() == View.VISIBLE)
			m_vTabArea.setVisibility(View.GONE);
		else
			m_vTabArea.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		// Tab buttons select the tab and then set the search and view icons; only the all-books
		// tab shows them.
		if (v == m_btnTabAllBook)
		{
			doSelectTab(0);
			setSearchIcon(true);
			setIconView(true);
		}
		else if (v == m_btnTabByAge)
		{
			doSelectTab(1);
			setSearchIcon(false);
			setIconView(false);
		}
		else if (v == m_btnTabByPublisher)
		{
			doSelectTab(2);
			setSearchIcon(false);
			setIconView(false);
		}
		else if (v == m_btnTabByAuthor)
		{
			doSelectTab(3);
			setSearchIcon(false);
			setIconView(false);
		}
		else if (v == btnSort) {
			showSortMenu();
		}
	}

	// Go to Book Detail Activity
	public void goBookDetail(String bookId)
	{
		// Opens the book detail screen with the book id in a bundle.
		Bundle b = new Bundle();
		b.putString("bookId", bookId);
		goActivity(BookDetailActivity_v3.class, b, 0);
	}


	@Override
	 public void onBackPressed() {
		// On tab 1, back cancels an active search, finishes the activity when the age fragment is
		// visible, and otherwise leaves the age results for the fragment. Tabs 5 and 6 step back
		// to the author and publisher tabs.
		if (m_nTabIndex == 1){

            if(bSearch){
                BtnCancelClick();
            }
            else if(m_fgmt.getUserVisibleHint()){
				finish();
			}
			else
			{
				doValidateData();
			}
        }
        else if(m_nTabIndex == 5){
            if(bSearch)
                BtnCancelClick();
            else
                doSelectTab(3);
        }
		else if(m_nTabIndex == 6){
			if(bSearch){
				BtnCancelClick();
			}
			else{
				doSelectTab(2);
			}
		}
        else{

			if(bSearch){
				BtnCancelClick();
			}
			else {

				// Finishes after the default back handling, even though super.onBackPressed
				// already handles the press.
				super.onBackPressed();
				finish();
			}
        }
	 }


	 /**
	  * Cancelling search moves the player back above include1, restores the icons and tab area,
	  * clears the query, and then reloads the current tab.
	  */
	 private void BtnCancelClick(){
		 View fg = findViewById(R.id.m_fgmt_player);
		 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)fg.getLayoutParams();
		 params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		 params.addRule(RelativeLayout.ABOVE, R.id.include1);
		 fg.setLayoutParams(params);

		 setSearchIcon(true);
		 setIconView(true);

		 setVisibleTabIndex();
		 isShowKeyBoard();


		 m_etSearch.setText("");
		 setSearchForm();
		 m_vNoSearch.setVisibility(View.GONE);
		 // bSearch is cleared before the reload, so tabs 5 and 6 redraw from the cached lists and
		 // a new book list response updates the caches.
		 bSearch = false;


		 // Search results (tab 4) fall back to all books; on tab 1 the age request is repeated
		 // with empty text for the same age.
		 if(m_nTabIndex == 4){
			 doSelectTab(0);
		 }
		 else if(m_nTabIndex == 1 ){
			 Bundle b = new Bundle();
			 b.putInt("age", m_nAge);
			 b.putString("searchText", "");
			 b.putString("ageName", m_strAgename);
			 getAge(b);
		 }
		 else{
			 doValidateData();
		 }
	 }

	/**
	 * Sets tab 6 and stores cpId before the request, so the listener caches the response as the
	 * publisher's book list and later searches stay inside this publisher.
	 */
	public void goBookList(String cpId, String cpName)
	{
		m_nTabIndex = 6;
		m_strCpId = cpId;
		m_tvAgeName.setText(cpName);
		Thechaek_JsonapiParser.getPubBookList(CateViewActivity_v3.this, ikwHttpUrlConnectionListener, cpId, "01", "", "");
	}

	public void goBookListByAuthor(String strAuthor)
	{
		// Sets tab 5 before the request so the author-book response is drawn by the tab 5 branch;
		// the stored name scopes later searches.
		m_nTabIndex = 5;

		m_strAuthor = strAuthor;

		m_tvAgeName.setText(strAuthor);

		Thechaek_JsonapiParser.getAuthorBookList(CateViewActivity_v3.this,
				ikwHttpUrlConnectionListener, strAuthor, "", "");
	}


	// Connect Result
	IKWHttpUrlConnectionListener ikwHttpUrlConnectionListener = new IKWHttpUrlConnectionListener()
	{
		// A response code other than 200 returns before any data is stored or redrawn; any other
		// exception is printed and also leaves the screen as it was.
		@Override
		public void onCommFinished(KWHttpUrlConnection2AsyncTask kwHttpUrlConnection2AsyncTask, KWHttpUrlConnection2 kwHttpUrlConnection2)
		{

			try {
				String strApi = kwHttpUrlConnection2.getAPI();

				if (kwHttpUrlConnection2.getResponseCode() != 200)
				{
					return;
				}

				// 수신데이터 MAP으로 반환
				Map<String, Object> result = kwHttpUrlConnection2.getResponseDateToMap();

				if(strApi.equals("http://service.bookstore.example/apis/rest/user/cp/list"))
				{
					List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
					MainApplication.getApp().setAllPublisher(dataList);
				}
				else if(strApi.equals("http://service.bookstore.example/apis/rest/user/book/list"))
				{

					List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");

					// bSearch는 맨 처음은 false, 검색눌렀을 때는 true이다.
					if(bSearch == false && m_nTabIndex != 6)
					{
						MainApplication.getApp().setAllBookList(dataList);
					}
					else{
						if(m_nTabIndex == 6){
							if(bSearch){
								m_listPubBook = dataList;
							}
							else{
								MainApplication.getApp().setPublishoerBookList(dataList);
							}
						}
						else{
							m_listSearch = dataList;
						}
					}
				}
				else if(strApi.equals("http://service.bookstore.example/apis/rest/user/book/author"))
				{
					List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
					MainApplication.getApp().setAuthorList(dataList);
				}
				else if(strApi.equals("http://service.bookstore.example/apis/rest/user/book/age/list"))
				{
					List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
					m_listAgeType = dataList;
				}
				else if(strApi.equals("http://service.bookstore.example/apis/rest/user/book/author/list"))
				{
					List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
					if(bSearch == false)
					{
						MainApplication.getApp().setAuthorBookList(dataList);
					}
					else
					{
						m_listAuthBook = dataList;
					}
				}

				// The redraw runs for every successful response, including one whose API matched
				// none of the branches above.
				if(m_nTabIndex == 1){
					doValidateOnTab1();
				}
				else{
					doValidateData();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	};

	/**
	 * Offers two orders; the first item maps to sort code "04" and the second to "01". Either one
	 * requests every book again with cpid "-1" and no search text.
	 */
	private void showSortMenu()
	{
		String[] strSort = { getString(R.string.TEXT_INPUT_SORT), getString(R.string.TEXT_NAME_SORT)};
		final List<String> arrSort = new ArrayList<>(Arrays.asList(strSort));

		CommonDialogList dlg = new CommonDialogList(this, new CommonDialogList.CommonDialogListListener() {
			@Override
			public void CommonDialogList_onItemSelected(int nItemIndex, Object sender) {
				final CommonDialogList dl = (CommonDialogList)sender;
				dl.dismiss();

				String strSelected = arrSort.get(nItemIndex);
				// The code stays empty only when the selected text matches neither option, and in
				// that case no request is sent.
				String m_strSortDiv = "";
				if(strSelected.equals(arrSort.get(0)))
					m_strSortDiv = "04";
				else if(strSelected.equals(arrSort.get(1)))
					m_strSortDiv = "01";

				if (!m_strSortDiv.equals(""))
				{
					Thechaek_JsonapiParser.getPubBookList(CateViewActivity_v3.this,
							ikwHttpUrlConnectionListener,
							"-1", m_strSortDiv, "", "");
				}
			}

			@Override
			public void CommonDialogList_onButtonClick(View v, int nButtonIndex, Object objTag, Object sender) {
				// Button index 0 is the close button set by setButtonAttrib below.
				if (nButtonIndex == 0) {
					CommonDialogList dl = (CommonDialogList) sender;
					dl.dismiss();
				}
			}
		}, new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Reuses convertView when one is given, inflating the row layout only for a new
				// view.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.v3_item_player_language, null);
				}

				String strLanguage = arrSort.get(position);

				TextView txtLangTitle = (TextView) convertView.findViewById(R.id.m_txtLangTitle);
				txtLangTitle.setText(strLanguage);

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return arrSort.get(position);
			}

			@Override
			public int getCount() {
				return arrSort.size();
			}
		});


		// Dialog layout, icon, close button and cancelable flag are all configured before
		// showDialog.
		dlg.setSortLayout();

		dlg.setIconImage(R.drawable.v3_popup_align);
		dlg.setButtonAttrib(0, getString(R.string.TEXT_CLOSE));
		dlg.setCancelable(true);
		dlg.showDialog();

	}




}
