/*
 * Handles ACTION_VIEW intents: reads the bookId query parameter from the incoming URI and opens
 * that book's detail screen, or the intro screen when the parameter is missing or empty. In either
 * case this activity finishes after starting the next one.
 */
package com.soltaza.thechaek.v3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.addin.ConnResultInf_v3;
import com.talviza.android.common.util.CommonUtil;

import java.util.List;
import java.util.Map;

public class URLActivity_v3 extends NfcReaderActivity_v3 {
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v3_activity_intro);
		
		TextView app_ver = (TextView)findViewById(R.id.app_ver);
		app_ver.setText(CommonUtil.getAppVer(m_context));
		
		Intent intent = getIntent();
		// Any other action leaves this screen showing only the version text.
		if(Intent.ACTION_VIEW.equals(intent.getAction())){
			
			Uri uri = intent.getData();
			Log.d("MainAtv-receivedata", uri.toString());
			
			String bookId = uri.getQueryParameter("bookId");
			uri.getQueryParameter("no");
			Bundle pam = new Bundle();
			Log.d(TAG, "PARAM  bookId : "+bookId);

			// Example: a URI ending in ?bookId=123 opens the detail screen for 123, while ?bookId=
			// or no bookId at all goes to the intro screen.
			if (bookId == null || bookId.equals("")) goDefault(); else goDefault(bookId);
			
		}
	}
 
	ConnResultInf_v3 httpResult = new ConnResultInf_v3() {
		@SuppressWarnings("unchecked")
		public void onSuccess(Map<String, Object> map){
			String s = (String)map.get("API");
			List<Map<String, Object>> dataList = (List<Map<String, Object>>)map.get("data");
			
			if(dataList !=null){
				if(dataList.size()>0){
					String bookId = CommonUtil.getString(dataList.get(0), "bookId");
					if(bookId.equals("0") || bookId.equals("")){
						goDefault();
					}else{
						goDefault(bookId);
					}
				}else{
					goDefault();
				}
			}else{
				goDefault();
			}
		}
		public void onError(Map<String, Object> map){
			goDefault();
		}
	};
	
	
	public void goDefault(){
		goActivity(IntroActivity_v3.class, 0);
		finish();
	}
	public void goDefault(String bookId){
		Intent intent = new Intent(m_context, BookDetailActivity_v3.class);
		Bundle b = new Bundle();
		b.putString("bookId", bookId);
		intent.putExtras(b);
		 
		startActivity(intent);
		finish();
	}
}
