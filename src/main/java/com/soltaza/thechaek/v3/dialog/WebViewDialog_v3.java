/*
 * Shows a web page in a dialog with a title and a close icon. It loads the URL with GET, or with
 * POST using the body encoded as EUC-KR bytes. JavaScript and built-in zoom are on. A navigation
 * the page starts, or a tap on the close icon, finishes the hosting activity and dismisses the
 * dialog.
 */
package com.soltaza.thechaek.v3.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltaza.thechaek.R;

import org.apache.http.util.EncodingUtils;

public class WebViewDialog_v3 extends Dialog implements View.OnClickListener {

	Context m_context;
	WebView m_webview;
	ImageView m_ivCancel;
	TextView m_txtTitle;
	
	public WebViewDialog_v3(Context context, String title, String url) {
		super(context);
		// 액티비티의 타이틀바를 숨긴다.
		setContentView( R.layout.v3_dialog_webview);
		// Hides the window's default title so only the layout's own title text shows.
		TextView title1 = ((TextView)findViewById(android.R.id.title));
		title1.setVisibility(View.GONE);

		m_context = context;
		
		m_webview = (WebView)findViewById(R.id.webview);
		m_webview.setWebViewClient(new WebClient());
		
		WebSettings set = m_webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);

		m_ivCancel = (ImageView)findViewById(R.id.m_ivCancel);
		m_ivCancel.setOnClickListener(this);
		
		m_txtTitle = (TextView)findViewById(R.id.m_txtTitle);
		m_txtTitle.setText(title);
		
		setDialog(url);
	}

	public WebViewDialog_v3(Context context, String title, String url, String postString) {
		super(context);
		// 액티비티의 타이틀바를 숨긴다.
		setContentView( R.layout.v3_dialog_webview);
		TextView title1 = ((TextView)findViewById(android.R.id.title));
		title1.setVisibility(View.GONE);

		m_context = context;
		
		m_webview = (WebView)findViewById(R.id.webview);
		m_webview.setWebViewClient(new WebClient());
		
		WebSettings set = m_webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);

		
		m_ivCancel = (ImageView)findViewById(R.id.m_ivCancel);
		m_ivCancel.setOnClickListener(this);
		
		m_txtTitle = (TextView)findViewById(R.id.m_txtTitle);
		m_txtTitle.setText(title);
		
		// Encodes the post body as EUC-KR bytes before it is sent with postUrl.
		byte[] byteData = EncodingUtils.getBytes(postString, "euc-kr");
		setDialog(url, byteData);
	}

	private void setDialog(String url) {
		m_webview.loadUrl(url);
	}

	private void setDialog(String url, byte[] postData) {
		m_webview.postUrl(url, postData);
	}
	
	/**
	 * Returning true stops the WebView from loading the requested page; instead the dialog and its
	 * activity are closed. The first loadUrl or postUrl does not pass through here.
	 */
	class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 페이지 이동이 발생하면 다이얼로그를 닫는다
			onCancel();
			
			return true;
		}
	}

	/**
	 * Finishes the hosting activity first, then dismisses. If the context is not an Activity the
	 * cast throws, the exception is swallowed and dismiss is skipped.
	 */
	private void onCancel() {
		
		try {
			((Activity)m_context).finish();			
			dismiss();
		} catch (Exception ex) {
			
		}
	}
	@Override
	public void onClick(View v) {
		onCancel();
	}
	
}
