/*
 * Shows a web page in a WebView, with the title, URL and type taken from the Intent extras. The
 * type chooses the top menu variant, marks the side menu for event and notice pages, and only
 * "ACTION_HELP" adds a JavaScript bridge that opens the NFC check screen. Links open inside the
 * same view, back steps through its history before closing, and the refresh button reloads.
 */
package com.soltaza.thechaek.v3;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.added.NFCAnalysor1_v3;
import com.soltaza.thechaek.v3.common.CommonConstants;

public class CommonWebViewActivity_v3 extends DefaultActivity_v3 implements View.OnClickListener {

	private WebView m_viewWeb = null;
	private String m_strTitle;
	private String m_strURL;
	private String m_strType;
	private String m_strName;
	private String m_strNumber;
	private String m_strEmail;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_activity_common_web_view);

		try {
			Bundle b = getIntent().getExtras();
			// A missing key gives "", so the type checks below see an empty string and take the
			// default branch.
			m_strURL = b.getString("WEB_URL", "");
			m_strTitle = b.getString("WEB_TITLE", "");
			m_strType	=	b.getString("WEB_TYPE","");
		} catch (Exception ex) {
			Log.d(TAG, "EX22: " + ex.getMessage());
		}

		setTitle(m_strTitle);
		setNotice("0", "", "");
		// Event and notice pages use top menu 5 and mark their side menu entry; every other type
		// uses top menu 4.
		if(m_strType.equals("ACTION_EVENT")
			||m_strType.equals("ACTION_NOTICE"))
		{
			setTopMenu(5, null);
			if(m_strType.equals("ACTION_EVENT"))
				setSideMenu(CommonConstants.SLIDEMENU.EVENT);
			else
				setSideMenu(CommonConstants.SLIDEMENU.NOTICE);
		}
		else {
			setTopMenu(4, null);
		}

		m_viewWeb = (WebView) findViewById(R.id.m_viewWeb);

		m_viewWeb.getSettings().setJavaScriptEnabled(true);
		m_viewWeb.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays on without the on-screen zoom buttons; wide viewport plus overview mode
		// fit the page to the screen width.
		m_viewWeb.getSettings().setDisplayZoomControls(false);
		m_viewWeb.getSettings().setUseWideViewPort(true);
		m_viewWeb.getSettings().setLoadWithOverviewMode(true);
		m_viewWeb.setWebChromeClient(new WebChromeClient());
		m_viewWeb.setWebViewClient(new myWebViewClient());
		// The bridge is added before loadUrl so the first loaded page can already call it as
		// doNFCProcObject.
		if(m_strType.equals("ACTION_HELP")) {
			m_viewWeb.getSettings();
			// the help page can start the NFC check through this bridge
			m_viewWeb.addJavascriptInterface(new JSObject(), "doNFCProcObject");
			m_viewWeb.loadUrl(m_strURL);
		}
		else{
			m_viewWeb.loadUrl(m_strURL);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initMiniPlayer();
	}
	@Override
	public void onBackPressed() {
		if (m_viewWeb.canGoBack()) {
			m_viewWeb.goBack();
		} else {
			finish();
		}
	}

	public class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link in this view instead of
			// handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
	/**
	 * Scans every account on the device and logs each name and type; later "com.google" matches
	 * overwrite earlier ones, so the last one wins, and "" comes back when none exist.
	 */
	public String getEmail(){
		String strRev = "";
		AccountManager manager = AccountManager.get(this);

		Account [] accounts = manager.getAccounts();
		int count = accounts.length;
		for(int i = 0; i< count; i++){
			Account account = accounts[i];
			Log.d("ACCTLOG", "Account - name: " + account.name + ", type :" + account.type);
			if(account.type.equals("com.google")){
				strRev = account.name;
			}
		}
		return strRev;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_refresh) {
			m_viewWeb.reload();
		}
	}
	public class JSObject{
		/**
		 * The annotation is what lets page scripts call this method through the bridge.
		 */
		@JavascriptInterface
		public void doCheckNFC(){
			goActivity(NFCAnalysor1_v3.class, 0);
		}
	}
}
