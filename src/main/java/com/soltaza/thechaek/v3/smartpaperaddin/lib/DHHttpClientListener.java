package com.soltaza.thechaek.v3.smartpaperaddin.lib;

/**
 *	Name: DHHttpClientListener
 *	Function: Return DHHttpClient's value in DHHttpClient.
 */
public interface DHHttpClientListener
{
	/**
	 * 	Function Name	:	onCommFinished
	 * 	Description		:	After execute DHHttClient's function. Return dhHttpClientAsyncTask and dhHttpClient.
	 * 	@param DHHttpClientAsyncTask a_dHHttpClientAsyncTask : DHHttpClientAsyncTask.
	 * 	@param DHHttpClient a_dhHttpClient : DHHttpClient.
	 */	
	public abstract void onCommFinished(DHHttpClientAsyncTask a_dHHttpClientAsyncTask, DHHttpClient a_dhHttpClient);
	
}
