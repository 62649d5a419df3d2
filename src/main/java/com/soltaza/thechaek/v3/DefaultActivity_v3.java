/*
 * Base activity that app screens extend to share their title bar, drawer menu, notice banner,
 * image loading and navigation helpers. onCreate records the activity in static fields and
 * measures the screen. setTopMenu and setSideMenu then wire the title-bar buttons and the drawer,
 * whose row and sub-item clicks start other activities through goActivity or goCommonWebActivity.
 * Network responses reach ikwHttpUrlConnectionListener or defaultHttpResult: they merge
 * "customBook" entries into a static map, cache the notice list and start the banner rotation, or
 * resolve a stream URL and hand it to the getAuthURL hook. onDestroy stops the rotation loop.
 */
package com.soltaza.thechaek.v3;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.CloseCallBack1;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.adapter.SlideMenuListAdapter_v3;
import com.soltaza.thechaek.v3.addin.ConnResultInf_v3;
import com.soltaza.thechaek.v3.addin.Thechaek_JsonapiParser;
import com.soltaza.thechaek.v3.common.CommonConstants;
import com.soltaza.thechaek.v3.data.SlideMenuItem_v3;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.soltaza.thechaek.v3.dialog.WebViewDialog_v3;
import com.soltaza.thechaek.v3.network.IKWHttpUrlConnectionListener;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2AsyncTask;
import com.soltaza.thechaek.v3.sub.MiniPlayerFragment;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talviza.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DefaultActivity_v3  extends FragmentActivity implements SlideMenuListAdapter_v3.OnSlideSubItemClickListener {
    /**
     * Static, so all subclasses share one value; each onCreate overwrites it with the simple class
     * name of the activity being created.
     */
    protected static String		TAG	= "";
    /**
     * Static and overwritten by every onCreate, so it refers to the most recently created
     * activity, not always to the one running the code. Network calls, getEnv lookups and the
     * image loader configuration all use it.
     */
    protected static Context	m_context = null;

    public static List<Map<String, Object>> m_pubList = null;
    /**
     * Static cache of notice entries from the server. Once it is non-null, setNotice reuses it
     * instead of fetching again.
     */
    public static List<Map<String, Object>> m_noticeList = null;
    /**
     * Keyed by each entry's "bookId" and filled from any response that carries a "customBook"
     * array. A later entry with the same bookId replaces the earlier one.
     */
    public static Map<String, Object> m_customBook = new HashMap<String, Object>();
    public static Map<String, String> evnetMap = null;

    private InputMethodManager imm;

    public static ArrayList<Activity> m_actList = new ArrayList<Activity>();

    public TextView tv_name;
    public ViewFlipper viewFlipperNotice;

    /**
     * One shared listener, so the fade-in happens only the first time each URI is shown, across
     * all image views.
     */
    public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Static and built only once by initDefault, so the first activity to call it fixes the
     * display options for every screen.
     */
    public static DisplayImageOptions options;
    /**
     * Parallel to munResource: initMenu reads both arrays at the same index, so they must keep the
     * same length and order.
     */
    public String[] munItems = {"홈", "내 서재", "내 노트", "구매내역", "카테고리", "공지사항",
            "이벤트", "설정", "고객센터"};
    /**
     * onSlideSubItemClick maps these labels to tab indexes by text: "전체" to 0, "연령별" to 1, "출판사별"
     * to 2 and "저자별" to 3.
     */
    public String[] subItems = {"전체", "연령별", "출판사별", "저자별"};
    public int[] munResource = {R.drawable.v3_gnb_home, R.drawable.v3_gnb_library,
            R.drawable.v3_gnb_note, R.drawable.v3_gnb_sale, R.drawable.v3_gnb_category,
            R.drawable.v3_gnb_notice, R.drawable.v3_gnb_event, R.drawable.v3_gnb_set,
            R.drawable.v3_gnb_help};

    /**
     * Filters stored by setNotice and read by loadNoticeData. An empty value means that field
     * never matches.
     */
    private String mNoticeCpId = "";
    private String mNoticeBookId = "";
    private String mNoticeType = "";
    private String bookId = "";
    public String cpId = "";
    public String cpName = "";

    /**
     * Stays null until setTopMenu finds the drawer views. Until then ShowSlideMenu does nothing
     * and isSlideMenuOpened returns false.
     */
    public DrawerLayout 		m_dlDrawer = null;
    public RelativeLayout m_layoutSliderMenu = null;
    protected ImageLoader imageLoader = null; // Single singleton instance

    protected Toast toast = null;
    /**
     * Reset in onCreate and replaced by the stream or audio URL taken from the first "data" entry
     * of a response.
     */
    public String m_strAuthUrl = "";

    private View m_vTitle = null;
    private View m_vSearch = null;
    private View m_vNotice = null;
    public EditText m_etSearch = null;
    private ImageView m_btnSearch = null;
    private ImageView m_btnCancel = null;
    private ImageView ivSign = null;
    private FrameLayout fl_img = null;
    private ImageView ivProfile = null;
    private ImageView ivProfileClip = null;
    /**
     * onCreate replaces this default with the screen width in dp divided by 160.
     */
    public int m_nCount = 2; //Grid Colums
    public int m_nNumColumns = 1;
    public int m_nColumnType = 1; //0 : icon , 1: LIST
    /**
     * setSearchForm toggles the search layout only while this is true.
     */
    public Boolean bSearch = false;
    public int m_nStretchMode = GridView.STRETCH_SPACING_UNIFORM;
    public DisplayMetrics 		m_metrics = null;

    /**
     * Set by initMiniPlayer from the fragment with id m_fgmt_player.
     */
    MiniPlayerFragment m_fgmtMiniPlayer = null;

    private ListView 	m_lvNavList = null;
    private SlideMenuListAdapter_v3 m_slideMenuAdapter = null;
    /**
     * Rebuilt by each initMenu call and handed to the drawer adapter in setSideMenu.
     */
    private List<SlideMenuItem_v3> m_listItems 	= null;

    /**
     * Shared by the title-bar buttons and the drawer's setting button. The action depends on the
     * clicked view's id, so any id not listed, such as m_ibSetting, falls to the default branch
     * and only closes the drawer.
     */
    public View.OnClickListener SlideMenu_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    DoBackButton();
                    break;
                case R.id.bt_gnb:
                    ShowSlideMenu(true);
                    break;
                case R.id.bt_booklist:
                    // TAB 0 opens the category screen on its first tab, the same index that the
                    // "전체" sub-item uses.
                    Bundle b = new Bundle();
                    b.putInt("TAB", 0);
                    goActivity(CateViewActivity_v3.class, b, 0);
                    break;
                case R.id.bt_cancel:
                    DefaultActivity_v3.this.finish();
                    break;
                default:
                    ShowSlideMenu(false);
                    break;
            }
        }
    };

    /**
     * Dispatches on the row's title text rather than its position. initMenu drops "구매내역" when
     * logged out, which shifts every later position, so matching by label keeps each entry
     * pointing at the right screen.
     */
    protected AdapterView.OnItemClickListener SlideMenu_OnItemClickListener    = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every drawer row layout must contain m_tvTitle, or this lookup returns null and
            // getText throws.
            TextView tv = (TextView)view.findViewById(R.id.m_tvTitle);
            if(tv.getText().equals("내 서재")){
                goActivity(MyBookActivity_v3.class,0);
                ShowSlideMenu(false);
            }else if(tv.getText().equals("내 노트")){
                try{
                    goActivity(SmartPaperBookListActivity_v3.class,0);
                    ShowSlideMenu(false);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            else if(tv.getText().equals("카테고리")){
                goActivity(CateViewActivity_v3.class,0);
                ShowSlideMenu(false);
            }
            else if(tv.getText().equals("홈")){
                goActivity(MainViewActivity_v3.class,0);
                ShowSlideMenu(false);
            }
            else if(tv.getText().equals("공지사항")){
                // NOCONFIRM, WEB_TITLE, WEB_TYPE and WEB_URL make up the bundle that
                // goCommonWebActivity passes to the web screen. The notice, event,
                // purchase-history and help entries all build the same four keys.
                Bundle b = new Bundle();
                b.putBoolean("NOCONFIRM", true);
                b.putString("WEB_TITLE", "공지사항");
                b.putString("WEB_TYPE", "ACTION_NOTICE");
                b.putString("WEB_URL", "http://www.bookhub.example/Mobile/Notice");

                goCommonWebActivity(CommonWebViewActivity_v3.class,b, 0);
                ShowSlideMenu(false);
            }
            else if(tv.getText().equals("이벤트")){
                Bundle b = new Bundle();
                b.putBoolean("NOCONFIRM", true);
                b.putString("WEB_TITLE", "이벤트");
                b.putString("WEB_TYPE", "ACTION_EVENT");
                b.putString("WEB_URL", "http://www.bookhub.example/Mobile/Event");

                goCommonWebActivity(CommonWebViewActivity_v3.class,b, 0);
                ShowSlideMenu(false);
            }

            else if(tv.getText().equals("설정")){
                goActivity(SettingsActivity_v3.class,0);
                ShowSlideMenu(false);
            }else if(tv.getText().equals("고객센터")){
                goActivity(HelpActivity_v3.class,0);
                ShowSlideMenu(false);
            }
            else if(tv.getText().equals("구매내역")){
                Bundle b = new Bundle();
                b.putBoolean("NOCONFIRM", true);
                b.putString("WEB_TITLE", "구매내역");
                b.putString("WEB_TYPE", "ACTION_SALE");
                // The stored SNS_LOGIN_EMAIL setting (empty when unset) goes into the query
                // string. Uri.encode percent-encodes characters such as '@' and '+' so the value
                // survives as one parameter.
                b.putString("WEB_URL", String.format("http://note.bookhub.example/wp-includes/api/my_order/list.php?SNS_LOGIN_EMAIL=%s", Uri.encode(CommonUtil.getEnv(m_context, "SNS_LOGIN_EMAIL", ""))));

                goCommonWebActivity(CommonWebViewActivity_v3.class,b, 0);
                ShowSlideMenu(false);
            }
            else if(tv.getText().equals("test")){
                goActivity(BookCateViewActivity_v3.class,0);
            }
        }

    };

    // animation
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and wrapped by synchronizedList, so each add and contains call locks the list.
         * The list lives as long as the process.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load can deliver a null bitmap. Skipping it leaves the URI unrecorded, so a
            // later successful load still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the bitmap in over 500 ms, then records the URI so later displays
                    // appear without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context		= this;
        TAG = this.getClass().getSimpleName();
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts the screen width to dp, then integer-divides by 160. For example, 1080 px at
        // density 3.0 gives 360 dp and 2 columns, and 1600 px at density 2.0 gives 800 dp and 5
        // columns.
        int cols = (int) (metrics.widthPixels / metrics.density);
        m_nCount = (int)(cols / 160);
        // Fixed at 2 whatever the width, unlike m_nCount.
        m_nNumColumns = 2;

        m_metrics	= getResources().getDisplayMetrics();


        m_strAuthUrl = "";


    }

    @Override
    protected void onDestroy(){
        // Removing the callback ends the notice rotation loop, which would otherwise keep
        // reposting itself and touching this activity's views after it is destroyed.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }
    /**
     * Requires a MiniPlayerFragment with id m_fgmt_player in the layout. The player is shown only
     * while the application holds a current m_curMPBack. Any exception, such as a null fragment
     * when the id is missing, clears the application's mini-player instance instead.
     */
    protected void initMiniPlayer() {
        try{
            FragmentManager fm = getFragmentManager();
            m_fgmtMiniPlayer = (MiniPlayerFragment)fm.findFragmentById(R.id.m_fgmt_player);
            FragmentTransaction ft = fm.beginTransaction();
            ft.commit();
            if( MainApplication.getApp().m_curMPBack == null ) {
                m_fgmtMiniPlayer.hidePlayer();
            }
            else {
                m_fgmtMiniPlayer.showPlayer();
            }

        }catch(Exception e){
            MainApplication.getApp().setMiniPlayerInstance(null);
        }
    }
    /**
     * Requires txt_title in the current layout; if it is missing, findViewById returns null and
     * setText throws.
     */
    protected void setTitle(String title){
        String s1 = "http://service.bookhub.example/apis/";
        String s2 = "http://service.bookhub.example/apis/";
        if(!s1.equals(s2)){
            title = title+"(개발서버)";
        }
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(title);
    }

    /**
     * Single-button alert. The confirm button reports 0 to event, and a null event is allowed.
     */
    public void alertMsg(String title,String message , final CloseCallBack1 event ) {
        CommonDialog comDialog = new CommonDialog(this);
        comDialog.setOnButton1(getString(R.string.TEXT_CONFIRM), new Listener.CommonDialog_v3_onClickListener() {
            @Override
            public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
                if (event != null) {
                    event.onClose(0);
                }
            }
        });
        comDialog.setIconImage(R.drawable.v3_popup_notice);
        comDialog.setMessage(message);
        comDialog.showDialog();
    }
    /**
     * The first button reports 0 and the second reports 1. The back key also reports 1 and
     * consumes the key event, so a back press counts as the second choice.
     */
    public void alertMsg(String title,String message ,final String buttonStr,final String buttonStr1  , final CloseCallBack1 event ) {
        CommonDialog comDialog = new CommonDialog(this);
        comDialog.setOnButton1(buttonStr, new Listener.CommonDialog_v3_onClickListener() {
            @Override
            public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
                if (event != null) {
                    event.onClose(0);
                }
            }
        });
        comDialog.setOnButton2(buttonStr1, new Listener.CommonDialog_v3_onClickListener() {
            @Override
            public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
                if (event != null) {
                    event.onClose(1);

                }
            }
        });
        comDialog.setOnKey(new Listener.CommonDialog_v3_onKeyListener(){

            @Override
            public boolean CommonDialog_v3_onKeyListener(DialogInterface dialog,
                                                         int keyCode, KeyEvent keyEvent) {

                boolean bResult = false;
                // 4 is KeyEvent.KEYCODE_BACK. Returning true for it marks the key as handled, and
                // every other key returns false and is left to the dialog.
                if (keyCode == 4) {

                    if (event != null) {
                        event.onClose(1);
                    }
                    bResult = true;

                }
                return bResult;
            }
        });
        // A title that is null or blank after trimming is replaced by the notice icon.
        if(title!=null&&title.trim().length()>0){
            comDialog.setTitle(title);
        }else{
            comDialog.setIconImage(R.drawable.v3_popup_notice);
        }
        comDialog.setMessage(message);
        comDialog.showDialog();
    }

    /**
     * Builds a market: details URI from this app's package name. startActivity throws if no
     * installed app handles that scheme, and nothing here catches it.
     */
    public void gotoMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = "market://details?id=" + m_context.getPackageName();
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    // value : 0 왼 -> 오
    // value : 1 오 -> 왼
    public void goActivity(Class<?> cls, int value) {

        // Passes a null bundle. The overload below creates one to carry FROM unless the caller is
        // the NFC activity.
        goActivity(cls, null, value);
    }

    public void goActivity(Class<?> cls, Bundle b , int value) {
        try{

            Intent intent = new Intent(this, cls);
            // With CLEAR_TOP and SINGLE_TOP, if the target already exists in the task, the
            // activities above it are finished and the existing instance receives the intent
            // through onNewIntent instead of a new one being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Every caller except NFCTagDetectorActivity_v3 sends FROM=true. A caller's bundle is
            // modified in place, so reusing that bundle elsewhere carries FROM along.
            if(!(this instanceof NFCTagDetectorActivity_v3)){
                if(b==null){
                    b = new Bundle();
                }
                b.putBoolean("FROM", true);
            }
            // Still null only when the NFC activity passed no bundle.
            if (b != null) {
                intent.putExtras(b);
            }
            startActivity(intent);
            // 0 picks the push-left animations, and any other value, not just 1, picks push-right.
            if(value==0){
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else{
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }catch(Exception ex){
            // A failed start, such as an activity missing from the manifest, is only printed, and
            // the current screen stays.
            ex.printStackTrace();
        }
    }

    /**
     * Same bundle and animation rules as goActivity, but without CLEAR_TOP or SINGLE_TOP, so each
     * call stacks a new web screen, and without a try/catch, so start failures reach the caller.
     */
    public void goCommonWebActivity(Class<?> cls, Bundle b , int value) {
        Intent intent = new Intent(this, cls);

        if(!(this instanceof NFCTagDetectorActivity_v3)){
            if(b==null){
                b = new Bundle();
            }
            b.putBoolean("FROM", true);
        }
        if (b != null) {
            intent.putExtras(b);
        }
        startActivity(intent);
        if(value==0){
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }else{
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
    /**
     * Uses the same flags as goActivity but never adds FROM, so the target sees only the caller's
     * extras.
     */
    public void goActivity222(Class<?> cls, Bundle b , int value) {

        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (b != null) {
            intent.putExtras(b);
        }
        startActivity(intent);
        if(value==0){
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }else{
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
    // 슬라이드 메뉴의 아이템 항목들을 정의
    protected void initMenu(boolean bLogoned){

        // Built fresh on each call. When bLogoned is false, "구매내역" is skipped by continue before
        // add, so a logged-out menu has 8 rows instead of 9.
        m_listItems = new ArrayList<SlideMenuItem_v3>();

        // 메뉴 갯수
        final int nCount	= munItems.length;
        int i	= 0;
        for(i=0; i<nCount; i++) {
            SlideMenuItem_v3 item = new SlideMenuItem_v3();
            item.setMenuName(munItems[i]);
            item.setMenuIcon(munResource[i]);
            // Only the category row gets sub-items, as a fixed-size list view of subItems.
            if (munItems[i].equals("카테고리")){
                item.setbSubMenuExist(true);
                item.setSubMenuNames(Arrays.asList(subItems));
            }
            else if (munItems[i].equals("구매내역")){
                if(!bLogoned){
                    continue;
                }
            }

            m_listItems.add(item);
        }

    }

    /**
     * Toggles the keyboard based on whether the input method is currently accepting text.
     * m_etSearch must be set first by setBtnSearch, or the token lookup throws.
     */
    public void isShowKeyBoard() {
        if(imm.isAcceptingText()){
            imm.hideSoftInputFromWindow(m_etSearch.getWindowToken(), 0);//hiding keyboard
        } else {
            imm.showSoftInput(m_etSearch, InputMethodManager.SHOW_FORCED); // showing keyboard
        }
    }

    /**
     * The search and cancel buttons share one click listener, so that listener has to tell them
     * apart by view id.
     */
    public void setBtnSearch( View.OnClickListener onClickListener, View.OnKeyListener onKeyListener){
        m_btnSearch = (ImageView) findViewById(R.id.btn_search);
        m_btnSearch.setOnClickListener(onClickListener);
        m_btnCancel = (ImageView) findViewById(R.id.btn_search_cancel);
        m_btnCancel.setOnClickListener(onClickListener);
        m_etSearch = (EditText)findViewById(R.id.serchTxt);
        m_etSearch.setOnKeyListener(onKeyListener);
    }

    /**
     * Each call flips the title bar, search bar and notice include, so two calls restore the
     * original layout. The title uses INVISIBLE to keep its space, while the other two use GONE.
     */
    public void setSearchForm(){

        if(bSearch){
            m_vTitle = findViewById(R.id.titlebarmain);
            if(m_vTitle.getVisibility()==View.VISIBLE){
                m_vTitle.setVisibility(View.INVISIBLE);
            }
            else
                m_vTitle.setVisibility(View.VISIBLE);

            m_vSearch = findViewById(R.id.search_bar);
            if(m_vSearch.getVisibility()==View.VISIBLE){
                m_vSearch.setVisibility(View.GONE);
            }
            else{
                m_vSearch.setVisibility(View.VISIBLE);
            }

            m_vNotice = findViewById(R.id.include1);
            if(m_vNotice.getVisibility()==View.VISIBLE){
                m_vNotice.setVisibility(View.GONE);
            }
            else{
                m_vNotice.setVisibility(View.VISIBLE);
            }
            ShowSlideMenu(false);
        }

    }

    /**
     * m_nColumnType 0 shows bt_iconview, and any other value shows bt_listview. Passing false
     * hides both.
     */
    public void setIconView(boolean bVisible) {
        ImageView btnIconView = (ImageView) findViewById(R.id.bt_iconview);
        ImageView btnListView = (ImageView) findViewById(R.id.bt_listview);
        if (bVisible) {
            if (m_nColumnType != 0) {
                btnListView.setVisibility(View.VISIBLE);
                btnIconView.setVisibility(View.GONE);
            } else {
                btnListView.setVisibility(View.GONE);
                btnIconView.setVisibility(View.VISIBLE);
            }
        } else {
            btnIconView.setVisibility(View.GONE);
            btnListView.setVisibility(View.GONE);
        }
    }
    public void setSearchIcon(boolean bVisible) {
        ImageView btnSearch = (ImageView) findViewById(R.id.bt_search);

        if (bVisible) {
            btnSearch.setVisibility(View.VISIBLE);
        }else{
            btnSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the drawer views first, because ShowSlideMenu and isSlideMenuOpened need them. Every
     * title-bar button is then hidden, and nType turns on one set. An nType not listed below
     * leaves them all hidden, with only the back listener attached.
     */
    public void setTopMenu(int nType,View.OnClickListener onClickListener) {

        m_layoutSliderMenu = (RelativeLayout) findViewById(R.id.slidemenuLayout);
        m_dlDrawer = (DrawerLayout) findViewById(R.id.dl_activity_main_drawer);

        ImageView btnBack = (ImageView) findViewById(R.id.bt_back);
        ImageView btnGnb = (ImageView) findViewById(R.id.bt_gnb);
        ImageView btnSearch = (ImageView) findViewById(R.id.bt_search);
        ImageView btnSort = (ImageView) findViewById(R.id.bt_sort);
        ImageView btnEdit = (ImageView) findViewById(R.id.bt_edit);
        ImageView btnListView = (ImageView) findViewById(R.id.bt_listview);
        ImageView btnIconView = (ImageView) findViewById(R.id.bt_iconview);
        ImageView bookList = (ImageView) findViewById(R.id.bt_booklist);
        ImageView btnivShare = (ImageView) findViewById(R.id.bt_share_titlemenu);
        ImageView btnivDownArrow = (ImageView)findViewById(R.id.bt_arrowdown_titlemenu);
        ImageView btnCancel = (ImageView) findViewById(R.id.bt_cancel);
        ImageView btnWebnote = (ImageView) findViewById(R.id.bt_webnote);
        ImageView btnRefresh = (ImageView) findViewById(R.id.bt_refresh);

        TextView txtTitle		= (TextView) findViewById(R.id.txt_title);
        txtTitle.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)txtTitle.getLayoutParams();
        // Both horizontal anchors are reset on each call so the title is centered across the bar.
        // Type 3 then re-anchors it between the side button layouts.
        params.addRule(RelativeLayout.LEFT_OF, -1);
        params.addRule(RelativeLayout.RIGHT_OF, -1);

        txtTitle.setLayoutParams(params);

        btnSearch.setVisibility(View.GONE);
        btnSort.setVisibility(View.GONE);
        btnBack.setVisibility(View.GONE);
        btnGnb.setVisibility(View.GONE);
        btnEdit.setVisibility(View.GONE);
        btnListView.setVisibility(View.GONE);
        btnIconView.setVisibility(View.GONE);
        bookList.setVisibility(View.GONE);
        btnivShare.setVisibility(View.GONE);
        btnivDownArrow.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        btnWebnote.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);

        if (nType == 0)
        {
            btnGnb.setVisibility(View.VISIBLE);
            bookList.setVisibility(View.VISIBLE);
            btnGnb.setOnClickListener(SlideMenu_onClickListener);
            bookList.setOnClickListener(SlideMenu_onClickListener);
        }
        else if(nType == 1) {
            btnGnb.setVisibility(View.VISIBLE);
            btnListView.setVisibility(View.VISIBLE);
            btnGnb.setOnClickListener(SlideMenu_onClickListener);
            // Listeners are also attached to buttons that stay hidden, such as the icon view
            // button, so setIconView can swap buttons later without rewiring them.
            btnEdit.setOnClickListener(onClickListener);
            btnListView.setOnClickListener(onClickListener);
            btnIconView.setOnClickListener(onClickListener);
        }
        else if( nType == 2) {

            btnGnb.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.VISIBLE);
            btnListView.setVisibility(View.VISIBLE);
            btnGnb.setOnClickListener(SlideMenu_onClickListener);
            btnSearch.setOnClickListener(onClickListener);
            btnIconView.setOnClickListener(onClickListener);
            btnListView.setOnClickListener(onClickListener);
        }
        else if( nType == 3) {

            btnBack.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the cancel button's space in the layout, which the re-anchored title
            // relies on.
            btnCancel.setVisibility(View.INVISIBLE);
            params = (RelativeLayout.LayoutParams)txtTitle.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, R.id.layout_leftbtn);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.layout_lll);
            txtTitle.setLayoutParams(params);
            btnivShare.setOnClickListener(onClickListener);
            btnBack.setOnClickListener(onClickListener);
            // Type 3 returns early, so its back button keeps the caller's listener instead of the
            // shared one set at the end.
            return;
        }
        else if(nType == 4) {
            if(m_dlDrawer!=null&&m_layoutSliderMenu!=null){
                // Locked closed, the drawer cannot be opened by a swipe. A later
                // ShowSlideMenu(true) unlocks it again.
                m_dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, m_layoutSliderMenu);

            }
            btnBack.setVisibility(View.VISIBLE);
            txtTitle.setLayoutParams(params);

        }
        else if( nType == 5) {
            btnGnb.setVisibility(View.VISIBLE);
            btnGnb.setOnClickListener(SlideMenu_onClickListener);
        }
        else if( nType == 6) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(SlideMenu_onClickListener);
        }
        else if( nType == 7) {
            btnGnb.setVisibility(View.VISIBLE);
            btnGnb.setOnClickListener(SlideMenu_onClickListener);
        }
        else if(nType == 8) {
            btnGnb.setVisibility(View.VISIBLE);
            btnListView.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            btnGnb.setOnClickListener(SlideMenu_onClickListener);
            btnEdit.setOnClickListener(onClickListener);
            btnListView.setOnClickListener(onClickListener);
            btnIconView.setOnClickListener(onClickListener);
        }
        else if( nType == 9) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(onClickListener);
        }
        else if( nType == 10) {
            btnBack.setVisibility(View.VISIBLE);
        }
        else if( nType == 11) {
            btnGnb.setVisibility(View.VISIBLE);
            btnGnb.setOnClickListener(SlideMenu_onClickListener);
            btnRefresh.setVisibility(View.VISIBLE);
            btnRefresh.setOnClickListener(onClickListener);
        }
        // For every type except 3, back goes through the shared listener to DoBackButton.
        btnBack.setOnClickListener(SlideMenu_onClickListener);
    }

    /**
     * Depends on m_metrics, which onCreate sets. It rebuilds the menu for the current login state
     * and attaches the adapter and listeners. Any exception, such as a missing view, is printed
     * and leaves the drawer only partly wired.
     */
    public void setSideMenu(CommonConstants.SLIDEMENU menu) {
        try {
            final int nWidth	= m_metrics.widthPixels;
            final int nSideMenuWidth	= nWidth	* 5/6;

            ImageView bt_gnb	= (ImageView) findViewById(R.id.bt_gnb);
            if(bt_gnb!=null) {
                bt_gnb.setOnClickListener(SlideMenu_onClickListener);
            }

            ImageView bt_booklist	= (ImageView) findViewById(R.id.bt_booklist);
            if(bt_booklist!=null) {
                bt_booklist.setOnClickListener(SlideMenu_onClickListener);
            }

            String strLoginType = com.talviza.android.common.util.CommonUtil.getEnv(m_context, "LOGIN_VALUE", "");
            String strLoginKey = com.talviza.android.common.util.CommonUtil.getEnv(m_context, "LOGIN_KEY", "");

            ivSign = (ImageView)findViewById(R.id.m_ivLoginUserImg_2);
            fl_img = (FrameLayout)findViewById(R.id.userinfo_rel_1);
            ivProfile = (ImageView)findViewById(R.id.m_ivLoginUserImg);

            // The user counts as logged in only when LOGIN_KEY is non-empty and LOGIN_VALUE is not
            // "0". For example, a stored key with LOGIN_VALUE "0" still shows the sign-in image
            // and hides "구매내역".
            if ((!strLoginKey.equals("") && !strLoginType.equals("0"))) {
                initMenu(true);
                ivSign.setVisibility(View.GONE);
                fl_img.setVisibility(View.VISIBLE);

            } else {
                initMenu(false);
                ivSign.setVisibility(View.VISIBLE);
                fl_img.setVisibility(View.GONE);
                ivSign.setImageResource(R.drawable.v3_gnb_profile);
            }

            m_lvNavList = (ListView)findViewById(R.id.lv_middle_menu);
            m_slideMenuAdapter = new SlideMenuListAdapter_v3(this, m_listItems);
            // Marks the entry for the current screen, so each call passes the SLIDEMENU value of
            // its own screen.
            m_slideMenuAdapter.setSelectedMenu(menu);

            if(m_lvNavList != null) {
                m_lvNavList.setAdapter(m_slideMenuAdapter);
                // Routes sub-item clicks to onSlideSubItemClick, while row clicks go to
                // SlideMenu_OnItemClickListener.
                m_slideMenuAdapter.setOnSlideSubItemClickListener(this);
                m_lvNavList.setOnItemClickListener(SlideMenu_OnItemClickListener);
            }

            ImageButton ibtn = (ImageButton) findViewById(R.id.m_ibSetting);
            // m_ibSetting is not in the shared listener's switch, so it only closes the drawer.
            ibtn.setOnClickListener(SlideMenu_onClickListener);
            tv_name = (TextView)findViewById(R.id.m_tvLoginName);

            Button btnSetting = (Button)findViewById(R.id.m_btnSetting);
            if(btnSetting != null) {
                btnSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goActivity(SettingsActivity_v3.class, 0);
                        ShowSlideMenu(false);
                    }
                });
            }
            Button btnHelp = (Button)findViewById(R.id.m_btnHelper);
            if( btnHelp != null ) {
                btnHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putBoolean("NOCONFIRM", true);
                        b.putString("WEB_TITLE", "고객센터");
                        b.putString("WEB_TYPE", "ACTION_HELP");
                        b.putString("WEB_URL", "http://www.bookhub.example/Mobile2/Help2");

                        goCommonWebActivity(CommonWebViewActivity_v3.class,b, 0);
                        ShowSlideMenu(false);


                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void DoBackButton() {
        // The title-bar back button and the shared listener call this, so a subclass can override
        // it to change what back does.
        finish();
    }

    public void ShowSlideMenu(boolean bShow) {
        if(m_dlDrawer!=null&&m_layoutSliderMenu!=null){
            if(bShow) {

                // Opening unlocks first, because setTopMenu type 4 may have locked the drawer
                // closed. Closing uses closeDrawers, which closes every drawer in the layout.
                m_dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, m_layoutSliderMenu);
                m_dlDrawer.openDrawer(m_layoutSliderMenu);
            }
            else {
                m_dlDrawer.closeDrawers();
            }
        }


    }
    /**
     * Returns false when setTopMenu has not found both drawer views.
     */
    public boolean isSlideMenuOpened() {
        boolean bOpened =false;

        if(m_dlDrawer!=null&&m_layoutSliderMenu!=null){
            bOpened = m_dlDrawer.isDrawerOpen(m_layoutSliderMenu);
        }
        return bOpened;
    }

    // SlideMenu 서브 메뉴 리스너
    @Override
    public void onSlideSubItemClick(View v) {
        // The clicked view is cast to TextView and matched by its label. Inside
        // CateViewActivity_v3 only the tab changes; elsewhere the category screen starts with the
        // matching TAB extra.
        if( ((TextView)v).getText().equals("전체")) {

            if( this instanceof CateViewActivity_v3 )	doSelectTab(0);
            else {
                Bundle b = new Bundle();
                b.putInt("TAB", 0);
                goActivity(CateViewActivity_v3.class,b, 0);
            }

            ShowSlideMenu(false);
        }
        else if( ((TextView)v).getText().equals("출판사별")) {
            if( this instanceof CateViewActivity_v3 )	doSelectTab(2);
            else {
                Bundle b = new Bundle();
                b.putInt("TAB", 2);
                goActivity(CateViewActivity_v3.class,b, 0);


            }
            ShowSlideMenu(false);
        }
        else if( ((TextView)v).getText().equals("저자별")) {
            if( this instanceof CateViewActivity_v3 )	doSelectTab(3);
            else {
                Bundle b = new Bundle();
                b.putInt("TAB", 3);
                goActivity(CateViewActivity_v3.class,b, 0);


            }
            ShowSlideMenu(false);
        }
        else if( ((TextView)v).getText().equals("연령별")) {
            if( this instanceof CateViewActivity_v3 )	doSelectTab(1);
            else {
                Bundle b = new Bundle();
                b.putInt("TAB", 1);
                goActivity(CateViewActivity_v3.class,b, 0);

            }
            ShowSlideMenu(false);
        }
        // Runs for every sub-item click, matched or not, and rebuilds the whole drawer with the
        // category entry selected.
        setSideMenu(CommonConstants.SLIDEMENU.CATE);

    }

    /**
     * Does nothing here, so in a subclass that does not override it, a sub-item click on that
     * screen only closes the drawer.
     */
    public void doSelectTab(int tabIndex) {	}

    /**
     * Stores the filters, then shows the cached notices at once, or requests the list. The
     * response handler caches the list and calls loadNoticeData. Because the cache is static, the
     * request is made once per process while the cache stays set.
     */
    public void setNotice(String type, String cpId, String bookId) {
        mNoticeType = type;
        mNoticeCpId = cpId;
        mNoticeBookId = bookId;

        if(m_noticeList != null) {
            loadNoticeData();
        } else {
            Thechaek_JsonapiParser.getNoticeList(m_context, ikwHttpUrlConnectionListener);
        }

    }
    /**
     * Rebuilds the flipper with one full-width, 50 dp TextView per matching notice. With a cpId
     * filter of "12", entries with type "0", with type "1" and cpId "12", and with type "1" and
     * cpId "7" give two views: the first two. Tapping a view opens its url in a web dialog unless
     * the url is empty.
     */
    public void loadNoticeData() {
        LinearLayout linearLayoutNotice = (LinearLayout)findViewById(R.id.linearLayoutNotice);
        viewFlipperNotice = (ViewFlipper)findViewById(R.id.viewFlipperNotice);
        if( viewFlipperNotice != null ) viewFlipperNotice.removeAllViews();

        boolean isVisible = false;

        if (m_noticeList != null && m_noticeList.size() > 0) {
            final Iterator<Map<String, Object>> iter = m_noticeList.iterator();
            while (iter.hasNext()) {
                Map<String, Object> item = iter.next();
                final String dataType = (String) item.get("type");
                final String dataCpId = (String) item.get("cpId");
                final String dataBookId = (String) item.get("bookId");
                final String dataTitle = (String) item.get("title");
                final String dataUrl = (String) item.get("url");

                // The width is read once per entry, so every notice view spans the full display
                // width.
                int width = getWindowManager().getDefaultDisplay().getWidth();
                // A notice is shown when its type is "0" or when its cpId or bookId matches the
                // non-empty values given to setNotice.
                if (dataType.equals("0") || (!mNoticeCpId.equals("") && mNoticeCpId.equals(dataCpId))|| (!mNoticeBookId.equals("") && mNoticeBookId.equals(dataBookId)))
                {
                    TextView tv = new TextView(this);
                    tv.setText(dataTitle);
                    tv.setTextColor(Color.WHITE);
                    tv.setTextSize(15);
                    tv.setWidth(width);
                    tv.setGravity(Gravity.CENTER);
                    tv.setHeight(CommonUtil.getPixByDp(m_context, 50));
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if( !dataUrl.equals("")) {
                                goWebViewDialog("공지사항", dataUrl, null);
                            }
                        }
                    });
                    viewFlipperNotice.addView(tv);
                    isVisible = true;
                }
            }
        }

        if( linearLayoutNotice != null ) {
            if( isVisible ) {
                linearLayoutNotice.setVisibility(View.VISIBLE);
                // mRunnable calls reloadNotice, which posts itself again every 3000 ms; a reload
                // restarts that loop instead of adding a second one.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 3000);
            } else {
                linearLayoutNotice.setVisibility(View.GONE);
            }
            linearLayoutNotice.setVisibility(View.GONE);
        }
        if( viewFlipperNotice != null ) {
            viewFlipperNotice.setVisibility(View.GONE);
        }
    }
    /**
     * Holds at most one dialog: each goWebViewDialog call dismisses the previous one before
     * creating the next.
     */
    WebViewDialog_v3 m_dialog;
    protected void goWebViewDialog(String title, String url, String strData) {
        if( m_dialog != null ) m_dialog.dismiss();
        // Non-blank strData selects the four-argument dialog constructor; otherwise only the title
        // and url are passed.
        if( strData != null && strData.trim().length() > 0 ) {
            m_dialog = new WebViewDialog_v3(this, title, url, strData);
        } else {
            m_dialog = new WebViewDialog_v3(this, title, url);
        }
        m_dialog.show();
    }

    /**
     * Created during field initialization on the main thread, so the posted notice rotation runs
     * on the UI thread.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable()
	{
		@Override
		public void run() {
        	reloadNotice();
	   }
	};

    /**
     * Sets the slide-up animations, advances one notice and reposts itself. ViewFlipper wraps from
     * the last child back to the first, so the loop cycles through the notices until onDestroy or
     * loadNoticeData removes the callback.
     */
    void reloadNotice() {
        viewFlipperNotice.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_in));
        viewFlipperNotice.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_out));
	    viewFlipperNotice.showNext();
		mHandler.postDelayed(mRunnable, 3000);
    }


    /**
     * A plain pair of book text and URL. As an inner class, each instance needs an enclosing
     * activity.
     */
    public class BookUrlInfo{

        private String  m_strBookInfo	= "";
        private String 	m_strBookInfoUrl  = "";


        public String getBookInfo(){
            return m_strBookInfo;
        }

        public String getBookInfoUrl(){
            return m_strBookInfoUrl;
        }

        public void setBookInfo(String strBookInfo){
            m_strBookInfo = strBookInfo;
        }
        public void setBookInfoUrl(String strBookInfoUrl){
            m_strBookInfoUrl =strBookInfoUrl ;
        }

    }

    /**
     * Called with the resolved stream or audio URL after a response. The base version does
     * nothing, so a subclass must override it to use the URL.
     */
    public void getAuthURL(String authKey){

    }

    /**
     * The argument goes straight to setBackgroundColor, so it must be an ARGB color value, not a
     * color resource id. Nothing happens if layout_top1 is absent.
     */
    public void setTitleBarBackColor( int nColorId ) {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_top1);
        if( rl != null ) {
            rl.setBackgroundColor(nColorId);
        }
    }

    /**
     * Ids with no view in the current layout are skipped rather than throwing. setViewVisible
     * follows the same rule.
     */
    public void setViewGone( int... nResId ) {
        int n;

        for( n=0; n < nResId.length; n++) {
            View v = findViewById(nResId[n]);
            if( v == null) continue;
            v.setVisibility(View.GONE);
        }
    }
    public void setViewVisible( int... nResId ) {
        int n;

        for( n=0; n < nResId.length; n++) {
            View v = findViewById(nResId[n]);
            if( v == null) continue;
            v.setVisibility(View.VISIBLE);
        }
    }

    public void initDefault() {
        // Configures the shared ImageLoader: lower thread priority, one cached size per image in
        // memory, MD5-named disk files, a disk cache of 100 * 1024 * 1024 = 104,857,600 bytes, and
        // LIFO order so the newest requests load first.
        imageLoader = ImageLoader.getInstance();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(m_context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        //UIL START
        imageLoader.init(config);
        // Built only once, because options is static. Images are cached on disk but not in memory
        // and decoded as RGB_565, 2 bytes per pixel, with the thumbnail drawable shown while
        // loading, for an empty URI and on failure.
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.v3_main_thumb).showImageForEmptyUri(R.drawable.v3_main_thumb)
                    .showImageOnFail(R.drawable.v3_main_thumb).cacheInMemory(false)
                    .cacheOnDisk(true).considerExifParams(false)
                    .displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }

    }
    /**
     * Scans the running app processes and stops at the first one whose name exactly equals the
     * argument.
     */
    public static boolean isRunningProcess(Context context, String process) {
        boolean isRunning = false;
        ActivityManager actMng = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = actMng.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo rap : list) {
            if (rap.processName.equals(process)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public ImageLoader getImageLoader(){
        // Lazily runs initDefault on first use, so callers get a configured loader without calling
        // it themselves.
        if( imageLoader == null ) {
            initDefault();
        }
        return imageLoader;
    }

    String contentsKey;

    public void getAudioContents(String contentId, String audiotype) {
        Log.d(TAG, "getAudioContents Start");
        // Remembers the last requested content id. The response is handled by
        // ikwHttpUrlConnectionListener below.
        contentsKey = contentId;
        Thechaek_JsonapiParser.getAudioContents(m_context, ikwHttpUrlConnectionListener, contentId, audiotype);
    }
    /**
     * Only HTTP 200 responses are processed, and other codes are dropped silently. The request's
     * API address selects the branch: the notice list is cached and displayed, a full-URL stream
     * lookup prefers a non-empty "chunklist" when the application supports the v3 player, and any
     * other response uses the first entry's "url". Any exception, such as an empty "data" list, is
     * printed and ends processing.
     */
    IKWHttpUrlConnectionListener ikwHttpUrlConnectionListener = new IKWHttpUrlConnectionListener() {
        @Override
        public void onCommFinished(KWHttpUrlConnection2AsyncTask kwHttpUrlConnection2AsyncTask, KWHttpUrlConnection2 mHttpUrlConTask) {

            try {


                String strApi = mHttpUrlConTask.getAPI();

                int httpCode = mHttpUrlConTask.getResponseCode();

                if(httpCode == 200) {
                    Map<String, Object> resultMap = mHttpUrlConTask.getResponseDateToMap();
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>)resultMap.get("data");
                    List<Map<String, Object>> customBookList = (List<Map<String, Object>>)resultMap.get("customBook");
                    // "customBook" entries are merged into the static map before the branch, so
                    // they are kept whatever API answered.
                    if( resultMap.containsKey("customBook")) {
                        for (Map<String, Object> item : customBookList) {
                            m_customBook.put((String) item.get("bookId"), item);
                        }
                    }
                    if("http://service.bookstore.example/apis/static/noticeList.jsp".equals(strApi))
                    {
                        m_noticeList = dataList;
                        loadNoticeData();
                    }
                    else if(strApi.equals("http://service.bookstore.example/apis/rest/mc/mcbbook/streamurl/getFullURL") ) {

                        List<Map<String, Object>> audioList = (List<Map<String, Object>>)resultMap.get("data");
                        // Example: with v3 player support and a first entry whose "chunklist" is
                        // non-empty, that value becomes m_strAuthUrl. Without support, or with an
                        // empty or missing "chunklist", the entry's "url" is used instead.
                        if( MainApplication.getApp().IsSupportV3MediaPlayer()
                                && audioList.get(0).containsKey("chunklist")
                                && audioList.get(0).get("chunklist").toString().length() > 0 ) {
                            m_strAuthUrl = audioList.get(0).get("chunklist").toString();
                        } else {
                            m_strAuthUrl = audioList.get(0).get("url").toString();
                        }
                        getAuthURL(m_strAuthUrl);
                        Log.d(TAG, "getAudioContents End");
                    } else {
                        List<Map<String, Object>> audioList = (List<Map<String, Object>>)resultMap.get("data");
                        m_strAuthUrl = audioList.get(0).get("url").toString();
                        getAuthURL(m_strAuthUrl);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    protected void goWebBrowser(String title, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri u = Uri.parse(url);
        i.setData(u);
        startActivity(i);
    }

    /**
     * Same dispatch as the listener above, but the API address comes from the result map's "API"
     * key, and no HTTP code is checked here.
     */
    ConnResultInf_v3 defaultHttpResult = new ConnResultInf_v3() {

        @Override
        public void onSuccess(Map<String, Object> resultMap){
            String api = (String) resultMap.get("API");
            List<Map<String, Object>> dataList = (List<Map<String, Object>>)resultMap.get("data");
            List<Map<String, Object>> customBookList = (List<Map<String, Object>>)resultMap.get("customBook");
            if( resultMap.containsKey("customBook")) {
                for (Map<String, Object> item : customBookList) {
                    m_customBook.put((String) item.get("bookId"), item);
                }
            }
            if(api.equals("http://service.bookhub.example/apis/static/noticeList.jsp"))
            {
                m_noticeList = dataList;
                loadNoticeData();
            }
            else if(api.equals("http://service.bookhub.example/apis/rest/mc/mcbbook/streamurl/getFullURL") ) {

                List<Map<String, Object>> audioList = (List<Map<String, Object>>)resultMap.get("data");
                if( MainApplication.getApp().IsSupportV3MediaPlayer()
                        && audioList.get(0).containsKey("chunklist")
                        && audioList.get(0).get("chunklist").toString().length() > 0 ) {
                    m_strAuthUrl = audioList.get(0).get("chunklist").toString();
                } else {
                    m_strAuthUrl = audioList.get(0).get("url").toString();
                }
                getAuthURL(m_strAuthUrl);
                Log.d(TAG, "getAudioContents End");
            } else {
                List<Map<String, Object>> audioList = (List<Map<String, Object>>)resultMap.get("data");
                m_strAuthUrl = audioList.get(0).get("url").toString();
                getAuthURL(m_strAuthUrl);
            }

        }

        @Override
        public void onError(Map<String, Object> resultMap) {
            int err_code = 0;
            while(err_code < 0 ) {
            }

        }

    };

    /**
     * Shows a short toast with default placement.
     */
    public void toast(String msg) {
        toast(msg, false);
    }

    /**
     * A single Toast is reused, so quick successive calls replace the text instead of queueing
     * several toasts. Gravity is never reset, so once a centered toast is shown, later calls
     * without bCenter stay centered.
     */
    public void toast(String msg, boolean bCenter) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        if( bCenter == true ) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * Hops to the UI thread, then waits 1000 ms before selecting the title. setSelected(true) is
     * what lets a TextView with marquee ellipsizing start scrolling. Any failure, such as a
     * missing txt_title, is swallowed.
     */
    public void setMarquee() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try{
                            TextView txtTitle = (TextView) findViewById(R.id.txt_title);
                            txtTitle.setFocusable(true);
                            txtTitle.setSelected(true);

                        }catch(Exception ex){

                        }
                    }
                },1000);

            }
        });

    }
}
