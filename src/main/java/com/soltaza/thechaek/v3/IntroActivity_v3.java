/*
 * Runs the launch screen. It shows the app version, reads an optional book id from the launch URI,
 * and then starts a book-list request and a version-check request. Both answers reach one shared
 * connection listener, which tells them apart by the request's API string. That listener stores
 * the returned data in the app's env store and then either shows an update dialog or moves on.
 * Moving on always goes through goChoiceActivity, which picks the next screen and closes this one;
 * on a connection error a message and a refresh link appear, and the link repeats the version
 * check.
 */
package com.soltaza.thechaek.v3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.addin.ConnResultInf_v3;
import com.soltaza.thechaek.v3.addin.Thechaek_JsonapiParser;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.soltaza.thechaek.v3.network.IKWHttpUrlConnectionListener;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2AsyncTask;
import com.talviza.android.common.util.CommonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity_v3 extends DefaultActivity_v3 implements View.OnClickListener {
	/**
	 * First element of the version-check "data" list; its entries are also copied into the env
	 * store.
	 */
	private Map<String,Object> m_mapNoticeData = null;
	private List<Map<String, Object>> m_listMapLayout = null;
	
	/**
	 * An empty string means no book was requested; goChoiceActivity opens the viewer directly only
	 * when this is non-empty.
	 */
	private String m_strBookID = "";
	private TextView m_appErrorMsg		= null;	
	/**
	 * Refresh link, shown only when setMes is called with 0.
	 */
	private TextView m_tvRefresh		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_activity_intro);
		
		String strVer = CommonUtil.getAppVer(this);
		TextView app_ver = (TextView) findViewById(R.id.app_ver);
		app_ver.setText(strVer);	
		
		Intent intent =getIntent();
		Uri uri = intent.getData();

		if (uri != null) {
			Log.d(TAG, uri.toString()); 
			// A missing bookid becomes "" rather than null, so the equals check in
			// goChoiceActivity cannot throw; for example, a URI ending in ?bookid=123 gives "123".
			m_strBookID = uri.getQueryParameter("bookid") != null ? uri.getQueryParameter("bookid") : "";
			Log.d(TAG, "BOOKID: "+ m_strBookID); 
		}
		
		m_appErrorMsg = (TextView) findViewById(R.id.m_appErrorMsg);
		// Clears any old error text before the requests start.
		m_appErrorMsg.setText("");
		m_tvRefresh     = (TextView)   findViewById(R.id.m_tvRefresh);
		m_tvRefresh.setOnClickListener(this);
		
		Layout();
		verCheck();
	}
	

	public void verCheck(){	    
		Thechaek_JsonapiParser.getVersion(this, ikwHttpUrlConnectionListener);                    // 버전체크
	}
	
	/**
	 * Only status 200 is parsed; any other code shows the connection's message and the refresh
	 * link. Any exception thrown while handling is printed and swallowed, so a malformed answer
	 * leaves the screen unchanged.
	 */
	IKWHttpUrlConnectionListener ikwHttpUrlConnectionListener = new IKWHttpUrlConnectionListener() {
		
		@Override
		public void onCommFinished(KWHttpUrlConnection2AsyncTask kwHttpUrlConnection2AsyncTask, KWHttpUrlConnection2 kwHttpUrlConnection2) {
			try {
				String strApi = kwHttpUrlConnection2.getAPI();
				
				if (kwHttpUrlConnection2.getResponseCode() == 200){
					Map<String, Object> result = kwHttpUrlConnection2.getResponseDateToMap();
					
					// Uses a prefix match, so the check still matches when the API string carries
					// a query string after the path.
					if (strApi.startsWith("http://service.bookstore.example/apis/static/versionchk2.jsp")) {
						String strHidden = "0";
                    	List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
                    	// Takes only the first element; an empty list throws here, and the outer
                    	// catch swallows it.
                    	m_mapNoticeData = dataList.get(0);
                    	CommonUtil.putEnv(m_context, m_mapNoticeData);
            	        
                    	final String verRecent  	= (String) m_mapNoticeData.get("verRecent");                    	
                    	final String updateType 	= (String) m_mapNoticeData.get("updateType");
                    	final String updateMsg 		= (String) m_mapNoticeData.get("updateMsg");
                    	// 버전이 틀리면 HIDDEN 초기화
            	        if(verRecent.equals(CommonUtil.getEnv(m_context, "SERVERVER", ""))){
            	        	strHidden = CommonUtil.getEnv(m_context, "DLG_HIDDEN", "0");
            	        }else{
            	        	CommonUtil.putEnv(m_context, "DLG_HIDDEN", "0");
            	        	CommonUtil.putEnv(m_context, "SERVERVER", verRecent);
            	        }

                    	
                    	// 업데이트공지 데이터가 넘어왔을 때
                    	if(updateType.equals("0")){
                    		// 일반공지 . 업데이트 공지 없이 무조건 지나감
                    		gotoNotice();
                    	}else if(updateType.equals("1") && strHidden.equals("1")){
                    		// 다시 보기 않기를 선택했을 시
                    		gotoNotice();
                    	}else{                    		
                    		// 업데이트 공지.
                    		CommonDialog comDialog = new CommonDialog(IntroActivity_v3.this);
                    		// 공통 공지 레이아웃에 다시 보지 않기 버튼 추가
                    		if(updateType.equals("1")){
                    			comDialog.setShowHiddenButton(true);
                    		}
                    		comDialog.setOnButton1(getString(R.string.TEXT_CANCEL), new Listener.CommonDialog_v3_onClickListener(){
                				@Override
                				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
                					// In the optional case, cancel continues to the next screen;
                					// in every other case, cancel only finishes this activity.
                					if(updateType.equals("1")){
                						//notice페이지로 이동
                						gotoNotice();
                						
                						// 다시보지 않기를 선택하면
                						if(dlg.m_bDlgHidden == true){
                							CommonUtil.putEnv(m_context, "DLG_HIDDEN", "1");
                						}
                					}else{
                						// 취소시, 업데이팅필수시 무조건 앱종료!!
                						finish();
                					}
                					dlg.dismiss();
                				}
                			});
                			comDialog.setOnButton2(getString(R.string.TEXT_CONFIRM), new Listener.CommonDialog_v3_onClickListener(){
                				@Override
                				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
                					// Confirm opens the market and closes this screen whatever the
                					// update type is.
                					gotoMarket();
                					finish();
                					dlg.dismiss();
                				}
                			});
                			
                			//업데이트 있어요 아이콘
                    		comDialog.setIconImage(R.drawable.v3_popup_notice);
                    		comDialog.setMessage(updateMsg);
                    		comDialog.showDialog();
                    	}						
						
					} else if(strApi.equals("http://service.bookstore.example/apis/rest/mc/tag/list/booklist")) {
						try {
							// The book type comes from the connection as text. A non-number throws
							// and is caught below; only 100 is handled.
							switch (Integer.parseInt(kwHttpUrlConnection2.getBookType())) {
							case 100:
								// A missing "data" value becomes the string "null", which passes
								// the length check but fails to parse as a JSON object and is
								// caught.
								String strValue = String.valueOf(result.get("data"));
								
								
								if (strValue != null && strValue.trim().length() > 0) {
									try {
										JSONObject jObject = new JSONObject(strValue);
										JSONArray jArray = jObject.getJSONArray("jsonresult");

										
										
										// Each element gets "index" set to its position and is
										// stored as JSON text under its own "id". For example,
										// element 0 with id 4 is saved under key "4" with index 0.
										// A repeated id overwrites the earlier entry.
										for(int i=0; i<jArray.length(); i++) {
											jArray.getJSONObject(i).put("index", i);
											CommonUtil.putEnv(IntroActivity_v3.this, jArray.getJSONObject(i).get("id").toString(), jArray.getJSONObject(i).toString());											
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								break;
				
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}	
				}else{
					Log.d(TAG,"onError");
					String strMsg = kwHttpUrlConnection2.getMessage();
					setMes(strMsg, 0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	
	
	/**
	 * Callback shape that takes one result map carrying an "API" key; it repeats the handling
	 * above for that shape.
	 */
	ConnResultInf_v3 httpResponse = new ConnResultInf_v3() {
		
		@Override
		public void onSuccess(Map<String, Object> result) {
			// Any success clears the error text and hides the refresh link.
			setMes("", 1);
			
			String api = (String) result.get("API");
			if (api.equals("http://service.bookapp.example/apis/static/versionchk2.jsp")){
				String strHidden = "0";
            	List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
            	m_mapNoticeData = dataList.get(0);
            	CommonUtil.putEnv(m_context, m_mapNoticeData);
    	        
            	final String verRecent 	= (String) m_mapNoticeData.get("verRecent");
            	final String updateType 	= (String) m_mapNoticeData.get("updateType");
            	final String updateMsg 		= (String) m_mapNoticeData.get("updateMsg");
            	// 버전이 틀리면 HIDDEN 초기화
    	        if(verRecent.equals(CommonUtil.getEnv(m_context, "SERVERVER", ""))){
    	        	strHidden = CommonUtil.getEnv(m_context, "DLG_HIDDEN", "0");
    	        }else{
    	        	CommonUtil.putEnv(m_context, "DLG_HIDDEN", "0");
    	        	CommonUtil.putEnv(m_context, "SERVERVER", verRecent);
    	        }
            	
            	// 업데이트공지 데이터가 넘어왔을 때
            	if(updateType.equals("0")){
            		// 일반공지 . 업데이트 공지 없이 무조건 지나감
            		gotoNotice();
            	}else if(updateType.equals("1") && strHidden.equals("1")){
            		// 다시 보기 않기를 선택했을 시
            		gotoNotice();
            	}else{
            		
                
            		// 업데이트 공지.
            		CommonDialog comDialog = new CommonDialog(IntroActivity_v3.this);
            		// 공통 공지 레이아웃에 다시 보지 않기 버튼 추가
            		if(updateType.equals("1")){
            			comDialog.setShowHiddenButton(true);
            		}
        			comDialog.setOnButton1(getString(R.string.TEXT_CANCEL), new Listener.CommonDialog_v3_onClickListener(){
        				@Override
        				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
        					if(updateType.equals("1")){
        						//notice페이지로 이동                						
        						gotoNotice();                						
        						// 다시보지 않기를 선택하면
        						if(dlg.m_bDlgHidden == true){
        							CommonUtil.putEnv(m_context, "DLG_HIDDEN", "1");
        						}
        					}else{
        						// 취소시, 업데이팅필수시 무조건 앱종료!!
        						finish();
        					}
        					dlg.dismiss();
        				}
        			});
        			comDialog.setOnButton2(getString(R.string.TEXT_CONFIRM), new Listener.CommonDialog_v3_onClickListener(){
        				@Override
        				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
        					gotoMarket();
        					finish();
        					dlg.dismiss();
        				}
        			});
        			
        			//업데이트 있어요 아이콘
            		comDialog.setIconImage(R.drawable.v3_popup_notice);
            		comDialog.setMessage(updateMsg);
            		comDialog.showDialog();
            	}
            	
			} else if (api.equals("http://service.bookapp.example/apis/rest/mc/tag/list/booklist")) {
				// The book type is read from the result map; when it is missing, -1 is used, which
				// falls to the default branch.
				switch (CommonUtil.getInt(result, "bookType", -1)) {
				case 100:
					String strValue = String.valueOf(result.get("data"));
					
					if (strValue != null && strValue.trim().length() > 0) {
						try {
							JSONObject jObject = new JSONObject(strValue);
							JSONArray jArray = jObject.getJSONArray("jsonresult");

							for(int i=0; i<jArray.length(); i++) {
								jArray.getJSONObject(i).put("index", i);
								CommonUtil.putEnv(IntroActivity_v3.this, jArray.getJSONObject(i).get("id").toString(), jArray.getJSONObject(i).toString());
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
	
				default:
					break;
				}
			}
		}
		
		@Override
		public void onError(Map<String, Object> result) {
			Log.d(TAG,"onError");
			// A result without "message" throws a NullPointerException here.
			String strMsg = result.get("message").toString();
			setMes(strMsg, 0);
		}
	};
	
	public void Layout(){
		try {
			// The type "100" matches the case 100 branch in both handlers. Any exception raised
			// while starting the request is only logged.
			Thechaek_JsonapiParser.getBookList(this, ikwHttpUrlConnectionListener, "100");
		} catch (Exception e) {
			Log.d("IntroActivity_v3", String.valueOf(e.getMessage())); 	
		}		
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void setLayout(){
		// Writes fixed ids under the named keys, overwriting any values already stored there.
		CommonUtil.putEnv(this, "id_recent", "4");
		CommonUtil.putEnv(this, "id_free", "1");
		CommonUtil.putEnv(this, "id_read", "2");
		CommonUtil.putEnv(this, "id_recomend", "5");
		CommonUtil.putEnv(this, "id_favorite", "3");
	}
	
	@Override
	public void onClick(View v) {
		// The refresh link is the only view that registers this activity as its click listener.
		if(v == m_tvRefresh){
			verCheck();
		}
	}

	
	/**
	 * nValue 0 shows the refresh link, and any other value hides it; INVISIBLE keeps the link's
	 * space in the layout.
	 */
	public void setMes(String strMsg, int nValue) {
		m_appErrorMsg.setText(strMsg);
		if(nValue == 0){
			m_tvRefresh.setVisibility(View.VISIBLE);
		}else{
			m_tvRefresh.setVisibility(View.INVISIBLE);
		}
	}
	
	private void gotoNotice(){
		goChoiceActivity();		
	}
	
	
	public void goChoiceActivity(){
		// A book id from the launch URI opens the main view with that id under "bookId".
		// Otherwise, APP_RUNED set to "Y" opens the main view, and any other value, including
		// absent, opens the start screen.
		if(!m_strBookID.equals("")){
			Bundle b = new Bundle();			
			b.putString("bookId", m_strBookID);
			goActivity(MainViewActivity_v3.class, b, 0);
		}else{			
			String appRuned = CommonUtil.getEnv(getApplicationContext(), "APP_RUNED");
			if ("Y".equals(appRuned)) {
				goActivity(MainViewActivity_v3.class, 0);
			}else{
				goActivity(StartActivity_v3.class, 0);
			}
		}
		// Finishes in every branch, so going back does not return to this screen.
		finish();
	}


	
}
