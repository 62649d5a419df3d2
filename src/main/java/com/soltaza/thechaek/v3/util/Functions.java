/*
 * Static helpers for the app version name, for formatting durations with Korean hour, minute and
 * second units (시간, 분, 초), and for a one-button alert dialog. The two duration formatters share
 * the same rules. The larger unit present decides the format, and seconds are always shown.
 */
package com.soltaza.thechaek.v3.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.util.Log;

public class Functions {
    public static final String TAG = Functions.class.getSimpleName();

    /**
     * 패키지 버전을 가져온다.
     *
     * @return String - 0.0.0
     */
    public static String GetPackageVersion(Context context) {
        // If the package lookup throws, the error is logged and the empty string is returned.
        String strVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            strVersion = pInfo.versionName;
        } catch (Exception ex) {
            Log.d(TAG, "EXR: " + ex.getMessage());
        }
        return strVersion;
    }

    /**
     * 초를 시간으로 변환한다.
     *
     * @return String - 분 초
     */
    public static String getDisplaySeconds(long lSecond) {
        // The seconds-only format is the default. The hour test comes first: 3725 gives "01시간 02분
        // 05초", 125 gives "02분 05초", and 45 gives "45초".
        String strDisplaySecond = String.format("%02d초", lSecond);

        if (lSecond/60/60 != 0)  // 한시간 이상
        {
            strDisplaySecond= String.format("%02d시간 %02d분 %02d초", lSecond/60/60, lSecond/60%60, lSecond%60);
        } else if( lSecond/60 != 0 ) {

            strDisplaySecond = String.format("%02d분 %02d초", lSecond / 60, lSecond % 60);
        }
        return strDisplaySecond;
    }


    public static String getDisplayDurationWithMS(long lSecond) {
        // Milliseconds are truncated to whole seconds by integer division, so 61999 becomes 61 and
        // prints as "01분 01초".
        lSecond = lSecond / 1000;
        String strDisplaySecond =  String.format("%02d초", lSecond);
        if( lSecond/60/60 != 0 ) {
            strDisplaySecond = String.format("%02d시간 %02d분 %02d초", lSecond / 60 / 60, lSecond / 60 % 60, lSecond % 60);
        } else if (lSecond/60 != 0)
        {
            strDisplaySecond= String.format("%02d분 %02d초", lSecond/60, lSecond%60);
        }
        return strDisplaySecond;
    }



    public static void doNotifyDialog(Context context, String strTitle, String strMessage, String strConfirm, DialogInterface.OnClickListener listener, boolean bCancelable) {
        // show() both builds and displays the dialog. bCancelable controls whether back or an
        // outside touch can dismiss it, and the listener receives the single positive-button
        // click.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(bCancelable);
        builder.setMessage(strMessage)
                .setPositiveButton(strConfirm, listener)
                .setTitle(strTitle).show();
    }
}
