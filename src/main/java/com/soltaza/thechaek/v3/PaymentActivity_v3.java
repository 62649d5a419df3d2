/*
 * Runs the card payment flow inside a WebView. onCreate posts the intent extras as a form to the
 * order page. The WebView client then sorts each navigation: app-scheme and download links go to
 * external apps or the store, the host's fail page cancels, and other host pages start audio
 * playback for the paid tag. When the user returns from an external payment app, onRestart reads
 * the result URI kept on MainApplication, may load a result page, and clears it. The cancel button
 * asks for confirmation before closing.
 */
package com.soltaza.thechaek.v3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.common.APIConstants;
import com.soltaza.thechaek.v3.dialog.CommonDialog;

import java.net.URISyntaxException;
import java.util.Iterator;

import kr.co.kcp.util.PackageState;

import org.apache.http.util.EncodingUtils;

public class PaymentActivity_v3 extends DefaultActivity_v3 implements View.OnClickListener {
    public static final String TAG = PaymentActivity_v3.class.getName();

    /**
     * Progress states held in m_nStat; onRestart runs checkFrom only in the in-progress state, and
     * checkFrom moves it to done.
     */
    public static final int PROGRESS_STAT_NOT_START = 1;
    public static final int PROGRESS_STAT_IN = 2;
    public static final int PROGRESS_DONE = 3;

    private final String SCHEME = "paysample://card_pay";
    /**
     * Tag id taken from the "tagId" extra; it stays empty if no such extra was passed, and
     * AudioPlay hands it on as "uid".
     */
    private String m_strTagID = "";
    private String m_strPostData = "";
    public static String CARD_CD = "";
    public static String QUOTA = "";

    private final Handler m_handler = new Handler();

    public int m_nStat = PROGRESS_STAT_NOT_START;

    public WebView m_WebView;

    @Override
    public void onCreate(Bundle p_savedInstanceState) {
        android.util.Log.d(TAG, "[PayDemoActivity] called__" + "onCreate");
        try {
            super.onCreate(p_savedInstanceState);
            setContentView(R.layout.v3_activity_payment);
            String url = "http://note.audiobook.example/wp-includes/api/pay/mobile/order_mobile.php";

            // Each extra becomes "key=value&" in iteration order, and a fixed AppNAme pair closes
            // the body. For example, the single extra tagId=42 gives "tagId=42&AppNAme=THECHAEK".
            // An extra that is not a String reads back as null and is formatted as the text
            // "null".
            String strTmp = "";
            String strFormat = "%s=%s&";
            // getExtras returns null when the intent carries no extras; the NullPointerException
            // that follows is caught by the outer catch, so the page is never posted.
            Bundle b = getIntent().getExtras();
            Iterator<String> iter = b.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = b.getString(key);

                strTmp += String.format(strFormat, key, value);
                if(key.equals("tagId")) m_strTagID = value;
            }
            m_strPostData = strTmp + "AppNAme=THECHAEK";

            m_WebView = (WebView)findViewById(R.id.m_payment_View);
            m_WebView.getSettings().setAppCacheEnabled(true);
            m_WebView.getSettings().setJavaScriptEnabled(true);

            m_WebView.setWebChromeClient(new WebChromeClient());
            m_WebView.setWebViewClient(new mWebViewClient());

            // The body is encoded as EUC-KR bytes before the POST, so Korean values reach the
            // order page in that charset.
            byte[] byteData1 = EncodingUtils.getBytes(m_strPostData, "euc-kr");
            m_WebView.postUrl(url, byteData1);

            setTopMenu(9,this);
            setTitle(getString(R.string.TEXT_PAYMENT_INFO));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean url_scheme_intent(WebView view, String url) { boolean bRet = true;
        android.util.Log.d(TAG, "[PayDemoActivity] called__" + "test - url=[" + url + "]" );

        // The intent-scheme URI is parsed into an Intent. If nothing on the device resolves it and
        // it names a package, a store search for that package opens instead. Otherwise only the
        // intent's data string is relaunched as a plain ACTION_VIEW.
        if (url.startsWith("intent")) {
            //
            //  intent로 처리하기
            //
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                android.util.Log.d(TAG, "[PayDemoActivity] URISyntaxException=[" + e.getMessage() + "]" );
                return false;
            }

            if (getPackageManager().resolveActivity(intent, 0) == null) {
                String pname = intent.getPackage();
                if (pname != null) {
                    Intent marketIntent = new Intent(
                            Intent.ACTION_VIEW , Uri.parse("market://search?q=pname:" + pname));
                    startActivity(marketIntent);
                    return bRet;
                }
            }

            Intent activity = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getDataString()));
            try {
                startActivity(activity);
            } catch (ActivityNotFoundException e) {
                // Application not installed
                android.util.Log.d(TAG, "[PayDemoActivity] ActivityNotFoundException=[" + e.getMessage() + "]" );
                bRet = false;
            }
        } else {
            // If the ISP package is installed, this block does nothing more and control falls
            // through to the generic ACTION_VIEW launch of the same URL below.
            if (url.startsWith("ispmobile")) {
                PackageState mPackageState = new PackageState(PaymentActivity_v3.this);
                boolean bInstalled = mPackageState.getPackageDownloadInstallState("kvp.jjy.MispAndroid");
                if (!bInstalled) {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
                    startActivity(marketIntent);
                    return bRet;
                }
            } else if (url.startsWith("paypin")) {
                PackageState mPackageState = new PackageState(PaymentActivity_v3.this);
                boolean bInstalled = mPackageState.getPackageDownloadInstallState("com.skp.android.paypin");
                if (!bInstalled) {
                    // For Tstore : 페이핀 앱 설치
                    String Uri = "tstore://PRODUCT_VIEW/0000284061/0";
                    // For Google Market : 페이핀 앱 설치
                    if (!url_scheme_intent(view, Uri)) {
                        Uri = "market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.k";
                        url_scheme_intent(view, Uri);
                    }
                    return bRet;
                }
            }

            // For this card's scheme, a missing app brings a toast and its store page. Otherwise
            // the URL itself is launched, and a launch error only shows a toast.
            if (url.startsWith("mpocket.online.ansimclick")) {
                PackageState mPackageState = new PackageState(PaymentActivity_v3.this);
                boolean bInstalled = mPackageState.getPackageDownloadInstallState("kr.co.samsungcard.mpocket");

                if (!bInstalled) {
                    String msg = "어플을 설치 후 다시 시도해 주세요.";
                    Toast.makeText(PaymentActivity_v3.this, msg, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
                    startActivity(intent);
                } else {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(marketIntent);
                    } catch (Exception e) {
                        Toast.makeText(PaymentActivity_v3.this, "해당 어플을 설치해 주세요.", Toast.LENGTH_LONG).show();
                        if (url.contains("tstore://")) bRet = false;
                    }
                }
            } else {
                // 기타 처리
                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(marketIntent);
                } catch (Exception e) {
                    Toast.makeText(PaymentActivity_v3.this, "해당 어플을 설치해 주세요.", Toast.LENGTH_LONG).show();
                    if (url.contains("tstore://")) bRet = false;
                }
            }
        }
        return bRet;
    }

    /**
     * Returning true stops the WebView from loading the URL itself. The branches are tried in
     * order, so a market or .apk link on http is handed to an app before the host checks. The fail
     * URL is matched before the general host prefix, so it cancels rather than starting playback.
     */
    private class mWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = false;
            android.util.Log.d(TAG, "[PayDemoActivity] called__" + "shouldOverrideUrlLoading - url=[" + url + "]" );
            if (url != null && !url.equals("about:blank")) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // mailto and tel links leave ret false, so they are returned to the WebView
                    // without being handed to another app.
                    if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                        //보류
                    } else {
                        ret = url_scheme_intent(view, url);
                    }
                    return ret;
                } else if(url.contains("http://market.android.com")
                        || url.contains("http://m.ahnlab.com/kr/site/download")
                        || url.endsWith(".apk"))
                {
                    ret = url_scheme_intent(view, url);
                    return ret;
                }else if (!url.startsWith("http://note.audiobook.example/")) {
                    // Pages outside the payment host are loaded in this WebView.
                    view.loadUrl(url);
                    return ret;
                }
                else if (url.contains("http://note.audiobook.example/fail")) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (url.contains("http://note.audiobook.example/")) {
                    AudioPlay();
                }
            }
            return true;
        }
    }

    /**
     * Hides the cancel button in the title bar.
     */
    private void test(){
        ImageView m_btnClose = (ImageView)findViewById(R.id.bt_cancel);
        m_btnClose.setVisibility(View.GONE);
    }

    /**
     * Opens the player for the tag passed in "tagId", with TAGDETECT set, and finishes so the
     * payment page is not left on the back stack.
     */
    private void AudioPlay(){
        Bundle b = new Bundle();
        b.putString("uid", m_strTagID);
        b.putBoolean("TAGDETECT", true);
        goActivity222(AudioPlayActivity_v4.class, b, 0);
        this.finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        android.util.Log.d(TAG, "[PayDemoActivity] called__" + "onResume + INPROGRESS=[" + m_nStat + "]");

        // m_uriResult is the URI an external payment app returned with. An isp_res_cd of "0000"
        // loads the OK result page with its "a" parameter, and any other code, or a missing one,
        // is only logged.
        MainApplication app = (MainApplication) this.getApplication();
        if(app.m_uriResult != null) {
            String strCode = null == app.m_uriResult.getQueryParameter("isp_res_cd") ? "" : app.m_uriResult.getQueryParameter("isp_res_cd");
            if (strCode.equals("0000")) {
                android.util.Log.d(TAG, "[PayDemoActivity] ISP Result = 0000");
                this.m_WebView.loadUrl("http://note.audiobook.example/wp-includes/api/pay/mobile/result.jsp?result=OK&a="+app.m_uriResult.getQueryParameter("a"));
            }else{
                android.util.Log.d(TAG, "[PayDemoActivity] ISP Result = cancel");
            }
        }
        // checkFrom still sees m_uriResult here, so the clear below must stay after this call.
        // Clearing it makes each returned result handled once.
        if(m_nStat == PROGRESS_STAT_IN)
        {
            checkFrom();
            app.b_type = false;
        }

        app.m_uriResult = null;
    }

    /**
     * The approval_key parameter ends in a four-digit result code. For example, "ABCD0000" splits
     * into code "0000" and key "ABCD", which is appended to API_BASE_SMPAY_URL and loaded. Code
     * 3001 finishes as a user cancel, and any other code finishes as an error. Exceptions are
     * ignored.
     */
    private void checkFrom()
    {
        String strResultInfo = null;
        String strResCD      = null;
        String strApprovalKey = null;
        try {
            MainApplication myApp = (MainApplication)getApplication();

            if(myApp.m_uriResult != null)
            {
                m_nStat = PROGRESS_DONE;

                // ISP 승인 결과 정보
                strResultInfo = myApp.m_uriResult.getQueryParameter("approval_key");

                if(strResultInfo == null || strResultInfo.length() <= 4) {
                    finishActivity("ISP 결제 오류");
                }

                strResCD       = strResultInfo.substring(strResultInfo.length()-4);

                // ISP 결제 취소 응답 코드
                // res_cd = 0000 : 결제 시 신용카드, 계좌이체, 상품권 결제 응답 코드
                // res_cd = 3001 : 결제 시 사용자가 결제를 취소한 경우 응답 코드
                // res_cd = 기타   : 결제 실패 또는 오류 발생 (에러 메시지 확인)

                android.util.Log.d(TAG, "[PayDemoActivity] result=[" + strResultInfo + "]+res_cd=[" + strResCD + "]" );

                if(strResCD.equals("0000")) {
                    strApprovalKey = strResultInfo.substring(0, strResultInfo.length()-4);
                    android.util.Log.d(TAG, "[PayDemoActivity] approval_key=[" + strApprovalKey + "]" );
                    m_WebView.loadUrl(APIConstants.API_BASE_SMPAY_URL + strApprovalKey);
                } else if(strResCD.equals("3001")) {
                    finishActivity("ISP 결제 사용자 취소");
                } else {
                    finishActivity("ISP 결제 기타 오류");
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Any non-null message, error messages included, is returned with RESULT_OK under
     * "PAY_THECHAEK_RESULT". Only a null message gives RESULT_CANCELED.
     */
    public void finishActivity(String p_strFinishMsg)
    {
        Intent intent = new Intent();
        if(p_strFinishMsg != null)
        {
            intent.putExtra("PAY_THECHAEK_RESULT", p_strFinishMsg);
            setResult(RESULT_OK,intent);
        }
        else
        {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    /**
     * Back first steps through the WebView's own history and leaves the screen only when no
     * earlier page is left.
     */
    @Override
    public void onBackPressed() {
        if(m_WebView.canGoBack())
        {
            m_WebView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key's down event is consumed here instead of being passed to the superclass
        // handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_cancel) {
            CommonDialog comDialog = null;

            // On the result page the dialog offers to go to the main screen. Elsewhere it asks
            // whether to cancel the payment. In both cases the positive button calls finish()
            // without setting a result, and the negative button only closes the dialog.
            if (m_WebView.getUrl().startsWith("http://note.audiobook.example/wp-includes/api/pay/mobile/result.php"))
            {
                comDialog = new CommonDialog(this);
                comDialog.setOnButton1(getString(R.string.TEXT_CONFIRM), new Listener.CommonDialog_v3_onClickListener() {
                    @Override
                    public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
                        finish();
                    }
                });
                comDialog.setOnButton2(getString(R.string.TEXT_CANCEL), new Listener.CommonDialog_v3_onClickListener() {
                    @Override
                    public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
                        //Do not go to main.
                    }
                });
                comDialog.setIconImage(R.drawable.v3_popup_notice);
                comDialog.setMessage(R.string.MSG_GO_MAIN);
                comDialog.showDialog();
            }
            else {
                comDialog = new CommonDialog(this);
                comDialog.setOnButton1(getString(R.string.TEXT_YES), new Listener.CommonDialog_v3_onClickListener() {
                    @Override
                    public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
                        finish();
                    }
                });
                comDialog.setOnButton2(getString(R.string.TEXT_NO), new Listener.CommonDialog_v3_onClickListener() {
                    @Override
                    public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {

                    }
                });
                comDialog.setIconImage(R.drawable.v3_popup_notice);
                comDialog.setMessage(R.string.MSG_PAYMENT_CANCEL);
                comDialog.showDialog();
            }
        }
    }
}
