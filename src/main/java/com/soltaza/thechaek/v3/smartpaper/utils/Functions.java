/*
 * Static helpers for device identity, reflection-based resource lookup, Base64 text, density
 * scaling, phone-number formatting, date formats, package checks and media paths. The methods keep
 * no shared state, so they may be called in any order.
 */
package com.soltaza.thechaek.v3.smartpaper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

public class Functions {

    static String TAG = Functions.class.getName();

    /**
     * Returns the platform ANDROID_ID setting, read through the caller's content resolver.
     */
    public static String GetDeviceUniqID(Context pContext) {

        String android_id = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        return android_id;
    }

    /**
     * Reads the static int field named variableName from class c by reflection; the argument to
     * getInt is ignored for a static field. Returns -1 if the lookup throws.
     */
    public static int getResId(String variableName, Context context, Class<?> c) {
        int rscID = -1;
        try {
            Field idField = c.getDeclaredField(variableName);
            rscID = idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rscID;
    }


    /**
     * Encodes the string's default-charset bytes; the DEFAULT flag wraps long output with line
     * breaks.
     */
    public static String encode64(String pData) {
        return Base64.encodeToString(pData.getBytes(), Base64.DEFAULT);
    }

    public static byte[] decode64(String pData) {
        return Base64.decode(pData, Base64.DEFAULT);
    }

    /**
     * Scales px by densityDpi/160 with integer truncation, e.g. densityDpi 480 and px 10 give 30.
     */
    public static int getDPI(int px, DisplayMetrics dm) {
        return ((dm.densityDpi * px) / 160);
    }

    /**
     * Inserts hyphens by length: 11 characters become 3-4-4 ("12345678901" to "123-4567-8901"), 10
     * become 3-3-4, and any other length is returned unchanged.
     */
    public static String ToDisplayPhone(String strPhone) {
        String strDisplayPhone = "";
        if (strPhone.length() == 11)
            strDisplayPhone = strPhone.substring(0, 3) + "-" + strPhone.substring(3, 7) + "-" + strPhone.substring(7);
        else if (strPhone.length() == 10)
            strDisplayPhone = strPhone.substring(0, 3) + "-" + strPhone.substring(3, 6) + "-" + strPhone.substring(6);
        else
            strDisplayPhone = strPhone;
        return strDisplayPhone;
    }

    /**
     * Each call builds a new formatter with the default locale and time zone, so callers never
     * share a SimpleDateFormat.
     */
    public static SimpleDateFormat GetDateFormat()
    {
        return new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
    }



    public static SimpleDateFormat GetDateFormat2()
    {
        return new SimpleDateFormat("yyyy-MM-dd\r\nHH:mm:ss");
    }

    public static SimpleDateFormat GetDateFormat3()
    {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
    public static SimpleDateFormat GetDateFormat4()
    {
        return new SimpleDateFormat("HH:mm:ss");
    }

    /**
     * Treats uri as a package name and returns true only when getPackageInfo finds it.
     */
    public static boolean appInstalledOrNot(Context mContext, String uri, boolean showMessage) {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    /**
     * Returns the DATA column of the first row for uri, or null when the query gives no cursor.
     */
    public static String getPathFromUri(Activity main_Activity, Uri uri) {
        String[] projection  = { MediaStore.Images.Media.DATA };
        Cursor cursor = main_Activity.managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

}
