/*
 * Callback contract for API requests: the parsed result map goes to onSuccess or onError.
 */
package com.soltaza.thechaek.v3.addin;

import java.util.Map;

public interface ConnResultInf_v3 {
	public static final String BaseURL="http://service.thechaek.com/apis/";
	
	public void onSuccess( Map<String,Object> resultMap );
	public void onError( Map<String,Object> resultMap );
}
