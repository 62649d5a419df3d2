package com.soltaza.thechaek.v3.network;

/**
 * Listener told once per task when a request ends, on the thread that runs onPostExecute, whether
 * or not it succeeded.
 */
public interface IKWHttpUrlConnectionListener {
	
	/**
	 * KWHttpUrlConnection2AsyncTask 통신완료
	 * @param httpClientTask
	 * @param httpClient
	 */
	void onCommFinished(KWHttpUrlConnection2AsyncTask httpClientTask, KWHttpUrlConnection2 httpClient);
}
