package com.soltaza.thechaek.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.smartpaper.adapters.ContentListAdapter;
import com.soltaza.thechaek.v3.smartpaper.data.BookContentItem;
import com.soltaza.thechaek.v3.smartpaper.data.BookItem;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMDB;
import com.talviza.android.common.util.CommonUtil;
import com.talviza.android.common.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * The notebook jobs: the list from the drawer, a notebook as PDF (view, share), a notebook's pages, a captured
 * page added to a chosen notebook. Robolectric's PdfDocument cannot write: the test puts a device's PDF in place.
 */
public class NotebookJobsTest extends AppTestBase {

	private MainApplication app;

	@Before
	public void grantStorageAndCamera() throws Exception {
		app = (MainApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void notebookListFromTheDrawer() {
		MainViewActivity_v3 home = Robolectric.buildActivity(MainViewActivity_v3.class).setup().get();
		tapDrawer(home, "내 노트", null);
		SmartPaperBookListActivity_v3 list = Robolectric.buildActivity(SmartPaperBookListActivity_v3.class, nextStarted(home)).setup().get();
		GridView grid = bookGrid(list);

		// First run: the sample notebook, its cover and two pages as files and rows.
		ArrayList<BookItem> books = app.getDBObject().getAllBookItem();
		assertEquals(1, books.size());
		BookItem book = books.get(0);
		assertEquals("백제문화권 답사 가이드북", book.get_Title());
		assertTrue(new File(book.get_BookPath(), "book.png").length() > 0);
		ArrayList<BookContentItem> pages = app.getDBObject().getAllBookContentItem(book);
		assertEquals(2, pages.size());
		for (BookContentItem page : pages) {
			assertEquals(4, page.get_ContentItemType());
			assertTrue(new File(page.get_CaptureImagePath()).length() > 0);
		}
		// No PDF yet: the cell shows the "modified" badge.
		View cell = grid.getChildAt(0);
		assertEquals("백제문화권 답사 가이드북", ((TextView) cell.findViewById(R.id.m_txtBookTitle1)).getText().toString());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.m_ivModified).getVisibility());

		// List view (one column, the cell with the description line), and back to icons.
		list.findViewById(R.id.bt_listview).performClick();
		assertEquals(1, layout(grid).getNumColumns());
		assertNotNull(layout(grid).getChildAt(0).findViewById(R.id.m_txtBookAuthor));
		list.findViewById(R.id.bt_iconview).performClick();
		assertNull(layout(grid).getChildAt(0).findViewById(R.id.m_txtBookAuthor));

		// Edit mode swaps the notebook's edit button for its share button.
		list.findViewById(R.id.bt_edit).performClick();
		cell = layout(grid).getChildAt(0);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.m_btnBookShare).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.m_btnBookEdit).getVisibility());
		list.findViewById(R.id.bt_edit).performClick();

		// Opening the notebook (the permissions were granted before: the first tap opens it).
		layout(grid).getChildAt(0).findViewById(R.id.m_btnBookEdit).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(SmartPaperBookContentActivity_v3.class.getName(), open.getComponent().getClassName());
		assertEquals(book.get_DBIndex(), open.getLongExtra(XMBMConfig.IN_NAME_NOTEID, -1));

		// The sample is seeded once.
		bookGrid(Robolectric.buildActivity(SmartPaperBookListActivity_v3.class).setup().get());
		assertEquals(1, app.getDBObject().getAllBookItem().size());
	}

	@Test
	public void aCopyThatFailsPartWayIsReported() {
		InputStream dropped = new InputStream() {
			int n = 3000;
			@Override
			public int read() throws IOException {
				if (n-- <= 0)
					throw new IOException("connection dropped");
				return 1;
			}
		};
		assertThrows(IOException.class, () -> Utils.CopyStream(dropped, new ByteArrayOutputStream()));
	}

	@Test
	public void notebookAsPdfIsBuiltWhenMissingThenOpened() throws Exception {
		ActivityController<SmartPaperBookListActivity_v3> controller = Robolectric.buildActivity(SmartPaperBookListActivity_v3.class).setup();
		SmartPaperBookListActivity_v3 list = controller.get();
		GridView grid = bookGrid(list);
		BookItem book = app.getDBObject().getAllBookItem().get(0);

		// No book.pdf: it is built from the pages, with its progress shown. (Robolectric's PdfDocument
		// cannot write, so the build reports failure here; a device opens the new PDF.)
		grid.getChildAt(0).findViewById(R.id.bookItem1).performClick();
		assertTrue(waitFor(() -> "Failed to make book ".equals(ShadowToast.getTextOfLatestToast())));
		boolean bProgress = false;
		for (Dialog dlg : ShadowDialog.getShownDialogs())
			bProgress |= dlg instanceof ProgressDialog && shadowOf((ProgressDialog) dlg).getMessage().toString().startsWith("PDF를 만드는 중입니다.");
		assertTrue(bProgress);

		// The PDF exists but the notebook changed since (as the notebook screen reports it on return):
		// "later" opens the existing PDF, and the notebook stays marked.
		byte[] pdf = "%PDF-1.4 notebook".getBytes("UTF-8");
		Files.write(new File(book.get_BookPath(), "book.pdf").toPath(), pdf);
		book.set_Modified(XMBMConfig.DEF_CONTENT_ADDED);
		app.getDBObject().UpdateBookContentModify(book);
		app.setModifiedBookItem(book);
		controller.pause().resume();
		grid.getChildAt(0).findViewById(R.id.bookItem1).performClick();
		assertEquals(list.getString(R.string.MSG_BOOK_EDITED_CONFIRM), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.m_btn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("content", view.getData().getScheme());
		File copy = new File(android.os.Environment.getExternalStorageDirectory(), "TheChaek/백제문화권 답사 가이드북.pdf");
		assertTrue(Arrays.equals(pdf, Files.readAllBytes(copy.toPath())));
		assertEquals(XMBMConfig.DEF_CONTENT_ADDED, app.getDBObject().getAllBookItem().get(0).get_Modified());
	}

	@Test
	public void sharingANotebookUploadsItsPdfAndReportsTheUpload() throws Exception {
		SmartPaperBookListActivity_v3 list = Robolectric.buildActivity(SmartPaperBookListActivity_v3.class).setup().get();
		GridView grid = bookGrid(list);
		BookItem book = app.getDBObject().getAllBookItem().get(0);
		list.findViewById(R.id.bt_edit).performClick();

		// Not logged in: sharing asks for a login.
		layout(grid).getChildAt(0).findViewById(R.id.m_btnBookShare).performClick();
		assertEquals(list.getString(R.string.MSG_LOGON), dialogMessage());

		// Logged in: with no PDF it is built first (which fails here: nothing is sent); with the PDF in
		// place (unchanged since) it is uploaded and the storage service's own answer is reported: an
		// empty PDF is refused, a real one stored.
		CommonUtil.putEnv(list, "LOGIN_KEY", "user-key");
		// Cancelled, the share dialog opens again on the next tap (checked in the loop below).
		layout(grid).getChildAt(0).findViewById(R.id.m_btnBookShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.m_btn2).performClick();
		File pdf = new File(book.get_BookPath(), "book.pdf");
		for (String strPdf : new String[] { null, "", "%PDF-1.4 notebook" }) {
			if (strPdf != null)
				Files.write(pdf.toPath(), strPdf.getBytes("UTF-8"));
			layout(grid).getChildAt(0).findViewById(R.id.m_btnBookShare).performClick();
			assertEquals(list.getString(R.string.MSG_WEBNOTE_CHANG), dialogMessage());
			ShadowDialog.getLatestDialog().findViewById(R.id.m_btn1).performClick();
			String strExpected = strPdf == null ? "Failed to make book " : list.getString(strPdf.isEmpty() ? R.string.MSG_BOOK_SEND_FAIL : R.string.MSG_BOOK_SEND_SUCCESS);
			assertTrue(waitFor(() -> strExpected.equals(strPdf == null ? ShadowToast.getTextOfLatestToast() : dialogMessage())));
		}
		// A share is no event entry: the notebook gains no page.
		assertEquals(2, app.getDBObject().getAllBookContentItem(book).size());
	}

	@Test
	public void pagesAreReorderedByDragAndDropAndTheOrderIsKept() throws Exception {
		BookItem book = notebook("노트", 3);
		ArrayList<BookContentItem> before = app.getDBObject().getAllBookContentItem(book);
		SmartPaperBookContentActivity_v3 content = openNotebook(book);
		GridView grid = pageGrid(content, 3);
		assertEquals("노트", text(content, R.id.txt_title));

		// Long press the first page, drag it onto the third, lift.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		View target = grid.getChildAt(2);
		for (int nAction : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, nAction, target.getLeft() + 10, target.getTop() + 10, 0));

		ArrayList<BookContentItem> after = app.getDBObject().getAllBookContentItem(book);
		assertEquals(before.get(1).get_DBIndex(), after.get(0).get_DBIndex());
		assertEquals(before.get(2).get_DBIndex(), after.get(1).get_DBIndex());
		assertEquals(before.get(0).get_DBIndex(), after.get(2).get_DBIndex());
		assertTrue((app.getDBObject().getAllBookItem().get(0).get_Modified() & XMBMConfig.DEF_CONTENT_ADDED) != 0);
	}

	@Test
	public void adminModeSelectsCopiesPastesSharesAndDeletesPages() throws Exception {
		BookItem book = notebook("노트", 2);
		ArrayList<BookContentItem> pages = app.getDBObject().getAllBookContentItem(book);
		// The first page carries drawn objects (its XML), but no imported images.
		File xml = new File(pages.get(0).get_CaptureImagePath() + ".xml");
		Files.write(xml.toPath(), "<ies></ies>".getBytes("UTF-8"));
		SmartPaperBookContentActivity_v3 content = openNotebook(book);
		GridView grid = pageGrid(content, 2);

		content.findViewById(R.id.m_ivMode).performClick();
		assertEquals(View.VISIBLE, content.findViewById(R.id.m_layoutBottom2).getVisibility());

		// Copy the first page and paste it: a new page with its own image and objects.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		content.findViewById(R.id.m_ivCopy).performClick();
		content.findViewById(R.id.m_ivPaste).performClick();
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 3));
		BookContentItem pasted = null;
		for (BookContentItem page : app.getDBObject().getAllBookContentItem(book))
			pasted = page.get_DBIndex() > pages.get(1).get_DBIndex() ? page : pasted;
		assertTrue(new File(pasted.get_CaptureImagePath()).length() > 0);
		assertTrue(new File(pasted.get_CaptureImagePath() + ".xml").exists());

		// Select all and share: every page goes out as a readable content URI.
		layout(grid);
		content.findViewById(R.id.m_btnCheck).performClick();
		content.findViewById(R.id.m_ivShare).performClick();
		Intent share = shadowOf(content).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(3, uris.size());
		assertEquals("content", uris.get(2).getScheme());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		shadowOf(content).receiveResult(share, Activity.RESULT_OK, null);
		assertFalse(new File(XMBMConfig.getShareNotePath(content)).exists());

		// Delete the first page: its row, its image and its objects go.
		grid.performItemClick(layout(grid).getChildAt(0), 0, 0);
		content.findViewById(R.id.m_ivDel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.m_btn1).performClick();
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2));
		assertEquals(2, app.getDBObject().getAllBookContentItem(book).size());
		assertFalse(new File(pages.get(0).get_CaptureImagePath()).exists());
		assertFalse(xml.exists());
	}

	@Test
	public void refreshRebuildsThumbnailsAndTheEventCellOpensTheEventPage() throws Exception {
		BookItem book = notebook("노트", 1);
		SmartPaperBookContentActivity_v3 content = openNotebook(book);
		GridView grid = pageGrid(content, 1);
		assertEquals(1, app.getDBObject().getAllBookContentItem(book).get(0).get_ThumbImage().getWidth());

		// Refresh makes each page's thumbnail anew from its image and stores it.
		content.findViewById(R.id.m_ivRefresh).performClick();
		assertTrue(waitFor(() -> app.getDBObject().getAllBookContentItem(book).get(0).get_ThumbImage().getWidth()
				== XMBMConfig.DEF_THUMNAIL_RECT.width()));

		// A page with no capture date is drawn as the event cell (nothing in the app makes one now);
		// its tap offers the event page.
		BookContentItem cell = new BookContentItem();
		cell.set_CaptureDate(null);
		app.getBookContentItems().add(0, cell);
		content.findViewById(R.id.m_ivRefresh).performClick();
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2));
		layout(grid).getChildAt(0).findViewById(R.id.m_ivClick).performClick();
		assertEquals(content.getString(R.string.MSG_EVENT_NOTE_INVOLVER), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.m_btn1).performClick();
		Intent web = shadowOf(content).getNextStartedActivity();
		assertEquals(CommonWebViewActivity_v3.class.getName(), web.getComponent().getClassName());
		assertEquals("ACTION_NOTE_EVENT", web.getStringExtra("WEB_TYPE"));
	}

	@Test
	public void aCapturedFileIsAddedToTheChosenNotebook() throws Exception {
		BookItem older = notebook("첫 노트", 0);
		BookItem newer = notebook("둘째 노트", 0);
		File capture = new File(XMBMConfig.getTempWorkPath(app), UUID.randomUUID() + ".png");
		image(capture, Color.BLUE, 360, 512);

		Intent intent = new Intent(app, SmartPaperContentAddBookListActivity_v3.class);
		intent.putExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME, capture.getAbsolutePath());
		Activity add = Robolectric.buildActivity(SmartPaperContentAddBookListActivity_v3.class, intent).setup().get();
		GridView grid = layout(add.findViewById(R.id.m_listBook));
		assertEquals(2, grid.getChildCount());
		// The newest notebook comes first; the older one is chosen.
		assertEquals("첫 노트", ((TextView) grid.getChildAt(1).findViewById(R.id.m_txtBookTitle1)).getText().toString());
		grid.getChildAt(1).findViewById(R.id.bookItem1).performClick();
		assertTrue(waitFor(add::isFinishing));

		ArrayList<BookContentItem> pages = app.getDBObject().getAllBookContentItem(older);
		assertEquals(1, pages.size());
		File page = new File(pages.get(0).get_CaptureImagePath());
		assertTrue(page.getParent().equals(older.get_BookPath()) && page.length() > 0);
		assertEquals(0, app.getDBObject().getAllBookContentItem(newer).size());
		assertEquals(XMBMConfig.DEF_CONTENT_ADDED, app.getModifiedBookItem().get_Modified());
		assertFalse(capture.exists());
	}

	@Test
	public void pageRowsKeepTheirDatesAndAllRowsAndTheGridKeepsItsNewList() throws Exception {
		// A page's capture date is its own, not the notebook's; a row without a thumbnail does not end
		// the list.
		BookItem book = notebook("노트", 1);
		BookContentItem first = app.getDBObject().getAllBookContentItem(book).get(0);
		assertEquals(1000, first.get_CaptureDate().getTime());
		ContentValues v = new ContentValues();
		v.put("REFBOOKINDEX", book.get_DBIndex());
		v.put("CAPTUREIMAGEPATH", first.get_CaptureImagePath());
		v.put("N1", -1);
		app.getDBObject().getWritableDatabase().insert(XMBMDB.TableNameCaptureImage, null, v);
		assertEquals(2, app.getDBObject().getAllBookContentItem(book).size());

		// The page grid's adapter orders the list it was last given.
		ContentListAdapter adapter = new ContentListAdapter(app, R.layout.v3_adapter_contentlist_1col_cell, new ArrayList<BookContentItem>(), 2);
		BookContentItem a = new BookContentItem(), b = new BookContentItem();
		adapter.set(new ArrayList<BookContentItem>(Arrays.asList(a, b)));
		adapter.reorderItems(0, 1);
		assertEquals(Arrays.asList(b, a), adapter.getBookContentItems());
	}

	/** A notebook as the app keeps one: its folder, and pages of type 1 (captures) with stale 1x1 thumbnails. */
	private BookItem notebook(String strTitle, int nPages) throws Exception {
		BookItem book = new BookItem();
		book.set_Title(strTitle);
		book.set_Pattern("0101");
		book.set_DTCreate(new Date(app.getDBObject().getAllBookItem().size() * 1000L));
		book.set_DTModify(book.get_DTCreate());
		File dir = new File(XMBMConfig.getBookPath(app), UUID.randomUUID().toString());
		dir.mkdirs();
		book.set_BookPath(dir.getAbsolutePath());
		app.newOrAddBook(book);
		for (int i = 0; i < nPages; i++) {
			BookContentItem page = new BookContentItem();
			File f = new File(dir, UUID.randomUUID() + ".png");
			image(f, Color.rgb(40 * i, 100, 200), 180, 256);
			page.set_CaptureImagePath(f.getAbsolutePath());
			page.set_CaptureDate(new Date(1000));
			page.set_BookDBIndex(book.get_DBIndex());
			page.set_ContentItemOrderNum(i);
			page.set_ThumbImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
			app.addBookContent(book, page);
		}
		return book;
	}

	private static void image(File f, int nColor, int nWidth, int nHeight) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		bm.eraseColor(nColor);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static GridView bookGrid(Activity list) {
		GridView grid = list.findViewById(R.id.m_listBook);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		return layout(grid);
	}

	private static GridView pageGrid(Activity content, int nPages) {
		GridView grid = content.findViewById(R.id.m_listContent);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == nPages));
		return layout(grid);
	}

	/** Lays the grid out so that its cells exist. */
	private static <T extends View> T layout(T view) {
		shadowOf(Looper.getMainLooper()).idle();
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 720, 1280);
		return view;
	}
}
