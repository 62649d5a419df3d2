/*
 * Shows the user's web notes in a WebView with JavaScript enabled. It loads a list page whose
 * query carries the stored SNS login email, URL-encoded, or an empty value when no email is
 * stored.
 */
package com.soltaza.thechaek.v3;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.soltaza.thechaek.R;
import com.talviza.android.common.util.CommonUtil;

public class WebNoteActivity_v3 extends NfcReaderActivity_v3
{
    private WebView m_viewWeb = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_activity_webnote);
        setTitle(getString(R.string.TEXT_WEBNOTE));
        setSideMenu(null);
        setTopMenu(4, null);

        String strEmail = CommonUtil.getEnv(this, "SNS_LOGIN_EMAIL", "");

        m_viewWeb = (WebView)findViewById(R.id.m_viewWeb);
        m_viewWeb.getSettings().setJavaScriptEnabled(true);
        m_viewWeb.loadUrl("http://note.booknote.example/wp-includes/api/my_note/list.php?SNS_LOGIN_EMAIL="+Uri.encode(strEmail));
        
        setNotice("0", "", "");
    }
    @Override
	protected void onResume(){
		super.onResume();
		// The mini player is set up on every resume, not only at creation.
		initMiniPlayer();
	}
}
