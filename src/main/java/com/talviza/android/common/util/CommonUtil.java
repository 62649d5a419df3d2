/*
 * Static helpers for an Android app: reading its own version, storing and reading string settings
 * in SharedPreferences, formatting numbers by type, converting dp to pixels and bytes to hex, and
 * pulling typed values out of loosely typed maps. They also build query strings from a Bundle and
 * turn org.json trees into plain maps and lists. Settings written by either putEnv are read back
 * by getEnv, and each key is kept in its own preferences file named after that key.
 */
package com.talviza.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;

import com.soltaza.thechaek.v3.common.CommonConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
	
	public static String getAppVer(Context ctx) {
		String ver = null;
		try {
			// If the package lookup fails, the exception is swallowed and null is returned.
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			ver = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ver;
	}
	
	public static String getAppVerCode(Context ctx) {
		int ver = 0;
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			// A failed lookup leaves 0, so the result is "0".
			ver = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return Integer.toString(ver);
	}

	public static void putEnv(Context context, Map<String, Object> result) {
		// For each key in CommonConstants.CONFIG_CONST, a key absent from the map is stored as an
		// empty string and a key mapped to null is stored as null. Any other value is stored in
		// its string form.
		for (String key : CommonConstants.CONFIG_CONST) {
			Object object = "";
			String value;
			if (result.containsKey(key)) object = result.get(key);
			
			if (object instanceof Integer) {
				value = Integer.toString((Integer) object);
			} else if (object instanceof Double) {
				value = Double.toString((Double) object);
			} else if (object instanceof Float) {
				value = Float.toString((Float) object);
			} else {
				value = object != null ? object.toString() : null;
			}
			
			// Mode 0 keeps the file private to the app. commit writes synchronously before the
			// next key is handled.
			SharedPreferences prefs = context.getSharedPreferences(key, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	public static void putEnv(Context context, String key, String value) {
		// Each '|' becomes a newline before storing, so "a|b" is stored and later returned by
		// getEnv as "a\nb".
		String s = value.replaceAll("[|]", "\n");
		SharedPreferences prefs = context.getSharedPreferences(key, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, s);
		editor.commit();
	}
	
	public static String getEnv(Context context, String key, String def) {
		SharedPreferences prefs = context.getSharedPreferences(key, 0);
		String oldUid = prefs.getString(key, def);
		return oldUid;
	}
	
	public static String getEnv(Context context, String key) {
		return getEnv(context, key, "");
	}
	
	/**
	 * 타입에 따라 숫자 표시 문자열 변환
	 * 1: 금액(원), 2: 퍼센트, 그 외: 그대로
	 */
	public static String getTypeNumber(String type, String number) {
		StringBuffer retBuffer = new StringBuffer("");
		
		// Type "1" needs an integer string; in a comma-grouping locale "50000" gives "50,000 원".
		// Type "2" turns "5" into "5%".
		if (type.equals("1")) {
			retBuffer.append(FormatUtil.getNumberFormat(Integer.parseInt(number))).append(" 원");
		} else if (type.equals("2")) {
			retBuffer.append(number).append("%");
		} else {
			retBuffer.append(number);
		}
		return retBuffer.toString();
	}
	
	public static int getPixByDp(Context context, float dp) {
		// The cast truncates: at density 1.5, 3dp is 4.5 and becomes 4 pixels.
		int pixcel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		return pixcel;
	}

	public static String byteArrayToHex(byte[] ba) {
		String s = "";
		try {
			if (ba == null || ba.length == 0) {
				return null;
			}
			StringBuffer sb = new StringBuffer(ba.length * 2);
			String hexNumber;
			// Bytes are written from last to first, two lowercase hex digits each, so {0x01, 0xAB}
			// gives "ab01".
			for (int x = ba.length - 1; x >= 0; x--) {
				// Masking with 0xff keeps negative bytes in 0..255. The leading "0" plus the
				// last-two-characters substring pads single digits, so 0x0A becomes "0a".
				hexNumber = "0" + Integer.toHexString(0xff & ba[x]);
				sb.append(hexNumber.substring(hexNumber.length() - 2));
			}
			s = sb.toString();
		} catch (Exception e) {

		}
		return s;
	}

	public static byte[] hexToByteArray(String hex) {
		byte[] ba;
		if (hex == null || hex.length() == 0) {
			return null;
		}
		ba = new byte[hex.length() / 2];
		int x, i = 0;
		// Pairs are read from the end of the string, undoing byteArrayToHex's reversal, so "ab01"
		// gives {0x01, 0xAB}. An odd trailing character is ignored, and non-hex digits throw
		// NumberFormatException.
		for (x = ba.length - 1; x >= 0; x--) {
			ba[i++] = (byte) Integer.parseInt(
					hex.substring(x * 2, x * 2 + 2), 16);
		}
		return ba;
	}
	
	public static int getInt(Map<String, Object> ov, String key, int def) {
		Object o = -1;
		try {
			if (ov.containsKey(key)) {
				o = ov.get(key);
			} else {
				o = null;
			}
			// A missing key or a null value falls back to def. Otherwise the value's string form
			// must parse as an int: "12" gives 12, while "12.5" or "abc" gives def.
			if (o == null) o = def;
		} catch (Exception e) {}
		try {
			return Integer.parseInt(o.toString());
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	public static String getString(Map<String, Object> ov, String key, String def) {
		Object o = "";
		try {
			if (ov.containsKey(key)) {
				o = ov.get(key);
			} else {
				o = null;
			}
			// A missing key or a null value yields def. Any other value passes through
			// String.valueOf, so Integer 5 becomes "5".
			if (o == null) o = def;
		} catch (Exception e) {}
		return String.valueOf(o);
	}
	
	public static String getString(Map<String, Object> ov, String key) {
		return getString(ov, key, "");
	}
	
    /**
     * Construct a GET query string from parameters.
     *
     * @param parameters The parameters to combine with the GET query string.
     * @return The corresponding GET query string.
     */
    public static String getParamsByString(final Bundle parameters) {
        if (parameters == null) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String key : parameters.keySet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }

                // Only non-empty String values are URL-encoded as UTF-8. Other values are appended
                // unencoded in their toString form, for example page=2.
                if(parameters.get(key) instanceof String){
                    try {
						String value = parameters.getString(key);
						if (value != null && !"".equals(value)) {
							sb.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                }else{
                    sb.append(key + "=" + parameters.get(key));
                }
            }
            return sb.toString();
        }
    }
    
    public static Map<String, Object> JSONtoMap(final JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        // Nested objects and arrays are converted recursively through JSONArraytoList and
        // JSONtoMap, so the result holds only Maps, Lists and leaf values. JSONObject.NULL leaves
        // are kept as they are.
        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object o = object.get(key);
            if (o instanceof JSONArray) {
                o = JSONArraytoList((JSONArray)o);
            } else if (o instanceof JSONObject) {
                o = JSONtoMap((JSONObject)o);
            }
            map.put(key, o);
        }
        return map;
    }

    public static List<Object> JSONArraytoList(final JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        // Element order is preserved, and nested values are converted the same way as in
        // JSONtoMap.
        for (int i = 0; i < array.length(); i++) {
            Object o = array.get(i);
            if (o instanceof JSONArray) {
                o = JSONArraytoList((JSONArray)o);
            } else if (o instanceof JSONObject) {
                o = JSONtoMap((JSONObject)o);
            }
            list.add(o);
        }
        return list;
    }
}
