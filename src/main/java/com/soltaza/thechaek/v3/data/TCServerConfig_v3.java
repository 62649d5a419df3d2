package com.soltaza.thechaek.v3.data;

public class TCServerConfig_v3 {

	public final static String TAG = TCServerConfig_v3.class.getSimpleName();

	public final static String DEF_SERVER_NAME = "apitest.bookapp.example";
	public final static int DEF_SERVER_PORT = 80;

	public final static String DEF_SERVER_NAME_2 = "note.bookapp.example/wp-includes/api/UserService_json.php?cmd=";
	public final static String DEF_SERVER_NAME_3 = "note.bookapp.example/wp-includes/api/StorageService.php";

	// Singleton.
	private static TCServerConfig_v3 g_tcsConfig = null;
	/**
	 * Selects the URL style in each getter; at 1, the DEF_SERVER_NAME_2 and DEF_SERVER_NAME_3
	 * forms are used.
	 */
	private static int DEF_TYPE = 1;

	// Static function for getting Singleton object.
	public static TCServerConfig_v3 getConfig() {

		// Created on the first call and reused afterwards; the instance has no fields, so every
		// getter depends only on static values.
		if (g_tcsConfig == null) {
			g_tcsConfig = new TCServerConfig_v3();
		}

		return g_tcsConfig;
	}
	
	protected TCServerConfig_v3() {
		
	}
	
	public static String DEF_URI_FORMAT = "http://%s:%d%s";
	public static String DEF_URI_FORMAT_2 = "http://%s";
	public static String DEF_URI_USERSERVICE = "/TCUserService/Services/UserService";
	public static String DEF_URI_STORAGESERVICE = "/TCUserService/Services/StorageService";
	
	public String getURI_ForUserCheck() {
		
		String strURI = "";
		
		if (DEF_TYPE == 0) {
			// Type 0 result: http, DEF_SERVER_NAME, port 80, then the user-service path followed
			// by ?cmd=check.
			strURI = 
					String.format(DEF_URI_FORMAT, DEF_SERVER_NAME, DEF_SERVER_PORT, 
							DEF_URI_USERSERVICE + "?cmd=check");
		} else {
			strURI = 
					String.format(DEF_URI_FORMAT_2, DEF_SERVER_NAME_2+"check");
		}
		
		return strURI;
	}
	
	public String getURI_ForNewUser() {
		
		String strURI = "";
		
		if (DEF_TYPE == 0) {
			strURI = 
					String.format(DEF_URI_FORMAT, DEF_SERVER_NAME, DEF_SERVER_PORT, 
							DEF_URI_USERSERVICE + "?cmd=new");
		} else {
			strURI = 
					String.format(DEF_URI_FORMAT_2, DEF_SERVER_NAME_2+"new");
		}
		
		return strURI;
	}
	
	public String getURI_ForChangePW() {
		
		String strURI = "";
		
		if (DEF_TYPE == 0) {
			strURI = 
					String.format(DEF_URI_FORMAT, DEF_SERVER_NAME, DEF_SERVER_PORT, 
							DEF_URI_USERSERVICE + "?cmd=cp");
		} else {
			strURI = 
					String.format(DEF_URI_FORMAT_2, DEF_SERVER_NAME_2+"cp");
		}
		
		return strURI;
	}
	
	public String getURI_ForChangeName() {
		
		String strURI = "";

		if (DEF_TYPE == 0) {
			strURI = 
					String.format(DEF_URI_FORMAT, DEF_SERVER_NAME, DEF_SERVER_PORT, 
							DEF_URI_USERSERVICE + "?cmd=cn"); 
		} else {
			strURI = 
					String.format(DEF_URI_FORMAT_2, DEF_SERVER_NAME_2+"cn"); 
		}

		return strURI;
	}
	
	public String getURI_ForFileUpload() {
		
		String strURI = "";

		if (DEF_TYPE == 0) {
			strURI = 
					String.format(DEF_URI_FORMAT, DEF_SERVER_NAME, DEF_SERVER_PORT, 
							DEF_URI_STORAGESERVICE + "?cmd=upload"); 
		} else {
			// The storage host string has no query of its own, so the ?cmd= part is added here.
			strURI = 
					String.format(DEF_URI_FORMAT_2, DEF_SERVER_NAME_3+"?cmd=upload");
		}
		
		return strURI;
	}

	public String getURI_ForFindPassword() {

		// Has no DEF_TYPE branch and always uses the DEF_SERVER_NAME_2 form with the command rp.
		String strURI =
				String.format(DEF_URI_FORMAT_2, DEF_SERVER_NAME_2 + "rp");

		return strURI;
	}
}
