package com.soltaza.thechaek;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.gun0912.tedpermission.PermissionListener;
import com.itextpdf.text.PageSize;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.data.TCV3Config;
import com.soltaza.thechaek.v3.dialog.CommonDialog;
import com.soltaza.thechaek.v3.exception.DHUncaughtExceptionHandler;
import com.soltaza.thechaek.v3.mediaplayer.MediaPlayer;
import com.soltaza.thechaek.v3.musicplayer.IMusicPlayerCallback;
import com.soltaza.thechaek.v3.musicplayer.MediaPlayerBackground;
import com.soltaza.thechaek.v3.notificationproc.NotificationProcessingReceiver;
import com.soltaza.thechaek.v3.service.MusicService_v4;
import com.soltaza.thechaek.v3.smartpaper.data.BookContentItem;
import com.soltaza.thechaek.v3.smartpaper.data.BookItem;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMDB;
import com.soltaza.thechaek.v3.smartpaper.editor.IEPaintViewInterface;
import com.soltaza.thechaek.v3.smartpaper.editor.common.XMBitmapProc;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObjectTool;
import com.soltaza.thechaek.v3.smartpaper.libs.XMBitmap;
import com.soltaza.thechaek.v3.sub.MiniPlayerFragment;
import com.talviza.android.common.util.CommonUtil;
import com.talviza.android.common.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The application object every screen, service and receiver reaches through getApp(): shared state
 * between screens, the notebook database, the playback notification and the mini player updates.
 */
public class MainApplication extends Application implements MediaPlayer.OnWaveDataListener {
	public static final String TAG = MainApplication.class.getSimpleName();

	public static XMBMConfig.DEV_MODE DEVELOPER_MODE = XMBMConfig.DEV_MODE.RELEASE;

	private static MainApplication m_app = null;

	public static MainApplication getApp() {
		return m_app;
	}

	// 강제종료 로그를 남기고 다음 실행 때 보여준다.
	public boolean m_bUseGlobalCatchException = true;

	// ISP 결제 앱이 돌려준 결과 URI (PaymentActivity_v3)
	public Uri m_uriResult = null;
	public boolean b_type = false;

	private float m_fDensity = 1f;
	private Rect m_rtView = null;

	@Override
	public void onCreate() {
		super.onCreate();
		m_app = this;

		m_fDensity = getResources().getDisplayMetrics().density;

		if (m_bUseGlobalCatchException) {
			Thread.setDefaultUncaughtExceptionHandler(new DHUncaughtExceptionHandler(this, TCV3Config.getUCEHLogPath(this)));
		}

		registerReceiver(m_playerReceiver, new IntentFilter(MusicService_v4.ACTION_RECIEV));
	}

	public String getVersion() {
		return CommonUtil.getAppVer(this);
	}

	/**
	 * Shows the stack trace the global handler wrote at the last crash; reading it deletes the log,
	 * so it is shown once.
	 */
	public void CheckAndShowLastError(Activity act) {
		try {
			String strLog = TCV3Config.getUCEHLogData(act);
			if (strLog.length() > 0) {
				CommonDialog dlg = new CommonDialog(act);
				dlg.setTitle(R.string.app_last_error);
				dlg.setMessage(strLog);
				dlg.setOnButton1(R.string.TEXT_CONFIRM, null);
				dlg.showDialog();
			}
		} catch (Exception ex) {
			Log.d(TAG, "CheckAndShowLastError: " + ex.getMessage());
		}
	}

	public float getDensity() {
		return m_fDensity;
	}

	public void setDensity(float fDensity) {
		m_fDensity = fDensity;
	}

	public Rect getViewRect() {
		return m_rtView;
	}

	public void setViewRect(Rect rt) {
		m_rtView = rt;
	}

	/***************************************************************************************************************************/
	// 카탈로그 목록 (null 이면 아직 받지 않은 목록)

	private List<Map<String, Object>> m_listAllBook = null;
	private List<Map<String, Object>> m_listAllPublisher = null;
	private List<Map<String, Object>> m_listAuthor = null;
	private List<Map<String, Object>> m_listAuthorBook = null;
	private List<Map<String, Object>> m_listPublisherBook = null;
	private List<Map<String, Object>> m_listFavoriteBook = null;
	private List<Map<String, Object>> m_listRecentBook = null;
	private List<Map<String, Object>> m_listRecommandBook = null;

	public List<Map<String, Object>> getAllBookList() {
		return m_listAllBook;
	}

	public void setAllBookList(List<Map<String, Object>> list) {
		m_listAllBook = list;
	}

	public List<Map<String, Object>> getAllPublisher() {
		return m_listAllPublisher;
	}

	public void setAllPublisher(List<Map<String, Object>> list) {
		m_listAllPublisher = list;
	}

	public List<Map<String, Object>> getAllAuthor() {
		return m_listAuthor;
	}

	public void setAuthorList(List<Map<String, Object>> list) {
		m_listAuthor = list;
	}

	public List<Map<String, Object>> getAuthorBookList() {
		return m_listAuthorBook;
	}

	public void setAuthorBookList(List<Map<String, Object>> list) {
		m_listAuthorBook = list;
	}

	public List<Map<String, Object>> getPubBookList() {
		return m_listPublisherBook;
	}

	public void setPublishoerBookList(List<Map<String, Object>> list) {
		m_listPublisherBook = list;
	}

	public List<Map<String, Object>> getFavoriteList() {
		return m_listFavoriteBook;
	}

	public void setFavoriteBookList(List<Map<String, Object>> list) {
		m_listFavoriteBook = list;
	}

	public List<Map<String, Object>> getRecentBookList() {
		return m_listRecentBook;
	}

	public void setRecentBookList(List<Map<String, Object>> list) {
		m_listRecentBook = list;
	}

	public List<Map<String, Object>> getRecommandBookList() {
		return m_listRecommandBook;
	}

	public void setRecommandBookList(List<Map<String, Object>> list) {
		m_listRecommandBook = list;
	}

	/***************************************************************************************************************************/
	// 오디오 재생, 알림, 미니 플레이어

	private static final String NOTIFICATION_CHANNEL_PLAYER = "player";
	private static final int NOTIFICATION_ID_PLAYER = 1;

	// 재생중인 책의 배경 재생기 (null 이면 미니 플레이어를 숨긴다)
	public MediaPlayerBackground m_curMPBack = null;
	// 재생중인 책 (bookId) 과 그 책의 태그 UID
	public Map<String, Object> m_playBookInfo = null;
	public String m_strTagID = null;

	private Map<String, Object> m_mapBookInfo = null;
	private Map<String, Object> m_mapCurPlayInfo = null;
	private List<Map<String, Object>> m_listPriceinfo = null;

	private MiniPlayerFragment m_miniPlayer = null;
	private boolean m_bNotification = false;
	// 재생기 스레드가 넘겨주는 최근 파형 (DHAudioGraph)
	private volatile byte[] m_arrAudioData = null;

	private Handler m_handler = new Handler(Looper.getMainLooper());

	/**
	 * ExoPlayer and the v3 MediaPlayer decode through MediaCodec (API 16), which every device the
	 * app installs on has (minSdkVersion 19).
	 */
	public boolean IsSupportV3MediaPlayer() {
		return true;
	}

	public MediaPlayerBackground getMediaControl() {
		return m_curMPBack;
	}

	public Map<String, Object> getBookInfo() {
		return m_mapBookInfo;
	}

	/**
	 * The book shown by the mini player, the notification and the payment screen, with the chapter
	 * now playing (keys chapter, order). (null, null) clears both, unless a book plays in the
	 * background: the payment screen clears the book it was handed, and then the playing one shows
	 * again.
	 */
	public void setBookInfo(Map<String, Object> mapBookInfo, Map<String, Object> mapCurPlayInfo) {
		if (mapBookInfo == null && mapCurPlayInfo == null && m_curMPBack != null) {
			mapBookInfo = m_playBookInfo;
			mapCurPlayInfo = m_mapCurPlayInfo;
		}
		m_mapBookInfo = mapBookInfo;
		m_mapCurPlayInfo = mapCurPlayInfo;

		if (m_miniPlayer != null) {
			try {
				m_miniPlayer.updateInfo();
			} catch (Exception ex) {
				Log.d(TAG, "setBookInfo: " + ex.getMessage());
			}
		}
		if (m_bNotification)
			setNotification(m_curMPBack != null && m_curMPBack.isPlaying());
	}

	public Map<String, Object> getCurPlayInfo() {
		return m_mapCurPlayInfo;
	}

	public List<Map<String, Object>> getPriceinfoList() {
		return m_listPriceinfo;
	}

	public void setPriceinfoList(List<Map<String, Object>> list) {
		m_listPriceinfo = list;
	}

	public void setMiniPlayerInstance(MiniPlayerFragment fragment) {
		m_miniPlayer = fragment;
	}

	public byte[] getAudioData() {
		return m_arrAudioData;
	}

	@Override
	public void onWaveData(MediaPlayer mp, byte[] waveData) {
		m_arrAudioData = waveData;
	}

	/**
	 * Called from the notification's button and the mini player; does nothing when no book is
	 * loaded in the background player.
	 */
	public void playOrPause() {
		MediaPlayerBackground mp = m_curMPBack;
		if (mp == null)
			return;

		if (mp.isPlaying())
			mp.pause();
		else
			mp.start();
	}

	public void doStopBackground() {
		if (m_curMPBack != null) {
			try {
				m_curMPBack.stop();
			} catch (Exception ex) {
				Log.d(TAG, "doStopBackground: " + ex.getMessage());
			}
			m_curMPBack = null;
		}
		unsetNotification();

		if (m_miniPlayer != null) {
			try {
				m_miniPlayer.hidePlayer();
			} catch (Exception ex) {
				m_miniPlayer = null;
			}
		}
	}

	public void unsetNotification() {
		m_bNotification = false;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID_PLAYER);
	}

	/**
	 * A chapter's name; a nameless chapter of a bookDiv "20" book is numbered by its order, as the
	 * mini player shows it.
	 */
	public static String getChapterTitle(Map<String, Object> mapBookInfo, Map<String, Object> mapChapter) {
		String strChapter = CommonUtil.getString(mapChapter, "chapter", "");
		if (strChapter.trim().length() <= 0 && CommonUtil.getString(mapBookInfo, "bookDiv").equals("20"))
			strChapter = String.format("Chapter %s", CommonUtil.getString(mapChapter, "order", ""));
		return strChapter;
	}

	/**
	 * The playback notification: book title and chapter, a play/pause button, and a tap that opens
	 * the library. Both go to NotificationProcessingReceiver as explicit broadcasts.
	 */
	private void setNotification(boolean bPlaying) {
		try {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_PLAYER, getString(R.string.app_noti_channel), NotificationManager.IMPORTANCE_LOW);
				nm.createNotificationChannel(channel);
			}

			String strTitle = CommonUtil.getString(m_mapBookInfo, "title", getString(R.string.TEXT_UNKNOWN));
			String strChapter = getChapterTitle(m_mapBookInfo, m_mapCurPlayInfo);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_PLAYER);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setContentTitle(strTitle);
			builder.setContentText(strChapter);
			builder.setContentIntent(getNotificationIntent(NotificationProcessingReceiver.NOTIFICACTION_ACTION_DEF_GO_LIBRARY));
			builder.addAction(bPlaying ? R.drawable.v3_miniplayer_pause : R.drawable.v3_miniplayer_play,
					getString(bPlaying ? R.string.app_noti_pause : R.string.app_noti_play),
					getNotificationIntent(NotificationProcessingReceiver.NOTIFICACTION_ACTION_DEF_PLAYORPAUSE));
			builder.setOngoing(bPlaying);
			builder.setOnlyAlertOnce(true);

			nm.notify(NOTIFICATION_ID_PLAYER, builder.build());
			m_bNotification = true;
		} catch (Exception ex) {
			Log.d(TAG, "setNotification: " + ex.getMessage());
		}
	}

	private PendingIntent getNotificationIntent(String strAction) {
		Intent intent = new Intent(this, NotificationProcessingReceiver.class);
		intent.setAction(strAction);
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The service's state broadcasts. The work is posted so that MediaPlayerBackground's own
	 * receiver has taken the same broadcast before the mini player reads its state.
	 */
	private BroadcastReceiver m_playerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			final String strType = intent.getStringExtra(IMusicPlayerCallback.MUSIC_EVENT_TYPE);
			if (strType == null)
				return;

			m_handler.post(new Runnable() {
				@Override
				public void run() {
					onPlayerEvent(strType, intent);
				}
			});
		}
	};

	private void onPlayerEvent(String strType, Intent intent) {
		if (m_curMPBack == null)
			return;

		if (strType.equals(IMusicPlayerCallback.EVENT_TYPE_CHG_POSITION)) {
			if (m_miniPlayer != null) {
				try {
					long lDuration = Long.parseLong(intent.getStringExtra(IMusicPlayerCallback.MUSIC_DURATION));
					long lPosition = Long.parseLong(intent.getStringExtra(IMusicPlayerCallback.MUSIC_CUR_POSITION));
					String strBuffer = intent.getStringExtra(IMusicPlayerCallback.MUSIC_BUFF_POSITION);
					long lBuffer = strBuffer == null ? 0 : Long.parseLong(strBuffer);
					m_miniPlayer.test(lDuration, lPosition, Utils.getProgressPercentage(lPosition, lDuration), Utils.getProgressPercentage(lBuffer, lDuration));
				} catch (Exception ex) {
					// 재생중이 아닐 때는 시간 정보가 오지 않는다.
				}
			}
			return;
		}

		if (m_miniPlayer != null) {
			try {
				m_miniPlayer.doUpdateState();
			} catch (Exception ex) {
				m_miniPlayer = null;
			}
		}
		// The notification appears with the first play and then follows every state change until
		// it is removed.
		if (strType.equals(IMusicPlayerCallback.EVENT_TYPE_PLAY) || m_bNotification)
			setNotification(strType.equals(IMusicPlayerCallback.EVENT_TYPE_PLAY));
	}

	/***************************************************************************************************************************/
	// 스마트 페이퍼 (노트)

	private XMBMDB m_db = null;

	private BookItem m_bookItem = null;
	private ArrayList<BookContentItem> m_listBookContentItems = null;
	private BookItem m_modifiedBookItem = null;
	private ArrayList<BookContentItem> m_listCheckItems = null;
	private boolean m_bBookContentItemCopy = false;
	private boolean m_bDrawObjectApply = false;
	private String m_strCaptureFileName = "";
	private String m_strTmpImportImageFileName = "";
	private String m_strTmpBookFileName = "";
	private Bundle m_saveBundle = null;
	private BookItem m_shareBookItem = null;
	private ArrayList<BookContentItem> m_listModifyBookContentItems = new ArrayList<BookContentItem>();

	public synchronized XMBMDB getDBObject() {
		if (m_db == null)
			m_db = new XMBMDB(this);
		return m_db;
	}

	public BookItem getBookItem() {
		return m_bookItem;
	}

	public void setBookItem(BookItem item) {
		m_bookItem = item;
	}

	public ArrayList<BookContentItem> getBookContentItems() {
		return m_listBookContentItems;
	}

	public void setBookContentItems(ArrayList<BookContentItem> list) {
		m_listBookContentItems = list;
	}

	public BookItem getModifiedBookItem() {
		return m_modifiedBookItem;
	}

	public void setModifiedBookItem(BookItem item) {
		m_modifiedBookItem = item;
	}

	public ArrayList<BookContentItem> getCheckItems() {
		return m_listCheckItems;
	}

	public void setCheckItems(ArrayList<BookContentItem> list) {
		m_listCheckItems = list;
	}

	public void setBookContentItemCopy(boolean bCopy) {
		m_bBookContentItemCopy = bCopy;
	}

	public boolean getDrawObjectApply() {
		return m_bDrawObjectApply;
	}

	public void setDrawObjectApply(boolean bApply) {
		m_bDrawObjectApply = bApply;
	}

	public String getCaptureFileName() {
		return m_strCaptureFileName;
	}

	public void setCaptureFileName(String strFileName) {
		m_strCaptureFileName = strFileName;
	}

	public String getTmpImportImageFileName() {
		return m_strTmpImportImageFileName;
	}

	public void setTmpImportImageFileName(String strFileName) {
		m_strTmpImportImageFileName = strFileName;
	}

	public String getTmpBookFileName() {
		return m_strTmpBookFileName;
	}

	public void setTmpBookFileName(String strFileName) {
		m_strTmpBookFileName = strFileName;
	}

	public Bundle getSaveBundle() {
		return m_saveBundle;
	}

	public void setSaveBundle(Bundle b) {
		m_saveBundle = b;
	}

	public void setShareBookItem(BookItem item) {
		m_shareBookItem = item;
	}

	public ArrayList<BookContentItem> getModifyBookContentItems() {
		return m_listModifyBookContentItems;
	}

	public void addModifyBookContentItem(BookContentItem bci) {
		m_listModifyBookContentItems.add(bci);
	}

	public void resetModifyContentItemList() {
		m_listModifyBookContentItems.clear();
	}

	/**
	 * Stores the page; the item gets its DB index, which stays -1 when the insert fails.
	 */
	public void addBookContent(BookItem bi, BookContentItem bci) throws Exception {
		getDBObject().addBookContentItem(bi, bci);
	}

	public void delBookContent(BookContentItem bci) throws Exception {
		getDBObject().delBookContentItem(bci);
	}

	public void newOrAddBook(BookItem bi) throws Exception {
		getDBObject().newOrUpdateBook(bi);
	}

	public long getBookContentOrderNum(long lBookDBIndex) {
		return getDBObject().getBookContentMaxNum(lBookDBIndex);
	}

	public ArrayList<BookItem> getFindBookItemList() {
		return getDBObject().getAllBookItem();
	}

	/**
	 * Rebuilds every page's thumbnail, with the drawn objects when they are applied; the items
	 * rebuilt are marked for refresh so the caller stores them.
	 */
	public ArrayList<BookContentItem> updateBookContents(Context ctx, ArrayList<BookContentItem> list) {
		for (BookContentItem item : list)
			item.setRefresh(makeThumbnail(ctx, item, m_bDrawObjectApply) != null);
		return list;
	}

	public void updateBookContentItemBitmap(BookContentItem bci) throws Exception {
		getDBObject().updateBookContentItemBitmap(bci);
		bci.setRefresh(false);
	}

	/**
	 * The page's thumbnail with its drawn objects on it; it is also set on the item.
	 */
	public Bitmap updateBookContent(Context ctx, BookContentItem bci) {
		makeThumbnail(ctx, bci, true);
		return bci.get_ThumbImage();
	}

	/**
	 * The page's thumbnail without objects; it is also set on the item.
	 */
	public Bitmap getThumnailImage(Context ctx, BookContentItem bci) {
		makeThumbnail(ctx, bci, false);
		return bci.get_ThumbImage();
	}

	/**
	 * Makes the page's thumbnail, with or without its drawn objects, and sets it on the item.
	 * Returns null, leaving the item's thumbnail as it was, when the page image cannot be read.
	 */
	private Bitmap makeThumbnail(Context ctx, BookContentItem bci, boolean bObjects) {
		try {
			int nWidth = XMBMConfig.DEF_THUMNAIL_RECT.width();
			int nHeight = XMBMConfig.DEF_THUMNAIL_RECT.height();
			Bitmap bmThumb;
			if (!bObjects) {
				bmThumb = XMBitmap.getThumbnail(ctx, Uri.fromFile(new File(bci.get_CaptureImagePath())), nWidth, nHeight);
			} else {
				bmThumb = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
				Bitmap bmPage = drawContentPage(ctx, new Canvas(bmThumb), bci.get_CaptureImagePath(), new RectF(0, 0, nWidth, nHeight), false);
				if (bmPage == null) {
					bmThumb.recycle();
					return null;
				}
				bmPage.recycle();
			}
			if (bmThumb != null)
				bci.set_ThumbImage(bmThumb);
			return bmThumb;
		} catch (Exception ex) {
			Log.d(TAG, "makeThumbnail: " + ex.getMessage());
			return null;
		}
	}

	/**
	 * Draws the page image into rtDest (stretched, or fitted and centred when bKeepRatio) and the
	 * page's objects from its XML on top. Returns the decoded page bitmap, which the caller
	 * recycles once the canvas no longer needs it, or null when the image cannot be read.
	 */
	private static Bitmap drawContentPage(Context ctx, Canvas canvas, String strImagePath, RectF rtDest, boolean bKeepRatio) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strImagePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;

		float fImgWidth = opts.outWidth;
		float fImgHeight = opts.outHeight;
		RectF rt = new RectF(rtDest);
		if (bKeepRatio) {
			float fScale = Math.min(rtDest.width() / fImgWidth, rtDest.height() / fImgHeight);
			float fWidth = fImgWidth * fScale;
			float fHeight = fImgHeight * fScale;
			rt = new RectF(rtDest.centerX() - fWidth / 2, rtDest.centerY() - fHeight / 2, rtDest.centerX() + fWidth / 2, rtDest.centerY() + fHeight / 2);
		}

		// Decoded at no less than twice the drawn size.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = XMBitmapProc.calculateInSampleSize(opts, (int) Math.ceil(rt.width() * 2), (int) Math.ceil(rt.height() * 2));
		Bitmap bm = BitmapFactory.decodeFile(strImagePath, opts);
		if (bm == null)
			return null;

		// Objects are kept in the image's own pixel coordinates, so the canvas is scaled from the
		// image size to the destination and everything is drawn at scale 1.
		canvas.save();
		canvas.translate(rt.left, rt.top);
		canvas.scale(rt.width() / fImgWidth, rt.height() / fImgHeight);
		canvas.clipRect(0, 0, fImgWidth, fImgHeight);
		canvas.drawBitmap(bm, null, new RectF(0, 0, fImgWidth, fImgHeight), new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
		new ContentPageObjects(ctx, strImagePath, fImgWidth, fImgHeight).GetTool().applyObjects(canvas, 1);
		canvas.restore();
		return bm;
	}

	/**
	 * Holds a page's objects off screen: image coordinates are used as they are (scale 1, no
	 * scroll), which is what the objects need to load from the page XML and draw themselves.
	 */
	private static class ContentPageObjects implements IEPaintViewInterface {
		private Context m_context = null;
		private View m_view = null;
		private IEObjectTool m_tool = null;
		private RectF m_rtImage = null;

		public ContentPageObjects(Context ctx, String strImagePath, float fWidth, float fHeight) {
			m_context = ctx;
			m_view = new View(ctx);
			m_rtImage = new RectF(0, 0, fWidth, fHeight);
			m_tool = new IEObjectTool(ctx, null, this);
			m_tool.setContentPath(XMBMConfig.getImportFilePath(new File(strImagePath).getPath()));
			m_tool.loadXmlObject(strImagePath);
		}

		@Override
		public RectF getVisibleRect() {
			return new RectF(m_rtImage);
		}

		@Override
		public Point ScreenToClient(Point point) {
			return new Point(point);
		}

		@Override
		public Point ClientToScreen(Point point) {
			return new Point(point);
		}

		@Override
		public PointF ScreenToClient(PointF point) {
			return new PointF(point.x, point.y);
		}

		@Override
		public PointF ClientToScreen(PointF point) {
			return new PointF(point.x, point.y);
		}

		@Override
		public RectF ScreenToClient(RectF rect) {
			return new RectF(rect);
		}

		@Override
		public RectF ClientToScreen(RectF rect) {
			return new RectF(rect);
		}

		@Override
		public Rect ScreenToClient(Rect rect) {
			return new Rect(rect);
		}

		@Override
		public Rect ClientToScreen(Rect rect) {
			return new Rect(rect);
		}

		@Override
		public View getView() {
			return m_view;
		}

		@Override
		public float GetViewScale() {
			return 1;
		}

		@Override
		public float GetImageScale() {
			return 1;
		}

		@Override
		public float GetScale() {
			return 1;
		}

		@Override
		public float GetSaveScale() {
			return 1;
		}

		@Override
		public PointF getScrollPos() {
			return new PointF(0, 0);
		}

		@Override
		public IEObjectTool GetTool() {
			return m_tool;
		}

		@Override
		public void ApplyObjects() {
		}

		@Override
		public Context getResContext() {
			return m_context;
		}
	}

	/**
	 * A drawable written to a file as it is stored (cover and sample pages of the first notebook).
	 * Throws when it cannot be read or written whole.
	 */
	public void saveThemeImageToFilePath(int nResID, String strPath) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = getResources().openRawResource(nResID);
			os = new FileOutputStream(strPath);
			Utils.CopyStream(is, os);
		} finally {
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A drawable scaled to the given size, or null when it cannot be decoded.
	 */
	public Bitmap getThemeImage(int nResID, int nWidth, int nHeight) {
		try {
			Bitmap bm = BitmapFactory.decodeResource(getResources(), nResID);
			if (bm == null)
				return null;
			Bitmap bmScaled = Bitmap.createScaledBitmap(bm, nWidth, nHeight, true);
			if (bmScaled != bm)
				bm.recycle();
			return bmScaled;
		} catch (Exception ex) {
			Log.d(TAG, "getThemeImage: " + ex.getMessage());
			return null;
		}
	}

	/**
	 * The entrant's details from NoteEventDialog_v3 are kept for the next entry only when the user
	 * asked to save them; otherwise the saved ones are cleared.
	 */
	public void eventInfoSave(boolean bSave, Bundle b) {
		CommonUtil.putEnv(this, "EVT_NAME", bSave ? b.getString("NAME", "") : "");
		CommonUtil.putEnv(this, "EVT_EMAIL", bSave ? b.getString("EMAIL", "") : "");
		CommonUtil.putEnv(this, "EVT_NUMBER", bSave ? b.getString("NUMBER", "") : "");
		CommonUtil.putEnv(this, "EVT_ADDRESS", bSave ? b.getString("ADDRESS", "") : "");
		CommonUtil.putEnv(this, "EVT_SAVE", String.valueOf(bSave));
	}

	/***************************************************************************************************************************/
	// PDF

	/**
	 * Builds <book path>/book.pdf from the pages, one B5 page each with the page's objects drawn on
	 * it. The handler gets MSG_PROGRESS_START (arg1 = page count), MSG_PROGRESS_VALUE (arg1 = pages
	 * done), MSG_PROGRESS_END, and then nMsgWhat with arg1 1 (made) or 0 (failed) and the book as obj.
	 */
	public static class pdfMakeAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private Context m_context = null;
		private BookItem m_bookItem = null;
		private ArrayList<BookContentItem> m_listContent = null;
		private int m_nMsgWhat = 0;
		private Handler m_handler = null;

		public pdfMakeAsyncTask(Activity act, BookItem item, ArrayList<BookContentItem> listContent, int nMsgWhat, Handler handler) {
			m_context = act;
			m_bookItem = item;
			m_listContent = listContent;
			m_nMsgWhat = nMsgWhat;
			m_handler = handler;
		}

		private void sendMessage(int nWhat, int nArg1, Object obj) {
			Message msg = new Message();
			msg.what = nWhat;
			msg.arg1 = nArg1;
			msg.obj = obj;
			m_handler.sendMessage(msg);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sendMessage(XMBMConfig.MSG_PROGRESS_START, m_listContent == null ? 0 : m_listContent.size(), null);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (m_listContent == null || m_listContent.size() == 0)
				return false;

			File filePDF = new File(m_bookItem.get_BookPath(), "book.pdf");
			PdfDocument doc = new PdfDocument();
			try {
				int nWidth = (int) PageSize.B5.getWidth();
				int nHeight = (int) PageSize.B5.getHeight();
				for (int i = 0; i < m_listContent.size(); i++) {
					PdfDocument.Page page = doc.startPage(new PdfDocument.PageInfo.Builder(nWidth, nHeight, i + 1).create());
					Bitmap bm = drawContentPage(m_context, page.getCanvas(), m_listContent.get(i).get_CaptureImagePath(), new RectF(0, 0, nWidth, nHeight), true);
					doc.finishPage(page);
					if (bm != null)
						bm.recycle();
					publishProgress(i + 1);
				}

				FileOutputStream fos = new FileOutputStream(filePDF);
				doc.writeTo(fos);
				fos.close();
				return true;
			} catch (Exception ex) {
				Log.d(TAG, "pdfMakeAsyncTask: " + ex.getMessage());
				filePDF.delete();
				return false;
			} finally {
				doc.close();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			sendMessage(XMBMConfig.MSG_PROGRESS_VALUE, values[0], null);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			sendMessage(XMBMConfig.MSG_PROGRESS_END, 0, null);
			sendMessage(m_nMsgWhat, result ? 1 : 0, m_bookItem);
		}
	}

	/**
	 * Opens the PDF in a viewer app, offered under the book's title. This build carries no reader
	 * of its own, so the inner-reader choice (SET_INNER_PDF) opens the same way.
	 */
	public void pdfReader(Context ctx, String strTitle, String strPDFPath, boolean bEzPDFReader) {
		try {
			File file = new File(strPDFPath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.setDataAndType(FileProvider.getUriForFile(ctx, getPackageName() + ".provider", file), "application/pdf");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.setDataAndType(Uri.fromFile(file), "application/pdf");
			}

			Intent intentStart = Intent.createChooser(intent, strTitle);
			if (!(ctx instanceof Activity))
				intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intentStart);
		} catch (Exception ex) {
			Log.d(TAG, "pdfReader: " + ex.getMessage());
			Toast.makeText(ctx, R.string.app_pdf_no_viewer, Toast.LENGTH_LONG).show();
		}
	}

	/***************************************************************************************************************************/
	// 퍼미션

	/**
	 * True when every permission is already granted (the listener is not called then). Otherwise
	 * they are requested, after the rationale when the user has refused before, and the result
	 * reaches the listener.
	 */
	public boolean checkPermission(Activity act, PermissionListener listener, String strRationale, int nRequestCode, String... permissions) {
		final ArrayList<String> listDenied = getDeniedPermissions(act, permissions);
		if (listDenied.size() == 0)
			return true;

		boolean bRationale = false;
		for (String strPermission : listDenied) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(act, strPermission))
				bRationale = true;
		}

		if (bRationale && strRationale != null) {
			final Activity fAct = act;
			final PermissionListener fListener = listener;
			final int fRequestCode = nRequestCode;
			CommonDialog dlg = new CommonDialog(act);
			dlg.setMessage(strRationale);
			dlg.setOnButton1(R.string.TEXT_CONFIRM, new Listener.CommonDialog_v3_onClickListener() {
				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
					requestPermissions(fAct, fListener, null, fRequestCode, listDenied);
				}
			});
			dlg.setOnButton2(R.string.TEXT_CANCEL, new Listener.CommonDialog_v3_onClickListener() {
				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
					fListener.onPermissionDenied(listDenied);
				}
			});
			dlg.showDialog();
		} else {
			requestPermissions(act, listener, null, nRequestCode, listDenied);
		}
		return false;
	}

	/**
	 * Asks for the permissions; the activity is also the listener. On a refusal the denied message
	 * is shown with a way to the app's settings.
	 */
	public void showTedPermission(Activity act, String strDeniedMessage, String... permissions) {
		PermissionListener listener = (PermissionListener) act;
		ArrayList<String> listDenied = getDeniedPermissions(act, permissions);
		if (listDenied.size() == 0)
			listener.onPermissionGranted();
		else
			requestPermissions(act, listener, strDeniedMessage, 0, listDenied);
	}

	private ArrayList<String> getDeniedPermissions(Context ctx, String... permissions) {
		ArrayList<String> listDenied = new ArrayList<String>();
		for (String strPermission : permissions) {
			if (ContextCompat.checkSelfPermission(ctx, strPermission) != PackageManager.PERMISSION_GRANTED)
				listDenied.add(strPermission);
		}
		return listDenied;
	}

	private void requestPermissions(Activity act, PermissionListener listener, String strDeniedMessage, int nRequestCode, ArrayList<String> listPermissions) {
		PermissionRequestFragment fragment = new PermissionRequestFragment();
		fragment.m_listener = listener;
		fragment.m_strDeniedMessage = strDeniedMessage;
		fragment.m_nRequestCode = nRequestCode;
		fragment.m_arrPermissions = listPermissions.toArray(new String[listPermissions.size()]);
		act.getFragmentManager().beginTransaction().add(fragment, PermissionRequestFragment.TAG).commitAllowingStateLoss();
	}

	private void onPermissionResult(Activity act, PermissionListener listener, String strDeniedMessage, ArrayList<String> listDenied) {
		if (listDenied.size() == 0) {
			listener.onPermissionGranted();
			return;
		}

		listener.onPermissionDenied(listDenied);
		if (strDeniedMessage != null && act != null && !act.isFinishing()) {
			final Activity fAct = act;
			CommonDialog dlg = new CommonDialog(act);
			dlg.setMessage(strDeniedMessage);
			dlg.setOnButton1(R.string.app_permission_setting, new Listener.CommonDialog_v3_onClickListener() {
				@Override
				public void CommonDialog_v3_onClickListener_onClick(View v, CommonDialog dlg) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
					fAct.startActivity(intent);
				}
			});
			dlg.setOnButton2(R.string.TEXT_CLOSE, null);
			dlg.showDialog();
		}
	}

	/**
	 * Requests the permissions from the activity it is added to and hands the answer on. Runtime
	 * permissions exist from API 23; below that everything is granted at install and this is never
	 * added.
	 */
	public static class PermissionRequestFragment extends Fragment {
		public static final String TAG = PermissionRequestFragment.class.getSimpleName();

		private PermissionListener m_listener = null;
		private String m_strDeniedMessage = null;
		private String[] m_arrPermissions = null;
		private int m_nRequestCode = 0;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Re-created by the system after the caller was gone: there is nobody to answer.
			if (m_listener == null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(m_arrPermissions, m_nRequestCode);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			ArrayList<String> listDenied = new ArrayList<String>();
			if (grantResults.length == 0) {
				// The request was interrupted.
				listDenied.addAll(Arrays.asList(m_arrPermissions));
			}
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
					listDenied.add(permissions[i]);
			}

			Activity act = getActivity();
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			MainApplication.getApp().onPermissionResult(act, m_listener, m_strDeniedMessage, listDenied);
		}
	}

	/***************************************************************************************************************************/
	// 위치

	private final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(100L)
			.setFastestInterval(16)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	private GoogleApiClient m_GoogleApiClient = null;
	private Activity m_actAddress = null;
	private Listener.AddressListener m_addressListener = null;
	private Thread m_addressThread = null;
	private String m_strAddressLocation = "";

	public String getAddressLocation() {
		return m_strAddressLocation;
	}

	public void setAddressLocation(String strLocation) {
		m_strAddressLocation = strLocation;
	}

	/**
	 * Starts fused location updates; each fix is kept as "lat,lng" and its address goes to the
	 * listener on the activity's UI thread. Without Google Play services nothing is reported.
	 */
	public void getAddress(Activity act, Listener.AddressListener listener) {
		LocationClientDisconnect();
		m_actAddress = act;
		m_addressListener = listener;

		int nResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (nResult != ConnectionResult.SUCCESS) {
			Log.d(TAG, "getAddress: Google Play services unavailable (" + nResult + ")");
			return;
		}

		m_GoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(m_connectionCallbacks)
				.addOnConnectionFailedListener(m_connectionFailedListener)
				.build();
		m_GoogleApiClient.connect();
	}

	/**
	 * Safe to call when no client was ever made or connected.
	 */
	public void LocationClientDisconnect() {
		if (m_GoogleApiClient != null) {
			try {
				if (m_GoogleApiClient.isConnected()) {
					LocationServices.FusedLocationApi.removeLocationUpdates(m_GoogleApiClient, m_locationListener);
					m_GoogleApiClient.disconnect();
				}
			} catch (Exception ex) {
				Log.d(TAG, "LocationClientDisconnect: " + ex.getMessage());
			}
		}
		m_GoogleApiClient = null;
		m_actAddress = null;
		m_addressListener = null;
	}

	public List<Address> getStringFromLocation(double lat, double lng) throws IOException {
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		return geocoder.getFromLocation(lat, lng, 1);
	}

	private GoogleApiClient.ConnectionCallbacks m_connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle bundle) {
			if (m_GoogleApiClient == null)
				return;
			if (ContextCompat.checkSelfPermission(MainApplication.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(MainApplication.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				return;
			LocationServices.FusedLocationApi.requestLocationUpdates(m_GoogleApiClient, REQUEST, m_locationListener);
		}

		@Override
		public void onConnectionSuspended(int nCause) {
		}
	};

	private GoogleApiClient.OnConnectionFailedListener m_connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			Log.d(TAG, "onConnectionFailed: " + result.getErrorCode());
		}
	};

	private LocationListener m_locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			final double lat = location.getLatitude();
			final double lng = location.getLongitude();
			setAddressLocation(String.format(Locale.US, "%f,%f", lat, lng));

			final Activity act = m_actAddress;
			final Listener.AddressListener listener = m_addressListener;
			if (act == null || listener == null)
				return;

			// At most one lookup runs at a time; fixes that arrive meanwhile are dropped.
			if (m_addressThread == null || !m_addressThread.isAlive()) {
				m_addressThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							List<Address> addresses = getStringFromLocation(lat, lng);
							if (addresses != null && addresses.size() > 0) {
								final String strAddress = addresses.get(0).getAddressLine(0);
								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										listener.AddressListener_setAddress(strAddress);
									}
								});
							}
						} catch (Exception ex) {
							Log.d(TAG, "getStringFromLocation: " + ex.getMessage());
						}
					}
				});
				m_addressThread.start();
			}
		}
	};
}
