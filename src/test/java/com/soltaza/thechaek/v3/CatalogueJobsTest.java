/*
 * Drives the catalogue screen through its all-books, age, publisher and author tabs, each opened
 * either by a TAB extra or from the drawer, and checks the titles its lists show against fixed
 * expected lists. The static helpers start a screen with extras and read a list's labels from its
 * adapter. They also wait, bounded by waitFor, until a list holds exactly the expected labels
 * before asserting, since replies arrive on real threads. In each search test, openSearch runs
 * before find types a term; the test then checks the matches, the no-result message, and what
 * cancel or back brings back.
 */
package com.soltaza.thechaek.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soltaza.thechaek.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The catalogue screen's jobs (CateViewActivity_v3), each tab as the drawer or a TAB extra opens it. */
public class CatalogueJobsTest extends AppTestBase {

	/**
	 * Robolectric's setup runs the whole start-up up to resume; with a null bundle the intent
	 * carries no extras, so the screen opens on its default tab, as the author test needs.
	 */
	static <T extends Activity> T start(Class<T> cls, Bundle extras) {
		Intent intent = new Intent();
		if (extras != null)
			intent.putExtras(extras);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Only Integer and String values are handled: an Integer is put as an int, anything else is
	 * cast to String, so extra("TAB", 1) gives an int TAB of 1.
	 */
	static Bundle extra(String key, Object value) {
		Bundle b = new Bundle();
		if (value instanceof Integer)
			b.putInt(key, (Integer) value);
		else
			b.putString(key, (String) value);
		return b;
	}

	/** The titles (or publisher / author names) a list shows, from its adapter; empty while it is hidden. */
	static List<String> titles(AdapterView<?> list) {
		List<String> titles = new ArrayList<>();
		// A hidden list or one without an adapter gives an empty list, so waiting on a hidden list
		// runs out its bound and the following assertion fails.
		if (list.isShown() && list.getAdapter() != null)
			for (int n = 0; n < list.getAdapter().getCount(); n++) {
				Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(n);
				// Each adapter item is a map; its label is title, else cpName for a publisher row,
				// else author, so book, publisher and author lists are read alike; a row with none
				// of the three yields the text "null".
				Object name = item.get("title") != null ? item.get("title") : item.get("cpName") != null ? item.get("cpName") : item.get("author");
				titles.add(String.valueOf(name));
			}
		return titles;
	}

	static void awaitTitles(AdapterView<?> list, String... expected) {
		// The bounded wait returns false after 15 seconds; its result is not checked, and the
		// assertion after it reports the titles actually shown.
		waitFor(() -> titles(list).equals(Arrays.asList(expected)));
		assertEquals(Arrays.asList(expected), titles(list));
	}

	/** Opens the title bar's search form. */
	static void openSearch(Activity activity) {
		activity.findViewById(R.id.bt_search).performClick();
	}

	static void find(Activity activity, String term) {
		((EditText) activity.findViewById(R.id.serchTxt)).setText(term);
		// Types the term into the search field and presses the search button; every test here
		// opens the form with openSearch before its first find.
		activity.findViewById(R.id.btn_search).performClick();
	}

	static void awaitNoResult(Activity activity, AdapterView<?> list) {
		// Waits for the no-result message inside no_search, then expects no titles; because titles
		// is empty for a hidden list, this holds whether the grid is emptied or hidden.
		assertTrue(waitFor(() -> texts(activity.findViewById(R.id.no_search)).contains("검색 결과가 없습니다")));
		assertEquals(0, titles(list).size());
	}

	@Test
	public void allBooksSortByNameSwitchToListAndOpenTheirDetail() {
		CateViewActivity_v3 cate = start(CateViewActivity_v3.class, extra("TAB", 0));
		GridView grid = cate.findViewById(R.id.m_gvItem);
		// The wait is not asserted; if the ten books never arrive, get(0) on the next line throws
		// instead.
		waitFor(() -> titles(grid).size() == 10);
		assertEquals("달빛 아래 작은 숲", titles(grid).get(0)); // input order

		cate.findViewById(R.id.bt_sort).performClick();
		// The sort button opens a dialog of sort orders; item 1 is the name order, which puts the
		// Latin title ahead of the Hangul ones.
		ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.m_lvItem);
		shadowOf(sorts).performItemClick(1); // name order
		waitFor(() -> titles(grid).get(0).equals("The Little Red Kite"));
		assertEquals(Arrays.asList("The Little Red Kite", "달빛 아래 작은 숲", "바다로 간 고양이"), titles(grid).subList(0, 3));

		cate.findViewById(R.id.bt_listview).performClick();
		// Idling the main looper lets the switch to the one-column list layout apply before the
		// column count and the first row are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid.getNumColumns());
		assertTrue(texts(grid.getChildAt(0)).contains("[Moonlight Press] [초등 저학년 / 영어]"));
		// Tapping the first row starts the detail screen with that book's id as the bookId extra.
		grid.getChildAt(0).performClick();
		Intent detail = nextStarted(cate);
		assertEquals(BookDetailActivity_v3.class.getName(), detail.getComponent().getClassName());
		assertEquals("B0007", detail.getStringExtra("bookId"));
	}

	@Test
	public void ageTabListsTheChosenAgeAndSearchesWithinIt() {
		// TAB 1 first shows the grid of ages; tapping an age fills the book grid and puts the
		// age's name in tv_ageName.
		CateViewActivity_v3 cate = start(CateViewActivity_v3.class, extra("TAB", 1));
		GridView grid = cate.findViewById(R.id.m_gvItem);
		assertTrue(cate.findViewById(R.id.m_fgmCateListAge).isShown());
		cate.findViewById(R.id.tv_infant_2).performClick();
		awaitTitles(grid, "달빛 아래 작은 숲", "용감한 꼬마 기차");
		assertEquals("[유아] ", texts(cate.findViewById(R.id.tv_ageName)));

		openSearch(cate);
		// The search stays within the chosen age, and cancel brings back that age's two books
		// rather than all books.
		find(cate, "기차");
		awaitTitles(grid, "용감한 꼬마 기차");
		cate.findViewById(R.id.btn_search_cancel).performClick();
		awaitTitles(grid, "달빛 아래 작은 숲", "용감한 꼬마 기차");
		cate.onBackPressed(); // back to the seven ages
		assertTrue(cate.findViewById(R.id.m_fgmCateListAge).isShown());
	}

	@Test
	public void publisherTabOpensAPublishersBooksAndSearchesThem() {
		// TAB 2 fills the index list with publishers, Hangul names before the Latin one; tapping
		// row 1, the second publisher, lists its books in the grid.
		CateViewActivity_v3 cate = start(CateViewActivity_v3.class, extra("TAB", 2));
		GridView grid = cate.findViewById(R.id.m_gvItem);
		ListView index = cate.findViewById(R.id.m_lvIndexItem);
		awaitTitles(index, "다온북스", "푸른나무", "해솔출판사", "Moonlight Press");
		shadowOf(index).performItemClick(1);
		awaitTitles(grid, "별을 세는 아이", "용감한 꼬마 기차", "푸른 행성의 비밀");
		assertEquals("[푸른나무] ", texts(cate.findViewById(R.id.tv_ageName)));

		openSearch(cate);
		find(cate, "별");
		awaitTitles(grid, "별을 세는 아이");
		find(cate, "바다"); // a book of another publisher
		awaitNoResult(cate, grid);
		cate.onBackPressed(); // leaves the search
		awaitTitles(grid, "별을 세는 아이", "용감한 꼬마 기차", "푸른 행성의 비밀");
		// A second back leaves the publisher's books and shows the publisher index again.
		cate.onBackPressed();
		awaitTitles(index, "다온북스", "푸른나무", "해솔출판사", "Moonlight Press");
	}

	/** The view (a drawer entry, shown or not) whose text is the given one. */
	static View withText(View view, String text) {
		// Depth-first search for the first view whose text equals the given one, shown or not,
		// unlike texts; it returns null when nothing matches, so a missing label makes the caller
		// throw.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++) {
			View found = withText(((ViewGroup) view).getChildAt(n), text);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void authorTabOpensAnAuthorsBooksAndSearchesThem() {
		// Started without extras, the screen is switched to the author tab by tapping the drawer's
		// sub-menu entry.
		CateViewActivity_v3 cate = start(CateViewActivity_v3.class, null);
		withText(cate.findViewById(R.id.lv_middle_menu), "저자별").performClick(); // the drawer's sub-menu
		GridView grid = cate.findViewById(R.id.m_gvItem);
		ListView index = cate.findViewById(R.id.m_lvIndexItem);
		awaitTitles(index, "김하늘", "박준호", "이수진", "최민서", "Anna Lee");
		// The section indexer yields one section per initial, in list order: Hangul names fall
		// under their initial consonant and the Latin name under its letter.
		assertEquals(Arrays.asList("ㄱ", "ㅂ", "ㅇ", "ㅊ", "A"), Arrays.asList(((SectionIndexer) index.getAdapter()).getSections()));
		index.getChildAt(0).performClick(); // the row's own listener
		awaitTitles(grid, "달빛 아래 작은 숲", "용감한 꼬마 기차", "오늘의 철학 산책");
		assertEquals("[김하늘] ", texts(cate.findViewById(R.id.tv_ageName)));

		// A book opened from there becomes the current screen; back on the author list, a tap still opens the author.
		assertTrue(waitFor(() -> grid.getChildCount() > 0));
		// getChildAt reads laid-out children rather than the adapter, hence the wait for at least
		// one child first.
		grid.getChildAt(0).performClick();
		Robolectric.buildActivity(BookDetailActivity_v3.class, nextStarted(cate)).setup();
		cate.onBackPressed();
		// Both conditions are needed: the adapter must be back with all five authors, and at least
		// two rows must be laid out before getChildAt(1) is used.
		assertTrue(waitFor(() -> titles(index).size() == 5 && index.getChildCount() > 1));
		index.getChildAt(1).performClick();
		awaitTitles(grid, "별을 세는 아이", "푸른 행성의 비밀");

		openSearch(cate);
		find(cate, "행성");
		awaitTitles(grid, "푸른 행성의 비밀");
		// This title belongs to the first author's books, so finding nothing shows the search is
		// limited to the selected author.
		find(cate, "철학");
		awaitNoResult(cate, grid);
	}

	@Test
	public void searchFromAllBooksShowsMatchesOrNothingAndCancelRestores() {
		CateViewActivity_v3 cate = start(CateViewActivity_v3.class, extra("TAB", 0));
		GridView grid = cate.findViewById(R.id.m_gvItem);
		waitFor(() -> titles(grid).size() == 10);
		openSearch(cate);
		// Opening the search form hides the tab area; cancelling restores all ten books and shows
		// the tabs again.
		assertEquals(View.GONE, cate.findViewById(R.id.layoutTabArea).getVisibility());
		// A one-character term matches anywhere in a title, so every title containing it is
		// listed, in the grid's order.
		find(cate, "의");
		awaitTitles(grid, "한여름 밤의 수학 여행", "푸른 행성의 비밀", "청춘의 문장들", "오늘의 철학 산책");
		find(cate, "없는 책");
		awaitNoResult(cate, grid);
		cate.findViewById(R.id.btn_search_cancel).performClick();
		assertTrue(waitFor(() -> titles(grid).size() == 10));
		assertTrue(cate.findViewById(R.id.layoutTabArea).isShown());
	}
}
