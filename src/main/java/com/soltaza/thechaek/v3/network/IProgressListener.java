/*
 * Callback through which KWHttpUrlConnection2.setProgress forwards a state code, key text and
 * numeric value.
 */
package com.soltaza.thechaek.v3.network;

public interface IProgressListener {
	void onProgress(int nState, String strKey, long lValue);
}
