/*
 * Saves and reads string values in the private SharedPreferences file "SMARTTPAPER". Setters and
 * getters must all use this same file name for values to round-trip.
 */
package com.soltaza.thechaek.v3.smartpaper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Util {
    /**
     * commit writes synchronously and blocks until the change is saved.
     */
    public static void setAppPreferences(Context context, String strKey, String strValue)
    {
        SharedPreferences.Editor prefEditor = context.getSharedPreferences("SMARTTPAPER", Context.MODE_PRIVATE).edit();
        prefEditor.putString(strKey, strValue);
        prefEditor.commit();
    }

    public static void setAppPreferences(Activity context, String strKey, String strValue)
    {
        SharedPreferences.Editor prefEditor = context.getSharedPreferences("SMARTTPAPER", Context.MODE_PRIVATE).edit();
        prefEditor.putString(strKey, strValue);
        prefEditor.commit();
    }

    /**
     * A missing key yields an empty string; the three-argument overload returns strDef instead.
     */
    public static String getAppPreferences(Context context, String strKey)
    {
        return context.getSharedPreferences("SMARTTPAPER",
                Context.MODE_PRIVATE).getString(strKey, "");
    }

    public static String getAppPreferences(Context context, String strKey, String strDef)
    {
        return context.getSharedPreferences("SMARTTPAPER",
                Context.MODE_PRIVATE).getString(strKey, strDef);
    }
}
