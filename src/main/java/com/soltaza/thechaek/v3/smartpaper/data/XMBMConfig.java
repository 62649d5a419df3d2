package com.soltaza.thechaek.v3.smartpaper.data;

import android.content.Context;
import android.graphics.Rect;

import com.soltaza.thechaek.v3.smartpaper.libs.XMFileUtil;

import java.io.File;
import java.util.UUID;

/**
 * 스마트페이퍼 노트의 설정값 : 인텐트/환경 키, 요청 코드, 메시지 코드, 크기, 저장 경로.
 *
 * 저장 구조 (앱 전용 저장소)
 *   getFilesDir()/book/<UUID>/            노트 한 권 (book.png, book.pdf, 페이지 이미지, <페이지>.xml)
 *   getFilesDir()/book/<UUID>/<페이지명>/    페이지에 가져온 이미지 (getImportFilePath)
 *   getFilesDir()/temp/                   촬영 임시 파일, 업로드 본문 tmp.tmp
 *   getFilesDir()/<UUID>.<ext>            카메라 앱에 넘기는 임시 파일 (getTempFileNameInTempPath)
 *   getExternalFilesDir(null)/share/      공유할 페이지 사본
 */
public class XMBMConfig {

	/** 노트 목록 보기 방식 */
	public enum LayoutType {
		LIST_VIEW, ICON_VIEW
	}

	/** 개발 모드 (MainApplication.DEVELOPER_MODE) */
	public enum DEV_MODE {
		DEBUG, RELEASE
	}

	/*
	 * Intent extra / preference / camera parameter keys.
	 */
	public static final String IN_NAME_CAPTUREFILENAME = "IN_NAME_CAPTUREFILENAME";
	public static final String IN_NAME_NEEDPATTERN = "IN_NAME_NEEDPATTERN";
	public static final String IN_NAME_CAMERA = "IN_NAME_CAMERA";
	public static final String IN_NAME_NOTEID = "IN_NAME_NOTEID";
	public static final String IN_NAME_YEAR = "IN_NAME_YEAR";
	public static final String IN_NAME_URITYPE = "IN_NAME_URITYPE";
	public static final String IN_NAME_CAPTUREIMGID = "IN_NAME_CAPTUREIMGID";
	public static final String IN_FILEPATH = "IN_FILEPATH";
	public static final String OUT_NAME_FILENAME = "OUT_NAME_FILENAME";
	public static final String CAMERA_MODE = "CAMERA_MODE";
	// Camera.Parameters keys: no '=' or ';', and no clash with the platform's own keys.
	public static final String PREVIEW_WIDTH = "xmbm-preview-width";
	public static final String PREVIEW_HEIGHT = "xmbm-preview-height";

	/*
	 * 촬영 화면을 연 곳 (CaptureGuideView의 안내선 타입으로도 쓰인다: 0 메인, 1/2 마스크).
	 */
	public static final int CAMERA_IN_MAIN = 0;
	/**
	 * These values double as CaptureGuideView guide types, so they must stay 0, 1 and 2.
	 */
	public static final int CAMERA_IN_NOTEMAKE = 1;
	public static final int CAMERA_IN_BOOKMAKE = 2;

	/*
	 * Activity request codes (16 bits for FragmentActivity; 102 and 103 are taken by the
	 * camera/album imports handled in the same onActivityResult).
	 */
	public static final int AR_CAPTURE1 = 201;
	public static final int AR_FULLVIEW = 202;
	public static final int AR_NEWPAGE = 203;
	public static final int AR_CONFIRM1 = 204;
	public static final int ID_SHARE = 205;

	/*
	 * QuickAction action ids (apart from the R.string ids and 99991 used in the same menus).
	 */
	public static final int ID_UPDATE = 9001;
	/**
	 * Keep these apart from the R.string ids and 99991 that share the same QuickAction menus.
	 */
	public static final int ID_SHARE_PDF = 9002;
	public static final int ID_SHARE_NOTE = 9003;
	public static final int ID_EXPORT_PDF = 9004;

	/*
	 * Handler message, job and item-click codes: all distinct, and apart from DHHttpClient's
	 * 2, 3, 4, 20 and the literal 1975 that reach the same handlers.
	 */
	public static final int MSG_EDIT_BOOK = 1001;
	public static final int MSG_SHARE_BOOK_PDF = 1002;
	public static final int MSG_MAKE_BOOK_MADE = 1003;
	public static final int MSG_MAKE_BOOK_UPLOAD = 1004;
	/**
	 * Progress start, value and end codes reach the same handler, so they must stay distinct.
	 */
	public static final int MSG_PROGRESS_START = 1011;
	public static final int MSG_PROGRESS_VALUE = 1012;
	public static final int MSG_PROGRESS_END = 1013;
	public static final int MSG_REFRESH = 1021;
	public static final int MSG_SELECT_DB_ITEM = 1022;
	public static final int MSG_IMPORT_PICTURE = 1023;
	public static final int MSG_BOOKCONTENT_ADD = 1024;
	public static final int MSG_BOOKCONTENT_ADD_END = 1025;
	public static final int MSG_BOOKCONTENT_DEL = 1026;
	public static final int MSG_BOOKCONTENT_DEL_END = 1027;
	public static final int MSG_CA_CAMERA_OPENED = 1031;
	public static final int MSG_IMGPROC_CROP_RESULT = 1032;
	public static final int MSG_PATTERN_DETECT_RESULT = 1033;
	public static final int MSG_IMGREADY_END = 1034;
	public static final int MSG_DRAW_IMAGE = 1035;
	public static final int JOB_THUMBNAIL = 1041;
	public static final int JOB_FILESAVE = 1042;
	public static final int MSG_IMAGE_SAVE = 1051;
	public static final int MSG_IMAGE_OBJECT_SAVE = 1052;
	public static final int MSG_IMAGE_NOSAVE = 1053;
	public static final int MSG_IMGPROC_END = 1054;
	public static final int MSG_IMAGE_EFFECT = 1055;

	/*
	 * 이미지 효과 (-1 은 IEActivity1에서 '선택 안 함').
	 */
	public static final int IP_WAY_ORG = 0;
	/**
	 * Effects are picked by value. IEActivity1 treats -1 as no choice, so no effect may use -1.
	 */
	public static final int IP_WAY_BRIGHT = 1;
	public static final int IP_WAY_CONTRAST = 2;
	public static final int IP_WAY_BW = 3;
	public static final int IP_WAY_GRAY = 4;

	/*
	 * tblBook.MODIFIED bits (non-zero: the book's PDF is stale).
	 */
	public static final int DEF_CONTENT_ADDED = 1;
	/**
	 * These are bits, so they combine with OR. For example, an added page and a deleted page give
	 * 1 | 4 = 5, and any non-zero value marks the PDF as stale.
	 */
	public static final int DEF_CONTENT_MODIFIED = 2;
	public static final int DEF_CONTENT_DELETED = 4;

	/*
	 * Sizes, portrait with the B5 page ratio (708 / 498).
	 */
	public static final Rect DEF_CAPTURE_RECT = new Rect(0, 0, 720, 1024);
	/**
	 * Each size is half of the one before: 720x1024, 360x512, 180x256. Each has the ratio 1024 /
	 * 720 = 1.422, close to 708 / 498 = 1.422.
	 */
	public static final Rect DEF_IMGVIEW_RECT = new Rect(0, 0, 360, 512);
	public static final Rect DEF_THUMNAIL_RECT = new Rect(0, 0, 180, 256);

	/*
	 * Paths.
	 */

	/** 작업용 임시 폴더 */
	public static String getTempWorkPath(Context ctx) {
		// Only the path is built here; callers create the folder before writing.
		return new File(ctx.getFilesDir(), "temp").getAbsolutePath();
	}

	/** 노트(책) 폴더들의 상위 폴더 : 노트 한 권은 <여기>/<UUID>/ */
	public static String getBookPath(Context ctx) {
		// Only the path is built here; the folder is not created.
		return new File(ctx.getFilesDir(), "book").getAbsolutePath();
	}

	/** 공유할 사본을 두는 폴더 : 다른 앱이 file:// 로 읽으므로 외부 앱 전용 폴더에 둔다 */
	public static String getShareNotePath(Context ctx) {
		// getExternalFilesDir returns null when shared storage is unavailable, and the internal
		// files folder is used then.
		File dir = ctx.getExternalFilesDir(null);
		return new File(dir != null ? dir : ctx.getFilesDir(), "share").getAbsolutePath();
	}

	/**
	 * 카메라 앱에 넘길 새 임시 파일명. 호출하는 곳이 openFileOutput(이름)으로 같은 파일을 먼저 만들므로
	 * getFilesDir() 바로 아래에 둔다.
	 */
	public static String getTempFileNameInTempPath(Context ctx, String strExt) {
		// strExt must include the dot. ".jpg" gives "<files>/<random UUID>.jpg", a new name on
		// every call.
		return new File(ctx.getFilesDir(), UUID.randomUUID().toString() + strExt).getAbsolutePath();
	}

	/** 페이지에 가져온 이미지 폴더 : 페이지 이미지 경로에서 확장자를 뺀 것 (페이지 삭제 시 함께 지워진다) */
	public static String getImportFilePath(String strPageImagePath) {
		return XMFileUtil.getFileExceptExtension(strPageImagePath);
	}

	/** 페이지에 가져올 이미지의 새 파일명 (폴더는 만들어 둔다) */
	public static String getImportFileName(String strPageImagePath) {
		File dir = new File(getImportFilePath(strPageImagePath));
		// The folder is created here so the caller can write the returned file straight away.
		if (!dir.exists())
			dir.mkdirs();
		// The name always ends in .jpg, and a random UUID keeps imports to one page from
		// overwriting one another.
		return new File(dir, UUID.randomUUID().toString() + ".jpg").getAbsolutePath();
	}
}
