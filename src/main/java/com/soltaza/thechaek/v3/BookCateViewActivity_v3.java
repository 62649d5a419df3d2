/*
 * A category screen with four tabs over a single grid of books. Tab 0 shows recently read books
 * from the local database, and tabs 1 to 3 show favorite, recent and recommended lists held in the
 * app-wide MainApplication cache. doSelectTab records the chosen tab and restyles the buttons. It
 * then redraws at once or, when the cached list is null, starts a server request. The network
 * listener stores each response list in the cache according to the API address it came from, then
 * calls doValidateData, which builds a new adapter for whatever tab is current at that moment.
 * Tapping a grid item opens the book's detail screen.
 */
package com.soltaza.thechaek.v3;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.adapter.RecentAndFavoriteAdapter_v3;
import com.soltaza.thechaek.v3.addin.ConnResultInf_v3;
import com.soltaza.thechaek.v3.addin.Thechaek_JsonapiParser;
import com.soltaza.thechaek.v3.common.CommonConstants;
import com.soltaza.thechaek.v3.db.DBHander_v3;
import com.soltaza.thechaek.v3.network.IKWHttpUrlConnectionListener;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2AsyncTask;
import com.soltaza.thechaek.v3.sub.BookListAgeFragment;
import com.talviza.android.common.util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookCateViewActivity_v3 extends NfcReaderActivity_v3 implements View.OnClickListener, AdapterView.OnItemClickListener {

    
    /**
     * The four tab buttons take tab indices 0 to 3 in declaration order, and onClick maps each one
     * to its index by object identity.
     */
    private Button						m_btnCurRead			= null;		// 현재 읽기
    private Button 						m_btnPopularity			= null;		// 인기도 순
    private Button						m_btnRecent				= null;		// 최신순
    private Button						m_btnRecommand			= null;		// 추천도 순
    private GridView					m_gvItem				= null;
    /**
     * Local database handle, read only for tab 0's recent-book rows.
     */
    private DBHander_v3					m_db					= null;
    private BookListAgeFragment 		m_fgmt					= null;
    /**
     * Rows read from the database for tab 0, refreshed from m_db on every redraw of that tab.
     */
    private ArrayList<Map<String, Object>> m_listRecentBook  	= null;

    /**
     * Replaced by a new adapter on every doValidateData call rather than updated in place.
     */
    private RecentAndFavoriteAdapter_v3 m_adapter               = null;
    
    /**
     * Selected tab, 0 to 3. doValidateData reads this field when it runs, so a response that
     * arrives after the user switched tabs redraws the newer tab, not the one that made the
     * request.
     */
    private int                         m_nTabindex             = 0;
    
    /**
     * Result callback keyed on the "API" entry of the result map. It routes each list into the
     * same cache setters as the listener below and then redraws. onError leaves the cache and the
     * grid untouched.
     */
    ConnResultInf_v3 httpResponse = new ConnResultInf_v3() {

        @Override
        public void onError(Map<String, Object> response) {
            int a = 0;
            a++;
            
        }

        @Override
        public void onSuccess(Map<String, Object> result) {
            
            String api = (String) result.get("API");
            if(api.equals("http://service.bookstore.example/apis/rest/user/book/list/favorite")){
        		List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
        		MainApplication.getApp().setFavoriteBookList(dataList);
            }else if(api.equals("http://service.bookstore.example/apis/rest/user/book/list/last")){

        		List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
        		MainApplication.getApp().setRecentBookList(dataList);
            }else if(api.equals("http://www.bookstore.example/api/book/recommend")){

        		List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
        		MainApplication.getApp().setRecommandBookList(dataList);
            }
    		// Redraws even when the address matches none of the branches, using the current tab's
    		// data.
    		doValidateData();
            
        }

    };
    
    /**
     * Listener passed to every server request on this screen. Only an HTTP 200 response changes
     * anything, and other codes leave the cache and grid as they were. Any exception, including a
     * failed cast of "data", is printed and dropped.
     */
    IKWHttpUrlConnectionListener						ikwHttpUrlConnectionListener	= new IKWHttpUrlConnectionListener() {

        @Override
        public void onCommFinished(KWHttpUrlConnection2AsyncTask kwHttpUrlConnection2AsyncTask, KWHttpUrlConnection2 kwHttpUrlConnection2) {
            try {
                String strApi = kwHttpUrlConnection2.getAPI();
                
                if (kwHttpUrlConnection2.getResponseCode() == HttpURLConnection.HTTP_OK) {
                	
                	// The body is parsed into a map, and its "data" entry is cast below to a list
                	// of book maps.
                	Map<String, Object> result = kwHttpUrlConnection2.getResponseDateToMap();
                	
                    if (strApi.equals("http://service.bookstore.example/apis/rest/user/book/list/favorite")) {

                		List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
                		MainApplication.getApp().setFavoriteBookList(dataList);
                    } else if (strApi.equals("http://service.bookstore.example/apis/rest/user/book/list/last")) {

                		List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
                		MainApplication.getApp().setRecentBookList(dataList);
                    } else if (strApi.equals("http://www.bookstore.example/api/book/recommend")) {

                		List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
                		MainApplication.getApp().setRecommandBookList(dataList);
                    }

            		// Runs after any 200 response, even one whose address matches none of the
            		// three, so the grid reflects the current tab.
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
        setContentView(R.layout.v3_activity_cate);
        setTitle("카테고리");
        // Registers BookListOnClickListener as the top-menu click handler through the base
        // activity.
        setTopMenu(2, BookListOnClickListener);
        setSideMenu(CommonConstants.SLIDEMENU.CATE);
        
        // The layout's tab buttons are reused and relabelled below, and their layout ids do not
        // match the tab each one becomes. Map them by field, not by id.
        m_btnCurRead   = (Button)findViewById(R.id.m_btnTabAllBook);
        m_btnPopularity   = (Button)findViewById(R.id.m_btnTabByAge);
        m_btnRecent = (Button)findViewById(R.id.m_btnTabByPublisher);
        m_btnRecommand     = (Button)findViewById(R.id.m_btnTabByAuthor);
        
        m_btnCurRead.setText(R.string.TEXT_CUR_READ);
        m_btnPopularity.setText(R.string.TEXT_POPULARITY);
        m_btnRecent.setText(R.string.TEXT_RECENT);
        m_btnRecommand.setText(R.string.TEXT_RECOMMAND);

        m_btnCurRead.setOnClickListener(this);
        m_btnPopularity.setOnClickListener(this);
        m_btnRecent.setOnClickListener(this);
        m_btnRecommand.setOnClickListener(this);
        
        m_gvItem    = (GridView)findViewById(R.id.m_gvItem);
        
        m_db        = new DBHander_v3(this, null, null, 7);
        
        FragmentManager fm 	= getFragmentManager();
        // The fragment must exist in the layout, since the next call dereferences it.
        m_fgmt 				= (BookListAgeFragment)fm.findFragmentById(R.id.m_fgmCateListAge);
        m_fgmt.setUserVisibleHint(false);

        FragmentTransaction ft = fm.beginTransaction();
        ft.commit();
        
        // Opens on tab 0, which draws straight from the local database with no network request.
        doSelectTab(0);
        
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// Calls the base activity's mini player setup every time the screen returns to the
		// foreground, not only on creation.
		initMiniPlayer();
	 }
    
    @Override
    public void onClick(View v) {
        
        // Buttons are matched by reference, and clicks from any other view are ignored.
        if(v == m_btnCurRead){
            doSelectTab(0);
        } else if(v == m_btnPopularity){
        	doSelectTab(1);
        } else if(v == m_btnRecent){
        	doSelectTab(2);
        } else if(v == m_btnRecommand){
            doSelectTab(3);
        }
    }

    /**
     * Resets all four buttons to the off style first, so at most one ends up highlighted. Tab 0
     * redraws at once. Tabs 1 to 3 redraw at once only when their cached list exists; otherwise
     * they send a request and the listener redraws when it returns. For example, the first press
     * on tab 3 calls getBookRecommendList, and once the response fills the cache, later presses
     * skip the network.
     */
    @Override
    public void doSelectTab(int nTabIndex){
        
        // Stored before the branches because doValidateData reads this field rather than a
        // parameter, both here and in a later network callback.
        m_nTabindex     = nTabIndex;
        
        m_btnCurRead.setBackgroundResource(R.drawable.v3_cate_tab_off);
        m_btnPopularity.setBackgroundResource(R.drawable.v3_cate_tab_off);
        m_btnRecent.setBackgroundResource(R.drawable.v3_cate_tab_off);
        m_btnRecommand.setBackgroundResource(R.drawable.v3_cate_tab_off);
        
        m_btnCurRead.setTextColor(getResources().getColor(R.color.COLOR_WHITE));
        m_btnPopularity.setTextColor(getResources().getColor(R.color.COLOR_WHITE));
        m_btnRecent.setTextColor(getResources().getColor(R.color.COLOR_WHITE));
        m_btnRecommand.setTextColor(getResources().getColor(R.color.COLOR_WHITE));
        
        if(m_nTabindex == 0){
            
            m_btnCurRead.setBackgroundResource(R.drawable.v3_cate_tab_on);
            m_btnCurRead.setTextColor(getResources().getColor(R.color.COLOR_BUTTON));
            doValidateData();
            
        } else if(m_nTabindex == 1){

            m_btnPopularity.setBackgroundResource(R.drawable.v3_cate_tab_on);
            m_btnPopularity.setTextColor(getResources().getColor(R.color.COLOR_BUTTON));
            
            // The cached lists live in MainApplication, not in this activity, so a list loaded
            // once outlasts this screen.
            if(MainApplication.getApp().getFavoriteList() == null){
                
            	Thechaek_JsonapiParser.getBookFavoriteList(this, ikwHttpUrlConnectionListener);
                
            } else {
            	
        		doValidateData();
        		
            }

        } else if(m_nTabindex == 2){

            m_btnRecent.setBackgroundResource(R.drawable.v3_cate_tab_on);
            m_btnRecent.setTextColor(getResources().getColor(R.color.COLOR_BUTTON));
            
            if(MainApplication.getApp().getRecentBookList() == null){
                
            	Thechaek_JsonapiParser.getBookCoolList(this, ikwHttpUrlConnectionListener);
                
            }else{
            	
            	doValidateData();
            }
            
        } else if(m_nTabindex == 3){

            m_btnRecommand.setBackgroundResource(R.drawable.v3_cate_tab_on);
            m_btnRecommand.setTextColor(getResources().getColor(R.color.COLOR_BUTTON));
            
            if(MainApplication.getApp().getRecommandBookList() == null){
                
            	Thechaek_JsonapiParser.getBookRecommendList(this, ikwHttpUrlConnectionListener);
                
            }else{

            	doValidateData();
            	
            }
        }
    }
    

    /**
     * Builds a fresh adapter for the current tab: database rows with type 0 for tab 0, and cached
     * server lists with type 3 for tabs 1 to 3. It then applies the column count and column type
     * inherited from the base activity to both grid and adapter.
     */
    protected void doValidateData(){
        
        if(m_nTabindex == 0){
            
        	// Reread on every redraw, unlike the server lists, which are cached.
        	m_listRecentBook	= m_db.getRecentBookList();
        	
        	m_adapter = new RecentAndFavoriteAdapter_v3(this, m_listRecentBook, 0);
        	
        }else if(m_nTabindex == 1){
            
        	m_adapter = new RecentAndFavoriteAdapter_v3(this, MainApplication.getApp().getFavoriteList(), 3);
            
        }else if(m_nTabindex == 2){
            
        	m_adapter = new RecentAndFavoriteAdapter_v3(this, MainApplication.getApp().getRecentBookList(), 3);
            
        }else if(m_nTabindex == 3){
            
        	m_adapter = new RecentAndFavoriteAdapter_v3(this, MainApplication.getApp().getRecommandBookList(), 3);
            
        }

        m_gvItem.setNumColumns(m_nNumColumns);
        m_adapter.setColumnType(m_nColumnType);
        m_gvItem.setAdapter(m_adapter);
        // The item listener is set again after each adapter swap. It is the same object each time.
        m_gvItem.setOnItemClickListener(this);
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        
        try {
        	// The grid items are maps, and the clicked book is found by its "bookid" key (database
        	// rows) or "bookId" (server rows). A bad item is ignored, and no detail screen opens.
        	String bookId = CommonUtil.getString((Map<String, Object>) m_gvItem.getAdapter().getItem(position), "bookid");
        	if(bookId.equals("")) bookId = CommonUtil.getString((Map<String, Object>) m_gvItem.getAdapter().getItem(position), "bookId");
            goBookDetail(bookId);
        } catch(Exception e){
            
        }
    }
    
    /**
     * Top-menu handler. On this screen a click on the search button does nothing, and other ids
     * are ignored.
     */
    protected View.OnClickListener BookListOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (v.getId() == R.id.btn_search) {

			}
		}
	};
    
    /**
     * Passes the id under the "bookId" extra key to BookDetailActivity_v3 through the base
     * activity's goActivity.
     */
    public void goBookDetail(String bookId) {
        
        Bundle b = new Bundle();
        
        b.putString("bookId", bookId);
        goActivity(BookDetailActivity_v3.class, b, 0);
        
    }
}
