/*
 * Shows the web page named by the "link_url" extra in a full-screen WebView with JavaScript and
 * zoom enabled and the screen kept on. The XMBMConfig.IN_NAME_URITYPE extra decides where tapped
 * links go: with no type they load inside the WebView, and with any type they open in an external
 * viewer. Only the cancel button is active, and it closes the screen using the exit animation that
 * matches the entry animation set in onCreate.
 */
package com.soltaza.thechaek.v3.smartpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;

public class LinkViewActivity extends Activity implements View.OnClickListener  {        	
    Button m_btnBack = null;
    Button m_btnCancel = null;    
    
	WebView webView = null;
    
    Intent m_Intent = null;
    /**
     * Stays -1 when the URI-type extra is absent, and -1 is the value that keeps link navigation
     * inside this WebView.
     */
    int m_nType = -1;
        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  // Title Bar 제거
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
		super.onCreate(savedInstanceState);			
		this.overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		setContentView(R.layout.v3_activity_link_view);		
	    	    
	    webView = (WebView) findViewById(R.id.m_webView);
	    m_btnBack = (Button) findViewById(R.id.m_btnBack);
	    m_btnCancel = (Button) findViewById(R.id.m_btnCancel);
	    
	    m_btnBack.setVisibility(View.INVISIBLE);
	    m_btnCancel.setOnClickListener(this);
	    
	    webView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	boolean bAnd = false;
	        	// Returning true tells the WebView not to load the URL itself because an
	        	// ACTION_VIEW intent has already taken it; returning false lets the WebView follow
	        	// the link.
	        	if( m_nType != -1 ) {
	        		Uri uri = Uri.parse(url);
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            startActivity(intent);
		            	
		            bAnd = true;
	        	}	        		
	        	
	            return bAnd;
	        }
	    });

	    WebSettings set = webView.getSettings();
	    set.setJavaScriptEnabled(true);	// JavaScript 설정(Default : false)
	    set.setBuiltInZoomControls(true); // 줌 컨트롤
	    set.setPluginState(WebSettings.PluginState.ON_DEMAND);
	    set.setSupportZoom(true);
	    set.setLoadsImagesAutomatically(true);
	    // With LOAD_NO_CACHE every load goes to the network, so the page is never served stale
	    // from cache.
	    set.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    
	    m_Intent = getIntent();	    
	    webView.loadUrl(m_Intent.getStringExtra ("link_url"));
	    // The client reads m_nType only when a later navigation happens, so assigning it after
	    // loadUrl still affects link taps.
	    m_nType = m_Intent.getIntExtra(XMBMConfig.IN_NAME_URITYPE, -1);	        	  
	}
	
    @Override    
    public void finish()
    {    	    	
        super.finish();        
        
    	// Set after super.finish so the closing transition uses the end animations instead of the
    	// default.
    	this.overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

	@Override
	public void onClick(View v) {		
		if( v == m_btnBack ) {
			webView.goBack();
		} else if( v == m_btnCancel ) {  
			finish();			        	
		}   
	}
}
