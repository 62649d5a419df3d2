/*
 * Static helpers for an Android app: hex conversion between strings and bytes, password-based text
 * encryption through jasypt's BasicTextEncryptor, network and app-version checks, a toast, and
 * media time and progress arithmetic. The NFC tag helpers chain these. encryptNfcTagValue encrypts
 * with the class key and then hex-encodes each character of the ciphertext. decryptNfcTagValue
 * undoes the hex step with hexToString and then decrypts with the same key. The encrypt and
 * decrypt helpers share ENCRYPT_KEY unless a key is passed, so a value must be decrypted with the
 * key it was encrypted with. Several methods catch exceptions and return the input, null or a
 * default instead of throwing.
 */
package com.talviza.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jasypt.util.text.BasicTextEncryptor;

public class Utils {
	public static final String DOMAIN = "http://tag.bookapp.example/";
	public static final String URL = DOMAIN +"userapi/";
	public static final String COVER_URL = DOMAIN +"coverimage/?bookseq=";
	public static final String UUA = "UUA_PLACEHOLDER";

	private static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the count actually read each
	 * time; neither stream is flushed or closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException
	{
		final int buffer_size=1024;
		byte[] bytes=new byte[buffer_size];
		for(;;) {
			int count=is.read(bytes, 0, buffer_size);
			if(count==-1)
				break;
			os.write(bytes, 0, count);
		}
	}

	/**
	 * Parses two hex digits per byte, so "0aff" gives {10, -1}. An odd trailing digit is dropped
	 * because the length is halved with integer division. Null or empty input gives null, and a
	 * non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexToByteArray(String hex) {
		byte[] ba;
		if (hex == null || hex.length() == 0)
			 return null;
		ba = new byte[hex.length() / 2];
		for(int i = 0; i < ba.length; i++)
			 ba[i] = (byte) Integer.parseInt(
					 hex.substring(2 * i, 2 * i + 2), 16);
		return ba;
	}

	public static String byteArrayToHex(byte[] ba) {
		String s = "";
		try
		{
			if (ba == null || ba.length == 0) return null;
			StringBuffer sb = new StringBuffer(ba.length * 2);
			String hexNumber;
			// Walks the array from last to first, so {0x01, 0x0A} gives "0a01". Each byte is
			// masked to 0-255 and left-padded to two lowercase digits.
			for (int x = ba.length - 1; x >= 0; x--) {
				hexNumber = "0" + Integer.toHexString(0xff & ba[x]);
				sb.append(hexNumber.substring(hexNumber.length() - 2));
			}
			s = sb.toString();
		}
		catch (Exception e){
		}
		return s;
	}

	public static String stringToHex(String s) {
		String result = "";
		for (int i=0;i<s.length();i++) {
			// Writes each char as at least two uppercase hex digits, so "Az" gives "417A"; chars
			// above 0xFF produce three or four digits.
			result += String.format("%02X", (int)s.charAt(i));
		}
		return result;
	}

	public static String stringToHex2(String s){
		String result = "";
		for (int i = 0; i < s.length(); i++) { 
			int ch = (int) s.charAt(i); 
			// No padding is added, so 'A' gives "41" but a tab (9) gives "9".
			String hexValue = Integer.toHexString(ch); 
			result += hexValue; 
		}
		return result;
	}

	public static String hexToString(String s) {
		String result = "";
		// Reads two hex digits at a time as one char, so "417A" gives "Az". An odd length makes
		// the last substring run past the end and throw.
		for (int i=0; i<s.length(); i+=2) {
			int intVal = Integer.parseInt(s.substring(i, i+2), 16);
			char charVal = (char) intVal;
			result += charVal;
		}
		return result;
	}

	/**
	 * Hex-encodes only the first three bytes, in order, so {0x12, 0xAB, 0x03, ...} gives "12ab03".
	 * Null or fewer than three bytes gives null.
	 */
	public static String getLibraryCode(byte[] ba) {
		String s = null;
		try {
			if (ba == null || ba.length < 3) return null;
			StringBuffer sb = new StringBuffer(ba.length * 2);
			String hexNumber;
			for (int x = 0; x < 3; x++) {
				hexNumber = "0" + Integer.toHexString(0xff & ba[x]);
				sb.append(hexNumber.substring(hexNumber.length() - 2));
			}
			s = sb.toString();
		} catch (Exception e){
		}
		return s;
	}

	/**
	 * If any exception is thrown, the input string is returned unchanged.
	 */
	public static String getEncryptValue(String s) {
		String result = s;
		try {
			BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
			textEncryptor.setPassword(ENCRYPT_KEY);
			result = textEncryptor.encrypt(s);
		} catch (Exception e) {
		}
		return result;
	}

	public static String getEncryptValue(String s, String key) {
		String result = s;
		try {
			BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
			textEncryptor.setPassword(key);
			result = textEncryptor.encrypt(s);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * A wrong key or input that is not ciphertext throws inside decrypt, so the input is returned
	 * as is.
	 */
	public static String getDecryptValue(String s) {
		String result = s;
		try {
			BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
			textEncryptor.setPassword(ENCRYPT_KEY);
			result = textEncryptor.decrypt(s);
		} catch (Exception e) {
		}
		return result;
	}

	public static String getDecryptValue(String s, String key) {
		String result = s;
		try {
			BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
			textEncryptor.setPassword(key);
			result = textEncryptor.decrypt(s);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Unlike the other helpers this is an instance method, so it needs a Utils object; it shows a
	 * short toast centred on screen.
	 */
	public void toast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * BasicTextEncryptor returns Base64 text, which is plain ASCII, so stringToHex writes exactly
	 * two digits per character and hexToString can read them back.
	 */
	public static String encryptNfcTagValue(String s) {
		return stringToHex(getEncryptValue(s));
	}
	
	/**
	 * Any failure, such as odd-length hex or a wrong key, returns null rather than the input.
	 */
	public static String decryptNfcTagValue(String s) {
		try {
			String encrypted = hexToString(s);
			BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
			textEncryptor.setPassword(ENCRYPT_KEY);
			return textEncryptor.decrypt(encrypted);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static boolean isOnline(Activity activity) {
		boolean connected = false;
		try {
            // Wi-Fi is checked first, and mobile only when Wi-Fi is neither connected nor
            // connecting; a connecting state counts as online. A null NetworkInfo raises a
            // NullPointerException, which leaves the result false.
            ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
             NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
             if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                 connected = true;
             }
             else {
                 NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                 if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                     connected = true;
                 }
             }
		} catch (NullPointerException e) {
		}
        return connected;
     }
	
	/**
	 * Example: 3,725,000 ms gives 1 h, 2 min, 5 s, so "1:2:05". Minutes are not padded, and hours
	 * are left out when zero, so 65,000 ms gives "1:05".
	 */
	public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // 시간 
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // 분 
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        // 초
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // 시간이 있을 때만 시간 표시
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }
	
	public static int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        // Both durations are cut to whole seconds first, so 1,999 of 10,000 ms gives 1/10, which
        // is 10. If the total is under 1000 ms the double division gives Infinity or NaN, and
        // intValue turns those into Integer.MAX_VALUE or 0.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }
	
	/**
	 * Keeps full milliseconds, so 1,999 of 10,000 gives 19.
	 */
	public static int getProgressPercentage(int currentDuration, int totalDuration) {
        Double percentage = (double) 0;
        // calculating percentage
        percentage =(((double)currentDuration)/totalDuration)*100;
        // return percentage
        return percentage.intValue();
    }
	
    /**
     * Function to change progress to timer
     * returns current duration in milliseconds
     * */
    public static int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // The total is cut to whole seconds before scaling, so the result is a multiple of 1000:
        // progress 50 of 9,500 ms gives 9 s, then 4.5, then 4, so 4,000 ms.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);
    
        // return current duration in milliseconds
        return currentDuration * 1000;
    }
    
    /**
     * Scales the milliseconds directly, so progress 50 of 9,500 gives 4,750.
     */
    public static int progressToTimer2(int progress, int totalDuration) {
        int currentDuration = 0;
        currentDuration = (int) (((double)progress) / 100 * totalDuration);
    
        // return current duration in milliseconds
        return currentDuration;
    }
    
	/**
	 * Returns this app's versionName, or null if the package lookup fails or no version name is
	 * set.
	 */
	public static String getAppVer(Context ctx) {
		String ver = null;
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			ver = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ver;
	}
}
