/*
 * Reads and then deletes the log file ex.log under the context's internal files directory,
 * returning its text.
 */
package com.soltaza.thechaek.v3.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class TCV3Config {

	/*
	 * Util.
	 */
	public final static String getHomePath(Context _ctx) {
		return _ctx.getFilesDir().getPath();
	}
	
	public final static String getUCEHLogPath(Context _ctx) {
		
		File fileExLog = new File(getHomePath(_ctx), "ex.log");
		
		return fileExLog.getAbsolutePath();
	}
	
	/*
	 * 강제종료시 로그 파일 읽기.
	 */
	public static String getUCEHLogData(Context _ctx) {

		String strELPath = getUCEHLogPath(_ctx);
		StringBuilder sb = new StringBuilder();
		
		FileReader fr = null;
		
		File fileExLog = new File(strELPath);
		if (fileExLog.exists()) {
			try {
				fr = new FileReader(fileExLog);
				BufferedReader bf = new BufferedReader(fr);
				
				String strLine = "";
				// Lines are appended without separators, so the file's line breaks are lost in the
				// result.
				while ((strLine = bf.readLine()) != null) {
					sb.append(strLine);
				}
				bf.close();
				
				// 로그 데이터 읽었으므로, 즉시 삭제.
				if (!fileExLog.delete()) {
					fileExLog.deleteOnExit();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				
			} finally {
				try {
					if (fr != null) {
						fr.close();
					}
				} catch (Exception e) {
				}
			}
		}
		
		// Empty when the file is absent; after an exception, it holds whatever was read before the
		// failure.
		return sb.toString();
	}
}
