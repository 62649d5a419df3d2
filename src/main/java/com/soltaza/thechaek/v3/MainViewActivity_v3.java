/*
 * Builds the home screen of the book app: at creation it reads five per-section JSON settings,
 * finds each section's BookListFragment in the layout by its configured index, and sets its
 * visibility and title. Visible store sections request their book list through
 * Thechaek_JsonapiParser with ikwHttpUrlConnectionListener. That listener parses the response into
 * one of the cached lists by book type 0 to 3, and doValidateData then hands the list to its
 * fragment or hides an empty section. The cached lists are shared between doGetBook and the
 * callbacks, so a filled list is redrawn without a new request. The activity also shows a stored
 * notice dialog on resume, and replaces the back key with an exit confirmation that stops
 * background work and kills the process.
 */
package com.soltaza.thechaek.v3;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.addin.ConnResultInf_v3;
import com.soltaza.thechaek.v3.addin.JSONConvert_3;
import com.soltaza.thechaek.v3.addin.Thechaek_JsonapiParser;
import com.soltaza.thechaek.v3.common.CommonConstants;
import com.soltaza.thechaek.v3.db.DBHander_v3;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.soltaza.thechaek.v3.network.IKWHttpUrlConnectionListener;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2AsyncTask;
import com.soltaza.thechaek.v3.sub.BookListFragment;
import com.soltaza.thechaek.v3.sub.EventNewsFragment;
import com.talviza.android.common.util.CommonUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainViewActivity_v3 extends NfcReaderActivity_v3 {
	
	/**
	 * Event and news fragment found by a fixed layout id; onResume refreshes it and ignores any
	 * exception from that refresh.
	 */
	private EventNewsFragment m_fgmtEN = null;
	/**
	 * Section fragments, each bound at creation to the layout slot named by its setting index
	 * rather than a fixed id. Free shows m_listFree, cur shows the reading list, popularity shows
	 * m_listFavority, recent shows m_listCool and recommand shows m_listRecommend.
	 */
	private BookListFragment m_fgmtBL_free = null;
	private BookListFragment m_fgmtBL_cur = null;
	private BookListFragment m_fgmtBL_popularity = null;
	private BookListFragment m_fgmtBL_recent = null;
	private BookListFragment m_fgmtBL_recommand = null;
	
	private ScrollView m_svMain = null; 
	private DBHander_v3 m_dbHandler = null;
	
	
	// 도서정보
    private List<Map<String, Object>> m_listAllBook = null;
    private List<Map<String, Object>> m_listPublisher = null;
    /**
     * Cached section results. Null means not yet requested, so doGetBook sends a request, while a
     * non-null list, even an empty one, is redrawn from memory. The callbacks replace a list
     * before parsing, so a failed parse still leaves an empty non-null list.
     */
    private List<Map<String, Object>> m_listFavority = null;
    private List<Map<String, Object>> m_listCool = null;
    private List<Map<String, Object>> m_listRecommend = null;
    private List<Map<String, Object>> m_listFree = null;
    
    /**
     * Per-section hidewhenempty settings read in onCreate. When one is set, doValidateData turns
     * its section GONE if the list ends up null or empty. The read flag is passed straight to
     * setType instead.
     */
    boolean m_bHidewhenemptyRecent = false;
    boolean m_bHidewhenemptyFree = false;
    boolean m_bHidewhenemptyRead = false;
    boolean m_bHidewhenemptyRecommand = false;
    boolean m_bHidewhenemptyFavorite = false;
    
    
    
	CommonConstants.SLIDEMENU[] ssss = null;
	
	/**
	 * Reads the section settings before touching any fragment, because each fragment's layout id
	 * is built from its index. Any failure in that block, such as a missing setting key, a value
	 * that is not JSON, or a fragment that cannot be found, sends the user to IntroActivity_v3 and
	 * finishes this activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d(DefaultActivity_v3.TAG, "onCreate");
		
	
	
		try{
			// Registers this activity in the shared list that the exit confirmation in
			// onBackPressed walks to finish every open activity.
			m_actList.add(this);
			setContentView(R.layout.v3_activity_main);
			
			ssss = CommonConstants.SLIDEMENU.values();
			
			// Each section setting is a JSON object with the keys visible, hidewhenempty, index
			// and title; get throws if any key is missing, which lands in the catch below.
			JSONObject jObject = new JSONObject(   CommonUtil.getEnv(this , "id_recent")); 
			
			// get returns the stored Object, so only the string "1" counts as visible; a numeric 1
			// is an Integer, fails equals("1") and makes the section GONE.
			int nVisibleRecent = jObject.get("visible").equals("1")?View.VISIBLE:View.GONE;
			
			// The same string comparison decides the flag, so any other value, including a numeric
			// 1, leaves it false.
			m_bHidewhenemptyRecent = jObject.get("hidewhenempty").equals("1")?true:false;
			
			// index picks which layout slot this section occupies; for example an index of "2"
			// selects the fragment with id m_fgmtBookList2 below.
			String strIndexRecent = jObject.get("index").toString();
			
			String strTitleRecent = jObject.get("title").toString();
			
			jObject = new JSONObject(   CommonUtil.getEnv(this , "id_free")); 
			
			int nVisibleFree = jObject.get("visible").equals("1")?View.VISIBLE:View.GONE;
			
			m_bHidewhenemptyFree = jObject.get("hidewhenempty").equals("1")?true:false;
			
			String strIndexFree = jObject.get("index").toString();
			
			String strTitleFree = jObject.get("title").toString();
			
			
			
			jObject = new JSONObject(   CommonUtil.getEnv(this , "id_read")); 
			
			int nVisibleRead = jObject.get("visible").equals("1")?View.VISIBLE:View.GONE;
			
			m_bHidewhenemptyRead = jObject.get("hidewhenempty").equals("1")?true:false;
			
			String strIndexRead = jObject.get("index").toString();
			
			String strTitleRead = jObject.get("title").toString();
			
			
			jObject = new JSONObject(   CommonUtil.getEnv(this , "id_recomend")); 
			
			int nVisibleRecommand = jObject.get("visible").equals("1")?View.VISIBLE:View.GONE;
			
			m_bHidewhenemptyRecommand = jObject.get("hidewhenempty").equals("1")?true:false;
			
			String strIndexRecommand = jObject.get("index").toString();
			
			String strTitleRecommand = jObject.get("title").toString();
			
			jObject = new JSONObject(   CommonUtil.getEnv(this , "id_favorite")); 
			
			int nVisibleFavorite = jObject.get("visible").equals("1")?View.VISIBLE:View.GONE;
			
			m_bHidewhenemptyFavorite = jObject.get("hidewhenempty").equals("1")?true:false;
			
			String strIndexFavorite = jObject.get("index").toString();
			
			String strTitleFavorite = jObject.get("title").toString();
		
			this.setTitle(getString(R.string.APP_NAME));
		
			setSideMenu(CommonConstants.SLIDEMENU.HOME);
			setTopMenu(0, null);

			FragmentManager fm = getFragmentManager();
			
			m_fgmtEN = (EventNewsFragment) fm.findFragmentById(R.id.m_fgmtEN);
			
			FragmentTransaction ft = fm.beginTransaction();
			
			ft.commit();
			
			// getIdentifier resolves the id name at run time and returns 0 when no such id name
			// exists, so every configured index must match an id in v3_activity_main.
			int ridRecent = getResources().getIdentifier("m_fgmtBookList"+strIndexRecent,"id", getPackageName());
			m_fgmtBL_recent = (BookListFragment) fm.findFragmentById(ridRecent);
			m_fgmtBL_recent.setVisibility(nVisibleRecent);
	
			int ridFreebook = getResources().getIdentifier("m_fgmtBookList"+strIndexFree,"id", getPackageName());
			m_fgmtBL_free = (BookListFragment) fm.findFragmentById(ridFreebook);
			m_fgmtBL_free.setVisibility(nVisibleFree);
			
			int ridCur_Read = getResources().getIdentifier("m_fgmtBookList"+strIndexRead,"id", getPackageName());
			m_fgmtBL_cur = (BookListFragment) fm.findFragmentById(ridCur_Read);
			m_fgmtBL_cur.setVisibility(nVisibleRead);
			
			int ridRecommand = getResources().getIdentifier("m_fgmtBookList"+strIndexRecommand,"id", getPackageName());
			m_fgmtBL_recommand = (BookListFragment) fm.findFragmentById(ridRecommand);
			m_fgmtBL_recommand.setVisibility(nVisibleRecommand);
			
			int ridPopularity = getResources().getIdentifier("m_fgmtBookList"+strIndexFavorite,"id", getPackageName());
			m_fgmtBL_popularity = (BookListFragment) fm.findFragmentById(ridPopularity);
			m_fgmtBL_popularity.setVisibility(nVisibleFavorite);
			
			
			// Titles from the settings are set first; a label_title in a later book-list response
			// replaces them.
			m_fgmtBL_free.setTitle(strTitleFree);
			m_fgmtBL_cur.setTitle(strTitleRead);
			m_fgmtBL_popularity.setTitle(strTitleFavorite);
			m_fgmtBL_recent.setTitle(strTitleRecent);
			m_fgmtBL_recommand.setTitle(strTitleRecommand);
			
			// Requests start only after every fragment is bound and titled, because the callbacks
			// write into these fragments. Sections that are hidden by their setting are never
			// fetched.
			if( nVisibleFree == View.VISIBLE) {
				doGetBook(R.string.TEXT_FREEBOOK);
			}
			
			if( nVisibleFavorite == View.VISIBLE) {
				doGetBook(R.string.TEXT_POPULARITY);
			}
			
			if( nVisibleRecent == View.VISIBLE) {
				doGetBook(R.string.TEXT_RECENT);
			}
			
			if( nVisibleRecommand == View.VISIBLE) {
				doGetBook(R.string.TEXT_RECOMMAND);
			}
			
			// The reading section is not requested over the network. setType gets a null list and
			// its hidewhenempty flag, and onResume repeats this call.
			if( nVisibleRead == View.VISIBLE) {
				m_fgmtBL_cur.setType(R.string.TEXT_CUR_READ, null, m_bHidewhenemptyRead);
			}
			
			// 링크로 받은 책은 상세로 연다
			if (getIntent().getStringExtra("bookId") != null)
				goActivity(BookDetailActivity_v3.class, getIntent().getExtras(), 0);
			
		}catch(Exception ex){
			// finish() does not return, so after this catch the code below still runs on this
			// activity.
			Log.d(DefaultActivity_v3.TAG,"EX22: "+ ex.getMessage());
			goActivity(IntroActivity_v3.class, -1);
			finish();
		}
		
		m_svMain = (ScrollView)findViewById(R.id.m_svView);

		
		m_dbHandler =  new DBHander_v3(this, null,null, 7);

		setNotice("0", "","");

		//최근에 발생한 예외
		if(MainApplication.getApp().m_bUseGlobalCatchException){
			MainApplication.getApp().CheckAndShowLastError(this);
		}
		
		try {
			 // Computes a SHA digest of each signing certificate of the named package and logs it
			 // in Base64. A missing package or algorithm is caught and ignored, and does not
			 // affect the screen.
			 PackageInfo packageInfo = getPackageManager().getPackageInfo("com.skytree.thechaek", PackageManager.GET_SIGNATURES);
			 for (Signature signature : packageInfo.signatures) {
			        MessageDigest md = MessageDigest.getInstance("SHA");
			        md.update(signature.toByteArray());
			        Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			    }
		 } catch (PackageManager.NameNotFoundException e) {
			 
		 } catch (NoSuchAlgorithmException e) {
			 
		 }
		

		
	}

	/**
	 * Reselects HOME in the side menu on every start, not only at creation.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		setSideMenu(CommonConstants.SLIDEMENU.HOME);
		
		Log.d(DefaultActivity_v3.TAG, "onStart");
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		Log.d(DefaultActivity_v3.TAG, "onRestart");
	}
	
	/**
	 * Refreshes the reading section and the event fragment on every resume, each in its own try so
	 * that one failure does not stop the other or the notice. The reading section is refreshed
	 * even when its setting hid it at creation.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
		initMiniPlayer();
		setSideMenu(CommonConstants.SLIDEMENU.HOME);

		try {
			m_fgmtBL_cur.setType(R.string.TEXT_CUR_READ, null, m_bHidewhenemptyRead);
		}
		catch(Exception ex) {
			Log.d(DefaultActivity_v3.TAG,"EX22: "+ ex.getMessage());
		}
		
		try {
			m_fgmtEN.updateEvent();
		}
		catch(Exception ex) {
			
		}
		
		Log.d(DefaultActivity_v3.TAG, "onResume");
		
		showNotice();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		Log.d(DefaultActivity_v3.TAG, "onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(DefaultActivity_v3.TAG, "onDestroy");
	}
	
	
	/**
	 * Maps a section's string resource id to a request. A cached list goes straight to
	 * doValidateData, while a null list triggers getBookList with a book type: "0" recent, "1"
	 * popularity, "2" recommend, "3" free. The callback's switch uses the same numbers. For
	 * example, TEXT_POPULARITY with m_listFavority null sends type "1"; the response then fills
	 * m_listFavority in case 1 and shows it in m_fgmtBL_popularity. Ids that match no branch do
	 * nothing.
	 */
	public void doGetBook(int nIndex) {
		
		Log.d(TAG, "doGetBook" + String.valueOf(nIndex));
		
		if (nIndex == R.string.TEXT_POPULARITY)
		{
		
        if (m_listFavority == null)
            Thechaek_JsonapiParser.getBookList(this, ikwHttpUrlConnectionListener, "1");
        else
            doValidateData(R.string.TEXT_POPULARITY);
        
		} 
		else if (nIndex == 0)
        {
            if (m_listPublisher == null)
                Thechaek_JsonapiParser.getBookList(this, ikwHttpUrlConnectionListener, "3");
            else
                doValidateData(0);
        }
        else if (nIndex == R.string.TEXT_RECENT)
        {
            if (m_listCool == null)
                Thechaek_JsonapiParser.getBookList(this, ikwHttpUrlConnectionListener, "0");
            else
                doValidateData(R.string.TEXT_RECENT);
        }
        else if (nIndex == R.string.TEXT_RECOMMAND)
        {
            if (m_listRecommend == null)
                Thechaek_JsonapiParser.getBookList(this, ikwHttpUrlConnectionListener, "2");
            else
                doValidateData(R.string.TEXT_RECOMMAND);
        }
        
        //무료도서
        else if (nIndex == R.string.TEXT_FREEBOOK)
        {
            if (m_listFree == null)
                Thechaek_JsonapiParser.getBookList(this, ikwHttpUrlConnectionListener, "3");
            else
                doValidateData(R.string.TEXT_FREEBOOK);
        }
       
		
	}
	
	
	/**
	 * Draws one section from its cached list. A non-empty list goes to setType with hiding off. A
	 * null or empty list hides the section only if its hidewhenempty flag is set, and otherwise
	 * leaves the fragment as it was. Type 0 and unknown ids change nothing. This runs for cached
	 * lists from doGetBook and at the end of every parsed response.
	 */
	protected void doValidateData(int nType) {
		
		Log.d(TAG, "doValidateData type : " + String.valueOf(nType));

            if (nType == 0)
            {        
            }
            else if (nType == R.string.TEXT_POPULARITY)
            {
                if (m_listFavority != null && m_listFavority.size() > 0) 
               {
                    m_fgmtBL_popularity.setType(R.string.TEXT_POPULARITY, m_listFavority, false);
                }
                else
                {
                    if (m_bHidewhenemptyFavorite == true)
                        m_fgmtBL_popularity.setVisibility(View.GONE);
                }
            }
            else if (nType == R.string.TEXT_RECENT)
            {
                if (m_listCool != null && m_listCool.size() > 0)
                {
                    m_fgmtBL_recent.setType(R.string.TEXT_RECENT, m_listCool, false);
                }
                else
                {
                    if (m_bHidewhenemptyRecent == true)
                        m_fgmtBL_recent.setVisibility(View.GONE);
                }
            }
            else if (nType == R.string.TEXT_RECOMMAND)
            {
                if (m_listRecommend != null && m_listRecommend.size() > 0)
                {
                    m_fgmtBL_recommand.setType(R.string.TEXT_RECOMMAND, m_listRecommend, false);
                }
                else
                {
                    if (m_bHidewhenemptyRecommand == true)
                        m_fgmtBL_recommand.setVisibility(View.GONE);
                }
            }
            else if (nType == R.string.TEXT_FREEBOOK)
            {
                if (m_listFree != null && m_listFree.size() > 0)
                {
                    m_fgmtBL_free.setType(R.string.TEXT_FREEBOOK, m_listFree, false);
                }
                else
                {
                    if (m_bHidewhenemptyFree == true)
                        m_fgmtBL_free.setVisibility(View.GONE);
                }
            }
            
      
        }
	
	/**
	 * Result handler with the same parsing as ikwHttpUrlConnectionListener, but it takes the raw
	 * response map. The API name must equal its URL exactly. bookType comes from the map through
	 * CommonUtil.getInt with -1 as default, and -1 falls to the default branch, which changes
	 * nothing.
	 */
	ConnResultInf_v3 httpResponse = new ConnResultInf_v3() {
		@Override
		public void onSuccess(Map<String, Object> result) {
			
			if (((String)result.get("API")).equals("http://service.ebookstore.example/apis/rest/mc/tag/list/booklist")) {
	          // String.valueOf turns a missing data entry into the text null, which passes the
	          // length check and then fails JSON parsing, leaving an empty list.
	          String strfrom = String.valueOf(result.get("data"));
	          int nBookType = CommonUtil.getInt(result, "bookType", -1);
	          
	          if (strfrom != null && strfrom.trim().length() > 0)
	          {
	              
	              switch(nBookType)
	              {
	                  case 0:		//cool books
	                  		try{
	                        // The list is replaced before parsing, so any failure below still
	                        // leaves an empty, non-null list; doGetBook then treats the section as
	                        // loaded and does not request it again.
	                        m_listCool = new ArrayList<Map<String, Object>>();
	                        if (strfrom != null && strfrom.trim().length() > 0)
	                        {
	                            JSONArray jArray;
	                            String strTitle = "";
	                            JSONObject jObject = new JSONObject(strfrom);
	                            if (!jObject.isNull("jsonresult"))
	                            {
	                            	jArray = jObject.getJSONArray("jsonresult");
	                                // The section title comes from the first result only. An empty
	                                // jsonresult array makes getJSONObject(0) throw, which skips
	                                // the loop and leaves the list empty.
	                                if (jArray.getJSONObject(0).isNull("label_title") == false)
	                                    if (jArray.getJSONObject(0).get("label_title") != null)
	                                        strTitle = jArray.getJSONObject(0).get("label_title").toString();
	                                for (int i = 0; i < jArray.length(); i++)
	                                	m_listCool.add(JSONConvert_3.jsonToMap(jArray.getJSONObject(i).toString()));
	                            }
	                            if (strTitle != null && strTitle.trim().length() > 0)
	                                m_fgmtBL_recent.setTitle(strTitle);
	                        }
	                    }
	                    catch (Exception e) {
	            			e.printStackTrace();
	            		}
	                    // Runs after the try whether parsing succeeded or not, so a failed or
	                    // empty response still hides the section when its flag is set.
	                    doValidateData(R.string.TEXT_RECENT);
	                    break;
	                // Book type 1 fills m_listFavority and titles the popularity fragment, parsed
	                // the same way as type 0.
	                case 1:		//favorite books
	                	 try{
	                         m_listFavority = new ArrayList<Map<String, Object>>();
	                         if (strfrom != null && strfrom.trim().length() > 0)
	                         {
	                             JSONArray jArray;
	                             String strTitle = "";
	                             JSONObject jObject = new JSONObject(strfrom);
	                             if (!jObject.isNull("jsonresult"))
	                             {
	                             	jArray = jObject.getJSONArray("jsonresult");
	                                if (jArray.getJSONObject(0).isNull("label_title") == false)
	                                    if (jArray.getJSONObject(0).get("label_title") != null)
	                                        strTitle = jArray.getJSONObject(0).get("label_title").toString();
	                                for (int i = 0; i < jArray.length(); i++)
	                                	m_listFavority.add(JSONConvert_3.jsonToMap(jArray.getJSONObject(i).toString()));
	                            }
	                            if (strTitle != null && strTitle.trim().length() > 0)
	                                m_fgmtBL_popularity.setTitle(strTitle);
	                         }
	             		}
	             		catch (Exception e) {
	             			e.printStackTrace();
		            	}
	                     doValidateData(R.string.TEXT_POPULARITY);
	                     break;
	                // Book type 2 fills m_listRecommend and titles the recommend fragment, parsed
	                // the same way.
	                case 2:		//recommand books
	                	 try{
	                         m_listRecommend = new ArrayList<Map<String, Object>>();
	                         if (strfrom != null && strfrom.trim().length() > 0)
	                         {
	                             JSONArray jArray;
	                             String strTitle = "";
	                             JSONObject jObject = new JSONObject(strfrom);
	                             if (!jObject.isNull("jsonresult"))
	                             {
	                            	 jArray = jObject.getJSONArray("jsonresult");
	                                if (jArray.getJSONObject(0).isNull("label_title") == false)
	                                    if (jArray.getJSONObject(0).get("label_title") != null)
	                                        strTitle = jArray.getJSONObject(0).get("label_title").toString();
	                                for (int i = 0; i < jArray.length(); i++)
	                                	m_listRecommend.add(JSONConvert_3.jsonToMap(jArray.getJSONObject(i).toString()));
	                            }
	                            if (strTitle != null && strTitle.trim().length() > 0)
	                                m_fgmtBL_recommand.setTitle(strTitle);
	                         }
	                 	}
	                 	catch (Exception e) {
	                 		e.printStackTrace();
		            	}	
	                        doValidateData(R.string.TEXT_RECOMMAND);
	                        break;
	                    // For free books, label_title, startdate and enddate are read first from
	                    // the outer object, then the first result overrides each one it carries.
	                    // Every result gets freedate set to start~end: with start S and end E each
	                    // item gets "S~E", and with neither date present it is just "~".
	                    case 3:		//free books
	                    {
	                    	try{
		                        m_listFree = new ArrayList<Map<String, Object>>();
		                        String strTitle = "", strStartDate="", strEndDate="";
		                        JSONArray jArray;
		                        if (strfrom != null && strfrom.length() > 0)
		                        {
		                        	JSONObject jObject = new JSONObject(strfrom);
		                        	
		                            if (jObject.isNull("label_title") == false)
		                                strTitle = jObject.get("label_title").toString();
		                            if (jObject.isNull("startdate") == false)
		                            	strStartDate = jObject.get("startdate").toString();
		                            if (jObject.isNull("enddate") == false)
		                            	strEndDate = jObject.get("enddate").toString();
		                            if (!jObject.isNull("jsonresult"))
		                            {
		                            	jArray = jObject.getJSONArray("jsonresult");
		                                
		                                if (jArray.getJSONObject(0).isNull("label_title") == false)
		                                    if (jArray.getJSONObject(0).get("label_title") != null)
		                                        strTitle = jArray.getJSONObject(0).get("label_title").toString();
		                                
		                                if (jArray.getJSONObject(0).isNull("startdate") == false)
		                                    if (jArray.getJSONObject(0).get("startdate") != null)
		                                        strStartDate = jArray.getJSONObject(0).get("startdate").toString();
		                                
		                                if (jArray.getJSONObject(0).isNull("enddate") == false)
		                                    if (jArray.getJSONObject(0).get("enddate") != null)
		                                        strEndDate = jArray.getJSONObject(0).get("enddate").toString();
		                                for (int i = 0; i < jArray.length(); i++)
		                                {
		                                    // put changes the JSONObject held in the array before
		                                    // it is converted, so the added freedate becomes part
		                                    // of each map.
		                                    jArray.getJSONObject(i).put("freedate", strStartDate + "~" +  strEndDate);
		                                    m_listFree.add(JSONConvert_3.jsonToMap(jArray.getJSONObject(i).toString()));
		                                }

		                            }
		                            if (strTitle != null && strTitle.trim().length() > 0)
		                            {
		                                m_fgmtBL_free.setTitle(strTitle);
		                            }
		                        }
                    	}
                    	catch (Exception e) {
                    		e.printStackTrace();
		            	}
	                        doValidateData(R.string.TEXT_FREEBOOK);
	                        break;
	                    }
	                    default:
	                        break;
	                }
	            }
	          
	        } 
        }

		// Failures are ignored here, so the section's list stays null and the next doGetBook call
		// requests it again.
		@Override
		public void onError(Map<String, Object> result) { 
			
		}
		
	};
	
	/**
	 * Callback for the requests sent by doGetBook. A response is parsed only when its status is
	 * 200 and its API equals the book-list URL. Any other status is only logged, which leaves the
	 * list null so that a later doGetBook retries. The book type comes from the connection object,
	 * and a non-numeric value makes parseInt throw into the catch below, so nothing is updated.
	 */
	IKWHttpUrlConnectionListener ikwHttpUrlConnectionListener = new IKWHttpUrlConnectionListener() {

		@Override
		public void onCommFinished(KWHttpUrlConnection2AsyncTask kwHttpUrlConnection2AsyncTask, KWHttpUrlConnection2 kwHttpUrlConnection2) {
	          
	          try 
	          {
		        	String strApi = kwHttpUrlConnection2.getAPI();
	          	if (kwHttpUrlConnection2.getResponseCode() != 200) {
	                  Log.d(DefaultActivity_v3.TAG, "onError");
	                  kwHttpUrlConnection2.getMessage();
	                  
	              }
	          	else {
		              Map<String, Object> result = kwHttpUrlConnection2.getResponseDateToMap();
	
		          	
		          	
		      		if (strApi.equals("http://service.bookstore.example/apis/rest/mc/tag/list/booklist")) {
		              try 
		              {
		                  String strfrom = String.valueOf(result.get("data"));
		                  int nBookType = Integer.parseInt(kwHttpUrlConnection2.getBookType());
		                  
		                  if (strfrom != null && strfrom.trim().length() > 0)
		                  {
		                      
		                      switch(nBookType)
		                      {
		                          // Type 0 fills m_listCool and titles the recent fragment from
		                          // the first result's label_title.
		                          case 0:		//cool books
		                          		try{
		                                m_listCool = new ArrayList<Map<String, Object>>();
		                                if (strfrom != null && strfrom.trim().length() > 0)
		                                {
		                                    JSONArray jArray;
		                                    String strTitle = "";
		                                    JSONObject jObject = new JSONObject(strfrom);
		                                    if (!jObject.isNull("jsonresult"))
		                                    {
		                                    	jArray = jObject.getJSONArray("jsonresult");
		                                        // An empty jsonresult throws at getJSONObject(0) and
		                                        // is caught just below, so the section ends with an
		                                        // empty list.
		                                        if (jArray.getJSONObject(0).isNull("label_title") == false)
		                                            if (jArray.getJSONObject(0).get("label_title") != null)
		                                                strTitle = jArray.getJSONObject(0).get("label_title").toString();
		                                        for (int i = 0; i < jArray.length(); i++)
		                                        	m_listCool.add(JSONConvert_3.jsonToMap(jArray.getJSONObject(i).toString()));
		                                    }
		                                    if (strTitle != null && strTitle.trim().length() > 0)
		                                        m_fgmtBL_recent.setTitle(strTitle);
		                                }
		                            }
		                            catch (Exception e) {
		                    			e.printStackTrace();
		                    		}
		                            
		                            // Reached even when parsing threw, so the hide rule for the
		                            // recent section still applies.
		                            doValidateData(R.string.TEXT_RECENT);
		                            break;
		                        // Type 1 fills m_listFavority for the popularity fragment.
		                        case 1:		//favorite books
		                        	 try{
		                                 m_listFavority = new ArrayList<Map<String, Object>>();
		                                 if (strfrom != null && strfrom.trim().length() > 0)
		                                 {
		                                     JSONArray jArray;
		                                     String strTitle = "";
		                                     JSONObject jObject = new JSONObject(strfrom);
		                                     if (!jObject.isNull("jsonresult"))
		                                     {
		                                     	jArray = jObject.getJSONArray("jsonresult");
		                                         if (jArray.getJSONObject(0).isNull("label_title") == false)
		                                             if (jArray.getJSONObject(0).get("label_title") != null)
		                                                 strTitle = jArray.getJSONObject(0).get("label_title").toString();
		                                         for (int i = 0; i < jArray.length(); i++)
		                                         	m_listFavority.add(JSONConvert_3.jsonToMap(jArray.getJSONObject(i).toString()));
		                                     }
		                                     if (strTitle != null && strTitle.trim().length() > 0)
		                                         m_fgmtBL_popularity.setTitle(strTitle);
		                                 }
		                     		}
		                     		catch (Exception e) {
		                     			e.printStackTrace();
			                    	}
		                            
		                            doValidateData(R.string.TEXT_POPULARITY);
		                            break;
		                        // Type 2 fills m_listRecommend for the recommend fragment.
		                        case 2:		//recommand books
		                        	 try{
		                                 m_listRecommend = new ArrayList<Map<String, Object>>();
		                                 if (strfrom != null && strfrom.trim().length() > 0)
		                                 {
		                                     JSONArray jArray;
		                                     String strTitle = "";
		                                     JSONObject jObject = new JSONObject(strfrom);
		                                     if (!jObject.isNull("jsonresult"))
		                                     {
		                                    	 jArray = jObject.getJSONArray("jsonresult");
		                                         if (jArray.getJSONObject(0).isNull("label_title") == false)
		                                             if (jArray.getJSONObject(0).get("label_title") != null)
		                                                 strTitle = jArray.getJSONObject(0).get("label_title").toString();
		                                         for (int i = 0; i < jArray.length(); i++)
		                                         	m_listRecommend.add(JSONConvert_3.jsonToMap(jArray.getJSONObject(i).toString()));
		                                     }
		                                     if (strTitle != null && strTitle.trim().length() > 0)
		                                         m_fgmtBL_recommand.setTitle(strTitle);
		                                 }
		                         	}
		                         	catch (Exception e) {
		                         		e.printStackTrace();
			                    	}	
		                                doValidateData(R.string.TEXT_RECOMMAND);
		                                break;
		                            // For free books the first result's dates win over the outer
		                            // object's; with an outer startdate S and a first result
		                            // without startdate, S is kept in every freedate.
		                            case 3:		//free books
		                            {
		                            	try{
		                                m_listFree = new ArrayList<Map<String, Object>>();
		                                String strTitle = "", strStartDate="", strEndDate="";
		                                JSONArray jArray;
		                                if (strfrom != null && strfrom.length() > 0)
		                                {
		                                	JSONObject jObject = new JSONObject(strfrom);
		                                	
		                                    if (jObject.isNull("label_title") == false)
		                                        strTitle = jObject.get("label_title").toString();
		                                    if (jObject.isNull("startdate") == false)
		                                    	strStartDate = jObject.get("startdate").toString();
		                                    if (jObject.isNull("enddate") == false)
		                                    	strEndDate = jObject.get("enddate").toString();
		                                    if (!jObject.isNull("jsonresult"))
		                                    {
		                                    	jArray = jObject.getJSONArray("jsonresult");
		                                        
		                                        if (jArray.getJSONObject(0).isNull("label_title") == false)
		                                            if (jArray.getJSONObject(0).get("label_title") != null)
		                                                strTitle = jArray.getJSONObject(0).get("label_title").toString();
		                                        
		                                        if (jArray.getJSONObject(0).isNull("startdate") == false)
		                                            if (jArray.getJSONObject(0).get("startdate") != null)
		                                                strStartDate = jArray.getJSONObject(0).get("startdate").toString();
		                                        
		                                        if (jArray.getJSONObject(0).isNull("enddate") == false)
		                                            if (jArray.getJSONObject(0).get("enddate") != null)
		                                                strEndDate = jArray.getJSONObject(0).get("enddate").toString();
		                                        for (int i = 0; i < jArray.length(); i++)
		                                        {
		                                            jArray.getJSONObject(i).put("freedate", strStartDate + "~" +  strEndDate);
		                                            m_listFree.add(JSONConvert_3.jsonToMap(jArray.getJSONObject(i).toString()));
		                                        }

		                                    }
		                                    if (strTitle != null && strTitle.trim().length() > 0)
		                                    {
		                                        m_fgmtBL_free.setTitle(strTitle);
		                                    }
		                                }
		                        	}
		                        	catch (Exception e) {
		                        		e.printStackTrace();
			                    	}
		                                doValidateData(R.string.TEXT_FREEBOOK);
		                                break;
		                            }
		                            default:
		                                break;
		                        }
		                    }
		                  
		              } catch (Exception e) {
		  				 e.printStackTrace();
		  			}	              	
	              }
	          }
	          }
	          catch (Exception e) {
	   		 e.printStackTrace();
	          }
			
		}
		
	};
	
	
	
	

	/**
	 * Shuts the app down: clears the notification, stops background work, sends the STOP action to
	 * MusicService_v4 and finishes this activity. The finally block kills the process even if one
	 * of those steps throws.
	 */
	public void close(){

		MainApplication.getApp().unsetNotification();

		try{

			MainApplication.getApp().doStopBackground();


			// The STOP action is delivered through startService, which hands the intent to the
			// service's command handling.
			startService(new Intent("com.talviza.android.musicPlayer.action.STOP").setClass(this, com.soltaza.thechaek.v3.service.MusicService_v4.class));

			finish();
		}finally{
			android.os.Process.killProcess(android.os.Process.myPid());
			super.onBackPressed();


		}

		MainApplication.getApp().unsetNotification();
	}

	/**
	 * Replaces the default back behavior with a confirmation dialog. Confirm calls close() and
	 * then finishes every activity in m_actList, each in its own try so one failure does not stop
	 * the rest; cancel does nothing here. An error while building the dialog is only logged, and
	 * the back press then has no effect.
	 */
	@Override
	public void onBackPressed() {
		try {
			final CommonDialog comDialog = new CommonDialog(this);
			comDialog.setOnButton1(getString(R.string.TEXT_CONFIRM), new Listener.CommonDialog_v3_onClickListener() {
				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
					close();
					for(int i=0; i < m_actList.size(); i++)
			 		{
						try{
			 			m_actList.get(i).finish();
						}catch(Exception ex){
							ex.printStackTrace();
						}
			 		}
				}
			});
			comDialog.setOnButton2(getString(R.string.TEXT_CANCEL), new Listener.CommonDialog_v3_onClickListener() {
				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {

				}
			});
			comDialog.setIconImage(R.drawable.v3_popup_notice);
			comDialog.setMessage(R.string.MSG_APP_END);
			comDialog.showDialog();
		}
		catch(Exception ex) {
			Log.d(DefaultActivity_v3.TAG,"EX22: "+ ex.getMessage());
		}
	}
	
	/**
	 * Shows the stored notice until the user ticks its hide option, and shows it again whenever
	 * noticeSeq changes. For example, with a stored NOTI_SEQ of "5", DLG_NOTI_HIDDEN "1" and a new
	 * noticeSeq "6", the else branch resets the hidden flag to "0" and stores "6", so the dialog
	 * shows. If noticeSeq were still "5", the notice would stay hidden.
	 */
	private void showNotice() {
		String strHidden = "0";
		String noti_seq = CommonUtil.getEnv(m_context, "noticeSeq", "0");
		String strType = CommonUtil.getEnv(m_context, "noticeType", "0");
		if (noti_seq.equals(CommonUtil.getEnv(m_context, "NOTI_SEQ", "0"))) {
			strHidden = CommonUtil.getEnv(m_context, "DLG_NOTI_HIDDEN", "0");
		} else {
			CommonUtil.putEnv(m_context, "DLG_NOTI_HIDDEN", "0"); // 팝업이 안뜨도록 할시
																				// 자동 해제
			CommonUtil.putEnv(m_context, "NOTI_SEQ", noti_seq);
		}
		// The hidden flag must be "0" and the type must be "0" or "1"; any other noticeType shows
		// nothing.
		if (strHidden.compareTo("0") == 0 && (strType.compareTo("0") == 0 || strType.compareTo("1") == 0)) {
			String noticeMsg = CommonUtil.getEnv(m_context, "noticeMsg", "");
			final CommonDialog comDialog = new CommonDialog(this);

			// Shows the hide option; each button reads its state back from dlg.m_bDlgHidden when
			// pressed.
			comDialog.setShowHiddenButton(true);

			// Type 0 has a single confirm button that only records the hide choice.
			if (strType.equals("0")) {
				comDialog.setOnButton2(getString(R.string.TEXT_CONFIRM), new Listener.CommonDialog_v3_onClickListener() {
					@Override
					public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
						if (dlg.m_bDlgHidden) {
							CommonUtil.putEnv(m_context, "DLG_NOTI_HIDDEN", "1");
						}
					}
				});
			}
			// type = 1 곽이면 취소/확인
			else if (strType.equals("1")) {
				// Type 1 reads the URL and title now, as finals for the listeners. It offers
				// cancel plus a button that opens them in CommonWebViewActivity_v3 under WEB_URL
				// and WEB_TITLE.
				final String noticeUrl = CommonUtil.getEnv(m_context, "noticeUrl", "");
				final String noticeTitle = CommonUtil.getEnv(m_context, "noticeTitle", "");
				comDialog.setOnButton1(getString(R.string.TEXT_CANCEL), new Listener.CommonDialog_v3_onClickListener() {
					@Override
					public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
						if (dlg.m_bDlgHidden) {
							CommonUtil.putEnv(m_context, "DLG_NOTI_HIDDEN", "1");
						}
					}
				});

				comDialog.setOnButton2(getString(R.string.TEXT_EVENT_GO), new Listener.CommonDialog_v3_onClickListener() {
					@Override
					public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
						if (dlg.m_bDlgHidden) {
							CommonUtil.putEnv(m_context, "DLG_NOTI_HIDDEN", "1");
						}
						Bundle b = new Bundle();
						b.putString("WEB_URL", noticeUrl);
						b.putString("WEB_TITLE", noticeTitle);
						goCommonWebActivity(CommonWebViewActivity_v3.class, b, 0);
					}
				});
				comDialog.setTitle(noticeTitle);
			}

			comDialog.setIconImage(R.drawable.v3_popup_notice);

			// An empty noticeMsg skips setMessage.
			if(noticeMsg.length() > 0)
				comDialog.setMessage(noticeMsg);

			comDialog.showDialog();
		}
	}

}
