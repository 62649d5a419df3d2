/*
 * Plays an audiobook screen by screen: it takes a tag or book ID from an intent or an NFC scan,
 * fetches the book's info, then its chapter list, then a stream address for one chapter, which the
 * shared background player plays. The two fetches report to m_bookListener, which routes to
 * onBookInfo and then onChapterList, and the stream address arrives through getAuthURL. The
 * m_strReq* fields hold the request while it is in flight, the m_str/m_n* fields hold the book on
 * screen, and the m_strPlay* fields hold the chapter the player is actually playing. Playback
 * position goes into the DB tag row on pause, back, chapter start and completion, and the next
 * load of the book resumes from that row.
 */
package com.soltaza.thechaek.v3;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.CloseCallBack1;
import com.soltaza.thechaek.v3.addin.Thechaek_JsonapiParser;
import com.soltaza.thechaek.v3.common.ImageUtil;
import com.soltaza.thechaek.v3.db.DBHander_v3;
import com.soltaza.thechaek.v3.dialog.SleepTimerDialog_v3;
import com.soltaza.thechaek.v3.dialog.VolumnControlDialog_v3;
import com.soltaza.thechaek.v3.musicplayer.IMusicPlayerCallback;
import com.soltaza.thechaek.v3.musicplayer.MediaPlayerBackground;
import com.soltaza.thechaek.v3.network.IKWHttpUrlConnectionListener;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2AsyncTask;
import com.soltaza.thechaek.v3.sub.BookChapterBookmarkInfoFragment;
import com.soltaza.thechaek.v3.sub.BookInfoFragment;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talviza.android.common.util.CommonUtil;
import com.talviza.android.common.util.Utils;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 오디오북 플레이어: NFC 태그, 최근 읽은 책, 홈 목록, 미니 플레이어, 결제 완료 화면이 띄운다.
 * 책 정보(태그/도서 ID)와 목차를 받아 MusicService_v4(MediaPlayerBackground)로 챕터를 재생하고,
 * 재생 중인 책을 MainApplication에 넘겨 미니 플레이어와 알림이 같은 재생을 보게 한다.
 */
public class AudioPlayActivity_v4 extends NfcReaderActivity_v3 implements OnClickListener, OnSeekBarChangeListener,
		BookInfoFragment.BookInfoFragmentListener, BookChapterBookmarkInfoFragment.BookChapterBookmarkInfoFragmentListener
{
	/**
	 * Both addresses are compared against getAPI() in m_bookListener to decide whether a response
	 * is book info or a chapter list.
	 */
	private static final String	API_TAG_INFO 		= "http://service.bookstore.example/apis/rest/mc/tag/info";
	private static final String	API_AUDIO_LIST 		= "http://service.bookstore.example/apis/rest/mc/mcbbook/audio/list";
	
	// getFullURL 의 audiotype: "0" 미리듣기(BookDetail), "2" 수화 영상(VideoList), 본 음원은 "1"
	private static final String	AUDIOTYPE_BOOK 		= "1";
	// 무료 도서 목록에서 태그 없이 띄울 때 uid 로 오는 값
	private static final String	UID_FREEBOOK 		= "OKK";
	
	// 재생 콜백을 받고 있는 플레이어 화면 (한 번에 하나)
	private static AudioPlayActivity_v4	s_actCallbackOwner = null;
	
	// 취침 예약: 화면이 닫혀도 백그라운드 재생을 멈출 수 있게 앱 수명으로 둔다
	private static final Handler 	s_sleepHandler 		= new Handler(Looper.getMainLooper());
	/**
	 * Static, so a pending timer still fires after this screen is gone. It pauses a playing
	 * player; if nothing is playing but a chapter stream is still awaited, clearing the flag makes
	 * getAuthURL drop that stream, so a timer that fires mid-load does not start playback.
	 */
	private static final Runnable 	s_sleepTask 		= new Runnable() {
		@Override
		public void run() {
			MediaPlayerBackground mp = MainApplication.getApp().getMediaControl();
			if ( mp != null && mp.isPlaying() )
				mp.pause();
			else if ( s_actCallbackOwner != null )
				s_actCallbackOwner.m_bWaitAuthURL = false;	// 다음 챕터를 받는 중이면 그 재생을 취소한다
		}
	};
	
	/**
	 * Created in onCreate; stores chapter lists, resume positions (addTag/getTag), recent books
	 * and bookmarks.
	 */
	DBHander_v3 					dbHandler;
	MediaPlayerBackground 			m_mp 				= null;
	
	private BookInfoFragment		m_fgmtBookInfo 		= null;
	private BookChapterBookmarkInfoFragment m_fgmtChapter = null;
	private boolean 				m_bBookInfoShown 	= false;
	private boolean 				m_bChapterShown 	= false;
	
	private TextView 				audioCurrentDurationLabel,
									audioTotalDurationLabel;
	private SeekBar 				audioProgressBar;
	private TextView				m_txtChapter		= null;
	private ImageButton 			btnPlay 			= null;
	private Button					btnPlayRate 		= null;
	private ImageButton				btnForward 			= null;
	private ImageButton				btnBackward 		= null;
	private ImageButton				btnPlaySleepIV 		= null;
	
	/**
	 * True while the user drags the seek bar, so setDuration does not move the thumb under the
	 * finger.
	 */
	private boolean					m_bAdjustSeekBar 	= false;
	/**
	 * True when the caller passed FROM; onBackPressed then skips opening the home screen.
	 */
	private boolean					m_bFrom 			= false;
	
	// 화면에 띄운 책
	private Map<String, Object> 	m_mapBookInfo 		= null;
	private List<Map<String, Object>> m_listChapter 	= null;
	private String 					m_strBookID 		= "";
	private String 					m_strTagID 			= "";
	private int 					m_nCurIdx 			= 0;
	
	// 요청 중인 책 (tag/info 응답 때 쓴다)
	private String 					m_strReqUid 		= "";
	private String 					m_strReqBookID 		= null;
	private String 					m_strReqFreeDate 	= "";
	private boolean 				m_bReqTagDetect 	= false;
	
	// getFullURL 응답을 기다리는 챕터 재생 요청
	private boolean 				m_bWaitAuthURL 		= false;
	private int 					m_nStartSeek 		= 0;
	
	// 서비스가 재생 중인 챕터 (재생 위치 저장용)
	private String 					m_strPlayBookID 	= "";
	private String 					m_strPlayTagID 		= "";
	private String 					m_strPlayPageNo 	= "";
	/**
	 * -1 means this screen has not started a chapter yet, which blocks savePlayPosition.
	 */
	private int 					m_nPlayIdx 			= -1;
	/**
	 * Starts true and is set false only by INIT/PLAY events, getAuthURL or backToPlay; while true,
	 * play restarts the chapter from 0 and no position is saved.
	 */
	private boolean 				m_bStopped 			= true;
	
	// 배속 설정
	private float					m_fSpeedSeedValue 	= 0.1f;
	private float					m_fMaxSpeed 		= 3.0f;
	private float					m_fMinSpeed 		= 0.5f;
	
	/**
	 * Receives state events from the background player; attachPlayer points it here, and it stays
	 * registered after this screen closes until another player screen attaches.
	 */
	IMusicPlayerCallback musicPlayerEvent = new IMusicPlayerCallback() {
		
		@Override
		public void event(String eventType) 
		{
			// INIT only clears the stopped flag; the pause icon waits for an actual PLAY event.
			if ( eventType.equals( EVENT_TYPE_INIT ) || eventType.equals( EVENT_TYPE_PLAY ) )
			{
				m_bStopped = false;
				if ( eventType.equals( EVENT_TYPE_PLAY ) )
					btnPlay.setImageResource( R.drawable.v3_player_pause );
			}
			else if ( eventType.equals( EVENT_TYPE_PAUSE ) )
			{
				btnPlay.setImageResource( R.drawable.v3_player_play );
				// Pausing is one of the points where the resume position is written.
				savePlayPosition();
			}
			else if ( eventType.equals( EVENT_TYPE_STOP ) )
			{
				m_bStopped = true;
				btnPlay.setImageResource( R.drawable.v3_player_play );
			}
			else if ( eventType.equals( EVENT_TYPE_COMPLATE ) )
			{
				// Marked stopped before advancing, so savePlayPosition ignores the finished
				// chapter until getAuthURL starts the next one.
				m_bStopped = true;
				btnPlay.setImageResource( R.drawable.v3_player_play );
				// 챕터가 끝나면 다음 챕터, 마지막 챕터면 다음에 처음부터 듣도록 위치만 돌려 둔다
				if ( m_listChapter != null && m_nPlayIdx + 1 < m_listChapter.size() && m_strPlayBookID.equals( m_strBookID ) )
				{
					playAudioContents( m_nPlayIdx + 1, 0 );
				}
				else if ( m_strPlayBookID.length() > 0 )
				{
					// Resets the saved row to chapter 0, time 0, so the next open starts the book
					// from the beginning.
					dbHandler.addTag( m_strPlayBookID, m_strPlayTagID, 0, "", 0 );
				}
			}
			else if ( eventType.equals( EVENT_TYPE_CHG_SPEED ) )
			{
				if ( btnPlayRate != null && m_mp != null )
					btnPlayRate.setText( String.format( "%.1f", m_mp.getSpeed() ) );
			}
			else if ( eventType.equals( EVENT_TYPE_ERR ) || eventType.equals( EVENT_TYPE_ERR_LOADING ) || eventType.equals( EVENT_TYPE_ERR_HTTP ) )
			{
				m_bStopped = true;
				btnPlay.setImageResource( R.drawable.v3_player_play );
				toast( getString( R.string.MSG_PLAYER_NOT ) );
			}
			
			// Every event, including unknown types, refreshes the time labels and progress bar.
			setDuration();
		}
	};
	
//******************************************************************************
	// 도서(태그) 정보, 목차 조회 응답
//******************************************************************************
	IKWHttpUrlConnectionListener m_bookListener = new IKWHttpUrlConnectionListener() {
		
		// Both book-info and chapter-list requests end here; strApi decides which handler runs.
		@Override
		public void onCommFinished( KWHttpUrlConnection2AsyncTask kwHttpUrlConnection2AsyncTask, KWHttpUrlConnection2 kwHttpUrlConnection2 ) 
		{
			String strApi = kwHttpUrlConnection2.getAPI();
			
			// 태그 요청이 끝나면 (성공, 실패 모두) 다음 태그를 다시 받는다
			if ( API_TAG_INFO.equals( strApi ) )
				m_bCanStartAudioPlayActivity = true;
			
			if ( isFinishing() )
				return;
			
			// Stays null on a non-200 code or a parse exception, and both cases end in the network
			// error alert.
			Map<String, Object> result = null;
			try 
			{
				if ( kwHttpUrlConnection2.getResponseCode() == HttpURLConnection.HTTP_OK )
					result = kwHttpUrlConnection2.getResponseDateToMap();
			} 
			catch ( Exception ex ) 
			{
				ex.printStackTrace();
			}
			
			if ( result == null )
			{
				onErrorBook( R.string.MSG_NET_FAIL );
			}
			else if ( API_TAG_INFO.equals( strApi ) )
			{
				onBookInfo( result );
			}
			else if ( API_AUDIO_LIST.equals( strApi ) )
			{
				onChapterList( result );
			}
		}
	};
	
//******************************************************************************
	// OnCreate Method.
//******************************************************************************	
	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		// The layout must be set before the fragments and views are looked up below.
		setContentView( R.layout.v3_activity_audioplay_v4 );
		
		FragmentManager fm = getFragmentManager();
		// Both fragments come from the layout and report back through this activity's listener
		// methods.
		m_fgmtBookInfo 	= (BookInfoFragment) fm.findFragmentById( R.id.m_fgmtBookInfo );
		m_fgmtBookInfo.setListener( this );
		m_fgmtChapter 	= (BookChapterBookmarkInfoFragment) fm.findFragmentById( R.id.m_fgmtChapterBookmark );
		m_fgmtChapter.setListener( this );
		
		setTopMenu( 3, this );
		setTitleBarBackColor( 0 );
		// 메뉴 버튼이 없는 화면이라 서랍은 닫아 둔다
		if ( m_dlDrawer != null )
			m_dlDrawer.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED );
		
		// Created before readIntent, because backToPlay and the response handlers read from it.
		dbHandler = new DBHander_v3( this, null, null, 7 );
		
		btnPlayRate 	= (Button) findViewById( R.id.playRate );
		btnPlay			= (ImageButton) findViewById( R.id.playerPlayIV );
		btnForward 		= (ImageButton) findViewById( R.id.playerNextIV );
		btnBackward 	= (ImageButton) findViewById( R.id.playerPrevIV );
		btnPlaySleepIV 	= (ImageButton) findViewById( R.id.playSleepIV );
		
		btnPlayRate.setOnClickListener( this );
		btnPlay.setOnClickListener( this );
		btnForward.setOnClickListener( this );
		btnBackward.setOnClickListener( this );
		btnPlaySleepIV.setOnClickListener( this );
		findViewById( R.id.m_btnVolumn ).setOnClickListener( this );
		findViewById( R.id.m_btnChapterList ).setOnClickListener( this );
		findViewById( R.id.m_btnAddBookmark ).setOnClickListener( this );
		findViewById( R.id.playBookMarkIV ).setOnClickListener( this );
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
		
		audioProgressBar = (SeekBar) findViewById( R.id.playerSeekBar );
		audioProgressBar.setOnSeekBarChangeListener( this ); 
		audioCurrentDurationLabel = (TextView) findViewById( R.id.playTimeTV );
		audioTotalDurationLabel = (TextView) findViewById( R.id.playTotalTimeTV );
		m_txtChapter = (TextView) findViewById( R.id.m_txtChapter );
		
		// Controls stay disabled until a stream arrives (getAuthURL) or an existing playback is
		// rejoined (backToPlay).
		hidePlayer();
		
		// Runs last because it writes into m_txtChapter and the fragments found above.
		readIntent( getIntent() );
	}
	
	/**
	 * CLEAR_TOP|SINGLE_TOP 로 다시 띄우면 여기로 온다. NFC 인텐트는 부모가 onResume 에서 처리한다.
	 */
	@Override
	public void onNewIntent( Intent intent ) 
	{
		super.onNewIntent( intent );
		readIntent( intent );
	}
	
	/**
	 * uid(+TAGDETECT) 태그, uid "OKK"+bookId+freedate 무료 도서, bookId 없는 uid,
	 * backtoplay_bookid/backtoplay_uid 재생 중인 책으로 돌아가기.
	 */
	protected void readIntent( Intent intent )
	{
		// An intent with no extras, or with none of the four keys, leaves the screen as it is.
		Bundle extras = intent.getExtras();
		if ( extras == null )
			return;
		
		String strBackBookID 	= extras.getString( "backtoplay_bookid" );
		String strBackUid 		= extras.getString( "backtoplay_uid" );
		String strUid 			= extras.getString( "uid" );
		String strBookID 		= extras.getString( "bookId" );
		
		if ( strBackBookID == null && strBackUid == null && strUid == null && strBookID == null )
			return;
		
		m_bFrom = extras.getBoolean( "FROM", false );
		
		// Return-to-player keys take precedence over uid and bookId when both are present.
		if ( strBackBookID != null || strBackUid != null )
		{
			backToPlay( strBackUid, strBackBookID );
		}
		else
		{
			// The freedate extra is kept only for the free-book uid; any other uid clears the
			// value left by an earlier request.
			m_strReqFreeDate = UID_FREEBOOK.equals( strUid ) ? extras.getString( "freedate", "" ) : "";
			reqBook( strUid, strBookID, extras.getBoolean( "TAGDETECT", false ) );
		}
	}
	
	/**
	 * 화면 위에서 새 태그를 찍었을 때 (NfcReaderActivity_v3.nfcIntentDetected)
	 */
	@Override
	public void reqBookInfo( String uid ) 
	{
		// A scan carries no book ID and no free date, and is flagged as a fresh tag so
		// saveRecentBook renews the entry.
		m_strReqFreeDate = "";
		reqBook( uid, null, true );
	}
	
	/**
	 * 미니 플레이어에서 돌아올 때: 그 책이 아직 재생 중(또는 일시정지)이면 다시 불러오지 않고 붙는다.
	 */
	protected void backToPlay( String strUid, String strBookID )
	{
		MainApplication app 	= MainApplication.getApp();
		MediaPlayerBackground mp = app.getMediaControl();
		
		// Rejoining needs a player that is playing or paused and a requested bookId equal to the
		// one the app is playing; anything else reloads the book through reqBook.
		if ( mp != null && ( mp.isPlaying() || mp.isPause() ) 
				&& strBookID != null && strBookID.equals( CommonUtil.getString( app.m_playBookInfo, "bookId" ) ) )
		{
			// Skipped when this same screen already shows and plays that book, so its state is
			// kept as is.
			if ( m_mapBookInfo == null || !strBookID.equals( m_strBookID ) || !strBookID.equals( m_strPlayBookID ) )
			{
				// 새로 만든 화면이면 책과 목차를 앱과 DB 에서 되살린다
				m_strBookID 	= strBookID;
				m_strTagID 		= strUid != null ? strUid : "";
				// The chapter list comes from the DB copy written by onChapterList, not from the
				// network.
				m_listChapter 	= dbHandler.getChapter( strBookID );
				
				Map<String, Object> tag = dbHandler.getTag( m_strTagID, m_strBookID );
				m_nCurIdx = 0;
				// The saved index is used only when the tag row belongs to this book; otherwise
				// the chapter shown is 0.
				if ( strBookID.equals( CommonUtil.getString( tag, "bookId" ) ) )
					m_nCurIdx = CommonUtil.getInt( tag, "idx", 0 );
				
				setBookData( app.m_playBookInfo );
				m_fgmtChapter.setBookId( m_strBookID, m_nCurIdx, m_listChapter, CommonUtil.getString( m_mapBookInfo, "bookDiv" ) );
				
				m_strPlayBookID = m_strBookID;
				m_strPlayTagID 	= m_strTagID;
				m_nPlayIdx 		= m_nCurIdx;
				// Guards against a saved index beyond the stored list, leaving the page number
				// empty.
				m_strPlayPageNo = m_nCurIdx < m_listChapter.size() ? CommonUtil.getString( m_listChapter.get( m_nCurIdx ), "pageNo" ) : "";
				if ( m_nCurIdx < m_listChapter.size() )
					m_txtChapter.setText( getChapterTitle( m_listChapter.get( m_nCurIdx ) ) );
			}
			// Re-registers the callback to this screen so completion and pause events update it.
			attachPlayer();
			m_bStopped = false;
			showPlayer();
			btnPlay.setImageResource( mp.isPlaying() ? R.drawable.v3_player_pause : R.drawable.v3_player_play );
			setDuration();
			return;
		}
		
		// 재생이 끝난 책은 다시 불러온다
		m_strReqFreeDate = "";
		reqBook( strUid, strBookID, false );
	}
	
	/**
	 * nfcTagId(uid)와, 있으면 bookId 로 책 정보를 요청한다.
	 */
	protected void reqBook( String strUid, String strBookID, boolean bTagDetect )
	{
		// Saved because the tag/info response does not say which request it answers; onBookInfo
		// reads these fields.
		m_strReqUid 		= strUid != null ? strUid : "";
		m_strReqBookID 		= strBookID;
		m_bReqTagDetect 	= bTagDetect;
		
		// The loading text stays until a chapter title, or the previous title after an error,
		// replaces it.
		m_txtChapter.setText( R.string.MSG_PLAYER_LOADING );
		Thechaek_JsonapiParser.getBookDetailTag( this, m_bookListener, m_strReqUid, strBookID );
	}
	
	/**
	 * tag/info 응답: data[0] 도서 정보, priceinfo[] 가 있으면 구매가 필요한 책.
	 */
	@SuppressWarnings("unchecked")
	protected void onBookInfo( Map<String, Object> result )
	{
		// An empty or missing data array is treated as the book-not-available error.
		List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get( "data" );
		if ( dataList == null || dataList.size() == 0 )
		{
			onErrorBook( R.string.MSG_ALREADY_READING_ERR );
			return;
		}
		
		Map<String, Object> bookData = dataList.get( 0 );
		String strBookID = CommonUtil.getString( bookData, "bookId" );
		// When the response has no bookId, the requested one is written back so later steps and
		// the payment screen see it.
		if ( strBookID.length() == 0 && m_strReqBookID != null )
		{
			strBookID = m_strReqBookID;
			bookData.put( "bookId", strBookID );
		}
		bookData.put( "tagId", m_strReqUid );
		if ( m_strReqFreeDate.length() > 0 )
			bookData.put( "freedate", m_strReqFreeDate );
		
		// 구매가 필요한 책: 결제 화면으로 넘긴다
		List<Map<String, Object>> priceList = (List<Map<String, Object>>) result.get( "priceinfo" );
		// A non-empty priceinfo hands the book to the payment screen instead of playing it.
		if ( priceList != null && priceList.size() > 0 )
		{
			MainApplication app = MainApplication.getApp();
			app.setBookInfo( bookData, app.getCurPlayInfo() );
			app.setPriceinfoList( priceList );
			goActivity( BookPaymentActivity_v3.class, 0 );
			// The screen closes only if no book was shown before; otherwise it stays on the
			// current book and restores its chapter title.
			if ( m_mapBookInfo == null )
				finish();
			showChapterTitle();
			return;
		}
		
		// Runs while the m_strPlay* fields still describe the previous book, so its position is
		// saved before the new book replaces it.
		savePlayPosition();
		m_strBookID 	= strBookID;
		m_strTagID 		= m_strReqUid;
		// Cleared until audio/list answers, which makes play, prev/next and chapter selection
		// no-ops in between.
		m_listChapter 	= null;
		setBookData( bookData );
		// Must follow setBookData, because saveRecentBook serialises m_mapBookInfo.
		saveRecentBook( m_bReqTagDetect );
		
		Thechaek_JsonapiParser.getBookAudioList( this, m_bookListener, m_strBookID );
	}
	
	/**
	 * audio/list 응답: data[] 챕터 (chapter, pageNo, fileName, contentsKey, order, time).
	 * 목차를 저장하고 이 책의 마지막 재생 위치부터 재생한다.
	 */
	@SuppressWarnings("unchecked")
	protected void onChapterList( Map<String, Object> result )
	{
		List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get( "data" );
		if ( dataList == null || dataList.size() == 0 )
		{
			onErrorBook( R.string.MSG_ALREADY_READING_ERR );
			return;
		}
		
		// The DB copy lets backToPlay restore the list without another request.
		m_listChapter = dataList;
		dbHandler.addChapterAll( m_strBookID, dataList );
		
		int nIdx 	= 0;
		int nSeek 	= 0;
		Map<String, Object> tag = dbHandler.getTag( m_strTagID, m_strBookID );
		if ( m_strBookID.equals( CommonUtil.getString( tag, "bookId" ) ) )
		{
			nIdx 	= CommonUtil.getInt( tag, "idx", 0 );
			nSeek 	= CommonUtil.getInt( tag, "time", 0 );
		}
		// A saved index outside the new list restarts at the beginning; e.g. idx 12 with 10
		// chapters becomes chapter 0 at 0 ms.
		if ( nIdx < 0 || nIdx >= dataList.size() )
		{
			nIdx 	= 0;
			nSeek 	= 0;
		}
		
		m_fgmtChapter.setBookId( m_strBookID, nIdx, m_listChapter, CommonUtil.getString( m_mapBookInfo, "bookDiv" ) );
		playAudioContents( nIdx, nSeek );
	}
	
	/**
	 * 챕터 idx 를 seekMs 위치부터 재생한다 (목차, 책갈피, 이전/다음, 챕터 끝).
	 */
	public void playAudioContents( int idx, int seekMs )
	{
		// The range check turns prev on the first chapter and next on the last into no-ops.
		if ( m_listChapter == null || idx < 0 || idx >= m_listChapter.size() )
			return;
		
		m_nCurIdx 		= idx;
		m_nStartSeek 	= seekMs;
		
		Map<String, Object> mapChapter = m_listChapter.get( idx );
		m_txtChapter.setText( getChapterTitle( mapChapter ) );
		m_fgmtChapter.updateChapter( idx );
		
		// Arms getAuthURL; getAudioContents answers through that callback with the chapter's
		// stream address.
		m_bWaitAuthURL 	= true;
		getAudioContents( CommonUtil.getString( mapChapter, "contentsKey" ), AUDIOTYPE_BOOK );
	}
	
	/**
	 * getAudioContents 의 스트림 주소: 백그라운드 플레이어로 재생하고 재생 정보를 앱에 넘긴다.
	 */
	@Override
	public void getAuthURL( String authKey ) 
	{
		// 챕터 재생 요청에 대한 응답만 받는다
		if ( !m_bWaitAuthURL || m_listChapter == null )
			return;
		// Cleared at once so a second answer for the same request is ignored.
		m_bWaitAuthURL = false;
		
		Map<String, Object> mapChapter = m_listChapter.get( m_nCurIdx );
		
		attachPlayer();
		showPlayer();
		m_bStopped = false;
		m_mp.setPath( authKey );
		m_mp.start();
		// The seek is issued after start and only for a positive offset; chapter starts pass 0.
		if ( m_nStartSeek > 0 )
			m_mp.seekTo( m_nStartSeek );
		
		// The chapter being played is recorded separately from the one on screen, so a later book
		// load cannot mislabel the saved position.
		m_strPlayBookID = m_strBookID;
		m_strPlayTagID 	= m_strTagID;
		m_nPlayIdx 		= m_nCurIdx;
		m_strPlayPageNo = CommonUtil.getString( mapChapter, "pageNo" );
		// Writes the start position immediately, so the book resumes here even if no pause ever
		// happens.
		dbHandler.addTag( m_strPlayBookID, m_strPlayTagID, m_nPlayIdx, m_strPlayPageNo, m_nStartSeek );
		m_nStartSeek 	= 0;
		
		MainApplication app = MainApplication.getApp();
		// Shared with the mini player, which also lets backToPlay match the playing book.
		app.m_playBookInfo 	= m_mapBookInfo;
		app.m_strTagID 		= m_strTagID;
		app.setBookInfo( m_mapBookInfo, mapChapter );
		
		// 책을 불러왔으니 다음 태그를 받는다
		m_bCanStartAudioPlayActivity = true;
	}
	
	/**
	 * 앱의 백그라운드 플레이어(MusicService_v4)를 쓰고, 없으면 만들어 앱에 맡긴다.
	 * 상태 방송은 앱 컨텍스트로 받고, 콜백은 이 화면으로 돌린다. 화면이 닫혀도 콜백은 다른 플레이어 화면이
	 * 붙을 때까지 남아, 백그라운드에서도 챕터가 끝나면 다음 챕터를 잇고 재생 위치를 저장한다.
	 */
	protected void attachPlayer()
	{
		MainApplication app = MainApplication.getApp();
		// One player lives in the application; this screen reuses it, creates it only if missing,
		// and stores a new one back.
		m_mp = app.getMediaControl();
		if ( m_mp == null )
		{
			m_mp = new MediaPlayerBackground();
			m_mp.init( getApplicationContext(), musicPlayerEvent );
			app.m_curMPBack = m_mp;
		}
		else
		{
			m_mp.setCallBack( getApplicationContext(), musicPlayerEvent );
		}
		// Lets the static sleep task reach this screen's pending-stream flag.
		s_actCallbackOwner = this;
	}
	
	/**
	 * 서비스가 재생 중인 챕터와 위치를 DB(addTag)에 남긴다. 다음에 이 책을 열면 여기서 이어 듣는다.
	 */
	protected void savePlayPosition()
	{
		// Saves nothing before the first chapter starts, after stop or completion, or with no
		// player, so a finished chapter keeps the reset row from the COMPLATE handler.
		if ( m_mp != null && m_nPlayIdx >= 0 && m_strPlayBookID.length() > 0 && !m_bStopped )
			dbHandler.addTag( m_strPlayBookID, m_strPlayTagID, m_nPlayIdx, m_strPlayPageNo, m_mp.getCurrentPosition() );
	}
	
	/**
	 * 최근 읽은 책: 태그를 새로 찍었으면 등록 시각(24시간 기준)을 새로 잡는다.
	 * 무료 도서는 태그 없이 남긴다.
	 */
	protected void saveRecentBook( boolean bTagDetect )
	{
		try
		{
			// The content field is removed before storing; the rest of the book map is stored as
			// JSON text.
			JSONObject jsonData = new JSONObject( m_mapBookInfo );
			jsonData.remove( "content" );
			String strJsonData 	= jsonData.toString();
			// The free-book uid is stored as an empty tag.
			String strTag 		= UID_FREEBOOK.equals( m_strTagID ) ? "" : m_strTagID;
			
			// A fresh scan with a real tag deletes the existing entry, so the add below recreates
			// it with a new registration time.
			if ( bTagDetect && strTag.length() > 0 )
				dbHandler.delRecentBook( m_strBookID );
			
			// An empty result means no entry exists; otherwise the existing row is updated by
			// bookId, then its JSON is replaced.
			if ( dbHandler.getRecentBook( m_strBookID ).length() == 0 )
			{
				dbHandler.addRecentBook( m_strBookID, strTag, strJsonData );
			}
			else
			{
				dbHandler.updateRecentBook( m_strBookID );
				dbHandler.updateRecentBook( m_strBookID, strJsonData );
			}
		}
		catch ( Exception ex )
		{
			// Failures are only logged; playback continues without a recent-book entry.
			Log.d( TAG, "EX22: " + ex.getMessage() );
		}
	}
	
	/**
	 * Makes bookData the book on screen and shows its title, author, cover, blurred background and
	 * info fragment.
	 */
	public void setBookData( Map<String, Object> bookData ) 
	{
		m_mapBookInfo = bookData;
		
		String strTitle 	= CommonUtil.getString( bookData, "title" );
		String strCoverUrl 	= CommonUtil.getString( bookData, "coverUrl" );
		setTitle( strTitle );
		setMarquee();
		
		TextView bookAuthorTV22 = (TextView) findViewById( R.id.bookAuthorTV22 );
		bookAuthorTV22.setText( CommonUtil.getString( bookData, "author" ) );
		
		ImageView playBookMarkIV = (ImageView) findViewById( R.id.playBookMarkIV );
		// The same cover loads twice: once as is, and once through BlurDisplayListener for the
		// background.
		getImageLoader().displayImage( ImageUtil.getPath( strCoverUrl ), playBookMarkIV, options, animateFirstListener );
		ImageView imBack = (ImageView) findViewById( R.id.imBack );
		getImageLoader().displayImage( ImageUtil.getPath( strCoverUrl ), imBack, options, new BlurDisplayListener() );
		
		m_fgmtBookInfo.setBookInfo( bookData );
	}
	
	/**
	 * 챕터 이름. bookDiv "20"에서 이름이 없으면 순번으로 (미니 플레이어와 같은 표기).
	 */
	protected String getChapterTitle( Map<String, Object> mapChapter )
	{
		// Line breaks are stripped so the title fits the single chapter line.
		return MainApplication.getChapterTitle( m_mapBookInfo, mapChapter ).replace( "\n", "" );
	}
	
	/**
	 * 요청한 책을 띄우지 않았을 때: 불러오는 중 문구 대신 띄운 책의 챕터 이름으로 돌아간다.
	 */
	protected void showChapterTitle()
	{
		// Falls back to an empty line when no book or chapter list is shown, or the index is out
		// of range.
		if ( m_mapBookInfo != null && m_listChapter != null && m_nCurIdx < m_listChapter.size() )
			m_txtChapter.setText( getChapterTitle( m_listChapter.get( m_nCurIdx ) ) );
		else
			m_txtChapter.setText( "" );
	}
	
	public void onErrorBook( int nMsgId )
	{
		// Dropping the flag makes a stream address that arrives after the error get ignored.
		m_bWaitAuthURL = false;
		showChapterTitle();
		alertMsg( "", getString( nMsgId ), new CloseCallBack1() {
			
			@Override
			public void onClose( int type ) {
				// 띄운 책이 없으면 화면을 닫는다
				if ( m_mapBookInfo == null || m_listChapter == null )
					AudioPlayActivity_v4.this.finish();
			}
		});
	}
	
	/**
	 * 0 이면 해제, 아니면 minutes 분 뒤에 재생을 멈춘다 (SleepTimerDialog_v3).
	 */
	public void setSleepTime( int minutes )
	{
		// Any earlier timer is cancelled first, so at most one is pending.
		s_sleepHandler.removeCallbacks( s_sleepTask );
		if ( minutes > 0 )
		{
			// Long arithmetic; e.g. 30 minutes gives 1,800,000 ms.
			s_sleepHandler.postDelayed( s_sleepTask, minutes * 60L * 1000L );
			toast( String.format( getString( R.string.MSG_PLAYER_SLEEP_SET ), minutes ) );
		}
		else
		{
			toast( getString( R.string.MSG_PLAYER_SLEEP_OFF ) );
		}
	}
	
	public void showPlayer()
	{
		btnPlayRate.setEnabled( true );
		btnPlay.setEnabled( true );
		btnForward.setEnabled( true );
		btnBackward.setEnabled( true );
		audioProgressBar.setEnabled( true );
		btnPlaySleepIV.setEnabled( true );
		
		btnPlayRate.setBackgroundResource( R.drawable.v3_player_speed );
		btnForward.setImageResource( R.drawable.v3_player_next );
		btnBackward.setImageResource( R.drawable.v3_player_prev );
		btnPlaySleepIV.setImageResource( R.drawable.v3_player_sleep );
	}
	
	public void hidePlayer()
	{
		btnPlayRate.setEnabled( false );
		btnPlay.setEnabled( false );
		btnForward.setEnabled( false );
		btnBackward.setEnabled( false );
		audioProgressBar.setEnabled( false );
		btnPlaySleepIV.setEnabled( false );
		
		btnPlay.setImageResource( R.drawable.v3_player_play_off );
		btnPlayRate.setBackgroundResource( R.drawable.v3_player_speed_off );
		btnForward.setImageResource( R.drawable.v3_player_next_off );
		btnBackward.setImageResource( R.drawable.v3_player_prev_off );
		btnPlaySleepIV.setImageResource( R.drawable.v3_player_sleep_off );
	}
	
	public void setDuration()
	{
		if ( m_mp == null )
			return;
		
		// Both values are in milliseconds, from the shared player.
		int totalDuration 		= m_mp.getDuration();
		int currentDuration 	= m_mp.getCurrentPosition();
		
		audioTotalDurationLabel.setText( Utils.milliSecondsToTimer( totalDuration ) );
		audioCurrentDurationLabel.setText( Utils.milliSecondsToTimer( currentDuration ) );
		
		// Progress is skipped while dragging, and when the duration is 0, which the percentage
		// needs as a divisor.
		if ( !m_bAdjustSeekBar && totalDuration > 0 )
		{
			audioProgressBar.setProgress( Utils.getProgressPercentage( currentDuration, totalDuration ) );
			// The secondary bar shows how far the stream is buffered.
			audioProgressBar.setSecondaryProgress( Utils.getProgressPercentage( m_mp.getBufferedPosition(), totalDuration ) );
		}
	}
	
	public void playOrPause() 
	{
		// Does nothing until a player exists and a chapter list is loaded.
		if ( m_mp == null || m_listChapter == null )
			return;
		
		if ( m_bStopped )
		{
			// 멈춘(끝난) 챕터는 다시 받아서 재생한다
			playAudioContents( m_nCurIdx, 0 );
		}
		else if ( m_mp.isPlaying() ) 
		{
			m_mp.pause();
			toast( getString( R.string.MSG_STOP_READING ) );
		} 
		else 
		{
			m_mp.start();
			toast( getString( R.string.MSG_START_READING ) );
		}
	}
	
	protected void addBookmark()
	{
		// Only the chapter that is playing and that belongs to the book on screen can be
		// bookmarked.
		if ( m_mp == null || m_bStopped || m_listChapter == null || m_nPlayIdx >= m_listChapter.size() || !m_strPlayBookID.equals( m_strBookID ) )
			return;
		
		Map<String, Object> mapChapter = m_listChapter.get( m_nPlayIdx );
		int nSeekPosition = m_mp.getCurrentPosition();
		// Stores the position both as display text and as milliseconds, which the bookmark list
		// later passes back as seekposition.
		dbHandler.addBookmark( m_strBookID, CommonUtil.getString( mapChapter, "chapter" ), m_strPlayPageNo, m_nPlayIdx,
				Utils.milliSecondsToTimer( nSeekPosition ), nSeekPosition, CommonUtil.getString( mapChapter, "language" ) );
		toast( getString( R.string.MSG_PLAYER_BOOKMARK_ADD ) );
	}
	
	protected void showChapterView( boolean bShow )
	{
		m_bChapterShown = bShow;
		if ( bShow )
		{
			// The fragment is switched to page 1 before it is shown.
			m_fgmtChapter.goPageView( 1 );
			m_fgmtChapter.show();
		}
		else
		{
			m_fgmtChapter.hide();
		}
	}
	
	protected void showBookInfoView( boolean bShow )
	{
		m_bBookInfoShown = bShow;
		if ( bShow )
			m_fgmtBookInfo.show();
		else
			m_fgmtBookInfo.hide();
	}
	
	@Override
	public void onClick( View v ) 
	{
		// Prev/next rely on the range check in playAudioContents.
		switch ( v.getId() )
		{
			case R.id.bt_back:
				onBackPressed();
				break;
			case R.id.playerPlayIV:
				playOrPause();
				break;
			case R.id.playerPrevIV:
				playAudioContents( m_nCurIdx - 1, 0 );
				break;
			case R.id.playerNextIV:
				playAudioContents( m_nCurIdx + 1, 0 );
				break;
			case R.id.playRate:
				if ( m_mp != null )
					showPlaySpeedPopup();
				break;
			case R.id.playSleepIV:
				new SleepTimerDialog_v3( this, 0 ).show();
				break;
			case R.id.m_btnVolumn:
				new VolumnControlDialog_v3( this ).show();
				break;
			case R.id.m_btnChapterList:
				if ( m_strBookID.length() > 0 )
					showChapterView( true );
				break;
			case R.id.m_btnAddBookmark:
				addBookmark();
				break;
			case R.id.playBookMarkIV:
				if ( m_mapBookInfo != null )
					showBookInfoView( true );
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back closes the chapter panel first, then the book info panel, and only then leaves the
		// screen.
		if ( m_bChapterShown )
		{
			showChapterView( false );
			return;
		}
		if ( m_bBookInfoShown )
		{
			showBookInfoView( false );
			return;
		}
		
		// Saved before leaving; playback itself keeps running in the background player.
		savePlayPosition();
		// 태그로 바로 뜬 화면이면 홈으로 (재생은 백그라운드에서 계속된다)
		if ( !m_bFrom && isTaskRoot() )
			goActivity( MainViewActivity_v3.class, 1 );
		finish();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Saves the position whenever the screen leaves the foreground.
		savePlayPosition();
	}
	
	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
	}

	@Override
	public void onStartTrackingTouch( SeekBar seekBar ) {
		// Freezes progress updates until the finger lifts.
		m_bAdjustSeekBar = true;
	}

	@Override
	public void onStopTrackingTouch( SeekBar seekBar ) {
		m_bAdjustSeekBar = false;
		// A seek is issued only while a chapter is active; otherwise the bar just snaps back on
		// the next refresh.
		if ( m_mp != null && !m_bStopped )
		{
			// 진행바 위치에 해당하는 재생 위치로 이동
			m_mp.seekTo( Utils.progressToTimer( seekBar.getProgress(), m_mp.getDuration() ) );
		}
	}
	
	@Override
	public void BookInfoFragment_onClickControl( BookInfoFragment sender, int nControlIndex ) 
	{
		showBookInfoView( false );
	}
	
	@Override
	public void BookChapterBookmarkInfoFragment_onClickControl( BookChapterBookmarkInfoFragment fragment, int n )
	{
		showChapterView( false );
	}
	
	@Override
	public void BookChapterBookmarkInfoFragment_onPostSelectedChapter( BookChapterBookmarkInfoFragment fragment, int n )
	{
		// The panel closes before the chosen chapter starts loading.
		showChapterView( false );
		playAudioContents( n, 0 );
	}
	
	/**
	 * 목록 줄을 누르면 그 줄이 오고, 줄의 이동 버튼은 BookMarkListAdapter_v3 가 이미 playAudioContents 를
	 * 부른 뒤 null 로 온다.
	 */
	@Override
	public void BookChapterBookmarkInfoFragment_onPostSelectedBookmark( BookChapterBookmarkInfoFragment fragment, Map<String, Object> mapItem )
	{
		showChapterView( false );
		if ( mapItem != null )
		{
			// Missing keys default to chapter 0 at 0 ms.
			playAudioContents( CommonUtil.getInt( mapItem, "idx", 0 ), CommonUtil.getInt( mapItem, "seekposition", 0 ) );
		}
	}
	
	private void showPlaySpeedPopup() 
	{
		View content = getLayoutInflater().inflate( R.layout.v3_popup_playspeed, null );
		final PopupWindow speedPopup = new PopupWindow( this );
		
		// A transparent background lets the popup dismiss on an outside touch.
		speedPopup.setBackgroundDrawable( new ColorDrawable( 0x00000000 ) );
		speedPopup.setContentView( content );
		content.setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		// Measured first so the popup height can match the content.
		content.measure( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		speedPopup.setFocusable( true );
		// Fixed at 200 dp wide.
		speedPopup.setWidth( (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics() ) );
		speedPopup.setHeight( content.getMeasuredHeight() );
		speedPopup.showAtLocation( content, Gravity.CENTER, 0, 0 );
		
		final TextView txtRatePrev 		= (TextView) content.findViewById( R.id.m_ps_rate_prev );
		final TextView txtRateCur 		= (TextView) content.findViewById( R.id.m_ps_rate_cur );
		final TextView txtRateNext 		= (TextView) content.findViewById( R.id.m_ps_rate_next );
		final ImageButton btnSlow 		= (ImageButton) content.findViewById( R.id.m_btnSlow );
		final ImageButton btnFast 		= (ImageButton) content.findViewById( R.id.m_btnFast );
		
		OnClickListener speedListener = new OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				// A null view reuses this listener only to draw the labels, without changing the
				// speed.
				float fCurSpeed = m_mp.getSpeed();
				if ( v == btnSlow )
					fCurSpeed = Math.max( m_fMinSpeed, fCurSpeed - m_fSpeedSeedValue );
				else if ( v == btnFast )
					fCurSpeed = Math.min( m_fMaxSpeed, fCurSpeed + m_fSpeedSeedValue );
				if ( v != null )
					m_mp.setSpeed( fCurSpeed );
				
				// 0.1 씩 더하고 빼며 생기는 오차는 반 단위 여유로 비교한다
				boolean bMin = fCurSpeed - m_fSpeedSeedValue / 2 <= m_fMinSpeed;
				boolean bMax = fCurSpeed + m_fSpeedSeedValue / 2 >= m_fMaxSpeed;
				btnSlow.setEnabled( !bMin );
				btnFast.setEnabled( !bMax );
				txtRatePrev.setVisibility( bMin ? View.INVISIBLE : View.VISIBLE );
				txtRateNext.setVisibility( bMax ? View.INVISIBLE : View.VISIBLE );
				// The side labels preview the next rate each way; they are hidden at the limits.
				txtRatePrev.setText( String.format( "%.1fx", fCurSpeed - m_fSpeedSeedValue ) );
				txtRateCur.setText( String.format( "%.1fx", fCurSpeed ) );
				txtRateNext.setText( String.format( "%.1fx", fCurSpeed + m_fSpeedSeedValue ) );
			}
		};
		btnSlow.setOnClickListener( speedListener );
		btnFast.setOnClickListener( speedListener );
		// Draws the current rate and button states as soon as the popup opens.
		speedListener.onClick( null );
		
		Button btnClose = (Button) content.findViewById( R.id.m_btnClose );
		btnClose.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				speedPopup.dismiss();
			}
		});
	}
	
	/**
	 * 표지를 흐리게 해서 배경에 깐다.
	 */
	private static class BlurDisplayListener extends SimpleImageLoadingListener 
	{
		@Override
		public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage ) 
		{
			// The background view becomes visible only after a blurred bitmap is set, so it stays
			// hidden until the cover has loaded.
			if ( loadedImage != null )
			{
				try
				{
					( (ImageView) view ).setImageBitmap( blurfast( loadedImage, 2 ) );
					view.setVisibility( View.VISIBLE );
				}
				catch ( Exception ex )
				{
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 빠른 흐림: 긴 변이 100px 이하가 되게 줄인 뒤 가로, 세로로 radius 상자 평균을 한 번씩 낸다.
	 * 원본은 건드리지 않고 새 비트맵(최소 1x1)을 돌려준다. 부르는 쪽이 화면 크기로 늘려 쓴다.
	 */
	public static Bitmap blurfast( Bitmap src, int radius )
	{
		// nDiv rounds the longest side up to hundreds; e.g. 1000x600 gives nDiv 10 and a 100x60
		// bitmap, 250x150 gives nDiv 3 and 83x50.
		int nMax 	= Math.max( src.getWidth(), src.getHeight() );
		int nDiv 	= Math.max( 1, ( nMax + 99 ) / 100 );
		int w 		= Math.max( 1, src.getWidth() / nDiv );
		int h 		= Math.max( 1, src.getHeight() / nDiv );
		
		Bitmap bmSmall 	= Bitmap.createScaledBitmap( src, w, h, true );
		int[] pix 		= new int[ w * h ];
		int[] tmp 		= new int[ w * h ];
		bmSmall.getPixels( pix, 0, w, 0, 0, w, h );
		
		// Radius is raised to at least 1, so a blur always happens.
		if ( radius < 1 )
			radius = 1;
		
		// Horizontal pass: len w, h rows, step 1, rows w apart; the result goes to tmp.
		boxBlur( pix, tmp, w, h, radius, 1, w );	// 가로
		// Vertical pass: len h, w columns, step w, columns 1 apart; the result goes back to pix.
		boxBlur( tmp, pix, h, w, radius, w, 1 );	// 세로
		
		Bitmap bmOut = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
		bmOut.setPixels( pix, 0, w, 0, 0, w, h );
		return bmOut;
	}
	
	/**
	 * lines 줄(줄 간격 lineStep) 각각에서 len 개 픽셀(간격 step)을 앞뒤 radius 범위 평균으로 바꿔 dst 에 쓴다.
	 * 가장자리는 끝 픽셀을 되풀이한다.
	 */
	private static void boxBlur( int[] src, int[] dst, int len, int lines, int radius, int step, int lineStep )
	{
		// Window size; radius 2 averages 5 pixels.
		int nWin = radius * 2 + 1;
		for ( int line = 0; line < lines; line++ )
		{
			int base = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			// Primes the first window with clamped indices; e.g. radius 2 at i=0 sums pixels
			// 0,0,0,1,2.
			for ( int k = -radius; k <= radius; k++ )
			{
				int c = src[ base + Math.min( len - 1, Math.max( 0, k ) ) * step ];
				// Alpha uses an unsigned shift, so the top byte reads as 0 to 255.
				a += c >>> 24; r += ( c >> 16 ) & 0xff; g += ( c >> 8 ) & 0xff; b += c & 0xff;
			}
			for ( int i = 0; i < len; i++ )
			{
				// Each channel average stays within 0 to 255, so the packed fields cannot overlap.
				dst[ base + i * step ] = ( ( a / nWin ) << 24 ) | ( ( r / nWin ) << 16 ) | ( ( g / nWin ) << 8 ) | ( b / nWin );
				
				// Slides the window one pixel: drop i-radius and add i+radius+1, both clamped;
				// e.g. radius 2 turns window 0,0,0,1,2 into 0,0,1,2,3 for i=1.
				int cOut 	= src[ base + Math.max( 0, i - radius ) * step ];
				int cIn 	= src[ base + Math.min( len - 1, i + radius + 1 ) * step ];
				a += ( cIn >>> 24 ) - ( cOut >>> 24 );
				r += ( ( cIn >> 16 ) & 0xff ) - ( ( cOut >> 16 ) & 0xff );
				g += ( ( cIn >> 8 ) & 0xff ) - ( ( cOut >> 8 ) & 0xff );
				b += ( cIn & 0xff ) - ( cOut & 0xff );
			}
		}
	}
}
