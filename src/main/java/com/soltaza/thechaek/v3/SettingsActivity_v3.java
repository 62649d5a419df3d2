/*
 * Settings screen whose toggle rows each show and flip a persisted "ON"/"OFF" value kept through
 * CommonUtil.getEnv/putEnv. Each toggle re-registers its own click listener with the next value.
 * Separate rows open the terms and privacy pages in the shared web activity and show the app
 * version. A button opens the NFC analysis screen.
 */
package com.soltaza.thechaek.v3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.added.NFCAnalysor1_v3;
import com.soltaza.thechaek.v3.common.CommonConstants;
import com.talviza.android.common.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity_v3 extends DefaultActivity_v3
{
    ViewFlipper flipper;
    float xAtDown;
    float xAtUp;

    Map<Integer,String> settingData = new HashMap<Integer,String>();

    @Override
    public void onCreate(Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);
        setContentView(R.layout.v3_activity_settings);
        initUI();
        setTitle("설정");
        setSideMenu(CommonConstants.SLIDEMENU.SETTING);
        setTopMenu(5, null);

        // The NFC check button is optional in the layout, so the listener is attached only when it
        // exists.
        Button btnNFCCheck1 = (Button) findViewById(R.id.m_btnCheckNFC1);
        if (btnNFCCheck1 != null) {
            btnNFCCheck1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goActivity(NFCAnalysor1_v3.class, 0);
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        initMiniPlayer();
    }

    //Options Setting initialized.
    public void initUI()
    {

        // Default values apply only when nothing is stored: NFC auto-play starts ON, and the other
        // three start OFF. setButton writes each value back, so these defaults are stored on first
        // open.
        setButton(R.id.m_rl3G4GUse, "SET_3G_USE", CommonUtil.getEnv(m_context, "SET_3G_USE", "OFF"));
        setButton(R.id.m_rlBackPlay, "SET_BACK_PLAY", CommonUtil.getEnv(m_context, "SET_BACK_PLAY", "OFF"));
        setButton(R.id.m_rlNFCAutoPlay, "SET_NFC_PLAY", CommonUtil.getEnv(m_context, "SET_NFC_PLAY", "ON"));
        setButton(R.id.m_rlAudioGraph, "SET_PLAY_AUDIOGRAPH", CommonUtil.getEnv(m_context, "SET_PLAY_AUDIOGRAPH", "OFF"));

        View view = findViewById(R.id.m_ivService);
        if (view != null) {
            // The click target is the icon's parent row rather than the icon. The web page opens
            // with NOCONFIRM set, and the slide menu is closed.
            final View parent = (View)view.getParent();
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    Bundle b = new Bundle();
                    b.putBoolean("NOCONFIRM", true);
                    b.putString("WEB_URL", "http://www.audiobook.example/Mobile/AgreementTerms");
                    SettingsActivity_v3.this.goCommonWebActivity(CommonWebViewActivity_v3.class, b, 0);
                    SettingsActivity_v3.this.ShowSlideMenu(false);
                }
            });
        }

        view = findViewById(R.id.m_ivPrivacy);
        if (view != null) {
            final View parent = (View)view.getParent();
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    Bundle b = new Bundle();
                    b.putBoolean("NOCONFIRM", true);
                    b.putString("WEB_URL", "http://www.audiobook.example/Mobile/AgreementPolicy");
                    SettingsActivity_v3.this.goCommonWebActivity(CommonWebViewActivity_v3.class, b, 0);
                    SettingsActivity_v3.this.ShowSlideMenu(false);
                }
            });
        }

        TextView ver = (TextView) findViewById(R.id.m_tvVersion);
        ver.setText(MainApplication.getApp().getVersion());
    }
    /**
     * Stores onOff under idStr, sets the row's first child image to the on or off toggle, and
     * gives that image a new id offset from the row id. The row listener captures the current
     * state, so a tap calls setButton again with the opposite value. For example, an OFF row
     * tapped becomes ON, is saved as ON, and its next tap sends OFF. Any non-"ON" value is treated
     * as off.
     */
    public void setButton(final int id, String idStr, String onOff)
    {

        CommonUtil.putEnv(m_context, idStr, onOff);
        settingData.put(R.id.closeBtnIV,onOff);
        final boolean b = onOff.equals("ON");
        final String idS = idStr;


        RelativeLayout layout = (RelativeLayout) findViewById(id);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    setButton(id, idS, b?"OFF":"ON");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        try{

            int i = id + 1975;
            ImageView iv = (ImageView) layout.getChildAt(0);
            iv.setId(i);
            iv.setImageResource(b ? R.drawable.v3_setting_toggle_on : R.drawable.v3_setting_toggle_off);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Inflates a layout by resource id with no parent, so the root's layout_* attributes from XML
     * are not applied until the view is added to a container.
     */
    public View getView( int id ){
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(id, null);
        return v;
    }

}
