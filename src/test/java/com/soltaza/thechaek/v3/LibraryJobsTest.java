/*
 * Robolectric tests for the book-list, tab and my-library screens. Each test seeds local rows
 * through DBHander_v3, starts a screen with the CatalogueJobsTest helpers, and waits for the grid
 * to fill. It then taps cells as a finger would, and checks the intent each tap starts: the detail
 * screen with a bookId, or the player with a uid. Grid contents are compared through texts(),
 * which brackets each shown text, as in "[title] ".
 */
package com.soltaza.thechaek.v3;

import static com.soltaza.thechaek.v3.CatalogueJobsTest.awaitNoResult;
import static com.soltaza.thechaek.v3.CatalogueJobsTest.awaitTitles;
import static com.soltaza.thechaek.v3.CatalogueJobsTest.extra;
import static com.soltaza.thechaek.v3.CatalogueJobsTest.find;
import static com.soltaza.thechaek.v3.CatalogueJobsTest.openSearch;
import static com.soltaza.thechaek.v3.CatalogueJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.db.DBHander_v3;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A publisher's or author's book list, the reading/popular/recent/recommended tabs, and my library. */
public class LibraryJobsTest extends AppTestBase {

	/**
	 * One day in milliseconds, 86,400,000, used to back-date a recent-book row past the player's
	 * one-day window.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Each call opens a new handle on the app's database; tests write rows through it before
	 * starting the screen that lists them.
	 */
	private static DBHander_v3 db() {
		return new DBHander_v3(RuntimeEnvironment.getApplication(), null, null, 7);
	}

	/**
	 * Builds the JSON stored with a book row, with an empty author. Values go in unescaped, so a
	 * title must hold no quote; e.g. ("B0003", "별을 세는 아이") gives {"bookId":"B0003","title":"별을 세는
	 * 아이","author":""}.
	 */
	private static String json(String bookId, String title) {
		return "{\"bookId\":\"" + bookId + "\",\"title\":\"" + title + "\",\"author\":\"\"}";
	}

	/** Taps the grid cell that shows the title (the cell's own listener, as a finger does). */
	private static void tap(GridView grid, String title) {
		// Runs pending main-looper work so the adapter's cells exist before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (int n = 0; n < grid.getChildCount(); n++)
			if (texts(grid.getChildAt(n)).contains("[" + title + "]")) {
				grid.getChildAt(n).performClick();
				return;
			}
		// The failure lists everything the grid shows, to make a missing title easy to diagnose.
		throw new AssertionError(title + " not shown in " + texts(grid));
	}

	private static void assertDetail(Intent intent, String bookId) {
		assertEquals(BookDetailActivity_v3.class.getName(), intent.getComponent().getClassName());
		assertEquals(bookId, intent.getStringExtra("bookId"));
	}

	@Test
	public void publisherBookListAndItsSearch() {
		Bundle b = extra("cpId", "CP02");
		b.putString("cpName", "푸른나무");
		BookListActivity_v3 list = start(BookListActivity_v3.class, b);
		GridView grid = list.findViewById(R.id.m_gv);
		awaitTitles(grid, "별을 세는 아이", "용감한 꼬마 기차", "푸른 행성의 비밀");
		// The header shows the publisher name passed as cpName.
		assertEquals("[푸른나무] ", texts(list.findViewById(R.id.tv_pulisherName)));

		openSearch(list);
		find(list, "별");
		awaitTitles(grid, "별을 세는 아이");
		// The search covers only this publisher's books, so another publisher's title yields the
		// empty result.
		find(list, "바다"); // another publisher's book
		awaitNoResult(list, grid);
		list.findViewById(R.id.btn_search_cancel).performClick();
		awaitTitles(grid, "별을 세는 아이", "용감한 꼬마 기차", "푸른 행성의 비밀");
		tap(grid, "용감한 꼬마 기차");
		assertDetail(nextStarted(list), "B0004");

		// A publisher without books: the view switch still works on the empty list.
		BookListActivity_v3 none = start(BookListActivity_v3.class, extra("cpId", "CP09"));
		awaitNoResult(none, none.findViewById(R.id.m_gv));
		// Switching to the list view and back must not fail when the adapter holds no rows.
		none.findViewById(R.id.bt_listview).performClick();
		none.findViewById(R.id.bt_iconview).performClick();
		assertEquals(View.VISIBLE, none.findViewById(R.id.bt_listview).getVisibility());
	}

	@Test
	public void authorModeListsEachAuthorsBooks() {
		start(BookListActivity_v3.class, extra("author", "이수진"));
		// The first author list loads the notices into a static field shared across screens; the
		// second list then starts with them already present.
		assertTrue(waitFor(() -> DefaultActivity_v3.m_noticeList != null));

		// The next list starts with the notices already loaded.
		BookListActivity_v3 list = start(BookListActivity_v3.class, extra("author", "김하늘"));
		GridView grid = list.findViewById(R.id.m_gv);
		awaitTitles(grid, "달빛 아래 작은 숲", "용감한 꼬마 기차", "오늘의 철학 산책");
		assertEquals("[김하늘] ", texts(list.findViewById(R.id.tv_pulisherName)));
		openSearch(list);
		find(list, "기차");
		awaitTitles(grid, "용감한 꼬마 기차");
	}

	@Test
	public void bookCateTabsShowReadingBooksAndTheServersLists() {
		// One reading book is seeded so the first tab, selected on start, shows exactly one cell.
		db().addRecentBook("B0003", "04112233445566", json("B0003", "별을 세는 아이"));
		BookCateViewActivity_v3 cate = start(BookCateViewActivity_v3.class, null);
		GridView grid = cate.findViewById(R.id.m_gvItem);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[지금 듣는 책] [인기 도서] [최신 도서] [추천 도서] ", texts(cate.findViewById(R.id.layoutTabArea)));
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(texts(grid).contains("[별을 세는 아이]"));

		cate.findViewById(R.id.m_btnTabByAge).performClick(); // popularity
		// Each cell shows its title and then its author, so the texts interleave as "[title]
		// [author]".
		assertTrue(waitFor(() -> texts(grid).startsWith("[용감한 꼬마 기차] [김하늘] [달빛 아래 작은 숲]")));
		cate.findViewById(R.id.m_btnTabByPublisher).performClick(); // newest
		assertTrue(waitFor(() -> texts(grid).startsWith("[오늘의 철학 산책] [김하늘] [청춘의 문장들]")));
		cate.findViewById(R.id.m_btnTabByAuthor).performClick(); // recommended
		awaitTitles(grid, "The Little Red Kite", "달빛 아래 작은 숲", "한여름 밤의 수학 여행");

		tap(grid, "The Little Red Kite");
		assertDetail(nextStarted(cate), "B0007");
		// This goes through the grid's OnItemClickListener, the path key presses take, rather than
		// the cell's own click listener.
		shadowOf(grid).performItemClick(1); // the grid's own item click (keys)
		assertDetail(nextStarted(cate), "B0001");
	}

	@Test
	public void recentBooksOpenThePlayerOnlyWithinADay() {
		DBHander_v3 db = db();
		db.addRecentBook("B0001", "04a1b2c3d4e5f6", json("B0001", "달빛 아래 작은 숲"));
		db.addRecentBook("B0003", "04112233445566", json("B0003", "별을 세는 아이"));
		// B0001 is moved to one day and one minute ago (now minus 86,460,000 ms), so it falls
		// outside the window while B0003 keeps its fresh date.
		db.getWritableDatabase().execSQL("UPDATE BOOK_RECENT_LIST SET regdate=? WHERE bookid=?",
				new Object[] { System.currentTimeMillis() - DAY - 60000, "B0001" });
		MyBookActivity_v3 my = start(MyBookActivity_v3.class, null);
		GridView grid = my.findViewById(R.id.m_gvItem);

		tap(grid, "별을 세는 아이");
		Intent play = nextStarted(my);
		assertEquals(AudioPlayActivity_v4.class.getName(), play.getComponent().getClassName());
		assertEquals("04112233445566", play.getStringExtra("uid"));

		tap(grid, "달빛 아래 작은 숲"); // read more than a day ago: the tag is needed again
		shadowOf(Looper.getMainLooper()).idle();
		// The stale book starts no screen; a dialog asks for the NFC tag instead.
		assertNull(shadowOf(my).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("NFC 태그로 듣는 도서입니다"));
		dialog.findViewById(R.id.m_btn1).performClick();
		assertDetail(nextStarted(my), "B0001");
	}

	@Test
	public void chosenFavouritesAreDeleted() {
		DBHander_v3 db = db();
		// Favourites are stored with the literal string "NULL" in place of a tag id.
		db.addFavoriteBook("B0004", "NULL", json("B0004", "용감한 꼬마 기차"));
		db.addFavoriteBook("B0007", "NULL", json("B0007", "The Little Red Kite"));
		db.addFavoriteBook("B0010", "NULL", json("B0010", "오늘의 철학 산책"));
		// TAB 1 opens the library on its favourites tab.
		MyBookActivity_v3 my = start(MyBookActivity_v3.class, extra("TAB", 1));
		GridView grid = my.findViewById(R.id.m_gvItem);
		tap(grid, "The Little Red Kite");
		assertDetail(nextStarted(my), "B0007");

		// In edit mode, a tap selects a cell instead of opening the book.
		my.findViewById(R.id.bt_edit).performClick();
		tap(grid, "The Little Red Kite");
		tap(grid, "용감한 꼬마 기차");
		my.findViewById(R.id.m_btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.m_btn1).performClick(); // 예
		// The wait's result is not asserted; the database check on the next line fails if the
		// delete did not finish.
		waitFor(() -> grid.getAdapter().getCount() == 1 && db.getFavoriteBookList().size() == 1);
		assertEquals("B0010", db.getFavoriteBookList().get(0).get("bookid"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(grid).startsWith("[오늘의 철학 산책]"));
		// With the chosen rows gone and nothing selected, the delete button is disabled.
		assertFalse(my.findViewById(R.id.m_btnDelete).isEnabled());
	}
}
