/*
 * Robolectric tests for the page editor activity, opened the way the notebook screen opens it.
 * Setup writes three white PNG pages into a book and registers them with the application, so page
 * 0 is the only one with a location and a link. Each test opens the editor through the notebook's
 * grid intent. It then drives the editor with touches, palettes, popup menus and dialogs, and
 * checks the paint view's tool and objects, the saved page image and its ".xml" sidecar. Every
 * call to open replaces m_notebook, m_act and m_pv, so later assertions always refer to the newest
 * editor.
 */
package com.soltaza.thechaek.v3.smartpaper.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.AppTestBase;
import com.soltaza.thechaek.v3.SmartPaperBookContentActivity_v3;
import com.soltaza.thechaek.v3.smartpaper.SPMapViewActivity;
import com.soltaza.thechaek.v3.smartpaper.data.BookContentItem;
import com.soltaza.thechaek.v3.smartpaper.data.BookItem;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.editor.IEActivityInterface.VIEW_MODE;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.IEPaletteView1;
import com.soltaza.thechaek.v3.smartpaper.editor.drawpalette.controls.IEPaletteControlAbstract;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObject;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObject_Link;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObject_Rect;
import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObject_Text;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** The page editor, opened as the notebook opens it. Pages: white 720x1024; page 0 has a location and a link. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageEditorJobsTest extends AppTestBase {

	/**
	 * Application context, used for the activity service, string resources, the cache directory
	 * and the content resolver.
	 */
	private final Context m_ctx = RuntimeEnvironment.getApplication();
	private BookItem m_book = new BookItem();
	/**
	 * Set by open; a second open in the same test overwrites them.
	 */
	private SmartPaperBookContentActivity_v3 m_notebook;
	private IEActivity1 m_act;
	private IEPaintView m_pv;

	@After
	public void releaseBuildAgain() {
		// DEVELOPER_MODE is static and one test switches it to DEBUG, so it is reset after every
		// test to keep the etc button's visibility from leaking into the next one.
		MainApplication.DEVELOPER_MODE = XMBMConfig.DEV_MODE.RELEASE;
	}

	@Before
	public void notebookOfThreePages() throws Exception {
		ConfigurationInfo gles2 = new ConfigurationInfo(); // what GPUImageView asks of the device
		// The value 0x20000 puts major version 2 in the upper 16 bits, which reports OpenGL ES
		// 2.0.
		gles2.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) m_ctx.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
		// The book folder must exist before the page PNGs are written into it.
		File dir = new File(XMBMConfig.getBookPath(m_ctx), "b1");
		dir.mkdirs();
		m_book.set_BookPath(dir.getAbsolutePath());
		// The book is registered before its pages, because addBookContent is given this book.
		MainApplication.getApp().newOrAddBook(m_book);
		for (int i = 0; i < 3; i++) {
			Bitmap bm = Bitmap.createBitmap(720, 1024, Bitmap.Config.ARGB_8888);
			bm.eraseColor(Color.WHITE);
			File f = new File(dir, "p" + i + ".png");
			try (OutputStream os = new FileOutputStream(f)) {
				// PNG is lossless, so the quality of 100 has no effect; the pages stay pure white,
				// which lets later tests compare pixels against Color.WHITE.
				bm.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
			BookContentItem bci = new BookContentItem();
			bci.set_CaptureImagePath(f.getAbsolutePath());
			// Order numbers 0 to 2 match the positions page(n) reads back from the application's
			// list.
			bci.set_ContentItemOrderNum(i);
			// A 180x256 thumbnail is exactly a quarter of 720x1024, which is why the pen test
			// divides frame coordinates by 4 when it checks the thumbnail.
			bci.set_ThumbImage(Bitmap.createScaledBitmap(bm, 180, 256, true));
			if (i == 0) {
				// The map test reads these two numbers back as the LAT and LON extras.
				bci.set_Location("36.4653,127.119");
				bci.set_LinkInfo("http://www.example.com/page");
			}
			MainApplication.getApp().addBookContent(m_book, bci);
		}
	}

	/** The notebook screen, a tap on the page, then the editor with the intent the notebook built. */
	private void open(int nPage, boolean bWithIndex) {
		m_notebook = openNotebook(m_book);
		AdapterView<?> grid = m_notebook.findViewById(R.id.m_listContent);
		// The grid must show all three pages before getChildAt(nPage) can return the cell to
		// click.
		assertTrue(waitFor(() -> grid.getChildCount() == 3));
		grid.performItemClick(grid.getChildAt(nPage), nPage, nPage);
		// The notebook's startActivity is only recorded, not run, so the editor is built by hand
		// from this intent.
		Intent ie = shadowOf(m_notebook).getNextStartedActivity();
		if (!bWithIndex)
			ie.removeExtra(XMBMConfig.IN_NAME_CAPTUREIMGID);
		m_act = Robolectric.buildActivity(IEActivity1.class, ie).setup().get();
		m_pv = m_act.findViewById(R.id.m_vPaint);
		// The result is not asserted; tests that need the page loaded check it through
		// assertShows.
		waitFor(() -> m_pv.getBitmap() != null);
	}

	private String page(int n) {
		return MainApplication.getApp().getBookContentItems().get(n).get_CaptureImagePath();
	}

	private void assertShows(int nPage) {
		// The editor shows page n when its tool's content path equals the import path derived from
		// that page's image path.
		assertTrue(waitFor(() -> XMBMConfig.getImportFilePath(page(nPage)).equals(m_pv.GetTool().getContentPath())));
	}

	private String xml(int nPage) throws Exception {
		// Objects are saved beside the page image, at its path plus ".xml", and read here with the
		// platform default charset.
		return new String(Files.readAllBytes(new File(page(nPage) + ".xml").toPath()));
	}

	private void click(int nId) {
		m_act.findViewById(nId).performClick();
		waitFor(() -> true);
	}

	private static void touch(View v, float x1, float y1, float x2, float y2, int nMoves) {
		// Sends a down event, then nMoves evenly spaced moves 10 ms apart, then an up event 10 ms
		// after the last move. For example, 3 moves from (280,200) to (40,200) send moves at x
		// 200, 120 and 40 and the up at t+40; with 0 moves the result is a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= nMoves; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / nMoves, y1 + (y2 - y1) * i / nMoves, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * nMoves + 10, MotionEvent.ACTION_UP, x2, y2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // no double taps
	}

	private static void tap(View v, float x, float y) {
		touch(v, x, y, x, y, 0);
	}

	/** A short drag on a palette control, at fractions of its size. */
	private static void slide(View v, float fx, float fy) {
		// For a view 400 wide, fx 0.5 drags from x 200 to 220 at a fixed height, in 3 moves.
		touch(v, v.getWidth() * fx, v.getHeight() * fy, v.getWidth() * (fx + 0.05f), v.getHeight() * fy, 3);
	}

	/** The palette or object menu placed over the page (the root's last child, with no id). */
	private ViewGroup palette() {
		ViewGroup root = m_act.findViewById(R.id.m_layoutRoot);
		// Fails the test if, after waiting, the root's last child still has an id or is not
		// visible, which means no palette or menu appeared.
		assertTrue(waitFor(() -> root.getChildAt(root.getChildCount() - 1).getId() == View.NO_ID
				&& root.getChildAt(root.getChildCount() - 1).getVisibility() == View.VISIBLE));
		return (ViewGroup) root.getChildAt(root.getChildCount() - 1);
	}

	private void quickAction(int nTitle) {
		// The quick action menu is the latest popup; each child must be a TextView, and every
		// child whose text matches the title is clicked.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) popup.getContentView();
		for (int n = 0; n < items.getChildCount(); n++)
			if (((TextView) items.getChildAt(n)).getText().equals(m_ctx.getString(nTitle)))
				items.getChildAt(n).performClick();
		waitFor(() -> true);
	}

	private static void answer(int nButton) {
		// Used with m_btn1 for yes and m_btn2 for later.
		ShadowDialog.getLatestDialog().findViewById(nButton).performClick();
	}

	private static void ok(AlertDialog dlg, String strText) {
		// With null, the dialog's fields keep what the caller already typed, as the link test
		// does; otherwise the dialog's view must be an EditText.
		if (strText != null)
			((EditText) shadowOf(dlg).getView()).setText(strText);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	private RectF onScreen(IEObject obj) {
		// getFrame is in page coordinates; ClientToScreen turns it into the touch coordinates the
		// view receives.
		return m_pv.ClientToScreen(obj.getFrame());
	}

	@Test
	public void viewModeTurnsPagesTogglesTheBarsAndOpensThePagesLink() {
		open(0, true);
		// One draw pass onto an offscreen bitmap comes before the link box is read.
		m_pv.draw(new Canvas(Bitmap.createBitmap(m_pv.getWidth(), m_pv.getHeight(), Bitmap.Config.ARGB_8888)));
		RectF go = m_pv.GetTool().m_rectADButton; // the page's link box, where it is drawn
		// The box is in content coordinates, so the scroll position is added to get a touch point.
		tap(m_pv, m_pv.getScrollPos().x + go.centerX(), m_pv.getScrollPos().y + go.centerY());
		assertEquals(Uri.parse("http://www.example.com/page"), shadowOf(m_act).getNextStartedActivity().getData());

		// A tap away from the link box hides the top bar and the page strip, and a second tap
		// shows the strip again.
		tap(m_pv, 160, 400);
		assertEquals(View.GONE, m_act.findViewById(R.id.m_tbTop).getVisibility());
		assertEquals(View.GONE, m_act.findViewById(R.id.layoutPageView).getVisibility());
		tap(m_pv, 160, 400);
		assertEquals(View.VISIBLE, m_act.findViewById(R.id.layoutPageView).getVisibility());

		touch(m_pv, 280, 200, 40, 200, 3); // a fling to the left: the next page, with no link box
		assertShows(1);
		// Page 1 has no link, so the editor reports no link rectangle.
		assertNull(m_act.getADRect());
		AdapterView<?> strip = m_act.findViewById(R.id.m_listPageView);
		// Clicking the strip's third cell jumps straight to page 2; the rightward fling that
		// follows returns to page 1.
		strip.performItemClick(strip.getChildAt(2), 2, 2);
		assertShows(2);
		touch(m_pv, 40, 200, 280, 200, 3);
		assertShows(1);
	}

	@Test
	public void withoutAPageIndexTheFirstPageShows() {
		open(2, false);
		assertShows(0);
	}

	/** One event of fingers at x, y pairs; nIndex is the finger going down or up. */
	private void fingers(long t, int nAction, int nIndex, float... xy) {
		// Pointer ids run 0 to n-1 in argument order. Because << binds tighter than |,
		// POINTER_DOWN (5) with index 2 becomes 5 | 2<<8 = 0x205.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < props.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		// The trailing arguments are meta state, button state, x and y precision 1, device id,
		// edge flags, source and flags.
		m_pv.dispatchTouchEvent(MotionEvent.obtain(t, t, nAction | nIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void aPinchZoomsThePageAndAThirdFingerThatStartsNoScaleStepKeepsTheZoom() {
		open(0, true);
		// Width of the page rectangle at the scale the editor opened with.
		float fWidth = m_pv.m_rtImageView.width();
		long t = SystemClock.uptimeMillis();
		fingers(t, MotionEvent.ACTION_DOWN, 0, 160, 150);
		fingers(t, MotionEvent.ACTION_POINTER_DOWN, 1, 160, 150, 160, 350);
		// The fingers start 200 apart and each move spreads them 40 further, so after 10 moves
		// they are 600 apart, three times the start; only a scale above 1.2 is asserted.
		for (int i = 1; i <= 10; i++)
			fingers(t + 10 * i, MotionEvent.ACTION_MOVE, 0, 160, 150 - 20 * i, 160, 350 + 20 * i);
		assertTrue(m_pv.GetScale() > 1.2f);
		// The page rectangle must track the scale to within one pixel.
		assertEquals(fWidth * m_pv.GetScale(), m_pv.m_rtImageView.width(), 1);

		fingers(t + 200, MotionEvent.ACTION_POINTER_DOWN, 2, 160, -50, 160, 550, 260, 250); // ends and begins the pinch
		fingers(t + 210, MotionEvent.ACTION_POINTER_UP, 2, 160, -50, 160, 550, 260, 250);
		fingers(t + 220, MotionEvent.ACTION_POINTER_UP, 1, 160, -50, 160, 550);
		fingers(t + 230, MotionEvent.ACTION_UP, 0, 160, -50);
		// After the third finger comes and goes and all fingers lift, the rectangle still matches
		// the scale.
		assertEquals(fWidth * m_pv.GetScale(), m_pv.m_rtImageView.width(), 1);
	}

	@Test
	public void etcMenuRebuildsTheThumbnailAndOpensThePagesPlaceOnTheMap() {
		open(0, true);
		// The etc menu's location item must start the map activity with page 0's coordinates as
		// double extras.
		click(R.id.m_imgViewEtc);
		quickAction(R.string.TEXT_LOCATION);
		Intent map = shadowOf(m_act).getNextStartedActivity();
		assertEquals(SPMapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(36.4653, map.getDoubleExtra("LAT", 0), 1e-9);
		assertEquals(127.119, map.getDoubleExtra("LON", 0), 1e-9);

		MainApplication.DEVELOPER_MODE = XMBMConfig.DEV_MODE.DEBUG; // shows the image bar's etc button
		// Reopening in DEBUG mode shows the image bar's etc button; its refresh item must give the
		// item a different thumbnail and put it in the modified list.
		open(0, true);
		BookContentItem bci = MainApplication.getApp().getBookContentItems().get(0);
		Bitmap old = bci.get_ThumbImage();
		assertEquals(View.VISIBLE, m_act.findViewById(R.id.m_btnImgEtc).getVisibility());
		click(R.id.m_btnImgEtc);
		quickAction(R.string.TEXT_REFRESH);
		assertNotEquals(old, bci.get_ThumbImage());
		assertTrue(MainApplication.getApp().getModifyBookContentItems().contains(bci));
	}

	@Test
	public void penShapeFromThePalettesYesDrawsItIntoThePageAndTheNotebookFollows() throws Exception {
		open(1, true);
		click(R.id.m_btnEdit);
		click(R.id.m_btnPen);
		ViewGroup pal = palette();
		// Child 2 of the pen palette is not used here.
		View shapes = pal.getChildAt(0), widthAlpha = pal.getChildAt(1), colours = pal.getChildAt(3);
		// A tap at 1.5/4 of the width is the centre of the second of four equal cells, which is
		// the circle.
		tap(shapes, shapes.getWidth() * 1.5f / 4, shapes.getHeight() / 2f); // rectangle, circle, line, free line
		slide(colours, 0.05f, 0.5f);
		int nLeftColour = ((IEPaletteControlAbstract) colours).getCurSelectedColor();
		slide(colours, 0.5f, 0.5f);
		// Slides at 5% and at 50% of the colour strip must select different colours.
		assertNotEquals(nLeftColour, ((IEPaletteControlAbstract) colours).getCurSelectedColor());
		slide(widthAlpha, 0.5f, 0.25f); // upper half: width, lower half: alpha
		slide(widthAlpha, 0.5f, 0.8f);
		int nAlpha = ((IEPaletteControlAbstract) widthAlpha).getCurSelectedAlpha();
		// The lower-half slide must leave alpha strictly between 0 and 255.
		assertTrue(nAlpha > 0 && nAlpha < 255);
		tap(m_pv, 10, 10); // closes the palette
		// A 200x200 drag from (60,100) adds the first object, the circle.
		touch(m_pv, 60, 100, 260, 300, 10);
		IEObject_Rect circle = (IEObject_Rect) m_pv.GetTool().getObjects().get(0);
		assertEquals(IEObject_Rect.DEF_RECTTYPE_CIRCLE, circle.getRectType());
		// The object keeps alpha separately in getColorAlpha, so the alpha byte is forced to 0xFF
		// before comparing with the palette colour.
		assertEquals(((IEPaletteControlAbstract) colours).getCurSelectedColor(), circle.getLineColor() | 0xFF000000);
		assertEquals(nAlpha, circle.getColorAlpha());
		assertEquals(m_act.getPaletteProperty().getLineWith(), circle.getLineWidth(), 0);
		// The view frame is kept so pixels can be checked after the page is saved.
		RectF frame = circle.getViewFrame();

		click(R.id.m_btnDone);
		// Answering yes draws the objects into the image. The circle's edge just below its top is
		// no longer white, its unfilled centre stays white, and the XML is left with an empty
		// element.
		answer(R.id.m_btn1); // yes
		assertTrue(waitFor(() -> m_act.getViewMode() == VIEW_MODE.VIEW));
		Bitmap image = BitmapFactory.decodeFile(page(1));
		assertNotEquals(Color.WHITE, image.getPixel((int) frame.centerX(), (int) frame.top + 1));
		assertEquals(Color.WHITE, image.getPixel((int) frame.centerX(), (int) frame.centerY()));
		assertTrue(xml(1).endsWith("<ies>\r\n</ies>"));

		// Back finishes the editor with a result; Robolectric does not route it, so the test hands
		// the editor's result intent to the notebook as the answer to the activity it started.
		click(R.id.m_btnBack);
		shadowOf(m_notebook).receiveResult(shadowOf(m_notebook).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(m_act).getResultIntent());
		// Reloading the book from the database shows the content-modified bit and a thumbnail that
		// changed at the quarter-scale spot.
		MainApplication.getApp().getDBObject().getBookItem(m_book);
		assertEquals(XMBMConfig.DEF_CONTENT_MODIFIED, m_book.get_Modified() & XMBMConfig.DEF_CONTENT_MODIFIED);
		Bitmap thumb = MainApplication.getApp().getDBObject().getAllBookContentItem(m_book).get(1).get_ThumbImage();
		assertNotEquals(Color.WHITE, thumb.getPixel((int) frame.centerX() / 4, (int) frame.top / 4 + 1));
	}

	@Test
	public void textToolStylesTextFromItsDialogLaterKeepsItInTheXmlOnlyAndReopeningShowsIt() throws Exception {
		open(0, true);
		click(R.id.m_btnEdit);
		click(R.id.m_btnText);
		ViewGroup pal = palette();
		// Text palette: alignment cells, the size slider and the colour strip; a tap at 2.5/3 is
		// the centre of the third of three cells, the right one.
		View align = pal.getChildAt(0), size = pal.getChildAt(1), colours = pal.getChildAt(2);
		tap(align, align.getWidth() * 2.5f / 3, align.getHeight() / 2f); // left, centre, right
		slide(size, 0.6f, 0.5f);
		slide(colours, 0.5f, 0.5f);
		float fSize = m_act.getPaletteProperty().getFontWidth();
		int nColour = ((IEPaletteControlAbstract) colours).getCurSelectedColor();
		tap(m_pv, 10, 10);
		// Dragging a box opens a dialog that takes the text.
		touch(m_pv, 60, 100, 200, 200, 5);
		ok(ShadowAlertDialog.getLatestAlertDialog(), "메모");
		// A copy of the frame, compared with the reloaded object's frame after reopening.
		RectF frame = new RectF(m_pv.GetTool().getObjects().get(0).getViewFrame());
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // saved on a device that writes decimal commas
		// The finally block restores the default locale even when the wait fails, so other tests
		// keep it.
		try {
			click(R.id.m_btnDone);
			answer(R.id.m_btn2); // later
			assertTrue(waitFor(() -> m_act.getViewMode() == VIEW_MODE.VIEW));
		} finally {
			Locale.setDefault(locale);
		}
		// Answering later leaves the page image white, and the text is stored only in the XML as
		// ietype 22.
		assertEquals(Color.WHITE, BitmapFactory.decodeFile(page(0)).getPixel(360, 350));
		assertTrue(xml(0).contains("ietype=\"22\""));

		// Reopening reads the XML, which was written under the German locale, and must restore the
		// text, alignment, size as line width, colour and frame to within 0.01.
		open(0, true);
		assertTrue(waitFor(() -> m_pv.GetTool().getObjects().size() == 1));
		IEObject_Text text = (IEObject_Text) m_pv.GetTool().getObjects().get(0);
		assertEquals("메모", text.getText());
		assertEquals(4, text.getAlign());
		assertEquals(fSize, text.getLineWidth(), 0);
		assertEquals(nColour, text.getLineColor());
		assertEquals(frame.left, text.getViewFrame().left, 0.01);
		assertEquals(frame.top, text.getViewFrame().top, 0.01);
		assertEquals(frame.width(), text.getViewFrame().width(), 0.01);
	}

	@Test
	public void handToolMovesResizesAndWorksTheObjectMenu() throws Exception {
		// Writes the sidecar before opening: a rectangle with ietype 20 and a text with ietype 22,
		// whose text attribute is the Base64 of the string's bytes.
		Files.write(new File(m_book.get_BookPath(), "p0.png.xml").toPath(), ("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\r\n<ies>\r\n"
				+ "<ie ietype=\"20\" recttype=\"2\" loc=\"100.0, 100.0, 200.0, 150.0\" pts=\"100.0, 100.0\" pte=\"300.0, 250.0 \" "
				+ "width=\"5.0\" linecolor=\"#FF000000\" fillcolor=\"#00000000\"></ie><ie ietype=\"22\" loc=\"150.0, 500.0, 300.0, 150.0\" "
				+ "width=\"40.0\" align=\"1\" linecolor=\"#FFFF0000\" fillcolor=\"#00000000\" text=\""
				+ Base64.encodeToString("메모".getBytes(), Base64.NO_WRAP) + "\"></ie></ies>").getBytes());
		open(0, true);
		click(R.id.m_btnEdit); // chooses the hand tool
		// The test expects the text at index 0 and the rectangle at index 1.
		IEObject text = m_pv.GetTool().getObjects().get(0), rect = m_pv.GetTool().getObjects().get(1);
		RectF r = onScreen(text);
		// Dragging from the text's centre by (30,40) must move it by the same amount.
		touch(m_pv, r.centerX(), r.centerY(), r.centerX() + 30, r.centerY() + 40, 5);
		assertEquals(r.left + 30, onScreen(text).left, 0.5);
		assertEquals(r.top + 40, onScreen(text).top, 0.5);
		r = onScreen(text);
		// The drag starts 5 px inside the corner and ends 35 px past the old right edge; since the
		// corner follows the finger, the width grows by 35 rather than 40, and the left edge stays
		// put.
		touch(m_pv, r.right - 5, r.bottom - 5, r.right + 35, r.bottom + 15, 5); // the corner follows the finger
		assertEquals(r.width() + 35, onScreen(text).width(), 0.5);
		assertEquals(r.left, onScreen(text).left, 0.5);

		// the menu at the top left mark: edit text, properties, delete, to front, to back
		tap(m_pv, r.left + 5, r.top + 5);
		// After to back the text is at index 1; after to front it is at index 0.
		palette().getChildAt(4).performClick();
		assertEquals(text, m_pv.GetTool().getObjects().get(1));
		tap(m_pv, r.left + 5, r.top + 5);
		palette().getChildAt(3).performClick();
		assertEquals(text, m_pv.GetTool().getObjects().get(0));
		tap(m_pv, r.left + 5, r.top + 5);
		palette().getChildAt(0).performClick();
		// The edit item reopens the text dialog, and its new string replaces the object's text.
		ok(ShadowAlertDialog.getLatestAlertDialog(), "고친 메모");
		assertEquals("고친 메모", ((IEObject_Text) text).getText());
		tap(m_pv, r.left + 5, r.top + 5);
		palette().getChildAt(1).performClick();
		// Properties opens an IEPaletteView1 palette, and the tap at (10,10) closes it.
		assertTrue(palette() instanceof IEPaletteView1);
		tap(m_pv, 10, 10);
		tap(m_pv, r.left + 5, r.top + 5);
		palette().getChildAt(2).performClick();
		// Delete asks first; yes leaves only the rectangle.
		answer(R.id.m_btn1);
		assertEquals(1, m_pv.GetTool().getObjects().size());
		assertEquals(rect, m_pv.GetTool().getObjects().get(0));
	}

	@Test
	public void linkObjectTakesItsDescriptionAndAddressAndOpensItInViewMode() {
		open(1, true);
		click(R.id.m_btnEdit);
		// The drawing etc menu's link item, then a tap on the page, opens the link dialog.
		click(R.id.m_btnDrawEtc);
		quickAction(R.string.TEXT_LINK);
		tap(m_pv, 100, 300);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.m_txtDescription)).setText("답사 안내");
		((EditText) dlg.findViewById(R.id.m_txtUri)).setText("http://www.example.com/guide");
		// Both fields were filled directly, so no text is passed to ok.
		ok(dlg, null);
		assertEquals("답사 안내", ((IEObject_Link) m_pv.GetTool().getObjects().get(0)).getDescription());
		click(R.id.m_btnDone);
		answer(R.id.m_btn2);
		// After saving with later, view mode must still have the link object; tapping its centre
		// must start ACTION_VIEW with its address.
		assertTrue(waitFor(() -> m_act.getViewMode() == VIEW_MODE.VIEW && m_pv.GetTool().getObjects().size() == 1));
		RectF r = onScreen(m_pv.GetTool().getObjects().get(0));
		tap(m_pv, r.centerX(), r.centerY());
		Intent view = shadowOf(m_act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.example.com/guide"), view.getData());
	}

	@Test
	public void importsAnImageFromTheCameraThroughTheFileProviderAndFromTheAlbum() throws Exception {
		open(0, true);
		click(R.id.m_btnEdit);
		click(R.id.m_btnImport);
		quickAction(R.string.TEXT_ADD_FROMCAMERA);
		// The camera intent carries an output content URI from the app's file provider.
		Intent camera = shadowOf(m_act).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.soltaza.thechaek.provider", out.getAuthority());
		// The photo is written through the content resolver into that URI, and the result intent
		// stays empty, so the editor must read the photo from its own output URI.
		try (OutputStream os = m_ctx.getContentResolver().openOutputStream(out)) { // the camera app's photo
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(m_act).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(1, m_pv.GetTool().getObjects().size());

		click(R.id.m_btnImport);
		quickAction(R.string.TEXT_ADD_FROMALBUM);
		Intent chooser = shadowOf(m_act).getNextStartedActivityForResult().intent;
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		File picture = new File(m_ctx.getCacheDir(), "picture.jpg");
		try (OutputStream os = new FileOutputStream(picture)) {
			Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(m_act).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(waitFor(() -> m_pv.GetTool().getObjects().size() == 2));
		// Both imports must be copied into the page's import folder.
		assertEquals(2, new File(XMBMConfig.getImportFilePath(page(0))).list().length);
		RectF onPage = m_pv.ScreenToClient(m_pv.GetTool().getObjects().get(0).getViewFrame()); // the top left of the page in view
		// Rounded values are compared through toString, so the comparison ignores float noise.
		assertEquals(new RectF(0, 0, 200, 200).toString(), new RectF(Math.round(onPage.left), Math.round(onPage.top), Math.round(onPage.right), Math.round(onPage.bottom)).toString());
	}

	@Test
	public void effectsSwitchTheFilterWithTheSeekBarAndBackDiscardsThem() throws Exception {
		open(0, true);
		// The page's bytes, kept to prove that leaving the effects keeps the file unchanged.
		byte[] before = Files.readAllBytes(new File(page(0)).toPath());
		click(R.id.m_btnEdit);
		click(R.id.m_btnEffect);
		GPUImageView gpu = m_act.findViewById(R.id.m_gpuimage);
		assertEquals(View.VISIBLE, gpu.getVisibility());
		click(R.id.m_btnImgBright);
		SeekBar value = m_act.findViewById(R.id.m_sbValue);
		// The brightness slider starts at 50; setting 75 must give the filter's private
		// mBrightness field 0.5, read by reflection.
		assertEquals(50, value.getProgress());
		value.setProgress(75);
		Field brightness = GPUImageBrightnessFilter.class.getDeclaredField("mBrightness");
		brightness.setAccessible(true);
		assertEquals(0.5f, brightness.getFloat(gpu.getFilter()), 1e-6);
		click(R.id.m_btnImgContrast);
		// Contrast resets the slider to its own starting value of 25, and gray hides the slider
		// panel.
		assertEquals(25, value.getProgress());
		click(R.id.m_btnImgGray);
		assertEquals(View.GONE, m_act.findViewById(R.id.m_layProcess).getVisibility());

		// Back from effects must bring back the draw toolbar and the paint view, hide the GPU
		// view, and leave the page file byte for byte the same.
		m_act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> true);
		assertEquals(View.VISIBLE, m_act.findViewById(R.id.m_tbDraw).getVisibility());
		assertEquals(View.VISIBLE, m_pv.getVisibility());
		assertEquals(View.GONE, gpu.getVisibility());
		assertArrayEquals(before, Files.readAllBytes(new File(page(0)).toPath()));
	}
}
