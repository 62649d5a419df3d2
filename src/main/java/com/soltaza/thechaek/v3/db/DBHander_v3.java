/*
 * Keeps an audio-book reader's per-book data in a local SQLite database: chapter lists, bookmarks,
 * one saved reading position per book, and recent and favorite book lists that carry JSON text.
 * onCreate builds three base tables and then calls doUpgradeV3, which adds bookmark columns,
 * indexes and the recent, cache and favorite tables. Each schema statement is wrapped so that one
 * failing because its object already exists is only logged, which lets the same steps run again on
 * an existing file. Each public method opens the helper's database, runs one query or write, and
 * most close it before returning. Rows come back as maps keyed by column name, and addChapterAll
 * and addTag delete a book's old rows before inserting.
 */
package com.soltaza.thechaek.v3.db;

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

/**
 * One helper serves every table, so all methods share the single database file named by
 * DATABASE_NAME and the connection the helper hands out.
 */
public class DBHander_v3 extends SQLiteOpenHelper {

	private static final String         TAG                 = DBHander_v3.class.getSimpleName();

	private static final String         DATABASE_NAME       = "TheChaekDB.db";
	/**
	 * Holds one row per audio file of a book's table of contents, written by addChapterAll and
	 * read by getChapter.
	 */
	private static final String         TABLE_NAME          = "AUDIO_LIST";
	/**
	 * Bookmark rows; their seekposition, regdate and language columns exist only after doUpgradeV3
	 * has run.
	 */
	private static final String         TABLE_NAME1         = "BOOK_MARK_LIST";
	/**
	 * Saved reading position, kept to one row per bookId by addTag.
	 */
	private static final String         TABLE_NAME2         = "BOOK_READ_LIST";

    private static final String         TABLE_NAME_RECENT_BOOK         = "BOOK_RECENT_LIST";               //음성도서 최근 항목
    private static final String         TABLE_NAME_BOOKINFO_CACHE = "BOOKINFO_CACHE";               //도서기본 정보 캐시

    private static final String         TABLE_NAME_FAVORITE_BOOK         = "BOOK_FAVORITE_LIST";    //음성도서 즐겨찾기 목록

	/**
	 * The name argument is not passed on; the helper always opens DATABASE_NAME, with the given
	 * factory and schema version.
	 */
	public DBHander_v3(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, version);
	}

	/**
	 * Runs when the file has no schema yet; following the base tables with doUpgradeV3 gives a new
	 * install the same tables and columns as an upgraded one.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createDB(db, TABLE_NAME);
		createDB(db, TABLE_NAME1);
		createDB(db, TABLE_NAME2);

        doUpgradeV3(db);
	}

    /**
     * Picks the CREATE statement by comparing name with the table constants; any other name runs
     * nothing. A failure such as an existing table is caught and logged under "EX22", so callers
     * never see it.
     */
    public void createDB(SQLiteDatabase db, String name) {
        try {
            if(name.equals(TABLE_NAME)) {
                StringBuffer sb = new StringBuffer("");
                sb.append("	CREATE TABLE "+ TABLE_NAME +"(		");
                sb.append("		bookId	     VARCHAR(20),		");
                sb.append("		fileName	 TEXT,				");
                sb.append("		pageNo	     VARCHAR(50),		");
                sb.append("		chapter	     VARCHAR(50),		");
                sb.append("		contentsKey	 TEXT				");
                sb.append("	)									");
                db.execSQL(sb.toString());

            }else if(name.equals(TABLE_NAME1)) {
                StringBuffer sb = new StringBuffer("");
                sb.append("	CREATE TABLE "+ TABLE_NAME1 +"(		");
                sb.append("		bookId	     VARCHAR(20),		");
                sb.append("		pageNo	     VARCHAR(50),		");
                sb.append("		chapter	     VARCHAR(50),		");
                sb.append("		time	     VARCHAR(50),		");
                sb.append("		idx	         INTEGER,			");
                sb.append("		contentsKey	 TEXT				");
                sb.append("	)									");
                db.execSQL(sb.toString());

            }else if(name.equals(TABLE_NAME2)) {
                StringBuffer sb = new StringBuffer("");
                sb.append("	CREATE TABLE "+ TABLE_NAME2 +"(		");
                sb.append("		bookId	     VARCHAR(20),		");
                sb.append("		uid		     VARCHAR(20),		");
                sb.append("		idx	         INTEGER,			");
                sb.append("		pageNo	     VARCHAR(50),		");
                // Here time is an INTEGER, read back with getInt by getTag, while the bookmark
                // table keeps time as text.
                sb.append("		time	     INTEGER    		");
                sb.append("	)									");
                db.execSQL(sb.toString());
            }

        }catch (Exception ex) {
            Log.d(TAG, "EX22: "+ex.getMessage());
        }
    }

	/**
	 * Only the chapter and tag tables and the upgrade steps are issued here; a statement whose
	 * table, column or index already exists fails and is logged, so the call adds only what is
	 * missing.
	 */
	public void clearDB() {
		SQLiteDatabase db = getWritableDatabase();
		createDB(db, TABLE_NAME);
		createDB(db, TABLE_NAME2);

        doUpgradeV3(db);

		db.close();
	}

	/* 책갈피 추가 */
	public void addBookmark(String bookId, String chapter, String pageNo, int idx, String time, int nSeekPosition, String strLanguage) {
		// Each call inserts a new row with no duplicate check, so the same page and position can
		// be bookmarked more than once.
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("bookId", bookId);
		values.put("pageNo", pageNo);
		values.put("idx", idx);
		values.put("chapter", chapter);
		values.put("time", time);
        values.put("language", strLanguage);
        values.put("seekposition", nSeekPosition);

		Date dtNow  = new Date();
		// regdate is stored as epoch milliseconds from the current time, not as a date string.
		values.put("regdate", dtNow.getTime());

		db.insert(TABLE_NAME1, null, values);
		db.close();
	}

	/* 책갈피 삭제 */
	public boolean deleteBookMark(String bookId, String pageNo, int nSeekPosition, String strLanguage) {
		boolean           returnCode = false;
		String            query      = "Select * FROM "+ TABLE_NAME1 +" WHERE bookId =  \""+bookId+"\" AND pageNo =  \""+pageNo+"\"\" AND seekposition =  "+nSeekPosition+"\" AND language =  \""+strLanguage+"\"";
		SQLiteDatabase    db         = getWritableDatabase();

        // An empty language removes matching bookmarks of every language; otherwise the language
        // must match too. seekposition is spliced into the clause as a number while the other
        // values go through bound arguments.
        if(strLanguage.length() != 0) {
            db.delete(TABLE_NAME1, "bookId =  ? AND pageNo =  ? AND seekposition =  "+nSeekPosition+" AND language =  ?", new String[]{String.valueOf(bookId), String.valueOf(pageNo), strLanguage});

        } else {
            db.delete(TABLE_NAME1, "bookId =  ? AND pageNo =  ? AND seekposition =  "+nSeekPosition, new String[]{String.valueOf(bookId), String.valueOf(pageNo)});
        }

		// The result is true whenever delete returns without throwing, whether or not any row
		// matched.
		returnCode = true;
		db.close();

		return returnCode;
	}

	/* 책갈피 가져오기 */
	public List<Map<String, Object>> getBookMark(String bookId) {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

		String query = "Select * FROM " + TABLE_NAME1 + " WHERE bookId =  ?";
		SQLiteDatabase db = this.getWritableDatabase();
		// No ORDER BY is given, so bookmarks come back in whatever order SQLite returns them.
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});

		// No matching rows leaves the list empty rather than null.
		if(cursor != null && cursor.moveToFirst()) {
			do {
				Map<String, Object> data = new HashMap<String, Object>();

				String chapter = cursor.getString(cursor.getColumnIndex("chapter"));
				data.put("pageNo", cursor.getString(cursor.getColumnIndex("pageNo")));
				data.put("chapter", chapter);
				data.put("time", cursor.getString(cursor.getColumnIndex("time")));
				data.put("idx", cursor.getInt(cursor.getColumnIndex("idx")));
				data.put("language", cursor.getString(cursor.getColumnIndex("language")));

                // Rows inserted before the seekposition column existed hold NULL there, and getInt
                // would give 0 anyway; the explicit check makes that 0 deliberate.
                if(cursor.isNull(cursor.getColumnIndex("seekposition"))) {
                    data.put("seekposition", 0);

                } else {
                    data.put("seekposition", cursor.getInt(cursor.getColumnIndex("seekposition")));
                }

				dataList.add(data);
			} while(cursor.moveToNext());
		}
		return dataList;
	}

	/* 목차 추가 */
	public void addChapterAll(String bookId, List<Map<String, Object>> data) {
		// Clearing the book first means the list replaces the stored contents instead of being
		// appended to them.
		deleteChapterAll(bookId);
		SQLiteDatabase db = getWritableDatabase();

		for (Map<String, Object> item : data) {
			ContentValues values = new ContentValues();
			values.put("bookId", bookId);
			// Every value is read with CommonUtil.getString and an empty string as its last
			// argument.
			values.put("fileName", CommonUtil.getString(item, "fileName", ""));
			values.put("pageNo", CommonUtil.getString(item, "pageNo", ""));
			values.put("chapter", CommonUtil.getString(item, "chapter", ""));
			values.put("contentsKey", CommonUtil.getString(item, "contentsKey", ""));

			db.insert(TABLE_NAME, null, values);
		}

		db.close();
	}

	/* 책 음성 목차 정보 가져오기 */
	public List<Map<String, Object>> getChapter(String bookId) {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

		String query = "Select * FROM " + TABLE_NAME + " WHERE bookId =  ?";
		SQLiteDatabase db = this.getWritableDatabase();
		// Rows are read without ORDER BY, so numbering and chapter grouping follow the order the
		// query yields.
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});
		String oldchapter = "";

		if(cursor != null && cursor.moveToFirst()) {
			String chapter;
			do {
				Map<String, Object> data = new HashMap<String, Object>();
				// For rows whose chapters are A, A, B, the maps get chapter "A", "", "B" and order
				// "1", "2", "3", so a list view shows each heading once.
				chapter = cursor.getString(cursor.getColumnIndex("chapter"));
				data.put("fileName", cursor.getString(cursor.getColumnIndex("fileName")));
				data.put("pageNo", cursor.getString(cursor.getColumnIndex("pageNo")));

				// 같은 챕터가 이어지면 첫 항목에만 챕터명을 남긴다
				if(oldchapter.equals(chapter)) {
					data.put("chapter", "");
				} else {
					data.put("chapter", chapter);
				}
				data.put("contentsKey", cursor.getString(cursor.getColumnIndex("contentsKey")));
				// order is a 1-based string taken from the list size before this row is added.
				data.put("order", String.valueOf(dataList.size() + 1));
				dataList.add(data);
				oldchapter = chapter;
			} while(cursor.moveToNext());
		}
		return dataList;
	}

	/* 책 음성 목차 정보 삭제 */
	public boolean deleteChapterAll(String bookId) {
		boolean           returnCode = false;
		String            query      = "Select * FROM "+ TABLE_NAME + " where bookId =  ?";
		SQLiteDatabase    db         = getWritableDatabase();
		// The cursor only checks whether the book has rows; the delete itself is one statement on
		// bookId.
		Cursor            cursor     = db.rawQuery(query, new String[]{String.valueOf(bookId)});

		if(cursor.moveToFirst()) {
			db.delete(TABLE_NAME, "bookId = ? ", new String[]{String.valueOf(bookId)});

			cursor.close();
			// True means rows existed and were deleted; false means the book had no chapters
			// stored.
			returnCode = true;
		}
		db.close();

		return returnCode;
	}

	public void addTag(String bookid, String uid, int idx, String pageNo, int time) {
		// Deleting by bookId first keeps at most one position row per book; uid plays no part in
		// what is replaced.
		deleteTag(bookid);

		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("bookId", bookid);
		values.put("uid", uid);
		values.put("idx", idx);
		values.put("pageNo", pageNo);
		values.put("time", time);

		db.insert(TABLE_NAME2, null, values);
		db.close();
	}

	// 태그 삭제
	public boolean deleteTag(String bookId) {
		boolean           returnCode = false;
		String            query      = "Select * FROM "+ TABLE_NAME2 + " where bookId =  ?";
		SQLiteDatabase    db         = getWritableDatabase();
		Cursor            cursor     = db.rawQuery(query, new String[]{String.valueOf(bookId)});

		// The first pass deletes every row for the book in one statement, so returnCode is true
		// exactly when the book had a stored position.
		if(cursor.moveToFirst()) {
			do {
				db.delete(TABLE_NAME2, "bookId = ? ", new String[]{String.valueOf(bookId)});

				cursor.close();
				returnCode = true;

			} while(cursor.moveToNext());
		}
		db.close();

		return returnCode;
	}

	public Map<String, Object> getTag(String uid, String bookId) {
		Map<String, Object>   data   = new HashMap<String, Object>();
		String query = "Select * FROM " + TABLE_NAME2 + " WHERE ";
		String arg;

		// A non-empty bookId wins; only with null or "" is the lookup made by uid. For example
		// getTag("u1", "") runs WHERE uid = ? with "u1".
		if((bookId != null) && (!bookId.equals(""))) {
			query += "bookId =  ?";
			arg = bookId;
		} else {
			query += "uid =  ?";
			arg = String.valueOf(uid);
		}
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, new String[]{arg});

		// Only the first matching row is read; with no match the empty map is returned, so callers
		// must check for missing keys.
		if(cursor != null && cursor.moveToFirst()) {
			data.put("uid", cursor.getString(cursor.getColumnIndex("uid")));
			data.put("bookId", cursor.getString(cursor.getColumnIndex("bookId")));
			data.put("idx", cursor.getInt(cursor.getColumnIndex("idx")));
			data.put("pageNo", cursor.getString(cursor.getColumnIndex("pageNo")));
			data.put("time", cursor.getInt(cursor.getColumnIndex("time")));
		}
		return data;
	}

	/**
	 * onCreate already ends with doUpgradeV3, so the upgrade steps run twice; the second run meets
	 * only existing objects and doExecuteSQL logs those errors. Existing tables are not dropped,
	 * since their CREATE statements fail.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);

        doUpgradeV3(db);
	}

    /**
     * Swallowing the exception lets the following schema statements still run when one fails,
     * which is what makes doUpgradeV3 safe to repeat on a database that already has its objects.
     */
    protected void doExecuteSQL(SQLiteDatabase db, String strQuery) {
        try {
            db.execSQL(strQuery);

        }catch(Exception ex) {
            Log.d(TAG, "EX22: "+ex.getMessage());

        }
    }

    /**
     * bookid is the primary key, and SQLiteDatabase.insert returns -1 on a constraint failure
     * instead of throwing, so adding a book that is already listed keeps the old row; the
     * updateRecentBook overloads change existing rows.
     */
    public void addRecentBook(String strBookID, String strTag, String strJsonData) {
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            Date dtNow = new Date();

            ContentValues v = new ContentValues();

            v.put("bookid",         strBookID);
            v.put("tagid",          strTag);
            v.put("regdate",        dtNow.getTime());
            // Both timestamps take the same millisecond value, so a newly added book sorts first
            // in getRecentBookList.
            v.put("lastaccessdate", dtNow.getTime());
            v.put("jsondata",       strJsonData);

            db.insert(TABLE_NAME_RECENT_BOOK, null, v);

            db.close();

        }catch(Exception ex) {
            Log.d(TAG, "EXDB: "+ex.getMessage());

        }finally {
            try {
                if(db != null) {
                    db.close();

                    db = null;
                }

            }catch(Exception ex) {
                Log.d(TAG, "EXDB22: "+ex.getMessage());

            }
        }
    }

    /**
     * Refreshing lastaccessdate moves the book to the top of getRecentBookList; for a book with no
     * row the update touches nothing and no row is created.
     */
    public void updateRecentBook(String strBookID) {
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            Date dtNow = new Date();

            ContentValues v = new ContentValues();

            v.put("lastaccessdate", dtNow.getTime());

            db.update(TABLE_NAME_RECENT_BOOK, v, "bookid=?", new String[]{String.valueOf(strBookID)});

            db.close();

        }catch(Exception ex) {
            Log.d(TAG, "EXDB: "+ex.getMessage());

        }finally {
            try {
                if(db != null) {
                    db.close();

                    db = null;
                }

            }catch(Exception ex) {
                Log.d(TAG, "EXDB22: "+ex.getMessage());

            }
        }
    }

    /**
     * Only jsondata changes, so the book keeps its place in the recency order.
     */
    public void updateRecentBook(String strBookID, String strJsonData) {
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            Date dtNow = new Date();

            ContentValues v = new ContentValues();

            v.put("jsondata",       strJsonData);

            db.update(TABLE_NAME_RECENT_BOOK, v, "bookid=?", new String[]{String.valueOf(strBookID)});

            db.close();

        }catch(Exception ex) {
            Log.d(TAG, "EXDB: "+ex.getMessage());

        }finally {
            try {
                if(db != null) {
                    db.close();

                    db = null;
                }

            }catch(Exception ex) {
                Log.d(TAG, "EXDB22: "+ex.getMessage());

            }
        }
    }

    /**
     * Returns "" when the book has no row. SQLite column names are case-insensitive, so bookId in
     * the query matches the bookid column.
     */
    public String getRecentBook(String bookIds) {
        String strJsonData = "";

        String query = "Select * FROM " + TABLE_NAME_RECENT_BOOK + " WHERE bookId =  ?";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bookIds)});

        if(cursor != null && cursor.moveToFirst()) {
            strJsonData = cursor.getString(cursor.getColumnIndex("jsondata"));
        }

        return strJsonData;
    }

    public void delRecentBook(String strBookID) {
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            // bookid is the primary key, so at most one row is removed.
            db.delete(TABLE_NAME_RECENT_BOOK, "bookId=?", new String[]{String.valueOf(strBookID)});

            this.close();

        }catch(Exception ex) {
            Log.d(TAG, "EXDB: "+ex.getMessage());

        }finally {
            try {
                if(db != null) {
                    db.close();

                    db = null;
                }

            }catch(Exception ex) {
                Log.d(TAG, "EXDB22: "+ex.getMessage());

            }
        }
    }

    /**
     * Rows are ordered by most recent access first. Unlike getRecentBookList, regdate and
     * lastaccessdate are turned into Date objects here.
     */
    public ArrayList<Map<String, Object>> getFavoriteBookList() {
        ArrayList<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();

        SQLiteDatabase db = null;

        String query = "Select * FROM " + TABLE_NAME_FAVORITE_BOOK + " order by lastaccessdate desc";

        try {
            db = getReadableDatabase();

            Cursor cursor = db.rawQuery(query, null);

            if(cursor != null && cursor.moveToFirst()) {
                do {
                    Map<String, Object> data = new HashMap<String, Object>();

                    data.put("bookid", cursor.getString(cursor.getColumnIndex("bookid")));
                    data.put("tagid", cursor.getString(cursor.getColumnIndex("tagid")));

                    // regdate holds epoch milliseconds written by addFavoriteBook, so new
                    // Date(value) restores the stored moment.
                    long lDtValue = cursor.getLong(cursor.getColumnIndex("regdate"));
                    data.put("regdate", new Date(lDtValue));

                    lDtValue = cursor.getLong(cursor.getColumnIndex("lastaccessdate"));
                    data.put("lastaccessdate", new Date(lDtValue));

                    data.put("jsondata", cursor.getString(cursor.getColumnIndex("jsondata")));

                    retList.add(data);

                } while(cursor.moveToNext());
            }

            if(cursor != null) {
                cursor.close();

                cursor = null;
            }

            if(db != null) {
                db.close();

                db = null;
            }

        }catch(Exception ex) {
            Log.d(TAG, "EXDB: "+ex.getMessage());

        }finally {
            try {
                if(db != null) {
                    db.close();

                    db = null;
                }
            }catch(Exception ex) {
                Log.d(TAG, "EXDB22: "+ex.getMessage());

            }
        }

        return retList;
    }

    /**
     * Because bookid is the primary key, the list holds zero or one entry; an empty list means the
     * book is not a favorite.
     */
    public ArrayList<Map<String, Object>> getFavoriteBookList(String strBookID) {
        ArrayList<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();

        SQLiteDatabase db = null;

        String query = "Select * FROM " + TABLE_NAME_FAVORITE_BOOK + " where bookId=?";

        try {
            db = getReadableDatabase();

            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(strBookID)});

            if(cursor != null && cursor.moveToFirst()) {
                do {
                    Map<String, Object> data = new HashMap<String, Object>();

                    data.put("bookid", cursor.getString(cursor.getColumnIndex("bookid")));
                    data.put("tagid", cursor.getString(cursor.getColumnIndex("tagid")));

                    long lDtValue = cursor.getLong(cursor.getColumnIndex("regdate"));
                    data.put("regdate", new Date(lDtValue));

                    lDtValue = cursor.getLong(cursor.getColumnIndex("lastaccessdate"));
                    data.put("lastaccessdate", new Date(lDtValue));

                    data.put("jsondata", cursor.getString(cursor.getColumnIndex("jsondata")));

                    retList.add(data);

                } while(cursor.moveToNext());
            }

            if(cursor != null) {
                cursor.close();

                cursor = null;
            }

            if(db != null) {
                db.close();

                db = null;
            }

        }catch(Exception ex) {
            Log.d(TAG, "EXDB: "+ex.getMessage());

        }finally {
            try {
                if(db != null) {
                    db.close();

                    db = null;
                }
            }catch(Exception ex) {
                Log.d(TAG, "EXDB22: "+ex.getMessage());

            }
        }

        return retList;
    }

    public void delFavoriteBook(String strBookID) {
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            // Removes at most one row, since bookid is unique in this table.
            db.delete(TABLE_NAME_FAVORITE_BOOK, "bookId=?", new String[]{String.valueOf(strBookID)});

            this.close();

        }catch(Exception ex) {
            Log.d(TAG, "EXDB: "+ex.getMessage());

        }finally {
            try {
                if(db != null) {
                    db.close();

                    db = null;
                }

            }catch(Exception ex) {
                Log.d(TAG, "EXDB22: "+ex.getMessage());

            }
        }
    }

    /**
     * A repeated bookid makes insert fail quietly with -1, keeping the first entry. No method here
     * changes a favorite's lastaccessdate, so the favorite order is the order of registration.
     */
    public void addFavoriteBook(String strBookID, String strTag, String strJsonData) {
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            Date dtNow = new Date();

            ContentValues v = new ContentValues();

            v.put("bookid",         strBookID);
            v.put("tagid",          strTag);
            v.put("regdate",        dtNow.getTime());
            v.put("lastaccessdate", dtNow.getTime());
            v.put("jsondata",       strJsonData);

            db.insert(TABLE_NAME_FAVORITE_BOOK, null, v);

            db.close();

        }catch(Exception ex) {
            Log.d(TAG, "EXDB: "+ex.getMessage());

        }finally {
            try {
                if(db != null) {
                    db.close();

                    db = null;
                }

            }catch(Exception ex) {
                Log.d(TAG, "EXDB22: "+ex.getMessage());

            }
        }
    }

    /**
     * Dates are returned as raw epoch-millisecond longs, not Date objects, so callers of this list
     * and of getFavoriteBookList handle different types.
     */
    public ArrayList<Map<String, Object>> getRecentBookList() {
        ArrayList<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();

        SQLiteDatabase db = null;

        String query = "Select * FROM " + TABLE_NAME_RECENT_BOOK + " order by lastaccessdate desc";

        try {
            db = getReadableDatabase();

            Cursor cursor = db.rawQuery(query, null);

            if(cursor != null && cursor.moveToFirst()) {
                do {
                    Map<String, Object> data = new HashMap<String, Object>();

                    data.put("bookid", cursor.getString(cursor.getColumnIndex("bookid")));
                    data.put("tagid", cursor.getString(cursor.getColumnIndex("tagid")));
                    data.put("regdate",         cursor.getLong(cursor.getColumnIndex("regdate")));
                    data.put("lastaccessdate",  cursor.getLong(cursor.getColumnIndex("lastaccessdate")));
                    data.put("jsondata",        cursor.getString(cursor.getColumnIndex("jsondata")));

                    retList.add(data);

                } while(cursor.moveToNext());
            }

            if(cursor != null) {
                cursor.close();

                cursor = null;
            }

            if(db != null) {
                db.close();

                db = null;
            }

        }catch(Exception ex) {
            Log.d(TAG, "EXDB: "+ex.getMessage());

        }finally {
            try {
                if(db != null) {
                    db.close();

                    db = null;
                }
            }catch(Exception ex) {
                Log.d(TAG, "EXDB22: "+ex.getMessage());

            }
        }

        return retList;
    }

    /**
     * Each statement runs on its own through doExecuteSQL, so on a database that already has some
     * of these objects the rest are still created. On a second run every ALTER TABLE fails because
     * the column exists, and that error is only logged.
     */
    public void doUpgradeV3(SQLiteDatabase db) {
        // The bookId index serves the lookups in getBookMark and deleteBookMark.
        doExecuteSQL(db, "CREATE INDEX BOOK_MARK_LIST_INDEX_bookId ON BOOK_MARK_LIST(bookId);");

        /////////////////////////////////////////////////////////////////////////////////////////////////////

        doExecuteSQL(db, "ALTER TABLE BOOK_MARK_LIST ADD COLUMN seekposition LONG");
        // DATETIME here accepts the epoch-millisecond integers addBookmark writes, since SQLite
        // column types only set an affinity.
        doExecuteSQL(db, "ALTER TABLE BOOK_MARK_LIST ADD COLUMN regdate DATETIME");

        doExecuteSQL(db, "ALTER TABLE BOOK_MARK_LIST ADD COLUMN language VARCHAR(255);");

        /////////////////////////////////////
        // 음성도서 최근 항목
        StringBuilder sbRecent =  new StringBuilder();

        sbRecent.append(              "CREATE TABLE ").append(TABLE_NAME_RECENT_BOOK).append("(");
        // The primary key on bookid is what makes a second insert of the same book fail in
        // addRecentBook.
        sbRecent.append("\t").append( "bookid VARCHAR(50) NOT NULL PRIMARY KEY,").append("\t");
        sbRecent.append("\t").append( "tagid VARCHAR(50) NOT NULL,").append("\t");
        sbRecent.append("\t").append( "regdate DATETIME NOT NULL,").append("\t");
        sbRecent.append("\t").append( "lastaccessdate DATETIME NOT NULL,").append("\t");
        sbRecent.append(              " jsondata text NOT NULL").append("\t");
        sbRecent.append(              ");");

        // The lastaccessdate index created next supports the ORDER BY lastaccessdate desc in
        // getRecentBookList.
        doExecuteSQL(db, sbRecent.toString());

        // 인덱스 생성
        doExecuteSQL(db, "CREATE INDEX BOOK_RECENT_LIST_INDEX_tagid ON BOOK_RECENT_LIST(tagid);");

        // 인덱스 생성
        doExecuteSQL(db, "CREATE INDEX BOOK_RECENT_LIST_INDEX_regdate ON BOOK_RECENT_LIST(regdate);");

        // 인덱스 생성
        doExecuteSQL(db, "CREATE INDEX BOOK_RECENT_LIST_INDEX_lastaccessdate ON BOOK_RECENT_LIST(lastaccessdate);");

        // 도서기본 정보 캐시
        String strCreateSQL1 = "create table "+ TABLE_NAME_BOOKINFO_CACHE +" (boookid varchar(50) NOT NULL PRIMARY KEY, jsondata text NOT NULL )";

        // The key column is named boookid as written; no method here reads or writes this cache
        // table.
        doExecuteSQL(db, strCreateSQL1);

        /////////////////////////////////////
        // 음성도서 즐겨찾기 항목
        StringBuilder sbFavorite =  new StringBuilder();

        sbFavorite.append(              "CREATE TABLE ").append(TABLE_NAME_FAVORITE_BOOK).append("(");
        sbFavorite.append("\t").append( "bookid VARCHAR(50) NOT NULL PRIMARY KEY,").append("\t");
        sbFavorite.append("\t").append( "tagid VARCHAR(50) NOT NULL,").append("\t");
        sbFavorite.append("\t").append( "regdate DATETIME NOT NULL,").append("\t");
        sbFavorite.append("\t").append( "lastaccessdate DATETIME NOT NULL,").append("\t");
        sbFavorite.append(              " jsondata text NOT NULL").append("\t");
        sbFavorite.append(              ");");

        // Same layout as the recent table, so getFavoriteBookList and getRecentBookList read the
        // same five columns.
        doExecuteSQL(db, sbFavorite.toString());

        // 인덱스 생성
        doExecuteSQL(db, "CREATE INDEX BOOK_FAVORITE_LIST_INDEX_tagid ON BOOK_FAVORITE_LIST(tagid);");

        // 인덱스 생성
        doExecuteSQL(db, "CREATE INDEX BOOK_FAVORITE_LIST_INDEX_regdate ON BOOK_FAVORITE_LIST(regdate);");

        // 인덱스 생성
        doExecuteSQL(db, "CREATE INDEX BOOK_FAVORITE_LIST_INDEX_lastaccessdate ON BOOK_FAVORITE_LIST(lastaccessdate);");
    }
}
