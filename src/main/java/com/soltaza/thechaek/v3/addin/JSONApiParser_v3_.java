/*
 * Runs one API request off the UI thread and hands the resulting map to a ConnResultInf_v3
 * callback. A caller constructs it, adds fields with putParam, then executes it. onPreExecute
 * shows a progress dialog shared by all instances. doInBackground adds version and device fields,
 * checks connectivity, then posts a form or issues a GET, turning failures into error codes.
 * onPostExecute closes the shared dialog and calls onSuccess for codes "00" and "10", or onError
 * for anything else.
 */
package com.soltaza.thechaek.v3.addin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.talviza.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonParseException;

public class JSONApiParser_v3_ extends AsyncTask<String, Void, String> {
    Context m_context;
    ConnResultInf_v3 m_resultInf;
    String TAG = JSONApiParser_v3_.class.getName();
    Map<String, String> m_param;
    public String m_api;
    /**
     * Static, so the device ID is read by the first instance and reused by every later one.
     */
    static String m_androID;
    String m_method;
    public static String RESULT_CODE = "code";
    public static String RESULT_MSG = "message";
    Map<String, Object> m_resultMap = new HashMap<String, Object>();

    public JSONApiParser_v3_(Context context,
                             ConnResultInf_v3 resultInf, String api) {
        initClass(context, resultInf, api, ConstNet_v3.REQUEST_METHOD_POST);
    }

    public JSONApiParser_v3_(Context context,
                             ConnResultInf_v3 resultInf, String api, String method) {
        initClass(context, resultInf, api, method);
    }

    public void initClass(Context context,
                          ConnResultInf_v3 resultInf, String api, String method) {
        try {
            m_api = api;
            m_context = context;
            m_resultInf = resultInf;
            m_param = new HashMap<String, String>();
            if (m_androID == null) {
                m_androID = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            m_method = method;
        } catch (Exception e) {
            Log.d("JSONApiParser_v3", String.valueOf(e.getMessage()));
        }
    }

    public void putParam(String key, String value) {
        m_param.put(key, value);
    }

    /**
     * One dialog is shared by all instances, so overlapping requests show a single dialog, created
     * with the context of the request that opened it.
     */
    static ProgressDialog m_pDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {

            if (m_pDialog == null) {
                m_pDialog = new ProgressDialog(m_context);
                m_pDialog.setMessage("네트워크 연결 중...");
                m_pDialog.setIndeterminate(true);
                m_pDialog.setCancelable(false);
            }
            if (!m_pDialog.isShowing()) {
                m_pDialog.show();
            }

        } catch (Exception e) {

        }
    }

    public static void closeDialog() {
    }

    @Override
    protected String doInBackground(String... params) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
        Set<String> keySet = m_param.keySet();

        Log.d(TAG, "doInBackground Start");
        // These three fields are set on every request and overwrite any caller values under the
        // same keys.
        m_param.put("verName", CommonUtil.getAppVer(m_context));
        m_param.put("verCode", CommonUtil.getAppVerCode(m_context));
        m_param.put("deviceId", m_androID);

        /** 서재가 펼쳐졌을때 리스트의 BookType을 저장해 놓는다. **/
        String strBookListType = m_param.get("bookType");

        // Paging defaults apply only when the caller gave none: pageUnit "200" and pageIndex "1".
        if (!m_param.containsKey("pageUnit")) {
            m_param.put("pageUnit", "200");
        }

        if (!m_param.containsKey("pageIndex")) {
            m_param.put("pageIndex", "1");
        }
        for (String key : keySet) {
            nameValuePair.add(new BasicNameValuePair(key, m_param.get(key)));
            Log.d(TAG, "HTTP_RESULT :" + key + ":" + m_param.get(key));
        }

        // A request is sent only when mobile data or Wi-Fi is connected; otherwise the result is
        // code "88" with no network call.
        if (NetworkUtil_3.Is3GAvailable(m_context)
                || NetworkUtil_3.IsWifiAvailable(m_context)) {

            try {
                String url;
                if (m_api.contains("http://")) {
                    url = m_api;
                } else {
                    url = m_resultInf.BaseURL + m_api;
                }
                Log.d(TAG, "HTTP_RESULT" + url);

                // POST sends all parameters as a UTF-8 form body; the GET branch sends none of
                // them.
                if (m_method.equals(ConstNet_v3.REQUEST_METHOD_POST)) {
                    m_resultMap = JSONConn_3.getJasonFromUrl(url,
                            new UrlEncodedFormEntity(nameValuePair, "UTF-8"),
                            "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
                } else {

                    m_resultMap = JSONConn_3.executeHttpGet(url, null);
                    // The GET result is stamped with code "00", which onPostExecute treats as
                    // success.
                    m_resultMap.put(RESULT_CODE, "00");

                }

            } catch (JsonParseException e) {
                m_resultMap = new HashMap<String, Object>();
                m_resultMap.put(RESULT_CODE, "88");
                m_resultMap.put(RESULT_MSG, "Data 변환 중 오류 발생");
            } catch (ClientProtocolException e) {
                m_resultMap = new HashMap<String, Object>();
                m_resultMap.put(RESULT_CODE, "99");
                m_resultMap.put(RESULT_MSG, "서버 프로토콜 오류");
            } catch (Exception e) {
                m_resultMap = new HashMap<String, Object>();
                m_resultMap.put(RESULT_CODE, "99");
                m_resultMap.put(RESULT_MSG, "서버연결 실패");
            }
        } else {
            m_resultMap = new HashMap<String, Object>();
            m_resultMap.put(RESULT_CODE, "88");
            m_resultMap.put(RESULT_MSG, "네트워크에 연결되어 있지 않습니다.");
        }

        // The api string goes into every result so a shared callback can tell which request it
        // came from.
        m_resultMap.put("API", m_api);

        /** 서재가 펼쳐졌을때 리스트의 BookType을 저장해 놓는다. **/
        if (strBookListType != null && strBookListType.trim().length() > 0) {
            m_resultMap.put("bookType", strBookListType);
        }


        // This code becomes the argument of onPostExecute, which uses it to pick the callback.
        return (String) m_resultMap.get(RESULT_CODE);
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // The shared dialog closes here even if other requests that use it are still running.
            cancle();

            // A null code throws here and is caught below, so neither callback runs.
            if (result.equals("00") || result.equals("10")) {

                m_resultInf.onSuccess(m_resultMap);
            } else {
                Log.e("JSONApiParser Error", m_api);
                m_resultInf.onError(m_resultMap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calling this with no dialog throws inside the try, and the exception is swallowed. The
     * finally block clears the field in every case.
     */
    public static void cancle() {
        try {
            synchronized (m_pDialog) {
                m_pDialog.dismiss();
                if (m_pDialog != null) {
                    m_pDialog = null;
                }
            }
        } catch (Exception e) {
        } finally {
            m_pDialog = null;
        }
    }

}
