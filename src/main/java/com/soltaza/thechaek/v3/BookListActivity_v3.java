/*
 * Lists the books of one publisher, or of one author when an "author" extra is given, in a grid
 * with an optional search. onCreate reads the extras and calls request with empty text. request
 * clears the list and asks the server; the network listener then replaces bookList with the
 * response's "data" list and calls doValidateData, which shows the grid or a no-results message.
 * The top-menu listener opens and closes search mode, runs searches, and toggles between a
 * one-column list and a multi-column icon grid using column fields held by the base activity.
 */
package com.soltaza.thechaek.v3;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.adapter.RecentAndFavoriteAdapter_v3;
import com.soltaza.thechaek.v3.addin.ConnResultInf_v3;
import com.soltaza.thechaek.v3.addin.Thechaek_JsonapiParser;
import com.soltaza.thechaek.v3.common.CommonConstants;
import com.soltaza.thechaek.v3.network.IKWHttpUrlConnectionListener;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2AsyncTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookListActivity_v3 extends NfcReaderActivity_v3 {
    private GridView 						m_gvItem				= null;
    private TextView						m_tvCpName				= null;
    /**
     * Null until the first non-empty result arrives, which is why the view toggles below check it
     * before use.
     */
    private RecentAndFavoriteAdapter_v3		adaptet 				= null;
    /**
     * Replaced, not filled, by each response: the listener assigns the server's list object here,
     * so clear() in request acts on whatever list the previous response left.
     */
    private List<Map<String, Object>> 		bookList;
    /**
     * Message panel used both for no results and for an empty search box, with its text and image
     * set to match.
     */
    private View							m_vNoSearch				= null;

    /**
     * Overwritten in onCreate. Null there selects publisher mode, and any non-null value, even an
     * empty one, selects author mode.
     */
    String strAuthorName = "";

    /**
     * Callback keyed on the result's "API" entry, with the same two address branches as the
     * listener below. onError does nothing.
     */
    ConnResultInf_v3 httpResponse = new ConnResultInf_v3() {

        @Override
        public void onError(Map<String, Object> response) {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Map<String, Object> result) {

            String api = (String) result.get("API");

            if (api.equals("http://service.bookstore.example/apis/rest/user/book/list")) {
            	
        		List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
        		bookList = dataList;
        		
            }else if(api.equals("http://service.bookstore.example/apis/rest/user/book/author/list")){
            	
        		List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
        		bookList = dataList;
        		
            }
            
			doValidateData();

        }

    };

    /**
     * Only an HTTP 200 response updates bookList and the grid, and other codes leave the screen as
     * it was. A missing "data" entry sets bookList to null, so the size check in doValidateData
     * throws into the catch, where it is only printed.
     */
    IKWHttpUrlConnectionListener ikwHttpUrlConnectionListener = new IKWHttpUrlConnectionListener() {

        @Override
        public void onCommFinished(KWHttpUrlConnection2AsyncTask kwHttpUrlConnection2AsyncTask, KWHttpUrlConnection2 kwHttpUrlConnection2) {
            try {
                String strApi = kwHttpUrlConnection2.getAPI();

                if (kwHttpUrlConnection2.getResponseCode() == HttpURLConnection.HTTP_OK) {

                	Map<String, Object> result = kwHttpUrlConnection2.getResponseDateToMap();
                	
        			if (strApi.equals("http://service.bookstore.example/apis/rest/user/book/list")) {
        				
        				List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
        				bookList = dataList;
        				
        			} else if (strApi.equals("http://service.bookstore.example/apis/rest/user/book/author/list")) {
        				
        				List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
        				bookList = dataList;
        				
        			}
        			
        			// request has already cleared bookList, so a 200 reply from neither address
        			// shows the no-results message.
        			doValidateData();

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v3_activity_book_list);
        
        m_tvCpName = (TextView)findViewById(R.id.tv_pulisherName);
        

        // The extras must be present. When "author" is set, the screen lists that author's books
        // and shows the author's name in place of the publisher name (cpId may then be absent).
        Bundle b	= getIntent().getExtras();
        String strCpName = b.getString("cpName");
        // cpId is a field of the base activity and falls back to "" when the extra is missing.
        cpId		= b.getString("cpId", "");
        strAuthorName	= b.getString("author");
        
        if (strAuthorName != null) {
			m_tvCpName.setText(strAuthorName);
		} else {
			m_tvCpName.setText(strCpName);
		}
        
        // ORs in the fake-bold flag so the view's existing paint flags are kept.
        m_tvCpName.setPaintFlags(m_tvCpName.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        setTitle("카테고리");

        setTopMenu(2, BookListOnClickListener);
        setNotice("1", cpId, "");
        setSideMenu(CommonConstants.SLIDEMENU.CATE);
        
        m_gvItem    	= (GridView)findViewById(R.id.m_gv);
        // Must exist before the request below, which calls clear() on it.
        bookList 		= new ArrayList<Map<String, Object>>();
        m_vNoSearch     = findViewById(R.id.no_search);
        
        // Empty text loads the full list for the publisher or author.
        request("");

    }

    @Override
	protected void onResume() {
		super.onResume();
		
		initMiniPlayer();
	}

    public void request(String strSearch){
    	
    	bookList.clear();
    	
    	// Publisher mode sends cpId with "01" as the next argument either way. A non-empty search
    	// adds the text with "02" as the last argument, while an empty one passes "" for both.
    	// Author mode passes the search text straight through, empty or not.
    	if (strAuthorName == null) {
        	
			if (!strSearch.equals("")) {
				
	    		Thechaek_JsonapiParser.getPubBookList(m_context, ikwHttpUrlConnectionListener, cpId, "01", strSearch, "02");
				
			} else {
				
	    		Thechaek_JsonapiParser.getPubBookList(m_context, ikwHttpUrlConnectionListener, cpId, "01", "", "");
	    		
			}
			
		} else {
			
			Thechaek_JsonapiParser.getAuthorBookList(m_context, ikwHttpUrlConnectionListener, strAuthorName, "", strSearch);
			
		}
    }
    
    protected void doValidateData() {
    	
    	if(bookList.size() > 0){ // 검색결과 있을때
    		
        	// A new adapter of type 3 is built, then the inherited column count and type are
        	// applied so the current list or icon layout is kept.
        	m_vNoSearch.setVisibility(View.GONE);
    		adaptet 	= new RecentAndFavoriteAdapter_v3(m_context, bookList, 3);
            m_gvItem.setVisibility(View.VISIBLE);
            m_gvItem.setAdapter(adaptet);
            m_gvItem.setNumColumns(m_nNumColumns);
            adaptet.setColumnType(m_nColumnType);

    	}else{ // 검색결과 없을때
        	
    		// The grid's visibility is left as it was; only the panel is shown, with the
    		// no-results text and image.
    		TextView 	tv = (TextView)m_vNoSearch.findViewById(R.id.m_tvSearchMsg);
    		ImageView	iv = (ImageView)m_vNoSearch.findViewById(R.id.m_ivNoSearchItem);
    		tv.setText(R.string.MSG_NOSEARCH);
    		iv.setImageResource(R.drawable.v3_cate_nosearch_item);
        	m_vNoSearch.setVisibility(View.VISIBLE);

    	}
    }

    /**
     * Dispatches by view id. btn_search runs a search, or shows the input prompt when the box is
     * empty. bt_search opens search mode, and btn_search_cancel closes it and reloads the full
     * list. bt_iconview and bt_listview swap the grid layout.
     */
    protected View.OnClickListener BookListOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (v.getId() == R.id.btn_search) {
				
				String strSearch = m_etSearch.getText().toString();
				
					// An empty box sends no request; the prompt replaces the message, and the last
					// results stay in bookList.
					if(!strSearch.equals("")){
						request(strSearch);
					} else {
						TextView 	tv = (TextView)m_vNoSearch.findViewById(R.id.m_tvSearchMsg);
						ImageView	iv = (ImageView)m_vNoSearch.findViewById(R.id.m_ivNoSearchItem);
						tv.setText(R.string.MSG_INPUT_SEARCH);
						iv.setImageResource(R.drawable.v3_cate_nosearch_name);
						m_vNoSearch.setVisibility(View.VISIBLE);
					}
					isShowKeyBoard(); // 키보드숨김
				
			} else if (v.getId() == R.id.bt_search) {
				View fg = findViewById(R.id.m_fgmt_player);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fg.getLayoutParams();
				// Any nonzero subject turns ALIGN_PARENT_BOTTOM on, pinning the player fragment to
				// the bottom while the search form is open. The cancel branch reverses this.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
				fg.setLayoutParams(params);
				TextView 	tv = (TextView)m_vNoSearch.findViewById(R.id.m_tvSearchMsg);
				ImageView	iv = (ImageView)m_vNoSearch.findViewById(R.id.m_ivNoSearchItem);
				tv.setText(R.string.MSG_INPUT_SEARCH);
				iv.setImageResource(R.drawable.v3_cate_nosearch_name);
				m_vNoSearch.setVisibility(View.VISIBLE);
				
				// The grid stays hidden until a search returns results, since only the non-empty
				// branch of doValidateData makes it visible again.
				m_gvItem.setVisibility(View.GONE);
				bSearch = true;

				setSearchForm();
				// Registers this same listener and SearchOnKeyListener with the search form, so
				// its button and Enter key come back here.
				setBtnSearch(BookListOnClickListener, SearchOnKeyListener);

			} else if (v.getId() == R.id.btn_search_cancel) {
				View fg = findViewById(R.id.m_fgmt_player);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fg.getLayoutParams();
				// A subject of 0 removes ALIGN_PARENT_BOTTOM, so the player sits above include1
				// again.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				params.addRule(RelativeLayout.ABOVE, R.id.include1);
				fg.setLayoutParams(params);
				
				isShowKeyBoard(); // 키보드숨김
				
				m_etSearch.setText("");

				setSearchForm();
				// A non-empty result makes the grid visible again through doValidateData.
				request("");

				// Hidden right after the request is sent. The response arrives later and shows the
				// panel again if the list is empty.
				m_vNoSearch.setVisibility(View.GONE);
				
				bSearch = false;
				
			} else if (v.getId() == R.id.bt_iconview) {
				ImageView btnListView = (ImageView)findViewById(R.id.bt_listview);
				v.setVisibility(View.GONE);
				btnListView.setVisibility(View.VISIBLE);
				// Icon view uses m_nCount columns with type 3, and list view uses one column with
				// type 0. The pressed button hides itself and shows the other, so only one of the
				// pair is visible.
				m_nNumColumns = m_nCount;
				m_nColumnType = 3;
				m_gvItem.setNumColumns(m_nNumColumns);
				if (adaptet != null) adaptet.setColumnType(m_nColumnType);
			} else if (v.getId() == R.id.bt_listview) {
				ImageView btnIconView = (ImageView)findViewById(R.id.bt_iconview);
				v.setVisibility(View.GONE);
				btnIconView.setVisibility(View.VISIBLE);
				m_nNumColumns = 1;
				m_nColumnType = 0;
				m_gvItem.setNumColumns(m_nNumColumns);
				if (adaptet != null) adaptet.setColumnType(m_nColumnType);
			}
		}
	};
	
	/**
	 * Enter runs request with the current text, including empty text, which reloads the full list
	 * instead of showing the prompt as the button does. Returning false lets the event continue to
	 * other handlers.
	 */
	protected View.OnKeyListener SearchOnKeyListener = new View.OnKeyListener() {

		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if( keyCode == KeyEvent.KEYCODE_ENTER){
				request(m_etSearch.getText().toString());
				isShowKeyBoard(); // 키보드숨김
			}
			return false;
		}
	};

}
