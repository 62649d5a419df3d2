/*
 * Runs one KWHttpUrlConnection2 request on an AsyncTask background thread and reports back on the
 * main thread. A launch method picks the request kind by setting m_nType, and doInBackground then
 * calls DoProcess or FileUpload, turning exceptions into response codes 88, 77 or 99.
 * onPostExecute hands the task and the connection to the listener. Tags on the task let the caller
 * carry extra values through to the callback.
 */
package com.soltaza.thechaek.v3.network;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.os.Build;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class KWHttpUrlConnection2AsyncTask extends AsyncTask<KWHttpUrlConnection2, Void, KWHttpUrlConnection2>{
	private static final String TAG = KWHttpUrlConnection2AsyncTask.class.getSimpleName();
	
	private IKWHttpUrlConnectionListener m_kwHttpUrlConnectionListener = null;
	private KWHttpUrlConnection2 m_kwHttpUrlConnection2 = null;
	/**
	 * A value of 0 runs DoProcess and 1 runs FileUpload; only FileUpload changes it.
	 */
	private int m_nType = 0;
	private Object m_obj = null;
	private Map<String, Object> m_objMap = new HashMap<String, Object>();
	
	public KWHttpUrlConnection2AsyncTask(IKWHttpUrlConnectionListener kwHttpUrlConnectionListener, KWHttpUrlConnection2 httpClient){
		m_kwHttpUrlConnectionListener = kwHttpUrlConnectionListener;
		m_kwHttpUrlConnection2 = httpClient;
	}
	
	public KWHttpUrlConnection2 getKWHttpUrlConnection(){
		return m_kwHttpUrlConnection2;
	}
	
	/**
	 * An AsyncTask runs only once, so each request needs a new task; calling a launch method twice
	 * on one instance throws IllegalStateException.
	 */
	public void DoProcess(){
		// API 11 이상에서는 스레드 풀에서 실행하여 여러개의 Async 동시 실행 가능!!
		if (Build.VERSION.SDK_INT >= 11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,m_kwHttpUrlConnection2);
		} else { 
			execute(m_kwHttpUrlConnection2);
		}
	}	
	
	/**
	 * Uses plain execute, which on newer platform versions queues the task on AsyncTask's shared
	 * serial executor, so it waits for earlier tasks started this way.
	 */
	public void DoProcess2(){
		execute(m_kwHttpUrlConnection2);		
	}	
	
	public void FileUpload(String filePath){
		m_nType = 1;
		// The path travels as the connection's single-object tag and is read back in
		// doInBackground, so it replaces any tag the caller set with setTag(Object) on that
		// connection.
		m_kwHttpUrlConnection2.setTag(filePath);
		
		if (Build.VERSION.SDK_INT >= 11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,m_kwHttpUrlConnection2);
		} else { 
			execute(m_kwHttpUrlConnection2);
		}
	}
	
	/**
	 * Object type의 값을 보관!!
	 * @param obj
	 */
	public void setTag(Object obj){
		m_obj = obj;
	}
	/**
	 * 보관된 Object 타입의 값을 반환
	 * @return
	 */
	public Object getTag(){
		return m_obj;
	}
	
	/**
	 * 여러개의 데이터를 넣기 위해서
	 * @param value
	 */
	public void setTag(Map<String, Object> value){
		m_objMap.putAll(value);
	}
	
	/**
	 * 여러개의 데이터를 넣기 위해서
	 * @param strKey
	 * @param value
	 */
	public void setTag(String strKey, Object value ){
		m_objMap.put(strKey, value);
	}		
	
	/**
	 * 여러개를 받아오는 방식
	 * @param strKey
	 * @return
	 */
	public Object getTag(String strKey){
		return m_objMap.get(strKey);
	}	

	@Override
	protected KWHttpUrlConnection2 doInBackground(KWHttpUrlConnection2... params) {
		KWHttpUrlConnection2 httpClient = params[0];
		
		// The codes 88, 77 and 99 lie below the HTTP status range, so the listener can tell a
		// local failure from a server status; the exception message becomes the connection's
		// message.
		try {
			if(m_nType == 0)
				httpClient.DoProcess();
			else if(m_nType == 1)
				httpClient.FileUpload(httpClient.getTag().toString());
			
		} catch (NetworkErrorException ex) {
			httpClient.setResponseCode(88);
			httpClient.setMessage(ex.getMessage());
		} 
		catch (UnknownHostException ex) {
			httpClient.setResponseCode(77);
			httpClient.setMessage(ex.getMessage());
		} 
		catch (Exception ex) {
			httpClient.setResponseCode(99);
			httpClient.setMessage(ex.getMessage());
		}
		
		return httpClient;
	}
	
	@Override
	protected void onPostExecute(KWHttpUrlConnection2 httpClient) {
		// Runs on the main thread; passing this task lets the listener read the tags stored on it.
		if(m_kwHttpUrlConnectionListener != null)
			m_kwHttpUrlConnectionListener.onCommFinished(this, httpClient);
	}
}
