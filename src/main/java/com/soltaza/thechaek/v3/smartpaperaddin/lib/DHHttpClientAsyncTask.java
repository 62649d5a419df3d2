/*
 * Runs a DHHttpClient on an AsyncTask background thread and hands the finished client to a
 * DHHttpClientListener on the UI thread. doInBackground picks DoProcess or SendProcess by m_nType,
 * and on success reads the reply entity as a UTF-8 string into m_strXMLResult for getXMLResult.
 * setType must come before DoProcess, which executes the task with the client held by this object.
 */
package com.soltaza.thechaek.v3.smartpaperaddin.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.util.EntityUtils;

public class DHHttpClientAsyncTask extends AsyncTask<DHHttpClient, Void, DHHttpClient> 
{
	public static String TAG = DHHttpClientAsyncTask.class.getSimpleName();
	private Context 					m_context					= null;
	private DHHttpClientListener 		m_dhhttpClientListener 		= null;
	
	private DHHttpClient				m_httpClient				= null;
	private String						m_strXMLResult				= "";
	/**
	 * 0 selects DoProcess; any other value selects SendProcess.
	 */
	private int							m_nType						= 0;
	
	
	public DHHttpClientAsyncTask(Context a_context, DHHttpClientListener a_dhhttpClientListener, DHHttpClient a_httpClient)
	{
		m_context = a_context;
		m_dhhttpClientListener = a_dhhttpClientListener;
		m_httpClient = a_httpClient;
	}
	
	public DHHttpClientAsyncTask(Context a_context, DHHttpClientListener a_dhhttpClientListener, String a_strURL, DHHttpClient.HTTPMETHOD a_httpMethod, String a_strPostData)
	{
		m_context = a_context;
		// Built with no handler, so only the listener reports completion.
		m_httpClient = new DHHttpClient(a_strURL, a_httpMethod, null);
		m_httpClient.SetPostData(a_strPostData);
		m_dhhttpClientListener = a_dhhttpClientListener;
	}
	
	
	@Override
	protected DHHttpClient doInBackground(DHHttpClient... arrHttpClients)
	{
		// Only the first argument is used; DoProcess passes m_httpClient.
		DHHttpClient dhhttpClient = arrHttpClients[0];
		
		if (m_nType == 0)
		{
			dhhttpClient.DoProcess();
		}
		else
		{
			dhhttpClient.SendProcess();
		}
		
		//	Make XML.
		if (dhhttpClient.m_errCode == DHHttpClient.DHHTTP_ERRORCODE.ERROR_SUCCESS)
		{
			String strResultXML = "";
			
			try
			{	
				// If reading fails, the error is logged and the result stays an empty string.
				strResultXML = EntityUtils.toString(dhhttpClient.m_resultHttpEntity, "UTF-8");
				Log.d(TAG, "RESULTXML: " + strResultXML);
			} 
			catch (Exception ex) 
			{
				Log.d(TAG, "EX22: " + ex.getMessage());
			}
			
			m_strXMLResult = strResultXML;
		}
		
		return dhhttpClient;
	}
	
	@Override
	protected void onPostExecute(DHHttpClient a_httpClient)
	{
		if (m_dhhttpClientListener != null)
		{
			// Passes the stored client, which is the same object as the argument when the task was
			// started through DoProcess.
			m_dhhttpClientListener.onCommFinished(this, m_httpClient);
		}
	}
	
	
	public String getXMLResult()
	{
		return m_strXMLResult;
	}
	
	public DHHttpClient getDHHttpClient()
	{
		return m_httpClient;
	}
	
	public void setType(int nType)
	{
		m_nType = nType;
	}
	
	public void DoProcess()
	{
		// An AsyncTask can be executed only once, so each request needs a new task instance.
		this.execute(m_httpClient);
	}
}
