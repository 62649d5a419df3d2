/*
 * Help-center menu with five rows. Four rows start CommonWebViewActivity_v3 through
 * goCommonWebActivity, with a Bundle holding NOCONFIRM, a fixed title and a URL; the NFC row opens
 * NFCAnalysor1_v3 directly. Only the help row sends "ACTION_HELP", the type that makes the web
 * screen add its NFC bridge.
 */
package com.soltaza.thechaek.v3;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.added.NFCAnalysor1_v3;
import com.soltaza.thechaek.v3.common.CommonConstants;

public class HelpActivity_v3 extends DefaultActivity_v3 implements View.OnClickListener {

	/**
	 * onClick compares against these references, so each must be found and registered in onCreate.
	 */
	private RelativeLayout m_layHelp, m_layNFCTag,m_layCompany, m_layPrivacy, m_layService;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_activity_help);

		m_layHelp = (RelativeLayout) findViewById(R.id.m_layHelp);
		m_layNFCTag = (RelativeLayout) findViewById(R.id.m_layNFCTag);
		m_layCompany = (RelativeLayout) findViewById(R.id.m_layCompany);
		m_layPrivacy = (RelativeLayout) findViewById(R.id.m_layPrivacy);
		m_layService = (RelativeLayout) findViewById(R.id.m_layService);

		m_layHelp.setOnClickListener(this);
		m_layNFCTag.setOnClickListener(this);
		m_layCompany.setOnClickListener(this);
		m_layPrivacy.setOnClickListener(this);
		m_layService.setOnClickListener(this);
		
		setTitle("고객센터");
		// This screen marks HELP in the side menu and uses top menu 5, the same variant the web
		// screen gives event and notice pages.
		setSideMenu(CommonConstants.SLIDEMENU.HELP);
		setTopMenu(5, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initMiniPlayer();
	}

	@Override
	public void onClick(View v) {		
		Bundle b;
		// Views are matched by identity, not id, so only the five registered rows start anything.
		if (v == m_layHelp) {
			b = new Bundle();
			b.putBoolean("NOCONFIRM", true);
			b.putString("WEB_TITLE", "도움말");
			// This type lets the help page start the NFC check through doNFCProcObject.
			b.putString("WEB_TYPE", "ACTION_HELP");
			b.putString("WEB_URL",
					"http://www.bookapp.example/Mobile2/Help2");
			goCommonWebActivity(CommonWebViewActivity_v3.class, b, 0);			
		}
		else if(v == m_layCompany) {
			b = new Bundle();
			b.putBoolean("NOCONFIRM", true);
			b.putString("WEB_TITLE", "사업자 정보");
			// The web screen has no special branch for "ACTION_COMPANY", so this page gets top
			// menu 4 and no bridge.
			b.putString("WEB_TYPE", "ACTION_COMPANY");
			b.putString("WEB_URL",
					"http://note.bookapp.example/wp-includes/api/app/company_info.php");
			goCommonWebActivity(CommonWebViewActivity_v3.class, b, 0);
		}
		else if(v == m_layPrivacy) {
			b = new Bundle();
			b.putBoolean("NOCONFIRM", true);
			b.putString("WEB_TITLE", "개인정보취급방침");
			// No WEB_TYPE is sent here, so the web screen reads "" and takes its default top menu.
			b.putString("WEB_URL",
					"http://www.bookapp.example/Mobile/AgreementPolicy");
			goCommonWebActivity(CommonWebViewActivity_v3.class, b, 0);
		}
		else if(v == m_layService) {
			b = new Bundle();
			b.putBoolean("NOCONFIRM", true);
			b.putString("WEB_TITLE", "이용약관");
			b.putString("WEB_URL",
					"http://www.bookapp.example/Mobile/AgreementTerms");
			goCommonWebActivity(CommonWebViewActivity_v3.class, b, 0);
		}
		else if(v == m_layNFCTag) {
			goActivity(NFCAnalysor1_v3.class, 0);
		}
	}

}
