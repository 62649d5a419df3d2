/*
 * Shows one book's detail screen and plays its audiobook preview. onCreate sets up the controls
 * disabled and sends the book-detail request to ikwHttpUrlConnectionListener. That response fills
 * the book fields, cover, favourite state and author, then posts the preview-info request 500 ms
 * later to the same listener. The preview response groups entries by language into mm_chapterList
 * and mm_arrLanguage, then either opens the language picker or calls getAudioContents for the only
 * entry; when getAuthURL is called with a key, it enables the controls and builds m_mp. Handler
 * loops refresh the time labels and the audio graph, and accelerometer readings shift the blurred
 * cover backdrop through the static matrix m_matIMBack.
 */
package com.soltaza.thechaek.v3;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.CloseCallBack1;
import com.soltaza.thechaek.v3.addin.ConnResultInf_v3;
import com.soltaza.thechaek.v3.addin.Thechaek_JsonapiParser;
import com.soltaza.thechaek.v3.common.ImageUtil;
import com.soltaza.thechaek.v3.controls.VerticalSeekBar;
import com.soltaza.thechaek.v3.db.DBHander_v3;
import com.soltaza.thechaek.v3.dialog.CommonDialogList;
import com.soltaza.thechaek.v3.mediaplayer.DHAudioGraph;
import com.soltaza.thechaek.v3.musicplayer.CustomMediaPlayer;
import com.soltaza.thechaek.v3.musicplayer.ExoPlayerProgress;
import com.soltaza.thechaek.v3.musicplayer.IMusicPlayerCallback;
import com.soltaza.thechaek.v3.musicplayer.MediaPlayerStatic;
import com.soltaza.thechaek.v3.network.IKWHttpUrlConnectionListener;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2AsyncTask;
import com.soltaza.thechaek.v3.sub.BookInfoFragment;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talviza.android.common.util.CommonUtil;
import com.talviza.android.common.util.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click handler, progress seek bar listener, info fragment listener and
 * accelerometer listener; onClick tells buttons apart by view id.
 */
public class BookDetailActivity_v3 extends NfcReaderActivity_v3 implements OnClickListener,OnSeekBarChangeListener, BookInfoFragment.BookInfoFragmentListener, SensorEventListener
{
	/**
	 * First element of the detail response's "data" list; every string field below is read from
	 * it, and it is handed to the info fragment.
	 */
	Map<String, Object> bookData;
	/**
	 * All start empty and are filled only by the detail response, so any use before then, such as
	 * the setNotice call in onCreate, sees empty cpId and bookId.
	 */
	String 	cpName 			= "",
			cpId 			= "",
			bookId 			= "",
			title 			= "",
			coverUrl 		= "",
			author 			= "",
			serviceType 	= "",
			content 		= "",
			bookDiv 		= "";
			
	List<Map<String, Object>> etcMenu = null;
	/**
	 * Parsed from "videoCnt" with "0" as default; a value above zero enables the video button in
	 * setBookData.
	 */
	int videoCnt = 0;
		        
	TextView 	audioCurrentDurationLabel,
				audioTotalDurationLabel;
	private SeekBar audioProgressBar;
	ViewFlipper flipper;
	
	DBHander_v3 dbHandler;

	/**
	 * Set true between the start and the stop of a touch on the volume popup's seek bar.
	 */
	boolean m_bAdjistSeekBar = false;		
	/**
	 * Null until initPlayer runs; each initPlayer call releases the previous instance, and
	 * onDestroy releases the last one, so callers check for null first.
	 */
	CustomMediaPlayer m_mp = null;
	
	/**
	 * Extra pixels added to the backdrop view's width and height when the blurred cover is scaled;
	 * centred, this leaves 250 px spare on each side, matching the -250..250 clamp on the sensor
	 * offset.
	 */
	private static final int	m_nIMBackMaxW 		= 500,
								m_nIMBackMaxH 		= 500;
	
	/**
	 * Static because PostRenderFirstDisplayListener is a static class with no activity reference;
	 * it stores the base matrix here, and onSensorChanged copies it and adds the current offset.
	 */
	private static Matrix 		m_matIMBack 		= null;
	
	private BookInfoFragment	m_fgmtBookInfo 		= null;
	
	private RelativeLayout 		m_layoutBookInfo 	= null;
	
	private TextView			m_txtChapter		= null;
	private Button				btnPlayRate 		= null;
	private ImageButton			btnForward 			= null;
	private ImageButton			btnBackward 		= null;
	private ImageButton			btnPlaySleepIV 		= null;
	private TextView			m_txtLanguage		= null;
			
	/**
	 * Gates the play button: while true a click toggles playback, otherwise it only shows a toast.
	 */
	private boolean 			m_bPreview 			= true;
			
	private SensorManager 		m_SensorManager 	= null;
	private Sensor 				m_Accelerometer 	= null;
	
	/**
	 * Book detail as JSON without the "content" entry, saved as the favourite payload; it stays
	 * empty until a detail response succeeds, which the listener's error paths use to tell a
	 * failed detail from a failed preview.
	 */
	private String				m_strJsonData_book 	= "";
	private boolean				m_bIsFavorityBook 	= false;
	private DHAudioGraph 		m_AG 				= null;
	
	private String 										m_strLanguage 	= "";
	private Map<String, List<Map<String, Object>>> 		mm_chapterList 	= null;	// <Language, ChapterList>
	private ArrayList<String> 							mm_arrLanguage 	= null;	// <Language>
//******************************************************************************
	// 책 오디오북 미리듣기 정보 조회 : 인터페이스 정의
//******************************************************************************					
	ConnResultInf_v3 httpResponse = new ConnResultInf_v3(){
	    // Chooses its branch by the "API" entry of the result: the preview-info address leads to
	    // language parsing, any other value is handled as a book-detail response.
	    @Override
        public void onSuccess(Map<String, Object> result) 
	    {
	    	String strAPI 					= (String) result.get("API");
	    	if (strAPI.equals("http://service.bookapp.example/apis/rest/mc/mcbbook/cdn/previewAudio/info2"))
	    	{
	    		//------------------------------
				// 오디오북 언어별 등록된 컨텐츠 정보에 대한 파싱 후 리스트 생성
	    		//------------------------------
				@SuppressWarnings("unchecked") 
	    		List<Map<String, Object>> dataList 	= (List<Map<String, Object>>) result.get("data");
				// A missing "data" list counts as a book error, and closing the dialog leaves the
				// screen.
				if ( dataList != null )
				{
					ParseChapterByLanguage( dataList );
					
					//------------------------------
					// 언어 별 등록된 챕터 정보가 하나 이상일 경우 언어 선택 가능
					// 하나 일 경우 고정 언어가 된다.
					//------------------------------
					if ( dataList.size() > 1 )
					{
						// Several entries means a choice: the click opens the language dialog,
						// whose selection then requests the audio.
						m_txtLanguage.performClick();
					}
					else
					{
						// With one entry, ParseChapterByLanguage stored it under m_strLanguage and
						// put that same text on the label, so looking up the label text finds it.
						String strTmp = m_txtLanguage.getText().toString();
						Map<String, Object> data = mm_chapterList.get( strTmp ).get( 0 );
				    	getAudioContents((String) data.get("contentsKey"), "0");
					}
				}
				else
				{
					onErrorBook1();
				}
	    	}
	    	else
	    	{
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> dataList 	= (List<Map<String, Object>>)result.get("data");
				// Three outcomes: a non-empty list fills the screen, a null list shows the book
				// error, an empty list shows the network-failure dialog.
				if ( dataList != null && ( dataList.size() > 0 ) ) {
					bookData 	 = dataList.get(0);
					
					bookId 		 = CommonUtil.getString( bookData, "bookId" );
					cpId 		 = CommonUtil.getString( bookData,  "cpId" );
					cpName 		 = CommonUtil.getString( bookData,  "publisher" );
					title 		 = CommonUtil.getString( bookData,  "title" );
					coverUrl 	 = CommonUtil.getString( bookData,  "coverUrl" );
					author 		 = CommonUtil.getString( bookData,  "author" );
					serviceType  = CommonUtil.getString( bookData,  "serviceType" );
					bookDiv 	 = CommonUtil.getString( bookData,  "bookDiv" );
					// Integer.parseInt throws NumberFormatException when the value is not a plain
					// integer.
					videoCnt 	 = Integer.parseInt( CommonUtil.getString( bookData,  "videoCnt", "0" ) );
					m_strLanguage = CommonUtil.getString( bookData,  "languageName", getString(R.string.TEXT_KOREAN ));
					
					setNotice( "1", cpId, bookId );
					setBookData();
					
					// The "content" entry is dropped before the detail is stored as the favourite
					// payload in m_strJsonData_book.
					JSONObject jsonData = new JSONObject( bookData );
					jsonData.remove( "content" );
					String strJsonData = jsonData.toString();
					{
						m_strJsonData_book = strJsonData;
						
						if ( m_fgmtBookInfo != null ) {
							m_fgmtBookInfo.setBookInfo( bookData );
						}
						// 즐겨찾기 버튼 활성화 및 즐겨찾기 아이콘 세팅
						ArrayList<Map<String, Object>> arrFB = dbHandler.getFavoriteBookList( bookId );
						// The favourite state is only switched on here; a book with no stored
						// favourite keeps the default off icon.
						if ( arrFB.size() > 0 ) {
							m_bIsFavorityBook = true;
							ImageButton favBtn = (ImageButton) findViewById( R.id.m_btnFavorite );
							favBtn.setImageResource( R.drawable.v3_player_favorite_on );
						}
						//==============================
						// Heading 정보 표기 처리
						//==============================
						TextView bookAuthorTV22 	 = (TextView) findViewById( R.id.bookAuthorTV22 );
						if(bookAuthorTV22 != null){
							bookAuthorTV22.setText( author );
						}
					}
					
					// The Handler is created inside a runnable on the UI thread so it posts to the
					// main looper; the preview request is sent 500 ms later, and any exception it
					// throws is discarded.
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							Handler handler = new Handler();
							handler.postDelayed( new Runnable() {
								@Override
								public void run() 
								{
									try 
									{
										preViewPlay();		// 이 부분 때문에 RunOnUI 처리한다. 미리듣기 정보를 통해 오디오북 플레이 시작
									} catch (Exception e) { }
								}	// end of run();
							}, 500 );		// end of Runnable
						}	// end of run();
					});		// end of runOnUiThread
				} 
				else if ( dataList == null )
				{
					onErrorBook1();
				} 
				else	// 에러 처리
				{
					onError(result);
				}
			}
	    }
	    
	    @Override
        public void onError(Map<String, Object> result) {
	    	// The result argument is not read, so callers may pass null; closing the dialog goes
	    	// back through onBackPressed.
	    	alertMsg("", getString(R.string.MSG_NET_FAIL),
	    			new CloseCallBack1() {
						
						@Override
						public void onClose(int type) {
							BookDetailActivity_v3.this.onBackPressed();
						}
					});
	    }
	};
	
	private ImageButton 	btnPlay = null;
	
	/**
	 * Callback given to m_mp.init; play, pause and stop events swap the play icon and show a
	 * toast, and every event is followed by setDuration while a player exists.
	 */
	IMusicPlayerCallback musicPlayerEvent = new IMusicPlayerCallback() {
		
		@Override
		public void event(String eventType) 
		{
			if ( eventType.equals( "EVENT_TYPE_INIT" ) )
			{
			} 
			else if (eventType.equals("EVENT_TYPE_PLAY")) 
			{
				btnPlay.setImageResource(R.drawable.v3_player_pause);
				toast(getString(R.string.MSG_START_READING));
			} 
			else if (eventType.equals("EVENT_TYPE_PAUSE")) 
			{
				btnPlay.setImageResource(R.drawable.v3_player_play);
				toast(getString(R.string.MSG_STOP_READING));
			} 
			else if (eventType.equals("EVENT_TYPE_STOP")) 
			{
				btnPlay.setImageResource(R.drawable.v3_player_play);
				toast(getString(R.string.MSG_STOP_READING));
			} 
			else if (eventType.equals("EVENT_TYPE_COMPLATE")) 
			{
				// On completion the position goes back to 0 and playOrPause starts playback again
				// when the player reports it is not playing, so the preview repeats.
				try {
					// 전체 완료 후 처음으로 이동 후 재시작
					m_mp.seekTo( 0 );
					playOrPause();
				} catch ( Exception e ) { }
			} 
			else if( eventType.equals( "EVENT_TYPE_CHG_SPEED" ) )
			{
				// This local hides the field of the same name; the label shows the speed with one
				// decimal, for example 1.5.
				Button btnPlayRate 	= (Button) findViewById( R.id.playRate );
				{
					if ( btnPlayRate != null )
						btnPlayRate.setText(  String.format("%.1f", m_mp.getSpeed()  ) );
				}
			}
			else if ( eventType.equals( "EVENT_TYPE_ERR_LOADING" ) )
			{
				int nCount = 0;
				nCount++;
			}
			
			// Running setDuration after each event restarts the 100 ms refresh loop as soon as
			// playback begins.
			if ( m_mp != null )
			{
				setDuration();
			}
		}
	};
	
	//채책 플레이어 
	public Runnable mUpdateTimeTask = new Runnable() 
	{
		// Each run calls setDuration, which posts this task again after 100 ms while the player is
		// playing; the loop ends on its own once playback stops.
		@Override
		public void run() 
		{
			try {
		    	setDuration();
			} 
			catch ( Exception e ) 
			{
				Log.e(TAG, "Error :" + e.toString() );
			}
		}
	};
	
	// 배속 설정
	private PopupWindow m_popupWindow 	= null;
	/**
	 * Each tap in the speed popup changes the rate by this step, kept between m_fMinSpeed and
	 * m_fMaxSpeed; from 1.0 the reachable values run 0.5, 0.6 … 3.0.
	 */
	private float		m_fSpeedSeedValue = 0.1f;	// 단위
	private float		m_fMaxSpeed 	= 3.0f;
	private float		m_fMinSpeed 	= 0.5f;
	/**
	 * Accumulated backdrop offset in pixels, each axis clamped to -250..250 in onSensorChanged.
	 */
	private int 		m_sensorX 		= 0;
	private int 		m_sensorY 		= 0;
	/**
	 * Loop flag and interval for mAudioGraphTask; both are set only by setAudioGraphTimer.
	 */
	private boolean		m_bShowAudioGraph = false;
	private	int			m_msAudioGraph	= 1000;
	
	/**
	 * Feeds the audio graph with the app-wide audio data while playing and with null otherwise,
	 * then posts itself again after m_msAudioGraph ms.
	 */
	private Runnable 	mAudioGraphTask = new Runnable() {
		public void run() 
		{
			try {
				// Once setAudioGraphTimer(false, …) clears the flag, the next run does not post
				// itself again, ending the loop.
				if (m_bShowAudioGraph )
				{
					if ( m_AG != null )
					{
						if ( m_mp != null && m_mp.isPlaying() )
						{
							m_AG.setAudioData( MainApplication.getApp().getAudioData() );
						}
						else
						{
							m_AG.setAudioData( null );
						}
					}
					
					// 계속 진행
					mHandler.postDelayed( mAudioGraphTask, m_msAudioGraph );
				}
			} 
			catch ( Exception e ) 
			{
				Log.e(TAG, "Error :" + e.toString() );
			}
		}
	};
	
//******************************************************************************
	// OnCreate Method.
//******************************************************************************	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_activity_book_detail_n2);
		
		FragmentManager fm = getFragmentManager();
        // The info fragment is declared in the layout, so it exists after setContentView and can
        // be looked up at once.
        m_fgmtBookInfo = (BookInfoFragment) fm.findFragmentById( R.id.m_fgmtBookInfo );
        FragmentTransaction ft = fm.beginTransaction();
        ft.commit(); 
		// The fragment's control clicks come back through BookInfoFragment_onClickControl, which
		// hides it again.
		m_fgmtBookInfo.setListener( this );
		m_layoutBookInfo = (RelativeLayout) findViewById(R.id.layoutBookInfo);
		
		setNotice("1", cpId, bookId);
		setTopMenu(3, this);
		
		// Created before the detail request is sent, because the response handler reads the stored
		// favourites from it.
		dbHandler = new DBHander_v3( m_context, null, null, 7 );
		
		// The launching intent must carry extras with a "bookId" string; it is the id sent in the
		// detail request.
		Bundle extras = getIntent().getExtras();
		bookId 		  = extras.getString("bookId");
		setTitleBarBackColor(0);
		
		ImageView imBack = (ImageView) findViewById(R.id.imBack);
		if ( imBack != null )
			imBack.setVisibility( View.INVISIBLE );
		
		//==============================
		// Marquee 처리
		//==============================
		setMarquee();
		
		btnPlayRate 	= (Button) findViewById(R.id.playRate);
		btnPlay			= (ImageButton) findViewById(R.id.playerPlayIV);
		btnForward 		= (ImageButton) findViewById(R.id.playerNextIV);
		btnBackward 	= (ImageButton) findViewById(R.id.playerPrevIV);
		btnPlaySleepIV 	= (ImageButton) findViewById( R.id.playSleepIV );
		
		// Without support for the v3 media player, the speed button is disabled and removed from
		// layout; showPlayer and hidePlayer repeat this check.
		if ( MainApplication.getApp().IsSupportV3MediaPlayer() )
		{
			btnPlayRate.setAlpha( 1.0f );
			btnPlayRate.setEnabled( true );
		}
		else
		{
			btnPlayRate.setAlpha( 0.5f );
			btnPlayRate.setEnabled( false );
			btnPlayRate.setVisibility( View.GONE );
		}
		
		btnPlayRate.setOnClickListener( this );
		btnPlay.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		btnBackward.setOnClickListener(this);
		
		ImageButton btnVolumn 	= (ImageButton) findViewById(R.id.m_btnVolumn);
		if ( btnVolumn != null )
		{
			btnVolumn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int [] location = new int[2];
					v.getLocationOnScreen( location );
					
					// Places the popup centred above the button, 10 dp clear of it: at density 1,
					// with the button at left 200, width 40 and top 900, x = 200 + 20 - 15 = 205
					// and y = 900 - 80 - 10 = 810.
					int height 				= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
					int width 				= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
					int nInterval 			= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					Point ptPopupLoc		= new Point( location[0] + v.getWidth() / 2 - width / 2, location[1] - height - nInterval );
				
					View contentView 		= BookDetailActivity_v3.this.showVolumnPopup( BookDetailActivity_v3.this, ptPopupLoc, new Point( 30, 100 ) );
					
					// The seek bar spans 0 to the music stream's maximum and starts at the current
					// volume.
					final VerticalSeekBar vb = (VerticalSeekBar) contentView.findViewById(R.id.m_sbVolumn);
					if ( vb != null )
					{
						AudioManager am 	= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						int nMaxVolumn 		= am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						int nCurVolumn 		= am.getStreamVolume(AudioManager.STREAM_MUSIC);
						
						vb.setMax( nMaxVolumn );
						vb.setProgress( nCurVolumn );
						
						vb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							
					    	@Override
					    	public void onStopTrackingTouch(SeekBar seekBar) {
					    		m_bAdjistSeekBar = false;
					    	}
					    	
					    	@Override
					    	public void onStartTrackingTouch(SeekBar seekBar) {
					    		m_bAdjistSeekBar = true;
					    	}
					    	
					    	@Override
					    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					    		// Every progress change, including the initial setProgress, writes
					    		// the music stream volume; at 0 the volume button shows the
					    		// sound-off icon, otherwise the sound-on icon.
					    		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					    		am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
					    		if ( progress == 0 )
					    		{
					    			((ImageButton)v).setImageResource( R.drawable.v3_player_soundoff );
					    		}
					    		else
					    		{
					    			((ImageButton)v).setImageResource( R.drawable.v3_player_soundon );
					    		}
					    	}
					    });
					}
				}
			});
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
			    
		audioProgressBar = (SeekBar)findViewById(R.id.playerSeekBar);
		audioProgressBar.setOnSeekBarChangeListener(this); 

		audioCurrentDurationLabel = (TextView) findViewById(R.id.playTimeTV);
        audioTotalDurationLabel = (TextView) findViewById(R.id.playTotalTimeTV);

		// Starts with the fragment hidden and the plain book layout visible.
		hideBIView();
		
		m_txtChapter = (TextView) findViewById( R.id.m_txtChapter );

        // Controls stay disabled with their "off" images until getAuthURL calls showPlayer.
        hidePlayer();
        m_txtChapter.setText(R.string.MSG_ALREADY_READING_LOADING);
		// The response arrives at ikwHttpUrlConnectionListener, which fills the book data and then
		// asks for the preview.
		Thechaek_JsonapiParser.getBookDetail( m_context, ikwHttpUrlConnectionListener, bookId );
        
        try
        {
        	// If the sensor service fails, both fields end up null and onResume and onPause skip
        	// registering the listener.
        	m_SensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
			m_Accelerometer = m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        catch ( Exception e )
        {
        	m_SensorManager = null;
        	m_Accelerometer = null;
        }
	
		//==============================
		// Menu표기관련
		//==============================
		
		ImageButton btnFavorite = (ImageButton) findViewById( R.id.m_btnFavorite );
		btnFavorite.setOnClickListener( this );
		
		m_AG = (DHAudioGraph) findViewById( R.id.dHAudioGraph1 );
		// The graph is hidden unless the "SET_PLAY_AUDIOGRAPH" setting is something other than
		// "OFF", which is also the default; onResume starts the graph loop only for a visible
		// graph.
		if ( CommonUtil.getEnv(m_context, "SET_PLAY_AUDIOGRAPH", "OFF").equals( "OFF" ) )
		{
			m_AG.setVisibility( View.INVISIBLE );
		}
		
		
//============================================================			
		m_txtLanguage = (TextView)findViewById(R.id.m_txtLanguage);
		// The language label stays hidden until ParseChapterByLanguage sets its visibility from
		// the entry count.
		m_txtLanguage.setVisibility( View.INVISIBLE );
		
		if ( m_txtLanguage != null )
		{
			//==============================
			// 언어 선택 토글 처리 부분
			//==============================
			m_txtLanguage.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// mm_arrLanguage is read at click time; the preview response calls
					// performClick only after ParseChapterByLanguage has filled it.
					List<String> arrLanguage = mm_arrLanguage;
					CommonDialogList dlg = new CommonDialogList( BookDetailActivity_v3.this, new CommonDialogList.CommonDialogListListener() {
						
						@Override
						public void CommonDialogList_onItemSelected(
								int nItemIndex, Object sender) {
							CommonDialogList dl = (CommonDialogList) sender;
							dl.dismiss();
					    	// Shows the chosen language and requests audio for the first entry
					    	// stored for it, passing its "contentsKey" and "0".
					    	String strSelectedLang = arrLanguage.get(nItemIndex);
							m_txtLanguage.setText(strSelectedLang);
							Map<String, Object> data = mm_chapterList.get( strSelectedLang ).get( 0 );
					    	getAudioContents( (String) data.get("contentsKey"), "0" );
						}
						
						@Override
						public void CommonDialogList_onButtonClick(View v,
								int nButtonIndex, Object objTag, Object sender) {
							// The dialog cannot be cancelled, and its button 0 also selects the
							// first language, so closing it still starts the audio request.
							if ( nButtonIndex == 0 )
							{
								CommonDialogList dl = (CommonDialogList) sender;
								dl.dismiss();	
								String strSelectedLang = arrLanguage.get(0);
								m_txtLanguage.setText(strSelectedLang);
								Map<String, Object> data = mm_chapterList.get( strSelectedLang ).get( 0 );
						    	getAudioContents( (String) data.get("contentsKey"), "0" );
							}
						}
					}, new BaseAdapter() {
						
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							
							if (convertView == null) 
							{
								// A recycled row is reused; only the language title is rewritten.
								convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.v3_item_player_language, null);
							}
							
					    	String strLanguage = arrLanguage.get( position );
							
							TextView txtLangTitle = (TextView) convertView.findViewById( R.id.m_txtLangTitle );
							txtLangTitle.setText( strLanguage );
							
							return convertView;
						}
						
						@Override
						public long getItemId(int position) {
							return position;
						}
						
						@Override
						public Object getItem(int position) {
							return arrLanguage.get( position );
						}
						
						@Override
						public int getCount() {
							return arrLanguage.size();
						}
					} );
					dlg.setButtonAttrib( 0, getString( R.string.TEXT_CLOSE ) );
					dlg.setCancelable( false );
					dlg.showDialog();
				}
			});
		}

	}
	
	protected void onResume() 
	{
		super.onResume();
		
		if ( m_SensorManager != null && m_Accelerometer != null )
		{
			// Registered here and removed in onPause, so readings arrive only while the screen is
			// in front.
			m_SensorManager.registerListener( this, m_Accelerometer, SensorManager.SENSOR_DELAY_NORMAL );
		}
		
		if ( m_AG.getVisibility() == View.VISIBLE )
		{
			// The graph refresh runs every 200 ms while the screen is resumed.
			setAudioGraphTimer( true, 200 );
		}
	}
	
	public void onPause(){
		super.onPause(); 
		
		if ( m_SensorManager != null && m_Accelerometer != null )
		{
			m_SensorManager.unregisterListener( this );
		}
		
		// Stopping clears the loop flag and removes the pending task; the interval argument is not
		// used when stopping.
		setAudioGraphTimer( false, 1000 );
	}

	/**
	 * Swaps the plain book layout for the info fragment; hideBIView does the reverse.
	 */
	protected void showBIView() 
	{
		m_fgmtBookInfo.show();
		m_layoutBookInfo.setVisibility( View.GONE );
	}
	
	protected void hideBIView() 
	{
		m_fgmtBookInfo.hide();
		m_layoutBookInfo.setVisibility( View.VISIBLE );
		
		//==============================
		// Marquee 처리
		//==============================
		setMarquee();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the player so playback does not outlive the screen.
		if ( m_mp != null )
		{
			m_mp.onDestroy();
			m_mp = null;
		}
	}
	
	/**
	 * Enables the controls and switches them to their active images; the speed button is enabled
	 * only when the v3 media player is supported.
	 */
	public void showPlayer(){
		if ( MainApplication.getApp().IsSupportV3MediaPlayer() )
		{
			btnPlayRate.setAlpha( 1.0f );
			btnPlayRate.setEnabled( true );
		}
		else
		{
			btnPlayRate.setAlpha( 0.5f );
			btnPlayRate.setEnabled( false );
			btnPlayRate.setVisibility( View.GONE );
		}
		btnForward.setEnabled( true );
		btnBackward.setEnabled( true );
		audioProgressBar.setEnabled( true );
		btnPlaySleepIV.setEnabled( true );
		
		m_txtChapter.setText( R.string.MSG_ALREADY_READING );
		btnPlay.setImageResource(R.drawable.v3_player_play);
		btnPlayRate.setBackgroundResource(R.drawable.v3_player_speed);
		btnForward.setImageResource(R.drawable.v3_player_next);
		btnBackward.setImageResource(R.drawable.v3_player_prev);
		btnPlaySleepIV.setImageResource(R.drawable.v3_player_sleep);
		btnPlayRate.setTextColor(Color.argb(255, 255, 255, 255));
	}
	
	/**
	 * The speed button is disabled either way, but removed from layout only when the v3 media
	 * player is unsupported.
	 */
	public void hidePlayer(){
		if ( MainApplication.getApp().IsSupportV3MediaPlayer() )
		{
			btnPlayRate.setAlpha( 1.0f );
		}
		else
		{
			btnPlayRate.setAlpha( 0.5f );
			btnPlayRate.setVisibility( View.GONE );
		}
		btnPlayRate.setEnabled( false );
		btnForward.setEnabled( false );
		btnBackward.setEnabled( false );
		audioProgressBar.setEnabled( false );
		btnPlaySleepIV.setEnabled( false );
		
		m_txtChapter.setText( R.string.MSG_ALREADY_READING_NONE );
		btnPlay.setImageResource(R.drawable.v3_player_play_off);
		btnPlayRate.setBackgroundResource(R.drawable.v3_player_speed_off);
		btnForward.setImageResource(R.drawable.v3_player_next_off);
		btnBackward.setImageResource(R.drawable.v3_player_prev_off);
		btnPlaySleepIV.setImageResource(R.drawable.v3_player_sleep_off);
		btnPlayRate.setTextColor(Color.argb(80, 255, 255, 255));
	}
		
	/**
	 * Groups the preview entries by their "language" value; for entries with languages A, B, A the
	 * map holds A to [e0, e2] and B to [e1], the list holds [A, B], and the label shows A and
	 * becomes visible.
	 */
	protected void ParseChapterByLanguage( List<Map<String, Object>> dataList )
	{
		mm_chapterList 	= new HashMap<String, List<Map<String,Object>>>();
		mm_arrLanguage	= new ArrayList<String>();
		
		String strFirstLang = "";
		int nVisible = View.GONE;
		
		// A single entry is stored under m_strLanguage with the label hidden and mm_arrLanguage
		// left empty; an empty list throws IndexOutOfBoundsException at get(0).
		if ( dataList.size() > 1 )
		{
			for ( int i = 0; i < dataList.size(); i++ )
			{
				String strLangName = (String) dataList.get(i).get("language");
				List<Map<String, Object>> lst 	= null;
				// The first time a language appears it gets its own list and a place in
				// mm_arrLanguage, so the dialog lists languages in first-seen order.
				if ( !mm_chapterList.containsKey( strLangName ) )
				{
					lst	 = new ArrayList<Map<String,Object>>();
					mm_chapterList.put( strLangName, lst );
					
					mm_arrLanguage.add( strLangName );
				}
				else
				{
					lst	 = mm_chapterList.get( strLangName );
				}
				
				lst.add( dataList.get( i ) );
				
				// The label starts on the first entry whose language name is not empty.
				if ( strFirstLang.length() == 0 )
					strFirstLang = strLangName;
			}
			nVisible = View.VISIBLE;
		}
		else
		{
			nVisible = View.INVISIBLE;
			strFirstLang = m_strLanguage;
			List<Map<String, Object>> lst	 = new ArrayList<Map<String,Object>>();
			lst.add( dataList.get( 0 ) );
			mm_chapterList.put( strFirstLang, lst );
		}
		
		m_txtLanguage.setVisibility( nVisible );
		m_txtLanguage.setText( strFirstLang );
	}
	
	/**
	 * Shows the audiobook error message; closing it goes back through onBackPressed.
	 */
	public void onErrorBook1(){
		alertMsg("", getString(R.string.MSG_ALREADY_READING_ERR),
				new CloseCallBack1() {
					
					@Override
					public void onClose(int type) {
						BookDetailActivity_v3.this.onBackPressed();
					}
				});
	}
	
	/**
	 * Always releases any previous player first, then chooses the implementation by support for
	 * the v3 media player; the order init, reset, setPath matters because setPath is what sets the
	 * load-error state checked next.
	 */
	public void initPlayer( String strAuthKey ){
		
		if ( m_mp != null )
		{
			m_mp.onDestroy();
			m_mp = null;
		}
		
		if ( MainApplication.getApp().IsSupportV3MediaPlayer() )
		{
			m_mp 	= new ExoPlayerProgress();
		}
		else
		{
			m_mp 	= new MediaPlayerStatic();
		}
		
		m_mp.init( this, musicPlayerEvent );
		m_mp.reset();
		m_mp.setPath( strAuthKey );
		
		// 플레이어 로딩 에러 시 안내 후 플레이어 비활성화
		if ( m_mp.isLoadError() )
		{
			toast( getString( R.string.MSG_ALREADY_READING_NOT ) );
			hidePlayer();
		}
		else
		{
			// 플레이 시작
			m_mp.start();
		}
	}
	
	public void setDuration(){
		try {
			// Removing the pending task first keeps only one refresh loop, however often this is
			// called.
			mHandler.removeCallbacks(mUpdateTimeTask);
			if ( m_mp != null )
			{
				long totalDuration = m_mp.getDuration();
				long currentDuration = m_mp.getCurrentPosition();

				audioTotalDurationLabel.setText("" + Utils.milliSecondsToTimer(totalDuration));
				audioCurrentDurationLabel.setText("" + Utils.milliSecondsToTimer(currentDuration));

				// Utils converts the position into the seek bar's progress value;
				// onStopTrackingTouch uses Utils.progressToTimer to convert back.
				int progress = (int) (Utils.getProgressPercentage(currentDuration, totalDuration));
				audioProgressBar.setProgress(progress);

				// The task is posted again only while playing, so a pause or stop ends the refresh
				// loop after one last update.
				if (m_mp.isPlaying()) {
					mHandler.postDelayed(mUpdateTimeTask, 100);
				}
			}
		} catch ( Exception ex ) {
			Log.e(TAG, "Error setDuration() :" + ex.toString() );
		}
	}
	
	@Override
	public void getAuthURL(String authKey) {
		
		// 자동재생 시작 전 기존 재생 음원들 중지
		MainApplication.getApp().doStopBackground();
		
		showPlayer();
		initPlayer(authKey);
		
	}

	/**
	 * Loads the cover twice: plainly into the bookmark image, and blurred into the backdrop
	 * through PostRenderFirstDisplayListener; tapping the bookmark image opens the info fragment.
	 */
	public void setBookData() {
		setTitle( title );
		ImageView playBookMarkIV = (ImageView)findViewById(R.id.playBookMarkIV);
		
		getImageLoader().displayImage(ImageUtil.getPath(coverUrl), playBookMarkIV, options, animateFirstListener);
		
		ImageView imBack = (ImageView)findViewById(R.id.imBack);
		getImageLoader().displayImage(ImageUtil.getPath(coverUrl), imBack, options, new PostRenderFirstDisplayListener() );
		
		playBookMarkIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBIView();
			}
		});
		
		// 수화 영상 버튼: 영상이 있는 책만 활성화
		View v = findViewById( R.id.m_btnUrl1 );
		// The video button is half-transparent and disabled unless videoCnt is above zero.
		v.setAlpha( videoCnt > 0 ? 1.0f : 0.5f );
		v.setEnabled( videoCnt > 0 );
		v.setOnClickListener( this );
	}
	
	public void goVideoList( String bookId, String title, String coverUrl ) 
	{
		// Sends the book's cpId field together with the given book values and a fixed "chargedDiv"
		// of "01".
		Bundle bundle = new Bundle();
		
		bundle.putString( "cpId",cpId);
		bundle.putString( "chargedDiv","01");
		bundle.putString( "bookId",bookId );
		bundle.putString( "title",title );
		bundle.putString( "coverUrl",coverUrl );
		goActivity( VideoListActivity_v3.class, bundle, 0 );
    }					    
	
	public void preViewPlay() {
		// Uses the same listener as the detail request; the listener tells the two responses apart
		// by their API address.
		Thechaek_JsonapiParser.getAudioBookProview( m_context, ikwHttpUrlConnectionListener, bookId );
	}

	public void onBackPressed(){
		// After the normal back handling, the number of activities in the top running task
		// decides: a positive count finishes this screen, zero opens the main view.
		super.onBackPressed();
		finish();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int taskCnt = am.getRunningTasks(3).get(0).numActivities;
		if ( taskCnt > 0 )
		{
			finish();
		}
		else
		{
			goActivity( MainViewActivity_v3.class, 1 );
		}
	}
	
	public void play() {
		try {
			// Only starts a stopped or paused player; an already playing one is left alone.
			if ( m_mp != null && !m_mp.isPlaying() ) {
				m_mp.start();
				btnPlay.setImageResource(R.drawable.v3_player_pause);
				toast(getString( R.string.MSG_START_READING ) );
			}
		} catch ( Exception e ) {
			Log.e(TAG, "Error :" + e.toString() );
		}
	}

	public void playOrPause() {
		try {
			if (m_mp != null)
			{
				// Toggles playback; the icon and toast change through the player's PLAY and PAUSE
				// events, not here.
				if (m_mp.isPlaying()) {
					m_mp.pause();
				} else {
					m_mp.start();
				}
			}
		} catch ( Exception e ) {
			Log.e(TAG, "Error :" + e.toString() );
		}
	}
	
	@Override
	public void onClick(View v ) {
		switch( v.getId() )
		{
			case R.id.bt_back:
				DoBackButton();
				break;
			// Toggles the favourite in the database and the icon; adding stores m_strJsonData_book
			// as the book's payload.
			case R.id.m_btnFavorite:
				if ( dbHandler != null ) 
				{
					if ( !m_bIsFavorityBook ) 
					{
						toast( getString( R.string.MSG_FAVORITE_ADD ) );
						m_bIsFavorityBook = true;
						dbHandler.addFavoriteBook( bookId, "NULL", m_strJsonData_book );
						ImageButton favBtn = (ImageButton) findViewById( R.id.m_btnFavorite );
						favBtn.setImageResource( R.drawable.v3_player_favorite_on );
					} 
					else 
					{
						toast( getString( R.string.MSG_FAVORITE_DEL ) );
						m_bIsFavorityBook = false;
						dbHandler.delFavoriteBook( bookId );					
						ImageButton favBtn = (ImageButton) findViewById( R.id.m_btnFavorite );
						favBtn.setImageResource( R.drawable.v3_player_favorite );
					}
				}
				break;
			case R.id.m_btnUrl1:
				goVideoList( bookId, title, coverUrl );
				break;
			case R.id.playerPlayIV: 
				// m_bPreview is true from the start, so a click toggles playback through
				// playOrPause.
				if ( m_bPreview ) 
				{
					playOrPause();
				} 
				else 
				{
					toast(getString(R.string.MSG_ALREADY_READING_NOT));
				}
				break;
			case R.id.playRate:
				// The speed popup needs a player, because it reads and sets m_mp's speed.
				if ( m_mp != null )
					showPlaySpeedPopup( this );
				break;
			default:
				break;
		}
	}
	
	/**
	 * Converts the size from dp to pixels and places the popup at p in screen pixels; the popup is
	 * kept in m_popupWindow, replacing the previous one, and the inflated view is returned so the
	 * caller can reach the volume seek bar.
	 */
	private View showVolumnPopup( Activity context, Point p, Point size ) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( LAYOUT_INFLATER_SERVICE );
		View layout = layoutInflater.inflate( R.layout.v3_popup_volumn, null);
		m_popupWindow = new PopupWindow( context );
		
		m_popupWindow.setContentView( layout );
		
		int width 				= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.x, getResources().getDisplayMetrics());
		int height 				= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.y, getResources().getDisplayMetrics());
		
		m_popupWindow.setWidth( width );
		m_popupWindow.setHeight( height );
		m_popupWindow.setFocusable( true );
		m_popupWindow.setBackgroundDrawable( new ColorDrawable( 0 ) );
		
		int OFFSET_X = 0;
        int OFFSET_Y = 0;

        // Clear the default translucent background
        m_popupWindow.setBackgroundDrawable( new ColorDrawable( 0 ) );

        // Displaying the popup at the specified location, + offsets.
        m_popupWindow.showAtLocation( layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y );
        
    	return layout;
	}
	
	/**
	 * Shows a centred popup 200 dp wide and as tall as its measured content, with the previous,
	 * current and next speeds; at 1.0 it reads 0.9x, 1.0x, 1.1x.
	 */
	private View showPlaySpeedPopup( Activity context ) {
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( LAYOUT_INFLATER_SERVICE );
		View content = layoutInflater.inflate( R.layout.v3_popup_playspeed, null);
		PopupWindow speedPopup = new PopupWindow( context );
		
		speedPopup.setBackgroundDrawable(new ColorDrawable( 0x00000000 ) );
		speedPopup.setContentView( content );		
		WindowManager wm 				= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		content.setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		content.measure( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		int width 				= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
		int screenWidth 		= wm.getDefaultDisplay().getWidth();
		int screenHeight 		= wm.getDefaultDisplay().getHeight();
		int nLeft 				= screenWidth / 2 - width / 2;
		int nTop 				= screenHeight / 2 - content.getMeasuredHeight() / 2;
		speedPopup.setFocusable( true );
		speedPopup.setWidth( width );
		speedPopup.setHeight( content.getMeasuredHeight() );
		
		speedPopup.showAtLocation( content, Gravity.CENTER, 0, 0 );
		
		try
		{
			final TextView txtRatePrev 			= (TextView) content.findViewById( R.id.m_ps_rate_prev );
			final TextView txtRateCur 			= (TextView) content.findViewById( R.id.m_ps_rate_cur );
			final TextView txtRateNext 			= (TextView) content.findViewById( R.id.m_ps_rate_next );
			final ImageButton btnSlow 			= (ImageButton) content.findViewById( R.id.m_btnSlow );
			final ImageButton btnFast 			= (ImageButton) content.findViewById( R.id.m_btnFast );
			
			float fCurSpeed 					= m_mp.getSpeed();
			
			txtRatePrev.setText( String.format( "%.1fx", fCurSpeed - m_fSpeedSeedValue ) );
			txtRateCur.setText( String.format( "%.1fx", fCurSpeed ) );
			txtRateNext.setText( String.format( "%.1fx", fCurSpeed + m_fSpeedSeedValue ) );
			
			// At the bounds the matching button is disabled and the label beyond it hidden; at 0.5
			// the slow button is off and 0.4x is not shown.
			if ( fCurSpeed <= m_fMinSpeed ) {
				fCurSpeed = m_fMinSpeed;
				btnSlow.setEnabled( false );
				txtRatePrev.setVisibility( View.INVISIBLE );
			}
			
			if ( fCurSpeed >= m_fMaxSpeed ) {	
				fCurSpeed = m_fMaxSpeed;
				btnFast.setEnabled( false );
				txtRateNext.setVisibility( View.INVISIBLE );
			}
			
			Button btnClose = ( Button ) content.findViewById( R.id.m_btnClose );
			btnClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					try {
						if ( speedPopup != null )
						{
							speedPopup.dismiss();
						}
					} catch(Exception e) {}
				}
			});
			
			// Each tap reads the speed from the player again, so the popup follows the real rate;
			// from 0.6 a step reaches the 0.5 floor, which is clamped and disables this button.
			btnSlow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					float fCurSpeed = m_mp.getSpeed();
					fCurSpeed -= m_fSpeedSeedValue;
					if ( fCurSpeed <= m_fMinSpeed ) {
						fCurSpeed = m_fMinSpeed;
						btnSlow.setEnabled( false );
						txtRatePrev.setVisibility( View.INVISIBLE );
					} else {
						btnSlow.setEnabled( true );
					}
					// Slowing down always leaves room to speed up again, so the fast side is
					// re-enabled.
					txtRateNext.setVisibility( View.VISIBLE );
					btnFast.setEnabled( true );
					m_mp.setSpeed( fCurSpeed );
					
					txtRatePrev.setText( String.format( "%.1fx", fCurSpeed - m_fSpeedSeedValue ) );
					txtRateCur.setText( String.format( "%.1fx", fCurSpeed ) );
					txtRateNext.setText( String.format( "%.1fx", fCurSpeed + m_fSpeedSeedValue ) );
				}
			});
			
			// From 2.9 a step reaches 3.0, which is clamped and disables this button; the slow
			// side is always re-enabled.
			btnFast.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					float fCurSpeed = m_mp.getSpeed();
					fCurSpeed += m_fSpeedSeedValue;
					if ( fCurSpeed >= m_fMaxSpeed ) {
						fCurSpeed = m_fMaxSpeed;
						btnFast.setEnabled( false );
						txtRateNext.setVisibility( View.INVISIBLE );
					} else {
						btnFast.setEnabled( true );
					}
					btnSlow.setEnabled( true );
					txtRatePrev.setVisibility( View.VISIBLE );

					m_mp.setSpeed( fCurSpeed );
					
					txtRatePrev.setText( String.format( "%.1fx", fCurSpeed - m_fSpeedSeedValue ) );
					txtRateCur.setText( String.format( "%.1fx", fCurSpeed ) );
					txtRateNext.setText( String.format( "%.1fx", fCurSpeed + m_fSpeedSeedValue ) );
				}
			});
			
		}
		catch ( Exception ex )
		{
			Log.d(TAG, "EX22: " + ex.getMessage() );
		}

    	return content;
	}
	
	/**
	 * Dragging does not seek; the position changes only when the touch ends.
	 */
	@Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The progress seek bar is enabled only by showPlayer, which getAuthURL calls just before
     * initPlayer creates m_mp.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "onStopTrackingTouch>> seekBar.getProgress() : " + seekBar.getProgress() );
		Log.d(TAG, "onStopTrackingTouch>> mp.getDuration() :" + m_mp.getDuration() );
        // 진행바 위치에 해당하는 재생 위치로 이동
        int currentPosition = Utils.progressToTimer(seekBar.getProgress(), m_mp.getDuration() );
        m_mp.seekTo( currentPosition );
    }
    
	@Override
	public void BookInfoFragment_onClickControl( BookInfoFragment sender, int nControlIndex ) 
	{
		// Any control in the info fragment closes it and brings back the plain book layout.
		hideBIView();
	}

//******************************************************************************
	// Accelerometer Sensor Method
//******************************************************************************			
	@Override
	public void onSensorChanged( SensorEvent event ) 
	{
		if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) 
		{	
			int nOldX = m_sensorX;
			int nOldY = m_sensorY;
			
            // Each reading moves the offset by twice the acceleration, cut to int: x = 3.0
            // subtracts 6 and y = 9.8 adds 19, so a held tilt drifts the backdrop until it reaches
            // ±250.
            m_sensorX -= (int) (event.values[0] * 2 );
            m_sensorY += (int) (event.values[1] * 2 );
            if ( m_sensorX > 250 )
            	m_sensorX = 250;
            if ( m_sensorX < -250 )
            	m_sensorX = -250;
            if ( m_sensorY > 250 )
            	m_sensorY = 250;
            if ( m_sensorY < -250 )
            	m_sensorY = -250;
            
            // The backdrop is redrawn only when an offset really changed, for example not while
            // already pinned at a clamp.
            if ( nOldX != m_sensorX || nOldY != m_sensorY )
            {
			    runOnUiThread(new Runnable() {
			        public void run() {
				    	ImageView imBack = (ImageView)findViewById(R.id.imBack);		    	
						// Until the blurred cover has loaded there is no base matrix, so nothing
						// moves.
						if ( m_matIMBack != null )
						{
							// Copies the base matrix each time, so offsets are applied to the
							// original position instead of piling up.
							Matrix mat = new Matrix( m_matIMBack );
							mat.postTranslate( m_sensorX, m_sensorY );
							imBack.setImageMatrix( mat );
						}                            
			        }
			    });  
            
            }
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Blurs the loaded cover with radius 2 and scales it to fill the view plus the 500 px margin,
	 * centred; for a 1000x800 view and a 300x300 blur, fX = 5 and fY ≈ 4.33, the scale is 5, and
	 * the 1500x1500 result is moved by (-250, -350).
	 */
	private static class PostRenderFirstDisplayListener extends SimpleImageLoadingListener 
	{
		/**
		 * Shared by all instances; each successful load adds its URI.
		 */
		static final List<String> 		displayedImages 			= Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage ) 
		{
			if ( loadedImage != null )
			{
				try
				{
					ImageView imageView 	= (ImageView) view;					
					Bitmap bmBlur 			= AudioPlayActivity_v4.blurfast(loadedImage, 2 );
					float fX 				= (float) ( imageView.getWidth() + m_nIMBackMaxW ) / ( bmBlur.getWidth() );
					float fY 				= (float) ( imageView.getHeight() + m_nIMBackMaxH ) / ( bmBlur.getHeight() );
					float fScale 			= Math.max( fX, fY );
					
					Matrix mat 				= new Matrix();
					mat.setScale( fScale, fScale );
					mat.postTranslate( ( imageView.getWidth() - bmBlur.getWidth() * fScale ) / 2.0f, ( imageView.getHeight() - bmBlur.getHeight() * fScale ) / 2.0f );
					// Saved so onSensorChanged can copy it and add the tilt offset.
					m_matIMBack = mat;
					imageView.setImageMatrix( mat );
					
					imageView.setImageBitmap( bmBlur );
					
					displayedImages.add( imageUri );
					imageView.setVisibility( View.VISIBLE );
				}
				catch ( Exception ex )
				{
					ex.printStackTrace(); 
				}
			}
		}
	}

// AudioGraph Timer 처리 
	public void setAudioGraphTimer( boolean bStart, int ms )
	{
		m_bShowAudioGraph = bStart;
		if ( mHandler != null )
		{
			if ( bStart )
			{
				m_msAudioGraph = ms;
				mHandler.postDelayed( mAudioGraphTask, ms );
			}
			else
			{
				mHandler.removeCallbacks( mAudioGraphTask );
			}
		}
	}
	
	/**
	 * Receives every response started with this listener: both the book-detail request from
	 * onCreate and the audio-preview request from preViewPlay. A non-200 code to the book-detail
	 * request shows the network-failure dialog; one to the preview request is ignored.
	 */
	IKWHttpUrlConnectionListener ikwHttpUrlConnectionListener = new IKWHttpUrlConnectionListener() {

		@Override
		public void onCommFinished (	KWHttpUrlConnection2AsyncTask kwHttpUrlConnection2AsyncTask, KWHttpUrlConnection2 kwHttpUrlConnection2	) {
			try {
				
				String strApi = kwHttpUrlConnection2.getAPI();
				
				// A non-200 code shows the network failure only while no book detail has been
				// stored; otherwise it is ignored.
				if(kwHttpUrlConnection2.getResponseCode() == HttpURLConnection.HTTP_OK){
					Map<String, Object> result = kwHttpUrlConnection2.getResponseDateToMap();
					
					    	if ("http://service.bookstore.example/apis/rest/mc/mcbbook/cdn/previewAudio/info2".equals(strApi))
					    	{
					    		//------------------------------
								// 오디오북 언어별 등록된 컨텐츠 정보에 대한 파싱 후 리스트 생성
					    		//------------------------------
								@SuppressWarnings("unchecked") 
					    		List<Map<String, Object>> dataList 	= (List<Map<String, Object>>) result.get("data");
								// The same preview handling as in httpResponse.onSuccess: a null
								// list is a book error, one entry requests audio at once, more
								// open the language dialog.
								if ( dataList != null )
								{
									ParseChapterByLanguage( dataList );
									
									//------------------------------
									// 언어 별 등록된 챕터 정보가 하나 이상일 경우 언어 선택 가능
									// 하나 일 경우 고정 언어가 된다.
									//------------------------------
									if ( dataList.size() > 1 )
									{
										// The dialog's selection or its close button calls
										// getAudioContents for the chosen or first language.
										m_txtLanguage.performClick();
									}
									else
									{
										// The single entry is stored under the label's text, so
										// this lookup finds it.
										String strTmp = m_txtLanguage.getText().toString();
										Map<String, Object> data = mm_chapterList.get( strTmp ).get( 0 );
								    	getAudioContents((String) data.get("contentsKey"), "0");
									}
								}
								else
								{
									onErrorBook1();
								}
					    	}
					    	else
					    	{
								@SuppressWarnings("unchecked")
								List<Map<String, Object>> dataList 	= (List<Map<String, Object>>)result.get("data");
								// As in httpResponse.onSuccess, an empty non-null list shows the
								// network-failure dialog and a null list shows onErrorBook1.
								if ( dataList != null && ( dataList.size() > 0 ) ) {
									// The same detail handling as in httpResponse.onSuccess:
									// fields, notice, cover, favourite payload and state, author,
									// then the delayed preview request.
									bookData 	 = dataList.get(0);
									
									bookId 		 = CommonUtil.getString( bookData, "bookId" );
									cpId 		 = CommonUtil.getString( bookData,  "cpId" );
									cpName 		 = CommonUtil.getString( bookData,  "publisher" );
									title 		 = CommonUtil.getString( bookData,  "title" );
									coverUrl 	 = CommonUtil.getString( bookData,  "coverUrl" );
									author 		 = CommonUtil.getString( bookData,  "author" );
									serviceType  = CommonUtil.getString( bookData,  "serviceType" );
									bookDiv 	 = CommonUtil.getString( bookData,  "bookDiv" );
									// parseInt throws NumberFormatException on a non-numeric
									// videoCnt; the outer catch prints it and shows an error, so the fields
									// already set stay, and the rest of this branch, including the
									// preview request, is skipped.
									videoCnt 	 = Integer.parseInt( CommonUtil.getString( bookData,  "videoCnt", "0" ) );
									m_strLanguage = CommonUtil.getString( bookData,  "languageName", getString(R.string.TEXT_KOREAN ));
									
									setNotice( "1", cpId, bookId );
									setBookData();
									
									// The "content" entry is removed before the detail is kept as
									// the favourite payload.
									JSONObject jsonData = new JSONObject( bookData );
									jsonData.remove( "content" );
									String strJsonData = jsonData.toString();
									{
										m_strJsonData_book = strJsonData;
										
										if ( m_fgmtBookInfo != null ) {
											m_fgmtBookInfo.setBookInfo( bookData );
										}
										// 즐겨찾기 버튼 활성화 및 즐겨찾기 아이콘 세팅
										ArrayList<Map<String, Object>> arrFB = dbHandler.getFavoriteBookList( bookId );
										// Turns the favourite state on when the database already
										// holds this book.
										if ( arrFB.size() > 0 ) {
											m_bIsFavorityBook = true;
											ImageButton favBtn = (ImageButton) findViewById( R.id.m_btnFavorite );
											favBtn.setImageResource( R.drawable.v3_player_favorite_on );
										}
										//==============================
										// Heading 정보 표기 처리
										//==============================
										TextView bookAuthorTV22 	 = (TextView) findViewById( R.id.bookAuthorTV22 );
										if(bookAuthorTV22 != null){
											bookAuthorTV22.setText( author );
										}
									}
									
									// Posts from the UI thread after 500 ms; the preview response
									// comes back to this same listener.
									runOnUiThread(new Runnable(){
										@Override
										public void run(){
											Handler handler = new Handler();
											handler.postDelayed( new Runnable() {
												@Override
												public void run() 
												{
													try 
													{
														preViewPlay();		// 이 부분 때문에 RunOnUI 처리한다. 미리듣기 정보를 통해 오디오북 플레이 시작
													} catch (Exception e) { }
												}	// end of run();
											}, 500 );		// end of Runnable
										}	// end of run();
									});		// end of runOnUiThread
								} 
								else if ( dataList == null )
								{
									onErrorBook1();
								}
								else
								{
									// An empty list shows the network-failure dialog.
									httpResponse.onError(result);
								}
							}
					    }
					    else if ( m_strJsonData_book.length() == 0 )
					    {
					    	// The argument is not read by onError, so null is passed.
					    	httpResponse.onError(null);
					    }
			} catch (Exception ex) {
				ex.printStackTrace();
				// Only a failed book detail is reported; a book without a preview keeps its detail.
				if ( m_strJsonData_book.length() == 0 ) onErrorBook1();
			}
		}
	};
}
