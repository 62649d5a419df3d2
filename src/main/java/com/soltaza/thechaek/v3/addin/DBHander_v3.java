/*
 * Keeps a book reader's per-book data in a local SQLite database through Android's
 * SQLiteOpenHelper. The data covers chapter rows (AUDIO_LIST), bookmarks (BOOK_MARK_LIST), one
 * saved position per book (BOOK_READ_LIST), and recent and favorite book lists whose rows carry a
 * JSON text payload. onCreate builds the three base tables and then calls doUpgradeV3, which adds
 * columns, indexes and the newer tables one statement at a time. Each failing statement there is
 * only logged, so the step can be rerun on a database that already has some of these objects.
 * Callers pass and receive rows as maps keyed by column name, and most methods open the database
 * per call and close it before returning.
 */
package com.soltaza.thechaek.v3.addin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talviza.android.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHander_v3 extends SQLiteOpenHelper {

	private static final String TAG = DBHander_v3.class.getSimpleName();
	/**
	 * The constructor passes this constant to the superclass in place of its own name argument, so
	 * every instance opens this same file.
	 */
	private static final String DATABASE_NAME = "TheChaekDB.db";
	private static final String TABLE_NAME = "AUDIO_LIST";
	private static final String TABLE_NAME1 = "BOOK_MARK_LIST";
	private static final String TABLE_NAME2 = "BOOK_READ_LIST";
    private static final String TABLE_NAME_RECENT_BOOK = "BOOK_RECENT_LIST";
    private static final String TABLE_NAME_FAVORITE_BOOK = "BOOK_FAVORITE_LIST";

    private static final String TABLE_NAME_BOOKINFO_CACHE = "BOOKINFO_CACHE";

	/**
	 * The name parameter is ignored. SQLiteOpenHelper compares version with the stored schema
	 * version on first open to choose between onCreate and onUpgrade.
	 */
	public DBHander_v3(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, version);
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// The base tables must exist before doUpgradeV3 runs, because it alters BOOK_MARK_LIST and
    	// indexes it; run first, those ALTER and CREATE INDEX statements would fail and only be
    	// logged.
    	createDB(db, TABLE_NAME);
    	createDB(db, TABLE_NAME1);
		createDB(db, TABLE_NAME2);
        doUpgradeV3(db);
    }
    
    /**
     * Builds a CREATE TABLE statement for one of the three base table names and runs it; any other
     * name does nothing. The tab padding inside the strings is plain whitespace that SQLite
     * ignores.
     */
    public void createDB(SQLiteDatabase db, String tableName) {
        try {

			if(tableName.equals(TABLE_NAME)) {
				StringBuffer query = new StringBuffer("");
				query.append("	CREATE TABLE " + TABLE_NAME + "(		");
				query.append("		bookId	     VARCHAR(20),		");
				query.append("		fileName	 TEXT,				");
				query.append("		pageNo	     VARCHAR(50),		");
				query.append("		chapter	     VARCHAR(50),		");
				query.append("		contentsKey	 TEXT				");
				query.append("	)									");
				db.execSQL(query.toString());
			}
			else if(tableName.equals(TABLE_NAME1)) {
				StringBuffer query = new StringBuffer("");
				query.append("	CREATE TABLE " + TABLE_NAME1 + "(		");
				query.append("		bookId	     VARCHAR(20),		");
				query.append("		pageNo	     VARCHAR(50),		");
				query.append("		chapter	     VARCHAR(50),		");
				query.append("		time	     VARCHAR(50),		");
				// Only the original bookmark columns are declared here; seekposition, regdate and
				// language are added to this table later by doUpgradeV3.
				query.append("		idx	         INTEGER,			");
				query.append("		contentsKey	 TEXT				");
				query.append("	)									");
				db.execSQL(query.toString());
			}
			else if(tableName.equals(TABLE_NAME2)) {
				StringBuffer query = new StringBuffer("");
				query.append("	CREATE TABLE " + TABLE_NAME2 + "(		");
				query.append("		bookId	     VARCHAR(20),		");
				query.append("		uid		     VARCHAR(20),		");
				query.append("		idx	         INTEGER,			");
				query.append("		pageNo	     VARCHAR(50),		");
				// time is an INTEGER here, unlike the VARCHAR time in the bookmark table, and
				// getTag reads it back with getInt.
				query.append("		time	     INTEGER    		");
				query.append("	)									");
				db.execSQL(query.toString());
			}
		} catch ( Exception ex){
			// Errors such as the table already existing are logged and swallowed, so onCreate and
			// clearDB carry on with the next table.
			Log.d(TAG, "EX22: " + ex.getMessage());
		}

    }

	/**
	 * Issues CREATE statements only and drops or empties nothing. On a database that already has
	 * these tables, each statement fails inside createDB or doExecuteSQL, is logged, and the
	 * existing rows remain.
	 */
	public void clearDB() {
		SQLiteDatabase db = getWritableDatabase();
		createDB(db, TABLE_NAME);
		createDB(db, TABLE_NAME2);
        doUpgradeV3(db);
		db.close();
	}

	/**
	 * Inserts one bookmark row with no duplicate check, so saving the same page twice yields two
	 * rows. The seekposition and language columns exist only after doUpgradeV3 has run on this
	 * database.
	 */
	public void addBookmark(String bookIds, String chapter, String pageNo, int idx, String time, int nSeekPostion, String strLanguage) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("bookId", bookIds);
		values.put("pageNo", pageNo);
		values.put("idx", idx);
		values.put("chapter", chapter);
		values.put("time", time);
		values.put("language", strLanguage);
		values.put("seekposition", nSeekPostion);

		// insert date
		Date dt = new Date();
		// Stored as epoch milliseconds; the DATETIME column has NUMERIC affinity in SQLite, so the
		// long is kept as an integer.
		values.put("regdate", dt.getTime());

		db.insert(TABLE_NAME1, null, values);
		db.close();
	}

	/**
	 * Removes bookmarks matching bookId, pageNo and seekposition, and also language when
	 * strLanguage is non-empty. strLanguage must not be null because its length is read. The
	 * result is true whenever the delete call returns, even if no row matched.
	 */
	public boolean deleteBookMark(String bookIds, String pageNo, int nSeekPosition,String strLanguage ) {
		boolean isDelete = false;
		
		String query = "Select * FROM "+TABLE_NAME1 +" WHERE bookId =  \"" + bookIds + "\" AND pageNo =  \"" + pageNo + "\"" + "\" AND seekposition =  " + nSeekPosition + "\" AND language =  \"" + strLanguage + "\"";
		SQLiteDatabase db = getWritableDatabase();

		// strLanguage가 없는 경우는 language 조건 없이 삭제한다.
		if (strLanguage.length() != 0) {
			// seekposition is concatenated as a number while the strings are bound as arguments.
			// For example, ("B1", "12", 3500, "ko") deletes rows where bookId='B1', pageNo='12',
			// seekposition = 3500 and language='ko'.
			db.delete(TABLE_NAME1, "bookId = ? AND pageNo = ? AND seekposition =  " + nSeekPosition + " AND language = ?", new String[] {String.valueOf(bookIds), String.valueOf(pageNo), String.valueOf(strLanguage)});
		} else {
			db.delete(TABLE_NAME1, "bookId = ? AND pageNo = ? AND seekposition =  " + nSeekPosition, new String[] {String.valueOf(bookIds), String.valueOf(pageNo)});
		}
		isDelete = true;
		
		db.close();

        return isDelete;
	}

	/**
	 * Returns every bookmark of the book in SQLite's row order, since there is no ORDER BY. The
	 * result is an empty list when none exist, and each map holds pageNo, chapter, time, idx,
	 * language and seekposition.
	 */
	public List<Map<String, Object>> getBookMark(String bookIds) {		
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		String query = "Select * FROM "+TABLE_NAME1 +" WHERE bookId = ?";
		SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(bookIds)});		 
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {   	
                	Map<String, Object> dataMap = new HashMap<String, Object>();
                	String chapter = cursor.getString(cursor.getColumnIndex("chapter"));                	
                	dataMap.put("pageNo", cursor.getString(cursor.getColumnIndex("pageNo")));
                	dataMap.put("chapter", chapter);
                	dataMap.put("time", cursor.getString(cursor.getColumnIndex("time")));
                	dataMap.put("idx", cursor.getInt(cursor.getColumnIndex("idx")));
					dataMap.put("language", cursor.getString(cursor.getColumnIndex("language")));

					// Rows written before the seekposition column was added hold NULL there; they
					// are reported as 0 so callers always receive an Integer.
					if (cursor.isNull(cursor.getColumnIndex("seekposition")))
						dataMap.put("seekposition", 0);
					else
						dataMap.put("seekposition", cursor.getInt(cursor.getColumnIndex("seekposition")));
                	
                	dataList.add(dataMap);
                } while (cursor.moveToNext());
            }
        }		
		
		return dataList;
	}
	
	/**
	 * Replaces the book's whole chapter list. Old rows are deleted first, then one row is inserted
	 * per map, in list order, with "" given to CommonUtil.getString as the fallback for each
	 * field. An empty chapterList leaves the book with no rows.
	 */
	public void addChapterAll(String bookIds, List<Map<String, Object>> chapterList) {		
		deleteChapterAll(bookIds);
		
		SQLiteDatabase db = getWritableDatabase();
        for (Map<String, Object> map : chapterList) {		
			ContentValues values = new ContentValues();
			values.put("bookId", bookIds);
			values.put("fileName", CommonUtil.getString(map, "fileName", ""));
			values.put("pageNo", CommonUtil.getString(map, "pageNo", ""));
			values.put("chapter", CommonUtil.getString(map, "chapter", ""));
			values.put("contentsKey", CommonUtil.getString(map, "contentsKey", ""));
			db.insert(TABLE_NAME, null, values);
		}
		db.close();
	}

	/**
	 * Returns the chapter rows in stored order, but shows a chapter name only when it differs from
	 * the previous row's. For chapters A, A, B, A the maps carry "A", "", "B", "A". Because
	 * oldchapter starts as "", a first row whose chapter is "" also stays "".
	 */
	public List<Map<String, Object>> getChapter(String bookIds) {		
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		String query = "Select * FROM "+TABLE_NAME +" WHERE bookId = ?";
		SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(bookIds)});		 
        if (cursor != null) {
            if (cursor.moveToFirst()) {
            	String oldchapter = "";
                do {   	
                	Map<String, Object> dataMap = new HashMap<String, Object>();
                	String chapter = cursor.getString(cursor.getColumnIndex("chapter"));
                	
                	dataMap.put("fileName", cursor.getString(cursor.getColumnIndex("fileName")));
					dataMap.put("pageNo", cursor.getString(cursor.getColumnIndex("pageNo")));
					dataMap.put("chapter", (!oldchapter.equals(chapter)) ? chapter : "");
                	dataMap.put("contentsKey", cursor.getString(cursor.getColumnIndex("contentsKey")));

                	oldchapter = chapter;
                	
                	dataList.add(dataMap);
                } while (cursor.moveToNext());
            }
        }		
		
		return dataList;
	}
	
	/**
	 * Runs the delete only after the lookup finds at least one row for the book, and returns true
	 * in that case and false when the book had no chapter rows.
	 */
	public boolean deleteChapterAll(String bookIds) {		
		boolean isDelete = false;
		String query = "Select * FROM "+TABLE_NAME +" WHERE bookId = ?";
		SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(bookIds)});
        
        if (cursor.moveToFirst()) {
            db.delete(TABLE_NAME, "bookId = ?", new String[] {String.valueOf(bookIds)});
            
            cursor.close();
            isDelete = true;
        } 
        db.close();
        
		return isDelete;
	}

	/**
	 * Keeps at most one saved position per book by removing the book's existing BOOK_READ_LIST
	 * rows before inserting the new one.
	 */
	public void addTag(String bookIds, String uid, int idx, String pageNo, int time) {
		deleteTag(bookIds);
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("bookId", bookIds);
		values.put("uid", uid);
		values.put("idx", idx);
		values.put("pageNo", pageNo);
		values.put("time", time);
		db.insert(TABLE_NAME2, null, values);
		db.close();
	}
	
	/**
	 * Returns true when the book had at least one row. The first delete inside the loop already
	 * removes every row for the book, so later passes over the cursor delete nothing more.
	 */
	public boolean deleteTag(String bookIds) {		
		boolean isDelete = false;
		String query = "Select * FROM "+TABLE_NAME2 +" where bookId = ?";
		SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(bookIds)}); 
        
        if (cursor.moveToFirst()) {
            do {	 
            		db.delete(TABLE_NAME2, "bookId = ? ", new String[] {String.valueOf(bookIds)});
            		
            		isDelete = true;
            } while (cursor.moveToNext());
            cursor.close();
        }
        db.close();
        
		return isDelete;
	}
	
	/**
	 * Looks up by bookId when it is non-empty and by uid otherwise; bookId must not be null. For
	 * example, ("u1", "") queries WHERE uid = 'u1'. The result is an empty map when nothing
	 * matches.
	 */
	public Map<String, Object> getTag(String uid, String bookId) {		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		String query = "Select * FROM "+TABLE_NAME2 +" WHERE ";
		String[] args;
		if(!bookId.equals("")) {
			query += "bookId = ?";
			args = new String[] {String.valueOf(bookId)};
		}
		else {
			query += "uid = ?";
			args = new String[] {String.valueOf(uid)};
		}
		SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, args);		 
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {   	                		
                	dataMap.put("uid", cursor.getString(cursor.getColumnIndex("uid")));
                	dataMap.put("bookId", cursor.getString(cursor.getColumnIndex("bookId")));
                	dataMap.put("idx", cursor.getInt(cursor.getColumnIndex("idx")));
                	dataMap.put("pageNo", cursor.getString(cursor.getColumnIndex("pageNo")));
                	dataMap.put("time", cursor.getInt(cursor.getColumnIndex("time")));                	   	
                	// Stops after the first row, so when several rows share a uid the one SQLite
                	// returns first wins.
                	break;
                } while (cursor.moveToNext());
                
            }
        }		
		
		return dataMap;
	}

    /**
     * Does not branch on oldVersion or newVersion. It reruns every CREATE and ALTER statement;
     * those for objects that already exist fail and are logged, so only missing tables, columns
     * and indexes are added and existing rows are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
        doUpgradeV3(db);
    }

    /**
     * Runs one statement and logs any exception instead of throwing. This lets doUpgradeV3
     * continue past statements whose table, column or index already exists.
     */
    protected void doExecuteSQL(SQLiteDatabase db, String strQuery) {
        try {
            db.execSQL(strQuery);
        }
        catch(Exception ex){
            Log.d(TAG, "EX22: "+ex.getMessage());
        }
    }

    /**
     * Inserts a recent-book row with regdate and lastaccessdate both set to the current epoch
     * milliseconds. bookid is the primary key, and SQLiteDatabase.insert reports a conflict by
     * returning -1 rather than throwing. An already listed book therefore keeps its old row and
     * needs updateRecentBook to be refreshed.
     */
    public void addRecentBook(String strBookID, String strTag, String strJsonData) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            Date dtNow=new Date();

            ContentValues v = new ContentValues();

            v.put("bookid", strBookID);
            v.put("tagid", strTag);
            v.put("regdate", dtNow.getTime());
            v.put("lastaccessdate", dtNow.getTime());
            v.put("jsondata", strJsonData);

            db.insert(TABLE_NAME_RECENT_BOOK, null, v);
            db.close();
        }
        catch(Exception ex){
            Log.d(TAG, "EXDB: "+ex.getMessage());
        }
        finally {
            // Closes again in case the try block exited before its own close; an error from this
            // second close is only logged.
            try {
                if (db != null)
                    db.close();
            }
            catch(Exception ex){
                Log.d(TAG, "EXDB22: "+ex.getMessage());
            }
        }
    }

    /**
     * Refreshes only lastaccessdate, which moves the book to the top of getRecentBookList's
     * descending order. If no row has this bookid, nothing changes.
     */
    public void updateRecentBook(String strBookID, String strTag) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            Date dtNow=new Date();

            ContentValues v = new ContentValues();

            v.put("lastaccessdate", dtNow.getTime());

            db.update(TABLE_NAME_RECENT_BOOK, v, "bookid=?", new String[] {String.valueOf(strBookID)});
            db.close();
        }
        catch(Exception ex){
            Log.d(TAG, "EXDB: "+ex.getMessage());
        }
        finally {
            try {
                if (db != null)
                    db.close();
            }
            catch(Exception ex){
                Log.d(TAG, "EXDB22: "+ex.getMessage());
            }
        }
    }

    public void delRecentBook(String strBookID) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // The column is declared bookid; SQLite matches identifiers case-insensitively, so
            // "bookId" still selects it.
            db.delete(TABLE_NAME_RECENT_BOOK, "bookId=?", new String[] {String.valueOf(strBookID)});
            close();
        }
        catch(Exception ex){
            Log.d(TAG, "EXDB: "+ex.getMessage());
        }
        finally {
            try {
                if (db != null)
                    db.close();
            }
            catch(Exception ex){
                Log.d(TAG, "EXDB22: "+ex.getMessage());
            }
        }
    }

    /**
     * Returns all favorites with the most recently accessed first, converting regdate and
     * lastaccessdate from epoch milliseconds to Date objects. The result is an empty list when the
     * table is empty or the query fails.
     */
    public ArrayList<Map<String, Object>> getFavoriteBookList() {
        ArrayList<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = null;
        String query = "Select * FROM "+TABLE_NAME_FAVORITE_BOOK+ " order by lastaccessdate desc";

        try {
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put("bookid", cursor.getString(cursor.getColumnIndex("bookid")));
                        dataMap.put("tagid", cursor.getString(cursor.getColumnIndex("tagid")));

                        // A stored value of 1000 becomes a Date one second after the Unix epoch.
                        long lDtValue = cursor.getLong(cursor.getColumnIndex("regdate"));
                        dataMap.put("regdate", new Date(lDtValue));


                        lDtValue = cursor.getLong(cursor.getColumnIndex("lastaccessdate"));
                        dataMap.put("lastaccessdate", new Date(lDtValue));
                        dataMap.put("jsondata", cursor.getString(cursor.getColumnIndex("jsondata")));

                        retList.add(dataMap);
                    } while (cursor.moveToNext());
                }
            }

            if (cursor != null)
                cursor.close();
        }
        catch(Exception ex){
            Log.d(TAG, "EXDB: "+ex.getMessage());
        }
        finally {
            try {
                if (db != null)
                    db.close();
            }
            catch(Exception ex){
                Log.d(TAG, "EXDB22: "+ex.getMessage());
            }
        }

        return retList;
    }

    /**
     * Because bookid is the primary key, the list holds at most one map. It is empty when the book
     * is not a favorite or the query fails.
     */
    public ArrayList<Map<String, Object>> getFavoriteBookList(String strBookID) {
        ArrayList<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = null;
        String query = "Select * FROM "+TABLE_NAME_FAVORITE_BOOK+ " where bookId=?";

        try {
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(strBookID)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put("bookid", cursor.getString(cursor.getColumnIndex("bookid")));
                        dataMap.put("tagid", cursor.getString(cursor.getColumnIndex("tagid")));
                        long lDtValue = cursor.getLong(cursor.getColumnIndex("regdate"));
                        dataMap.put("regdate", new Date(lDtValue));
                        lDtValue = cursor.getLong(cursor.getColumnIndex("lastaccessdate"));
                        dataMap.put("lastaccessdate", new Date(lDtValue));
                        dataMap.put("jsondata", cursor.getString(cursor.getColumnIndex("jsondata")));

                        retList.add(dataMap);
                    } while (cursor.moveToNext());
                }
            }

            if (cursor != null)
                cursor.close();
        }
        catch(Exception ex){
            Log.d(TAG, "EXDB: "+ex.getMessage());
        }
        finally {
            try {
                if (db != null)
                    db.close();
            }
            catch(Exception ex){
                Log.d(TAG, "EXDB22: "+ex.getMessage());
            }
        }

        return retList;
    }

    public void delFavoriteBook(String strBookID) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.delete(TABLE_NAME_FAVORITE_BOOK, "bookId=?", new String[] {String.valueOf(strBookID)});
            close();
        }
        catch(Exception ex){
            Log.d(TAG, "EXDB: "+ex.getMessage());
        }
        finally {
            try {
                if (db != null)
                    db.close();
            }
            catch(Exception ex){
                Log.d(TAG, "EXDB22: "+ex.getMessage());
            }
        }
    }

    /**
     * Works like addRecentBook on the favorite table. A book already present keeps its original
     * row, because the conflicting insert returns -1 instead of replacing it.
     */
    public void addFavoriteBook(String strBookID, String strTag, String strJsonData) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            Date dtNow=new Date();

            ContentValues v = new ContentValues();

            v.put("bookid", strBookID);
            v.put("tagid", strTag);
            v.put("regdate", dtNow.getTime());
            v.put("lastaccessdate", dtNow.getTime());
            v.put("jsondata", strJsonData);

            db.insert(TABLE_NAME_FAVORITE_BOOK, null, v);
            db.close();
        }
        catch(Exception ex){
            Log.d(TAG, "EXDB: "+ex.getMessage());
        }
        finally {
            try {
                if (db != null)
                    db.close();
            }
            catch(Exception ex){
                Log.d(TAG, "EXDB22: "+ex.getMessage());
            }
        }
    }

    /**
     * Unlike getFavoriteBookList, this returns regdate and lastaccessdate as Long epoch
     * milliseconds rather than Date, so callers must read the two lists differently.
     */
    public ArrayList<Map<String, Object>> getRecentBookList() {
        ArrayList<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = null;
        String query = "Select * FROM "+TABLE_NAME_RECENT_BOOK+ " order by lastaccessdate desc";

        try {
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put("bookid", cursor.getString(cursor.getColumnIndex("bookid")));
                        dataMap.put("tagid", cursor.getString(cursor.getColumnIndex("tagid")));
                        dataMap.put("regdate", cursor.getLong(cursor.getColumnIndex("regdate")));
                        dataMap.put("lastaccessdate", cursor.getLong(cursor.getColumnIndex("lastaccessdate")));
                        dataMap.put("jsondata", cursor.getString(cursor.getColumnIndex("jsondata")));
                        retList.add(dataMap);
                    } while (cursor.moveToNext());
                }
            }

            if (cursor != null)
                cursor.close();
        }
        catch(Exception ex){
            Log.d(TAG, "EXDB: "+ex.getMessage());
        }
        finally {
            try {
                if (db != null)
                    db.close();
            }
            catch(Exception ex){
                Log.d(TAG, "EXDB22: "+ex.getMessage());
            }
        }

        return retList;
    }


    /**
     * Each statement goes through doExecuteSQL on its own, so a failure such as an existing column
     * or table skips only that statement. The bookmark changes come first, then the recent table
     * and its indexes, the cache table, and the favorite table and its indexes.
     */
    public void doUpgradeV3(SQLiteDatabase db) {
        String strQuery = "CREATE INDEX BOOK_MARK_LIST_INDEX_bookId ON BOOK_MARK_LIST(bookId);";
        doExecuteSQL(db, strQuery);
        // LONG and DATETIME are not SQLite storage classes; both map to NUMERIC affinity, so the
        // longs written by this class are stored as integers.
        strQuery = "ALTER TABLE BOOK_MARK_LIST ADD COLUMN seekposition LONG";
        doExecuteSQL(db, strQuery);
        strQuery = "ALTER TABLE BOOK_MARK_LIST ADD COLUMN regdate DATETIME";
        doExecuteSQL(db, strQuery);
        // 기존 db에 language 컬럼 추가
		strQuery = "ALTER TABLE "+TABLE_NAME1+" ADD COLUMN language VARCHAR(255);";
		doExecuteSQL(db,strQuery);
        // 최근책 읽은 목록
        StringBuilder sb = new StringBuilder();
        // bookid is the primary key, allowing one row per book; the favorite table below has the
        // same shape.
        sb.append("CREATE TABLE BOOK_RECENT_LIST(");
        sb.append("	bookid VARCHAR(50) NOT NULL PRIMARY KEY,	");
        sb.append("	tagid VARCHAR(50) NOT NULL,	");
        sb.append("	regdate DATETIME NOT NULL,	");
        sb.append("	lastaccessdate DATETIME NOT NULL,	");
        sb.append(" jsondata text NOT NULL	");
        sb.append(");");
        doExecuteSQL(db, sb.toString());

        strQuery = "CREATE INDEX BOOK_RECENT_LIST_INDEX_tagid ON BOOK_RECENT_LIST(tagid);";
        doExecuteSQL(db, strQuery);
        strQuery = "CREATE INDEX BOOK_RECENT_LIST_INDEX_regdate ON BOOK_RECENT_LIST(regdate);";
        doExecuteSQL(db, strQuery);
        strQuery = "CREATE INDEX BOOK_RECENT_LIST_INDEX_lastaccessdate ON BOOK_RECENT_LIST(lastaccessdate);";
        doExecuteSQL(db, strQuery);

        // 책정보 캐쉬
        strQuery = "create table BOOKINFO_CACHE (boookid varchar(50) NOT NULL PRIMARY KEY, jsondata text NOT NULL )";
        doExecuteSQL(db, strQuery);
        // 찜한책 목록
        sb = new StringBuilder();
        sb.append("CREATE TABLE BOOK_FAVORITE_LIST(");
        sb.append("	bookid VARCHAR(50) NOT NULL PRIMARY KEY,	");
        sb.append("	tagid VARCHAR(50) NOT NULL,	");
        sb.append("	regdate DATETIME NOT NULL,	");
        sb.append("	lastaccessdate DATETIME NOT NULL,	");
        sb.append(" jsondata text NOT NULL	");
        sb.append(");");
        doExecuteSQL(db, sb.toString());

        // Besides the tagid and regdate indexes, the lastaccessdate index can serve the ORDER BY
        // lastaccessdate DESC used by getFavoriteBookList.
        strQuery = "CREATE INDEX BOOK_FAVORITE_LIST_INDEX_tagid ON BOOK_FAVORITE_LIST(tagid);";
        doExecuteSQL(db, strQuery);
        strQuery = "CREATE INDEX BOOK_FAVORITE_LIST_INDEX_regdate ON BOOK_FAVORITE_LIST(regdate);";
        doExecuteSQL(db, strQuery);
        strQuery = "CREATE INDEX BOOK_FAVORITE_LIST_INDEX_lastaccessdate ON BOOK_FAVORITE_LIST(lastaccessdate);";
        doExecuteSQL(db, strQuery);
    }
}
