/*
 * Turns compact digit strings into dotted date text with colon-separated time, and formats
 * integers with the default locale's grouping.
 */
package com.talviza.android.common.util;

import java.text.NumberFormat;

public class FormatUtil {
	
	/**
	 * 날짜 포맷
	 * 20120401
	 * -> 2012.04.01
	 */
	public static String getDateFormat(String date) {
		// "%8s" left-pads shorter input with spaces, so "20120401" gives "2012.04.01". Input
		// longer than 8 characters has only its first 8 used.
		String oldUseDate = String.format("%8s", date);
		String formattedString = String.format("%s.%s.%s",
				oldUseDate.substring(0, 4),
				oldUseDate.substring(4, 6),
				oldUseDate.substring(6, 8));
		return formattedString;
	}
	
	/**
	 * 날짜 포맷
	 * 20120401 090424
	 * -> 2012.04.01 09:04:24
	 */
	public static String getDateFormat(String date, String dt) {
		// Date and time are each padded to width, then split at fixed offsets, so "20120401" and
		// "090424" give "2012.04.01 09:04:24".
		String oldUseDate = String.format("%8s", date) + String.format("%6s", dt);
		String formattedString = String.format("%s.%s.%s %s:%s:%s",
				oldUseDate.substring(0, 4),
				oldUseDate.substring(4, 6),
				oldUseDate.substring(6, 8),
				oldUseDate.substring(8, 10),
				oldUseDate.substring(10, 12),
				oldUseDate.substring(12, 14)
				);
		return formattedString;
	}
	
	public static String getDateFormat2(String date) {
		// Nothing is padded here, so date must have at least 12 characters in yyyyMMddHHmm order:
		// "201204010904" gives "2012.04.01 09:04".
		String formattedString = String.format("%s.%s.%s %s:%s",
				date.substring(0, 4),
				date.substring(4, 6),
				date.substring(6, 8),
				date.substring(8, 10),
				date.substring(10, 12)
				);
		return formattedString;
	}

	/**
	 * 숫자 패턴 형식
	 * 50000
	 * -> 50,000
	 */
	public static String getNumberFormat(int number) {  
		// Grouping, as in 50,000, follows the default locale.
		NumberFormat nf = NumberFormat.getInstance();  
	    String output = nf.format(number);  
	    return output;
	}
}
