/*
 * Shows the event screen, with the shared top menu and a zeroed notice, and restores the mini
 * player on each resume. getEmail reads the device's accounts for an address.
 */
package com.soltaza.thechaek.v3;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.soltaza.thechaek.R;

public class NoteEventActivity_v3 extends NfcReaderActivity_v3 {

    private WebView m_viewWeb = null;

    private String m_strEmail;
    private String m_strName;
    private String m_strNumber;
    private String m_strAddress;

    @Override
    public void onCreate(Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);
        setContentView(R.layout.v3_activity_note_event);
        setTitle("이벤트");
        setTopMenu(6, null);
        setNotice("0", "", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        initMiniPlayer();
    }

    /**
     * Scans every device account and keeps the name of the last one typed "com.google", so with
     * several such accounts the later one wins. It returns an empty string when none matches. Each
     * account's name and type are logged along the way.
     */
    public String getEmail() {
        String strRev = "";
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccounts();
        for(Account account : accounts) {
            Log.d("DEVLOG", "Account - name: " + account.name +", type :" + account.type);
            if(account.type.equals("com.google")) {
                strRev = account.name;
            }
        }
        return strRev;
    }

}
