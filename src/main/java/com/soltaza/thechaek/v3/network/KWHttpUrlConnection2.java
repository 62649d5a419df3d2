/*
 * Builds and sends one HTTP request and keeps its outcome for later reading. Construction fills
 * default headers and form fields (Android ID, app version name and code, paging). Callers then
 * add headers and fields and run DoProcess for a URL-encoded POST or query-string GET, or
 * FileUpload for a multipart request. Afterwards the status code, message and buffered body are
 * read through the getters. Both request methods block, and KWHttpUrlConnection2AsyncTask calls
 * them from doInBackground. Each DoProcess call first replaces the process-wide default HTTPS
 * socket factory, which reaches every HttpsURLConnection opened afterwards in the app.
 */
package com.soltaza.thechaek.v3.network;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.talviza.android.common.util.CommonUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class KWHttpUrlConnection2 {
	private static final String TAG = KWHttpUrlConnection2.class.getSimpleName();
	
    /**
     * Timeouts are in seconds and are multiplied by 1000 before use, so the default 10 becomes
     * 10000 ms for both connecting and reading.
     */
    private int Read_TimeOut = 10;  
    private int Conn_TimeOut = 10;
    
    /**
     * Holds the response body and stays null until a request gets HTTP 200, so on a fresh instance
     * the getResponseDate methods throw NullPointerException if called before that or after a
     * non-200 reply.
     */
    private ByteArrayOutputStream m_baosResult = null;
    /**
     * Starts at 204 until a request runs; KWHttpUrlConnection2AsyncTask overwrites it with 77, 88
     * or 99 when the request throws.
     */
    private int m_responseCode = HttpURLConnection.HTTP_NO_CONTENT;
    private Map<String, String> m_listHeaderParam = new HashMap<String, String>();
    private Map<String, String> m_listBodyParam = new HashMap<String, String>();
    private String m_strUrl = null;
    private HTTPMETHOD m_httpMethod = HTTPMETHOD.POST; 
    private IProgressListener m_Iprogress = null;
    private String m_strMessage = "";
    private Object m_obj = null;
    private Map<String, Object> m_objMap;
	private String m_strAccept = "application/json";
	/**
	 * Stays "-1" unless setBodyParam receives the name booktype in any letter case.
	 */
	private String m_strBookType = "-1";
	
	/**
	 * No code in this class assigns it, so DoProcess always buffers the body into m_baosResult.
	 */
	private static boolean STREAM_TYPE_FILE = false;
	public static List<Dictionary<String, String>> g_lstStaticValue = new ArrayList<Dictionary<String, String>>();
	
	/**
	 * Name() returns the same text as the constant's own name; DoProcess and FileUpload pass it to
	 * setRequestMethod.
	 */
	public enum HTTPMETHOD  { 
	    POST{ 
	    	public String Name(){ return "POST"; } 
	    }, 
	    GET { 
	    	public String Name(){ return "GET"; } 
	    }; 
	    public abstract String Name(); 
	} 
	
	/**
	 * @사용할 때
	 * KWHttpUrlConnection2 httpClient = new KWHttpUrlConnection2(this, strUrl);
	 * @param strUrl
	 */
	public KWHttpUrlConnection2(Context context, String strUrl){
		init(context, strUrl, HTTPMETHOD.POST, null);
	}
	
	public KWHttpUrlConnection2(Context context, String strUrl, IProgressListener iProgressListener){
		init(context, strUrl, HTTPMETHOD.POST, iProgressListener);
	}
	
	public KWHttpUrlConnection2(Context context, String strUrl, HTTPMETHOD method){
		init(context, strUrl, method, null);
	}
	public KWHttpUrlConnection2(Context context, String strUrl, HTTPMETHOD method, IProgressListener iProgressListener){
		init(context, strUrl, method, iProgressListener);
	}

	public int getConn_TimeOut() {
		return Conn_TimeOut;
	}

	public void setConn_TimeOut(int nConn_TimeOut) {
		Conn_TimeOut = nConn_TimeOut;
	}

	public int getRead_TimeOut() {
		return Read_TimeOut;
	}

	public void setRead_TimeOut(int nRead_TimeOut) {
		Read_TimeOut = nRead_TimeOut;
	}
	
	public String getAPI(){
		return m_strUrl;
	}
	
	public String getBookType(){
		return m_strBookType;
	} 
	
	/**
	 * GET 방식에서 사용할 Accept 값 설정
	 * @param value
	 */
	public void setAccept(String value){
		m_strAccept = value;
	}
	
	/**
	 * 송신자 --> 수신자
	 * @param obj
	 */
	public void setTag(Object obj){
		m_obj = obj;
	}	
	/**
	 * Object 수신자!!
	 */
	public Object getTag(){
		return m_obj;
	}
	
	/**
	 * 여러개의 데이터를 넣기 위해서
	 * @param strKey
	 * @param value
	 */
	public void setTag(String strKey, Object value ){
		// m_objMap is created by init, which every constructor calls, so keyed tags work on any
		// instance; they are kept apart from the single-object tag.
		m_objMap.put(strKey, value);
	}
	
	public Object getTag(String strKey ){
		return m_objMap.get(strKey);
	}
	
	
	public void SetProgressListener(IProgressListener iProgressListener){
		m_Iprogress = iProgressListener;
	}
	
	public String getMessage(){
		return m_strMessage;
	}
	
	public void setMessage(String strMsg){
		m_strMessage = strMsg;
	}
	
	public int getResponseCode(){
		return m_responseCode;
	}
	
	public void setResponseCode(int value){
		m_responseCode = value;
	}
	
	/**
	 * Parses the buffered body as JSON, decoded with the platform default charset; closing a
	 * ByteArrayOutputStream has no effect, so the other getters still work afterwards.
	 */
	public Map<String, Object> getResponseDateToMap() throws Exception {
		Map<String, Object> objMap = JSONConvert.jsonToMap(m_baosResult.toString());
		m_baosResult.close();
		return objMap;
	}
	
	/**
	 * Decodes the buffered bytes with the platform default charset.
	 */
	public String getResponseDateToString() throws Exception {
		byte[] byteData = m_baosResult.toByteArray();
		if(byteData != null)
			return new String(byteData);
		return "";
	}
	
	public byte[] getResponseDateToByteArray() throws Exception {
		return m_baosResult.toByteArray();
	}
	
	/**
	 * Runs once per instance from every constructor on maps created with the object, so the
	 * containsKey checks always find the keys absent and pageUnit=200 and pageIndex=1 are always
	 * set; callers change them by calling setBodyParam afterwards.
	 */
	private void init(Context context, String strUrl, HTTPMETHOD method, IProgressListener iProgressListener){
		m_obj = null;
		m_strUrl = strUrl;
		m_httpMethod = method;
		m_Iprogress = iProgressListener;
		m_objMap = new HashMap<String, Object>();
		
		// The Android ID is sent as the deviceid field with every request, as a form field for
		// POST and as a query parameter for GET.
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		String getDeviceName = Build.MODEL;
		
		// 기기 고유키, 앱버전명 추가
		m_listHeaderParam.put("Accept","application/json");
		m_listHeaderParam.put("AcceptCharset","UTF-8");
						
		m_listBodyParam.put("deviceid", android_id);
		m_listBodyParam.put("verName", CommonUtil.getAppVer(context));
		m_listBodyParam.put("verCode", CommonUtil.getAppVerCode(context));
		
		//페이지 관련 설정
		if(m_listBodyParam.containsKey("pageUnit") == false)
			m_listBodyParam.put("pageUnit", "200");
		if(m_listBodyParam.containsKey("pageIndex") == false)
			m_listBodyParam.put("pageIndex", "1");
	}
	
	public void setHeaderParam(String strName, String strValue){
		m_listHeaderParam.put(strName, strValue);
	}
	
	public void setBodyParam(String strName, String strValue){
		m_listBodyParam.put(strName, strValue);
		// Example: setBodyParam("bookType", "3") stores the field and also makes getBookType
		// return "3".
		if(strName.toLowerCase().compareTo("booktype") == 0)
			m_strBookType = strValue;
	}
	
	public void DoProcess() throws Exception{
		if(m_httpMethod.Name() == HTTPMETHOD.GET.name() && m_listBodyParam != null){
			String strparam = "";
			StringBuffer sb = new StringBuffer();
			// Keys and values are URL-encoded as UTF-8, so values containing & or = keep the query
			// string intact.
			for (String key : m_listBodyParam.keySet()) {
				if(sb.length() > 0){
					sb.append("&");
				}
				sb.append(URLEncoder.encode(key, "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(String.valueOf(m_listBodyParam.get(key)), "UTF-8"));			
			}
			strparam = sb.toString();
			
			if(m_strUrl.contains("?")){
				m_strUrl += "&" + strparam;
			}
			else{
				m_strUrl += "?" + strparam;
			}			
		}
		// URL 객체 생성. 
		URL url = new URL(m_strUrl);
		
		HttpURLConnection conn;
		// The default socket factory is replaced before the connection is opened, so an HTTPS
		// connection opened below picks up the delegating trust manager.
		initTrustManager();
        if (url.toString().startsWith("https:\\")) {
            // https url은 이 부분을 이용
            HttpsURLConnection secureConn = (HttpsURLConnection)url.openConnection();
            secureConn.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            conn = secureConn;
        } else {
        	conn = (HttpURLConnection)url.openConnection();
        }
		
        conn.setConnectTimeout(Conn_TimeOut * 1000);
		conn.setReadTimeout(Read_TimeOut * 1000);
		conn.setRequestMethod(m_httpMethod.Name());
		conn.setDoInput(true);
		
		// POST applies the caller's headers first and then sets the form Content-Type, so a
		// Content-Type given to setHeaderParam is replaced here.
		if(m_httpMethod.Name() == HTTPMETHOD.POST.name()){
			conn.setRequestMethod("POST");
					
			// 헤더 설정 
			if(m_listHeaderParam != null && m_listHeaderParam.size() > 0){
				Set<String> keySet = m_listHeaderParam.keySet();
				for (String key : keySet) {
					conn.setRequestProperty(key, m_listHeaderParam.get(key));
				}
			}
							
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.setDoOutput(true); 	
			conn.setDoInput(true);			
			// 파라미터 전송 
			String strparam = "";
			if(m_listBodyParam != null){
				StringBuffer sb = new StringBuffer();
				for (String key : m_listBodyParam.keySet()) {
					if(sb.length() > 0){
						sb.append("&");
					}
					sb.append(URLEncoder.encode(key, "UTF-8"));
						sb.append("=");
					sb.append(URLEncoder.encode(String.valueOf(m_listBodyParam.get(key)), "UTF-8"));
				}
				strparam = sb.toString();
			}
		
			// Opening the output stream connects, and the encoded fields are written as one UTF-8
			// body.
			OutputStream os = conn.getOutputStream();
			os.write(strparam.getBytes("UTF-8"));
			os.flush();
			os.close();
		}
		else{
			// GET sends no body, because its fields were already moved into the URL above.
			conn.setRequestMethod("GET");
			// The headers, with Accept and Content-Type from setAccept, are set on the connection
			// before it sends its request.
			m_listHeaderParam.put("Accept",m_strAccept);
			m_listHeaderParam.put("Content-Type", m_strAccept);
			for (String key : m_listHeaderParam.keySet()) {
				conn.setRequestProperty(key, m_listHeaderParam.get(key));
			}
		}
		// Reading the status completes the exchange; a failure to connect or read throws out of
		// DoProcess and leaves the response code at its earlier value.
		m_responseCode = conn.getResponseCode();
	
		// Only status 200 reads the body; any other code, 201 included, records the server's
		// status message instead and leaves m_baosResult unchanged.
		if(m_responseCode == HttpURLConnection.HTTP_OK) {
			InputStream is = conn.getInputStream();
			
			if (!STREAM_TYPE_FILE) {
				m_baosResult = new ByteArrayOutputStream();
				int nLength = 0;
				byte[] byteBuffer = new byte[1024];
								
				// read returns -1 at the end of the stream, which ends the loop; each pass copies
				// up to 1024 bytes.
				while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) > 0) {
					m_baosResult.write(byteBuffer,0, nLength);
				}
			}
			
			is.close();
		}
		else{
			m_strMessage = conn.getResponseMessage();
		}
		
		if(m_baosResult != null)
			Log.d("m_baosResult Size1 : ", "" + m_baosResult.size());
		
		conn.disconnect();
	}
	
	/**
	 * Forwards to the listener only when one was given; otherwise nothing happens.
	 */
	private void setProgress(int nState, String strMsg, long lValue){
		if(m_Iprogress != null)
			m_Iprogress.onProgress(nState, strMsg, lValue);
	}
	
	//=================================================================
	// 파일 전송
	//=================================================================
	public void FileUpload(String filePath) throws Exception{
		
		// Layout with one field a=1 and a file: "\r\n--^******^\r\n", then "Content-Disposition:
		// form-data; name="a"\r\n\r\n1", the same delimiter again, the file part header, a blank
		// line, the file bytes, and finally "\r\n--^******^--\r\n".
		String boundary = "^******^";
		String newLine = "\r\n";
		String type = "multipart/form-data;boundary="+boundary;
		String delimiter = newLine + "--" + boundary + newLine;
				
		StringBuffer postDataBuilder = new StringBuffer();			
		
		if(m_listBodyParam != null && m_listBodyParam.size() > 0){
			Set<String> keySet = m_listBodyParam.keySet();
			for (String key : keySet) {
				postDataBuilder.append(delimiter);				
				postDataBuilder.append(setValue(key, m_listBodyParam.get(key))); 			
			}
		}
		// The delimiter after the last field opens the file part; with a blank path, only the
		// closing boundary follows it.
		postDataBuilder.append(delimiter);
		
		//이미지
		if(filePath.trim().length() > 0){
			// The part name and file name are fixed whatever the path, and only the bytes come
			// from filePath. setFile ends with one CRLF, and the newline appended here adds the
			// blank line that separates part headers from content.
			postDataBuilder.append(setFile("uploadedFile", "userImg.jpg"));
			postDataBuilder.append(newLine);
		}  
		
		//멀티파트 인경우! url로 URL객체 생성해서 전송한다.
		HttpURLConnection conn = (HttpURLConnection) new URL(m_strUrl).openConnection();
		conn.setConnectTimeout(Conn_TimeOut * 1000);
		conn.setReadTimeout(Read_TimeOut * 1000);					
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		// Uses the method given to the constructor, which is POST unless GET was passed.
		conn.setRequestMethod(m_httpMethod.Name()); 						
		conn.setRequestProperty("Connection","Keep-Alive");    			
		conn.setRequestProperty("Content-Type", type);
		      			
			// 헤더 설정   Content-Type multipart/form-data로 하고   Boundary= 값을 삽입해서 우선 구분 짓는다.
		if(m_listHeaderParam != null && m_listHeaderParam.size() > 0){
			// Caller headers are applied after the multipart Content-Type, so a Content-Type
			// passed to setHeaderParam replaces the boundary declaration.
			Set<String> keySet = m_listHeaderParam.keySet();
			for (String key : keySet) {				
				conn.setRequestProperty(key, m_listHeaderParam.get(key));			
			}
		}		      
			
		//POST Parameter
		DataOutputStream out = new DataOutputStream( new BufferedOutputStream(  conn.getOutputStream()));			
       	out.write(postDataBuilder.toString().getBytes("UTF-8"));
			            
       	//파일 업로드
		if(filePath.length() > 0){
			// Copies the file in chunks of at most 1024 bytes, sized by available(). For example,
			// a 2500-byte file goes out as 1024, 1024 and 452 bytes; then available() is 0, read
			// asks for 0 bytes and returns 0, and the loop stops.
			int maxBufferSize = 1024;
			FileInputStream in = new FileInputStream(filePath);
			int bufferSize = Math.min(in.available(), maxBufferSize);				
			byte[] buffer = new byte[bufferSize];
			int byteRead = in.read(buffer, 0, bufferSize);				
			while (byteRead > 0) 			        	
			{				        	
	            out.write(buffer, 0, byteRead);       
	            bufferSize = Math.min(in.available(), maxBufferSize);				            
	            byteRead = in.read(buffer, 0, bufferSize);			        	
			}			        						
		    in.close();
		}		            
	    //종료 멀티파트 처리
	    out.writeBytes(newLine + "--" + boundary + "--" + newLine);

	    // Flush output buffer			
		out.flush();			
	  	out.close();			                                  	 
	     
    	// Unlike DoProcess, a status other than 200 leaves m_strMessage unchanged here.
    	m_responseCode = conn.getResponseCode();
    	
    	if(m_responseCode == HttpURLConnection.HTTP_OK) {
    		InputStream is = conn.getInputStream();
			m_baosResult = new ByteArrayOutputStream();
			int nLength = 0;
			byte[] byteBuffer = new byte[1024];
			while ((nLength = is.read(byteBuffer,0,byteBuffer.length)) != -1) {
				m_baosResult.write(byteBuffer,0,nLength);
			}
		}
		conn.disconnect();
	}
	
	//파일 업로드!!!
	public static String setValue(String key, String value) { 
		return "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + value; 

	}
	public static String setFile(String key, String fileName){
		return "Content-Disposition: form-data; name=\"" + key + "\";filename=\""+ fileName + "\"\r\n";
	}
			
	/**
	 * Wraps the first trust manager of the platform's default factory and delegates every check to
	 * it, so certificate validation follows the platform's default trust store. The wrapper is
	 * then installed as the default socket factory for all later HttpsURLConnection objects. Any
	 * failure is printed and ignored, which leaves the previous default in place.
	 */
	private static void initTrustManager() {
		try {
			// Create a trust manager that validates certificate chains with the platform default
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
			TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
				public X509Certificate[] getAcceptedIssuers() {
					return defaultTrustManager.getAcceptedIssuers();
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
					defaultTrustManager.checkClientTrusted(chain, authType);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
					defaultTrustManager.checkServerTrusted(chain, authType);
				}
			} };

			// Install the trust manager
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
