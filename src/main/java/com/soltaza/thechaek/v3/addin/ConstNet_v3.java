/*
 * Holds network constants shared by the request classes: URL scheme prefixes, GET and POST method
 * names, a charset and a timeout.
 */
package com.soltaza.thechaek.v3.addin;

public class ConstNet_v3 {
	// Network Setting Const
	public static boolean devMode = true;
	public final static boolean USE_ENCRYPT = true;
	public final static String HTTP = "http://";
	public final static String HTTPS = "https://";
	public final static String REQUEST_METHOD_GET = "GET";
	public final static String REQUEST_METHOD_POST = "POST";
	public final static String NETWORK_CHARSET = "UTF-8";
	public final static String MULTIPART_BOUNDARY = "";
	public final static int TIME_OUT = 15000;
}
