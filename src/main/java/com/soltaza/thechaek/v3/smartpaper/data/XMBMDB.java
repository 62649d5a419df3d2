/*
 * Stores books, their captured pages and cover templates in one SQLite database through Android's
 * SQLiteOpenHelper, and maps rows to and from BookItem and BookContentItem objects. Every data
 * method opens the shared m_db connection, runs its queries or writes, then closes it, and all of
 * them are synchronized on the helper so one call cannot close the connection while another is
 * using it. Pages in tblImage point at their book through REFBOOKINDEX, which holds the book's
 * NUMINDEX. Dates are stored as epoch milliseconds and thumbnails as PNG bytes in BLOB columns.
 */
package com.soltaza.thechaek.v3.smartpaper.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.soltaza.thechaek.v3.smartpaper.libs.XMFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class XMBMDB extends SQLiteOpenHelper {
	public static final String TAG = XMBMDB.class.getSimpleName();
	public Context m_context = null;
	public static final String DBNAME = "XMBMDB";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already hold an
	 * older database, which re-runs initCreateDataBase to add whatever is new.
	 */
	public static final int CurDBVARSION = 8;
	// 북 DB 테이블 명
	public static final String TableNameBookTitle = "tblBook";
	// 이미지 DB 테이블 명
	public static final String TableNameCaptureImage = "tblImage";
	// 책 커버 바탕 이미지 DB 테이블 명
	public static final String TableNameTemplate = "tblTemplate";

	/**
	 * Connection shared by every data method; open and openForRead set it, and close sets it back
	 * to null.
	 */
	private SQLiteDatabase m_db = null;
	
	public XMBMDB(Context context) {
		// Passing a null CursorFactory makes the helper use the default cursors.
		super(context, DBNAME, null, CurDBVARSION);
		m_context = context;
	}

	/** 데이타 베이스 생성시 호출된다 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		initCreateDataBase(db);
	}

	/** upgrade시 호출된다. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int nOldVersion, int nNewVersion) {
		Log.d(TAG, "Upgrading database from version " + nOldVersion + " to " + nNewVersion + ", which will destroy all old data");
		// No table is dropped: re-running the creation script adds only what is missing, because
		// each statement for an existing table, index or column fails and execSQL logs it and
		// moves on.
		if (nOldVersion < nNewVersion) {
			try {
				initCreateDataBase(db);
			} catch (Exception ex) {
				Log.d(TAG, String.valueOf(ex.getMessage()));
			}
		}
	}

	/**
	 * 데이타 베이스 테이블을 생성한다.
	 * @param db
	 */
	public void initCreateDataBase(SQLiteDatabase db)
	{
		// Every statement goes through execSQL, which logs and swallows errors, so later
		// statements still run if an earlier one fails. On a fresh install everything succeeds; on
		// an upgrade only new objects are created. New columns therefore have to be appended as
		// ALTER TABLE statements, not written into the CREATE TABLE text, or existing databases
		// would never get them.
		String strTempSQL;
		
		// create table 
		strTempSQL = "CREATE TABLE " + TableNameBookTitle + " (";
		strTempSQL += "NUMINDEX INTEGER PRIMARY KEY AUTOINCREMENT, ";
		strTempSQL += "STRTITLE NVARCHAR(120), ";
		strTempSQL += "STRDESC TEXT NULL, ";
		strTempSQL += "DTCREATE DATETIME, ";
		strTempSQL += "DTMODIFY DATETIME, ";
		strTempSQL += "BOOKPATTERN VARCHAR(30), ";
		strTempSQL += "THUMBIMAGE BLOB NULL, ";
		strTempSQL += "BOOKPATH VARCHAR(255) NOT NULL, ";
		strTempSQL += "PDFDATA BLOB NULL, ";
		strTempSQL += "MODIFIED INTEGER NULL ";
		strTempSQL += ");";
		execSQL(db, strTempSQL);
		// index
		strTempSQL = "CREATE INDEX " + TableNameBookTitle + "_INDEX_DTCREATE ON " + TableNameBookTitle + "(DTCREATE);";
		execSQL(db, strTempSQL);
		// index
		strTempSQL = "CREATE INDEX " + TableNameBookTitle + "_INDEX_DTMODIFY ON " + TableNameBookTitle + "(DTMODIFY);";
		execSQL(db, strTempSQL);
		// index
		strTempSQL = "CREATE INDEX " + TableNameBookTitle + "_STRTITLE ON " + TableNameBookTitle + "(STRTITLE);";
		execSQL(db, strTempSQL);
		// index
		strTempSQL = "CREATE INDEX " + TableNameBookTitle + "_BOOKPATTERN ON " + TableNameBookTitle + "(BOOKPATTERN);";
		execSQL(db, strTempSQL);

		// 공통 추가 항목
		// 책 전체 업데이트한 경우
		strTempSQL = "ALTER TABLE " + TableNameBookTitle + " ADD COLUMN STRUPDATENAME NVARCHAR(120);";
		// These extra columns are filled by the data methods: STRUPDATENAME holds the update name,
		// STR1 holds the book email, and BOOKTYPE1 and BOOKYEAR hold the type and year.
		execSQL(db, strTempSQL);
		strTempSQL = "ALTER TABLE " + TableNameBookTitle + " ADD COLUMN STR1 VARCHAR(255);";
		execSQL(db, strTempSQL);
		strTempSQL = "ALTER TABLE " + TableNameBookTitle + " ADD COLUMN STR2 VARCHAR(255);";
		execSQL(db, strTempSQL);
		strTempSQL = "ALTER TABLE " + TableNameBookTitle + " ADD COLUMN STR3 VARCHAR(255);";
		execSQL(db, strTempSQL);
		strTempSQL = "ALTER TABLE " + TableNameBookTitle + " ADD COLUMN STR4 VARCHAR(255);";
		execSQL(db, strTempSQL);
		strTempSQL = "ALTER TABLE " + TableNameBookTitle + " ADD COLUMN STR5 VARCHAR(255);";
		execSQL(db, strTempSQL);
		strTempSQL = "ALTER TABLE " + TableNameBookTitle + " ADD COLUMN STR6 VARCHAR(255);";
		execSQL(db, strTempSQL);
		strTempSQL = "ALTER TABLE " + TableNameBookTitle + " ADD COLUMN N1 INTEGER;";
		execSQL(db, strTempSQL);
		strTempSQL = "ALTER TABLE " + TableNameBookTitle + " ADD COLUMN N2 INTEGER;";
		execSQL(db, strTempSQL);
		strTempSQL = "ALTER TABLE " + TableNameBookTitle + " ADD COLUMN N3 INTEGER;";
		execSQL(db, strTempSQL);
		strTempSQL = "ALTER TABLE " + TableNameBookTitle + " ADD COLUMN N4 INTEGER;";
		execSQL(db, strTempSQL);
		
		strTempSQL = "ALTER TABLE " + TableNameBookTitle + " ADD COLUMN BOOKTYPE1 VARCHAR(80);";
		execSQL(db, strTempSQL);
		strTempSQL = "ALTER TABLE " + TableNameBookTitle + " ADD COLUMN BOOKYEAR VARCHAR(10);";
		execSQL(db, strTempSQL);

		
		
		// create table imageItem
		strTempSQL = "CREATE TABLE " + TableNameCaptureImage + " (";
		// AUTOINCREMENT keeps a deleted page's NUMINDEX from being handed out again.
		strTempSQL += "NUMINDEX INTEGER PRIMARY KEY AUTOINCREMENT, ";
		strTempSQL += "REFBOOKINDEX INTEGER, ";
		strTempSQL += "DTCAPTURE DATETIME, ";
		strTempSQL += "THUMBIMAGE BLOB, ";
		strTempSQL += "CAPTUREIMAGEPATH VARCHAR(255) not null";
		strTempSQL += ");";
		execSQL(db, strTempSQL);
		// index
		strTempSQL = "CREATE INDEX " + TableNameCaptureImage + "_REFNOTEINDEX ON " + TableNameCaptureImage + "(REFBOOKINDEX);";
		execSQL(db, strTempSQL);
		// index
		strTempSQL = "CREATE INDEX " + TableNameCaptureImage + "_DTCAPTURE ON " + TableNameCaptureImage + "(DTCAPTURE);";
		execSQL(db, strTempSQL);
		
		// create table category pattern
		strTempSQL = "CREATE TABLE " + TableNameTemplate + " (";
		// Because PATTERNCODE is the primary key, a second row with the same code is rejected.
		strTempSQL += "PATTERNCODE VARCHAR(30) PRIMARY KEY, ";
		strTempSQL += "THUMBIMAGENAME VARCHAR(200), ";
		strTempSQL += "COVERIMAGENAME VARCHAR(200)";
		strTempSQL += ");";
		execSQL(db, strTempSQL);
	
		// 공통 추가 항목
				strTempSQL = "ALTER TABLE " + TableNameCaptureImage + " ADD COLUMN STR1 VARCHAR(255);";
				execSQL(db, strTempSQL);
				strTempSQL = "ALTER TABLE " + TableNameCaptureImage + " ADD COLUMN STR2 VARCHAR(255);";
				execSQL(db, strTempSQL);
				strTempSQL = "ALTER TABLE " + TableNameCaptureImage + " ADD COLUMN STR3 VARCHAR(255);";
				execSQL(db, strTempSQL);
				strTempSQL = "ALTER TABLE " + TableNameCaptureImage + " ADD COLUMN STR4 VARCHAR(255);";
				execSQL(db, strTempSQL);
				strTempSQL = "ALTER TABLE " + TableNameCaptureImage + " ADD COLUMN STR5 VARCHAR(255);";
				execSQL(db, strTempSQL);
				strTempSQL = "ALTER TABLE " + TableNameCaptureImage + " ADD COLUMN STR6 VARCHAR(255);";
				execSQL(db, strTempSQL);
				strTempSQL = "ALTER TABLE " + TableNameCaptureImage + " ADD COLUMN N1 INTEGER;";
				execSQL(db, strTempSQL);
				strTempSQL = "ALTER TABLE " + TableNameCaptureImage + " ADD COLUMN N2 INTEGER;";
				execSQL(db, strTempSQL);
				strTempSQL = "ALTER TABLE " + TableNameCaptureImage + " ADD COLUMN N3 INTEGER;";
				execSQL(db, strTempSQL);
				strTempSQL = "ALTER TABLE " + TableNameCaptureImage + " ADD COLUMN N4 INTEGER;";
				execSQL(db, strTempSQL);
				strTempSQL = "ALTER TABLE " + TableNameCaptureImage + " ADD COLUMN DAYSOFYEAR INTEGER;";
				execSQL(db, strTempSQL);
	}
	
	/**
	 * A failed statement is only logged at debug level, and the caller cannot tell it failed.
	 */
	public void execSQL(SQLiteDatabase db, String strAlterString)
	{
		try {
			db.execSQL(strAlterString);
		} catch (Exception ex) {
			Log.d("XMSPDB", "EX11: " + ex.getMessage());
		}
	}
	
	/**
	 * Seeds tblTemplate with four fixed pattern codes, each paired with a thumbnail name and a
	 * cover image name.
	 */
	public void initBaseData(SQLiteDatabase db) {
		// write default data
		String strID;
		for (int i = 0; i < 4; i++) {
			try {
				ContentValues v = new ContentValues();
				if (i==0) {
					v.put("PATTERNCODE", "1111111101110111111111110");
				} else if (i==1) {
					v.put("PATTERNCODE", "1111101111111111111110110");
				}else if (i==2) {
					v.put("PATTERNCODE", "1111110111111111111111110");
				}else if (i==3) {
					v.put("PATTERNCODE", "1111111111011111111111100");
				}
				// The names follow the loop counter: i = 0 gives "theme_01_251" for the thumbnail
				// and "theme_01_1029" for the cover, and i = 3 gives "theme_04_251" and
				// "theme_04_1029".
				strID = "theme_0"+ String.valueOf(i+1) + "_251";
				v.put("THUMBIMAGENAME", strID);
				strID = "theme_0"+ String.valueOf(i+1) + "_1029";
				v.put("COVERIMAGENAME", strID);
				db.insert(XMBMDB.TableNameTemplate, null, v);
			} catch (Exception ex) {
				Log.d(TAG, "EX1: " + ex.getMessage());
				// The first exception ends the seeding, so templates after it are not inserted.
				break;
			}
		}
		
	}

	/**
	 * Calling close first means a connection left open by an earlier call is dropped before a new
	 * one is taken.
	 */
	public void open() throws SQLException {
		// db open 이 종료가 안된 경우에 대한 재처리를 위해서..
		close();
		m_db = this.getWritableDatabase();
	}

	public void openForRead() throws SQLException {
		close();
		m_db = this.getReadableDatabase();
	}

	@Override
	public void close() {
		// m_db is cleared only when it is still open, and the finally block clears it even if
		// closing throws.
		if (m_db != null) {
			if( m_db.isOpen() ) {
				try {
					m_db.close();
				} catch(Exception ex) {
					
				} finally {
					m_db = null;
				}
			}
		}
	}
	
	/**
	 * When the item's DB index is -1, a new row is inserted and the row id from insert is written
	 * back into the item. Otherwise the row whose NUMINDEX equals that index is updated. The
	 * update's return value is the count of changed rows, not an id.
	 */
	public synchronized void newOrUpdateBook(BookItem ni) throws Exception {
		ContentValues v = new ContentValues();
		v.put("STRTITLE", ni.get_Title());
		v.put("STRDESC", ni.get_Desc());
		v.put("DTCREATE", ni.get_DTCreate().getTime());
		v.put("DTMODIFY", ni.get_DTModify().getTime());
		v.put("BOOKPATTERN", ni.get_Pattern());
		v.put("BOOKPATH", ni.get_BookPath());
		v.put("MODIFIED", ni.get_Modified());
		v.put("STRUPDATENAME",ni.get_UpdateName());
		v.put("BOOKTYPE1",ni.get_BookType());
		v.put("BOOKYEAR",ni.get_BookYear());
		v.put("STR1",ni.get_BookEmail());
		
		// With no thumbnail the THUMBIMAGE column is left out of the values, so an update keeps
		// the stored image and an insert leaves it NULL. PNG is lossless, so the quality value 100
		// has no effect.
		if (ni.get_ThumbImage() != null) {
			ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
			ni.get_ThumbImage().compress(Bitmap.CompressFormat.PNG, 100, stream1);
			byte[] byteArray1 = stream1.toByteArray();
			v.put("THUMBIMAGE", byteArray1);
		}

		long lDBIndex = 0;
		try {
			// In the write methods an exception skips close and is rethrown; the connection stays
			// open until the next open or openForRead closes it.
			this.open();
			if (ni.get_DBIndex() == -1) {
				lDBIndex = m_db.insert(TableNameBookTitle, null, v);
				ni.set_DBIndex(lDBIndex);
			} else
				lDBIndex = m_db.update(TableNameBookTitle, v, "NUMINDEX=" + String.valueOf(ni.get_DBIndex()), null);
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
			throw ex;
		}
	}

	// 책 내용이 바뀌지 않는 정보(현재는 이름만) 업데이트를 위해서...
	public synchronized void UpdateBookUpdateName(BookItem ni) throws Exception {
		ContentValues v = new ContentValues();
		v.put("STRUPDATENAME",ni.get_UpdateName());

		try {
			this.open();
			long lDBIndex = m_db.update(TableNameBookTitle, v, "NUMINDEX=" + String.valueOf(ni.get_DBIndex()), null);
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
			throw ex;
		}
	}
	
	// 책 내용 수정 시각과 수정 여부만 업데이트한다.
		public synchronized void UpdateBookContentModify(BookItem ni) throws Exception {
			ContentValues v = new ContentValues();
			v.put("DTMODIFY",ni.get_DTModify().getTime());
			
			v.put("MODIFIED",ni.get_Modified());

			try {
				this.open();
				long lDBIndex = m_db.update(TableNameBookTitle, v, "NUMINDEX=" + String.valueOf(ni.get_DBIndex()), null);
				this.close();
			} catch (Exception ex) {
				Log.d(TAG, "EX1: " + ex.getMessage());
				throw ex;
			}
		}
		
	/**
	 * Rows come back newest first by creation time. Each cursor index matches the position of its
	 * name in arrColumn, so both have to change together. The thumbnail is not loaded here. If the
	 * query fails part way, the rows read so far are still returned.
	 */
	public synchronized ArrayList<BookItem> getAllBookItem() {
		String[] arrColumn = { "NUMINDEX", "STRTITLE", "STRDESC", "DTCREATE", "DTMODIFY", "BOOKPATTERN", "BOOKPATH", "MODIFIED", "STRUPDATENAME","BOOKTYPE1","BOOKYEAR","STR1" };
		ArrayList<BookItem> arr = new ArrayList<BookItem>();
		Cursor c = null;
		BookItem itm;

		try {
			this.openForRead();
			c = this.m_db.query(TableNameBookTitle, arrColumn, null, null, null, null, "DTCREATE DESC");
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				itm = new BookItem();
				itm.set_DBIndex(c.getLong(0));
				itm.set_Title(c.getString(1));
				itm.set_Desc(c.getString(2));
				itm.set_DTCreate(new Date(c.getLong(3)));
				itm.set_DTModify(new Date(c.getLong(4)));
				itm.set_Pattern(c.getString(5));
				itm.set_BookPath(c.getString(6));
				// A NULL MODIFIED column is read as 0.
				if(c.isNull(7))
					itm.set_Modified(0);
				else
					itm.set_Modified(c.getInt(7));
				itm.set_UpdateName(c.getString(8));
				itm.set_BookType(c.getString(9));
				itm.set_BookYear(c.getString(10));
				itm.set_BookEmail(c.getString(11));
				arr.add(itm);
				c.moveToNext();
			}
			c.close();
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
		} finally {
			// Running close a second time does nothing, because the first call already set m_db to
			// null.
			this.close();
		}
		return arr;
	}

	// 책 커버 썸네일 이미지
	public synchronized Bitmap getBookItemBitmap(int index) {
		// The result is null when no book has that index. A NULL thumbnail makes byteData.length
		// throw; the exception is logged and null is returned.
		Bitmap btm = null;
		String[] arrColumn = { "THUMBIMAGE" };

		Cursor c = null;

		try {
			this.openForRead();
			c = this.m_db.query(TableNameBookTitle, arrColumn, "NUMINDEX=" + index,
					null, null, null, null);
			c.moveToFirst();
			c.moveToFirst();
			if (c.getCount() > 0) {
				byte[] byteData = c.getBlob(0);
				btm = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
			}
			c.close();
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
		} finally {
			this.close();
		}
		return btm;
	}
	
	// 책 정보(썸네일 포함)를 DB 인덱스로 읽어 채운다.
	public synchronized boolean getBookItem(BookItem itm) {
		// Fills the passed item in place from the row whose NUMINDEX is the item's DB index. It
		// returns true only when that row exists. Unlike getAllBookItem, it decodes THUMBIMAGE and
		// does not read STRUPDATENAME.
		boolean bSuc = false;
		String[] arrColumn = { "NUMINDEX", "STRTITLE", "STRDESC", "DTCREATE", "DTMODIFY", "BOOKPATTERN", "THUMBIMAGE", "BOOKPATH", "MODIFIED" ,"BOOKTYPE1","BOOKYEAR","STR1"};
		Cursor c = null;
		ArrayList<BookItem> arr = new ArrayList<BookItem>();
		try {
			this.openForRead();
			c = this.m_db.query(TableNameBookTitle, arrColumn, "NUMINDEX=" + itm.get_DBIndex(),
					null, null, null, null);
			c.moveToFirst();
			if (c.getCount() != 0) {
				itm.set_DBIndex(c.getLong(0));
				itm.set_Title(c.getString(1));
				itm.set_Desc(c.getString(2));
				itm.set_DTCreate(new Date(c.getLong(3)));
				itm.set_DTModify(new Date(c.getLong(4)));
				itm.set_Pattern(c.getString(5));
				byte[] byteData = c.getBlob(6);
				// A stored thumbnail that cannot be decoded is logged, and the rest of the fields
				// are still filled.
				if (byteData != null) {
					try {
						Bitmap bm = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
						itm.set_ThumbImage(bm);
					} catch (Exception ex) {
						Log.d(TAG, "EX1: " + ex.getMessage());
					}
				}
				itm.set_BookPath(c.getString(7));
				if(c.isNull(8))
					itm.set_Modified(0);
				else
					itm.set_Modified(c.getInt(8));
				
				itm.set_BookType(c.getString(9));
				itm.set_BookYear(c.getString(10));
				itm.set_BookEmail(c.getString(11));
				arr.add(itm);
				c.moveToNext();
				bSuc = true;
			}
			c.close();
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
		} finally {
			this.close();
		}
		return bSuc;
	}
	
	
	/**
	 * Removes the book's pages first, then the book row, then the book's folder on disk. No
	 * transaction is used, so if deleting the files throws, the rows are already gone.
	 */
	public synchronized void deleteBookItem(BookItem bi) throws Exception {
		try {
			this.open();
			m_db.delete(TableNameCaptureImage, "REFBOOKINDEX=" + bi.get_DBIndex(), null);
			m_db.delete(TableNameBookTitle, "NUMINDEX=" + bi.get_DBIndex(), null);
			File f = new File(bi.get_BookPath());
			if (f.exists()) {
				XMFileUtil.DeleteRecursive(f);
			}
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
			throw ex;
		}
	}
	
	// 수동으로 리스트 관리를 해야함..(삭제하는 경우)
	public synchronized void deleteBookItems(ArrayList<BookItem> bis) throws Exception {
		// All books are deleted over one connection, in list order. An exception stops the loop,
		// and the books before it stay deleted.
		try {
			this.open();
			for(BookItem bi : bis)
			{
				m_db.delete(TableNameCaptureImage, "REFBOOKINDEX=" + bi.get_DBIndex(), null);
				m_db.delete(TableNameBookTitle, "NUMINDEX=" + bi.get_DBIndex(), null);
				File f = new File(bi.get_BookPath());
				if (f.exists()) {
					XMFileUtil.DeleteRecursive(f);
				}
			}
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
			throw ex;
		}
	}
	
	/** addItem 
	 * throws Exception */
	public synchronized BookContentItem addBookContentItem(BookItem bi, BookContentItem bci) throws Exception {
		// The page is linked to the book through bi's DB index, not through the page's own book
		// index. A thumbnail is required: a null one throws, and the exception is logged and
		// rethrown.
		try {
			ContentValues v = new ContentValues();
			v.put("REFBOOKINDEX",bi.get_DBIndex());
			v.put("DTCAPTURE",bci.get_CaptureDate().getTime());

			ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
			bci.get_ThumbImage().compress(Bitmap.CompressFormat.PNG, 100, stream1);
			byte[] byteArray1 = stream1.toByteArray();
			v.put("THUMBIMAGE", byteArray1);
			stream1.close();

			v.put("N1", bci.get_ContentItemOrderNum());
			v.put("CAPTUREIMAGEPATH",bci.get_CaptureImagePath());
			v.put("STR1", bci.get_Location());
			v.put("DAYSOFYEAR", bci.get_DaysOfYear());
			v.put("STR2", bci.get_LinkInfo());
			v.put("N2", bci.get_ContentItemType());
			v.put("STR3", bci.get_EventCode());
			
			this.open();
			long lDBIndex = m_db.insert(TableNameCaptureImage, null, v);
			// The same object is returned, now carrying the new row id, or -1 if the insert
			// failed.
			bci.set_DBIndex(lDBIndex);
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
			throw ex;
		}
		return bci;
	}
	
	// get Max Order number
	public synchronized long getBookContentMaxNum(long bookIndex) {
		// Returns the highest N1 order number among the given book's pages; for example, pages
		// with N1 values 3, 7 and 5 give 7. The result stays 0 if the query fails.
		long lMaxOrder = 0L;
		String strWhere;
		String[] arrColumn = new String[] { "MAX(N1)" };
		Cursor c = null;
		
		try {
			this.openForRead();
			strWhere = "REFBOOKINDEX=" + bookIndex;
			// An aggregate query without GROUP BY yields exactly one row, so the loop runs once.
			c = this.m_db.query(TableNameCaptureImage, arrColumn, strWhere, null, null, null, null);
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				lMaxOrder = c.getLong(0);
				c.moveToNext();
			}
			c.close();
			c = null;
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1 " + ex.getMessage());
		} finally {
			this.close();
		}
		return lMaxOrder;
	}
	
	/** updateItem 
	 * throws Exception */
	public synchronized void updateBookContentItem(BookContentItem bci) throws Exception {
		// Rewrites the book link, thumbnail, image path, order, day, type and event code of the
		// row with the page's DB index. DTCAPTURE, STR1 and STR2 are left as stored. A null
		// thumbnail throws before anything is written.
		try {
			ContentValues v = new ContentValues();
			v.put("REFBOOKINDEX",bci.get_BookDBIndex());
			
			ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
			bci.get_ThumbImage().compress(Bitmap.CompressFormat.PNG, 100, stream1);
			byte[] byteArray1 = stream1.toByteArray();
			v.put("THUMBIMAGE", byteArray1);
			stream1.close();
			v.put("CAPTUREIMAGEPATH",bci.get_CaptureImagePath());
			v.put("N1", bci.get_ContentItemOrderNum());
			v.put("DAYSOFYEAR", bci.get_DaysOfYear());
			v.put("N2", bci.get_ContentItemType());
			v.put("STR3", bci.get_EventCode());
			
			this.open();
			m_db.update(TableNameCaptureImage, v,"NUMINDEX=" + bci.get_DBIndex(), null);
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
			throw ex;
		}
	}
	
	/** 이벤트 코드가 같은 항목의 이벤트 정보를 초기화한다.
	 * throws Exception */
	public synchronized void updateBookContentEventCodeReSet(String eventCode) throws Exception {
		try {
			ContentValues v = new ContentValues();
			v.put("N2", 1);
			v.put("STR3", "");
			this.open();
			// The event code is passed as a bound argument. The update applies to pages of every
			// book that carry that code, and a null code is matched as the text "null".
			m_db.update(TableNameCaptureImage, v,"STR3=?", new String[] { String.valueOf(eventCode) });
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
			throw ex;
		}
	}
	
	// 순서only변경
	public synchronized void updateBookContentItemOrderByIndex(long index, long orderbyIndex) throws Exception {
		// The first argument is the page row's NUMINDEX, and the second becomes its N1 order
		// value.
		try {
			ContentValues v = new ContentValues();
			v.put("N1", orderbyIndex);
			this.open();
			m_db.update(TableNameCaptureImage, v,"NUMINDEX=" + index, null);
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
			throw ex;
		}
	}
	
	/** delItem throws Exception 
	 * @throws Exception */
	public synchronized void delBookContentItem(BookContentItem bci) throws Exception {
		// The row is deleted and the connection closed before the image file is touched. If the
		// file cannot be deleted now, deleteOnExit asks for it to be removed when the JVM exits.
		// Exceptions are rethrown without logging.
		try {
			this.open();
			m_db.delete(TableNameCaptureImage,"NUMINDEX=" + bci.get_DBIndex(),null);
			this.close();
			File f = new File(bci.get_CaptureImagePath());
			if (f.exists()) {
				if (f.delete() == false)
					f.deleteOnExit();
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/** get Items 
	 * @param bi */
	public synchronized ArrayList<BookContentItem> getAllBookContentItem(BookItem bi) {
		// A negative start day selects the branch that returns all pages of the book.
		return getAllBookContentItem(bi, -1, -1);
	}
	
	/** get Items 
	 * @param bi */
	public synchronized ArrayList<BookContentItem> getAllBookContentItem(BookItem bi, int nStartDayOfYear, int nEndDayOfYear) {
		// With a negative start day, all of the book's pages are returned in N1 order. Otherwise
		// the range is half-open: start 32 and end 60 return pages with DAYSOFYEAR from 32 through
		// 59, sorted by day and then by N1. On failure the pages read so far are returned.
		String[] arrColumn = { "NUMINDEX", "REFBOOKINDEX", "DTCAPTURE", "CAPTUREIMAGEPATH", "STR1", "STR2", "N1", "DAYSOFYEAR", "THUMBIMAGE", "N2", "STR3" };
		ArrayList<BookContentItem> arr = new ArrayList<BookContentItem>();
		Cursor c = null;
		BookContentItem itm = null;
		String strWhere = "";
		String strOrderby = "";
		Bitmap btm;

		try {
			this.openForRead();

			if (nStartDayOfYear < 0) {
				// for issue
				strWhere = "REFBOOKINDEX=" + bi.get_DBIndex();
				strOrderby = "N1 ASC";
				c = this.m_db.query(TableNameCaptureImage, arrColumn, strWhere, null, null, null, strOrderby);
			} else {
				// for month calendar
				strWhere = String.format("REFBOOKINDEX=%d AND DAYSOFYEAR >= %d AND DAYSOFYEAR < %d", bi.get_DBIndex(), nStartDayOfYear, nEndDayOfYear);
				strOrderby = "DAYSOFYEAR ASC, N1 ASC";
				c = this.m_db.query(TableNameCaptureImage, arrColumn, strWhere, null, null, null, strOrderby);
			}
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				itm = new BookContentItem();
				itm.set_DBIndex(c.getLong(0));
				itm.set_BookDBIndex(c.getLong(1));
				itm.set_CaptureDate(new Date(c.getLong(2)));
				itm.set_CaptureImagePath(c.getString(3));
				itm.set_Location(c.getString(4));
				itm.set_LinkInfo(c.getString(5));
				itm.set_ContentItemOrderNum(c.getLong(6));
				itm.set_DaysOfYear(c.getInt(7));
				byte[] byteData = c.getBlob(8);

				// A row with a NULL thumbnail is kept without one; the list loads it from the page image.
				btm = byteData == null ? null : BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
				itm.set_ThumbImage(btm);
				itm.set_ContentItemType(c.getInt(9));
				itm.set_EventCode(c.getString(10));
				
				arr.add(itm);
				c.moveToNext();
			} // while
			c.close();
			c = null;
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1 " + ex.getMessage());
		} finally {
			this.close();
		}
		return arr;
	}
	
	/**
	 * Only THUMBIMAGE is rewritten, for the row with the page's DB index; a null thumbnail throws
	 * before the database is opened.
	 */
	public synchronized void updateBookContentItemBitmap(BookContentItem bci) throws Exception {
		try {
			ContentValues v = new ContentValues();
			
			ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
			bci.get_ThumbImage().compress(Bitmap.CompressFormat.PNG, 100, stream1);
			byte[] byteArray1 = stream1.toByteArray();
			v.put("THUMBIMAGE", byteArray1);
			stream1.close();

			this.open();
			m_db.update(TableNameCaptureImage, v,"NUMINDEX=" + bci.get_DBIndex(), null);
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
			throw ex;
		}
	}
	public synchronized BookContentItem getBookContentItem(long lDBID) throws Exception {
		return null;
	}
	
	// 달력용(diary) 책의 패턴을 얻는다.
	public synchronized ArrayList<BookItem> getCalendarBookPattern() {

    	// The match is exact, so only "diary" and "DIARY" pass; a value such as "Diary" does not.
    	// The returned items carry only the pattern and book path, newest book first.
    	String strWhere = "BOOKTYPE1 = 'diary' OR BOOKTYPE1 = 'DIARY'" ;
 
		String[] arrColumn = { "BOOKPATTERN", "BOOKPATH" };
		ArrayList<BookItem> arr = new ArrayList<BookItem>();
		Cursor c = null;
		BookItem itm;

		try {
			this.openForRead();
			c = this.m_db.query(TableNameBookTitle, arrColumn, strWhere , null, null, null, "DTCREATE DESC");
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				itm = new BookItem();
				itm.set_Pattern(c.getString(0));
				itm.set_BookPath(c.getString(1));
				arr.add(itm);
				c.moveToNext();
			}
			c.close();
			this.close();
		} catch (Exception ex) {
			Log.d(TAG, "EX1: " + ex.getMessage());
		} finally {
			this.close();
		}
		return arr;
	}
}
