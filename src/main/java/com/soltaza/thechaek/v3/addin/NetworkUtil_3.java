/*
 * Reports whether Wi-Fi or mobile data is usable by asking ConnectivityManager about that network
 * type. Each method returns true only if the network is both available and connected. A missing
 * service or any exception gives false. JSONApiParser_v3_ sends a request only when either one
 * returns true.
 */
package com.soltaza.thechaek.v3.addin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil_3 {

    public static boolean IsWifiAvailable(Context context) {
        boolean bConnect = false;
        ConnectivityManager m_NetConnectMgr;
        m_NetConnectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the method returns false without checking anything.
        if (m_NetConnectMgr != null) {

            try// 잘못된 상황 셋팅에 대한 제너럴한 에러처리
            {
                // getNetworkInfo returns null on a device without Wi-Fi; the resulting exception
                // is caught and gives false.
                final NetworkInfo mInternetConnect = m_NetConnectMgr
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Available means the network could be used; connected means a link is up now.
                // Both must hold.
                if (mInternetConnect.isAvailable()
                        && mInternetConnect.isConnected()) {
                    bConnect = true;
                } else {
                    bConnect = false;
                }
            } // 잘못된 상황 셋팅에 대한 제너럴한 에러처리 ...
            catch (Exception ex) {
                bConnect = false;
            }

        }
        return bConnect;
    }

    public static boolean Is3GAvailable(Context context) {
        boolean bConnect = false;
        ConnectivityManager m_NetConnectMgr;
        m_NetConnectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (m_NetConnectMgr != null) {

            try// 잘못된 상황 셋팅에 대한 제너럴한 에러처리
            {
                final NetworkInfo mInternetConnect = m_NetConnectMgr
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // 모바일이 가능하면서 모바일에 접속이 되어 있는 경우
                if (mInternetConnect.isAvailable()
                        && mInternetConnect.isConnected()) {
                    bConnect = true;
                } else {
                    bConnect = false;
                }
            } // 잘못된 상황 셋팅에 대한 제너럴한 에러처리 ...
            catch (Exception ex) {
                bConnect = false;
            }
        }
        return bConnect;
    }

}
