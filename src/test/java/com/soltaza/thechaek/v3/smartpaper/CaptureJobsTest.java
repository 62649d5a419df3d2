/*
 * Exercises the smart-paper capture flow with Robolectric's camera. Each test opens a capture
 * screen from the notebook list or a notebook, gives it a surface and fires the focus callback. It
 * then feeds a generated JPEG whose bottom band carries a 50-character pattern and passes the
 * screen's result back to the caller through receiveResult. The caller stores the page in the
 * notebook's folder, and the tests read the database through pages to check order numbers, types,
 * location and event codes. Other tests cover the event entry dialog, importing an album or camera
 * picture through NewPageActivity, and the older CaptureScreenActivity's crop; device runs before
 * each test to provide a camera, GL ES 2.0 and permissions.
 */
package com.soltaza.thechaek.v3.smartpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.okktool.lib.OkkToolProcess;
import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.AppTestBase;
import com.soltaza.thechaek.v3.SmartPaperBookContentActivity_v3;
import com.soltaza.thechaek.v3.SmartPaperBookListActivity_v3;
import com.soltaza.thechaek.v3.dialog.NoteEventDialog_v3;
import com.soltaza.thechaek.v3.smartpaper.data.BookContentItem;
import com.soltaza.thechaek.v3.smartpaper.data.BookItem;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Smart-paper capture jobs. Robolectric's camera stands in for the device's: the test hands the screen its
 * surface, the focus and the JPEG picture.
 */
public class CaptureJobsTest extends AppTestBase {

	/**
	 * Patterns for picture, 50 characters each, one per 10-pixel column of the page's band, where
	 * '0' keeps the paper white; in these tests EVENT leads to the event dialog and PAGE to a
	 * plain page.
	 */
	static final String EVENT = "11101100001001100010100001010100000101010000010101";
	static final String PAGE = "10011000001001100000110001010100000101010000010101";
	/**
	 * Set with setAddressLocation and expected back as the stored page's location.
	 */
	static final String HERE = "37.566500,126.978000";

	@Before
	public void device() {
		// One back-facing camera at id 0, so the capture screen has a camera to open.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		ConfigurationInfo gl = new ConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
		// so 0x20000 reads as 2.0.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		// Camera and storage permissions are granted up front, before any screen is built.
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void captureFromNotebookListIsReadAndKeptInNewestNotebook() {
		SmartPaperBookListActivity_v3 list = notebookList();
		list.findViewById(R.id.m_ibtnCamera).performClick();
		// The list starts capture for a result; CaptureScreenActivity_1 is built from that same
		// intent, as the system would do.
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		CaptureScreenActivity_1 cap = Robolectric.buildActivity(CaptureScreenActivity_1.class, started.intent).setup().get();
		Camera cam = camera(cap, null);
		assertEquals(cap.getString(R.string.TEXT_CAPTURE_MODE_1), text(cap, R.id.m_txtCaptureMode));
		// Switching mode reopens the camera, hence the second camera call with the old camera to
		// skip.
		cap.findViewById(R.id.m_btnCaptureMode).performClick();
		cam = camera(cap, cam);
		assertEquals(cap.getString(R.string.TEXT_CAPTURE_MODE_2), text(cap, R.id.m_txtCaptureMode));
		cap.findViewById(R.id.m_btnFlash).performClick();
		// The flash button puts the open camera into torch mode.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());

		shoot(cap, cam, PAGE);
		assertEquals(cap.getString(R.string.TEXT_CAPTURE_AC_SUCCESS), text(cap, R.id.m_txtProcess));
		// A successful shot shows the success text and releases the camera.
		assertTrue(shadowOf(cam).isReleased());
		GPUImageView gpu = cap.findViewById(R.id.m_gpuimage);
		SeekBar bar = cap.findViewById(R.id.m_sbValue);
		cap.findViewById(R.id.m_btnImgBright).performClick();
		// The brightness button sets the bar to 50; the test expects 75 to give a filter
		// brightness of 0.5, read from mBrightness by reflection.
		assertEquals(50, bar.getProgress());
		bar.setProgress(75);
		assertEquals(0.5f, (float) ReflectionHelpers.getField(gpu.getFilter(), "mBrightness"), 0.001f);
		cap.findViewById(R.id.m_btnImgBW).performClick();
		// The black-and-white button swaps in the sketch filter and sets the bar to 20.
		assertTrue(gpu.getFilter() instanceof GPUImageSketchFilter);
		assertEquals(20, bar.getProgress());
		cap.findViewById(R.id.m_btnImgNormal).performClick();
		// Normal restores the plain GPUImageFilter and hides the processing panel.
		assertEquals(GPUImageFilter.class, gpu.getFilter().getClass());
		assertEquals(View.GONE, cap.findViewById(R.id.m_layProcess).getVisibility());

		// Retry after an effect: the camera again, and the effects start afresh.
		cap.findViewById(R.id.m_btnImgBright).performClick();
		// Retry reopens the camera, and after a new shot the brightness button shows the panel
		// again, so effects start afresh.
		cap.findViewById(R.id.m_btnRetry).performClick();
		cam = camera(cap, cam);
		shoot(cap, cam, PAGE);
		cap.findViewById(R.id.m_btnImgBright).performClick();
		assertEquals(View.VISIBLE, cap.findViewById(R.id.m_layProcess).getVisibility());
		cap.findViewById(R.id.m_btnImgNormal).performClick();
		cap.findViewById(R.id.m_btnConfirm).performClick();
		// Confirm returns RESULT_OK with the pattern read from the page and the saved capture's
		// file, whose height must match DEF_CAPTURE_RECT.
		Intent result = shadowOf(cap).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(cap).getResultCode());
		assertEquals(PAGE, result.getStringExtra(XMBMConfig.IN_NAME_NEEDPATTERN));
		String strTemp = result.getStringExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME);
		assertEquals(XMBMConfig.DEF_CAPTURE_RECT.height(), BitmapFactory.decodeFile(strTemp).getHeight());

		// The manual mode is kept for the next capture.
		CaptureScreenActivity_1 next = Robolectric.buildActivity(CaptureScreenActivity_1.class, started.intent).setup().get();
		camera(next, null);
		// A fresh capture screen from the same intent shows the capture button at once, which
		// marks the manual mode kept from before.
		assertEquals(View.VISIBLE, next.findViewById(R.id.m_btnCapture).getVisibility());

		// The result reaches the list only now; the list adds the page to the first notebook with
		// an order number one above its last page.
		BookItem book = MainApplication.getApp().getDBObject().getAllBookItem().get(0);
		ArrayList<BookContentItem> before = pages(book);
		MainApplication.getApp().setAddressLocation(HERE);
		shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, result);
		BookContentItem page = pages(book).get(before.size());
		assertEquals(before.get(before.size() - 1).get_ContentItemOrderNum() + 1, page.get_ContentItemOrderNum());
		assertPage(page, book, 1, HERE);
		// After storing the page the list removes the temporary capture file.
		assertFalse(new File(strTemp).exists());
	}

	@Test
	public void captureInsideNotebookIsKeptInThatNotebook() {
		BookItem book = sampleNotebook();
		SmartPaperBookContentActivity_v3 content = openNotebook(book);
		int nPages = pages(book).size();
		MainApplication.getApp().setAddressLocation(HERE);
		// Inside a notebook the capture is started with CAMERA_IN_NOTEMAKE in the camera extra.
		assertEquals(XMBMConfig.CAMERA_IN_NOTEMAKE, captureInto(content, PAGE).intent.getIntExtra(XMBMConfig.IN_NAME_CAMERA, -1));
		BookContentItem page = pages(book).get(nPages);
		// Here the new page's order number equals the former page count, and the grid shows one
		// more item.
		assertEquals(nPages, page.get_ContentItemOrderNum());
		assertPage(page, book, 1, HERE);
		assertEquals(nPages + 1, ((GridView) content.findViewById(R.id.m_listContent)).getAdapter().getCount());
	}

	@Test
	public void eventPageIsEnteredOrKeptAsPlainPage() {
		SmartPaperBookListActivity_v3 list = notebookList();
		BookItem book = MainApplication.getApp().getDBObject().getAllBookItem().get(0);
		int nPages = pages(book).size();
		// An EVENT page first asks with a dialog whose first button opens NoteEventDialog_v3.
		captureInto(list, EVENT);
		assertEquals(list.getString(R.string.TEXT_EVENT_INVOLVED), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.m_btn1).performClick();
		NoteEventDialog_v3 entry = (NoteEventDialog_v3) ShadowDialog.getLatestDialog();
		// An empty or malformed field shows its message.
		entry.findViewById(R.id.m_btnOk).performClick();
		assertEquals(list.getString(R.string.MSG_validation_name), ShadowToast.getTextOfLatestToast());
		// A malformed address gives the email message and the entry dialog stays open.
		enter(entry, "hong@example");
		assertEquals(list.getString(R.string.MSG_validation_email), ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isShowing());
		// The stand-in's EventService (https from the list) takes an entry with its page for a running event;
		// spaces around the address do not matter.
		enter(entry, " hong@example.com ");
		// The accepted entry stores the page as type 2 with an empty location and the event code
		// from the server's answer.
		assertTrue(waitFor(() -> list.getString(R.string.MSG_EVENT_CONTENTS).equals(dialogMessage())));
		assertPage(pages(book).get(nPages), book, 2, "");
		assertEquals("92537904-f043-4df3-906e-3619bd605b7a", pages(book).get(nPages).get_EventCode());

		// Inside the notebook (http): a new entry takes the event over from the older page.
		SmartPaperBookContentActivity_v3 content = openNotebook(book);
		captureInto(content, EVENT);
		ShadowDialog.getLatestDialog().findViewById(R.id.m_btn1).performClick();
		enter((NoteEventDialog_v3) ShadowDialog.getLatestDialog(), "hong@example.com");
		assertTrue(waitFor(() -> content.getString(R.string.MSG_EVENT_CONTENTS).equals(dialogMessage())));
		assertPage(pages(book).get(nPages + 1), book, 2, "");
		// The older page drops back to type 1 once the new entry takes the event.
		assertEquals(1, pages(book).get(nPages).get_ContentItemType());

		// The entry dialog left with back: a plain page.
		captureInto(content, EVENT);
		ShadowDialog.getLatestDialog().findViewById(R.id.m_btn1).performClick();
		// Leaving the entry dialog with back stores the page as plain: type 1 and an empty event
		// code.
		ShadowDialog.getLatestDialog().onBackPressed();
		assertPage(pages(book).get(nPages + 2), book, 1, "");
		assertEquals("", pages(book).get(nPages + 2).get_EventCode());
	}

	/**
	 * Fills name and phone with fixed values and the email with the given one, then presses OK;
	 * validation messages show as toasts.
	 */
	static void enter(NoteEventDialog_v3 entry, String strEmail) {
		((EditText) entry.findViewById(R.id.m_etName)).setText("홍길동");
		((EditText) entry.findViewById(R.id.m_etEmail)).setText(strEmail);
		((EditText) entry.findViewById(R.id.m_etNumber)).setText("01012345678");
		entry.findViewById(R.id.m_btnOk).performClick();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureFromAlbumOrCameraIsImportedThroughNewPage() throws Exception {
		BookItem book = sampleNotebook();
		SmartPaperBookContentActivity_v3 content = openNotebook(book);
		int nPages = pages(book).size();
		content.findViewById(R.id.m_btnContentImport).performClick();
		// popupItem finds the album entry in the import popup by its title.
		popupItem(content.getString(R.string.TEXT_ADD_FROMALBUM)).performClick();
		IntentForResult pick = shadowOf(content).getNextStartedActivityForResult();
		File picture = new File(app().getCacheDir(), "album.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(picture(PAGE));
		}
		// The picture is written to the cache and returned as a file URI, the way an album app
		// answers.
		shadowOf(content).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The notebook starts NewPageActivity only after handling the picked file, hence the wait.
		assertTrue(waitFor(() -> shadowOf(content).peekNextStartedActivityForResult() != null));
		IntentForResult edit = shadowOf(content).getNextStartedActivityForResult();
		assertEquals(NewPageActivity.class.getName(), edit.intent.getComponent().getClassName());

		NewPageActivity np = Robolectric.buildActivity(NewPageActivity.class, edit.intent).setup().get();
		np.findViewById(R.id.m_btnColor).performClick();
		// Running the looper for 100 ms lets the color panel lay out, so the touch below lands at
		// real coordinates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The color picker is reached by position: the first child of the root's second child.
		View colors = ((ViewGroup) ((ViewGroup) np.findViewById(R.id.m_layoutRoot)).getChildAt(1)).getChildAt(0);
		// A press at the centre and a 2-pixel move pick the background colour that the corner
		// check expects as 0xFF3F51B5.
		colors.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, colors.getWidth() / 2, colors.getHeight() / 2, 0));
		colors.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, colors.getWidth() / 2 + 2, colors.getHeight() / 2, 0));
		np.findViewById(R.id.m_btnRotate).performClick();
		assertEquals(View.VISIBLE, np.findViewById(R.id.m_layRotate).getVisibility());
		// Rotate left, rotate right and the seek bar at 90 are each used once; match then increase
		// make the to-scale button appear.
		np.findViewById(R.id.m_btnRotateLeft).performClick();
		np.findViewById(R.id.m_rotateRight).performClick();
		((SeekBar) np.findViewById(R.id.m_RotateSeekBar)).setProgress(90);
		np.findViewById(R.id.m_btnMatch).performClick();
		np.findViewById(R.id.m_btnIncrease).performClick();
		assertEquals(View.VISIBLE, np.findViewById(R.id.m_btnToScale).getVisibility());
		np.findViewById(R.id.m_btnToScale).performClick();
		// Save finishes the editor; its result is then handed to the notebook by hand.
		np.findViewById(R.id.m_btnSave).performClick();
		assertTrue(waitFor(np::isFinishing));
		shadowOf(content).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(np).getResultIntent());
		BookContentItem page = pages(book).get(nPages);
		assertPage(page, book, 1, "");
		// The page at the notebook's size, the picture over the chosen background colour.
		Bitmap saved = BitmapFactory.decodeFile(page.get_CaptureImagePath());
		assertEquals(XMBMConfig.DEF_CAPTURE_RECT.width(), saved.getWidth());
		assertEquals(XMBMConfig.DEF_CAPTURE_RECT.height(), saved.getHeight());
		assertEquals(0xFF3F51B5, saved.getPixel(0, 0));
		assertEquals(0xFFFFFFFF, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));

		// From the camera app, which writes its picture to the URI it is given.
		content.findViewById(R.id.m_btnContentImport).performClick();
		popupItem(content.getString(R.string.TEXT_ADD_FROMCAMERA)).performClick();
		IntentForResult shot = shadowOf(content).getNextStartedActivityForResult();
		// The camera app writes to the EXTRA_OUTPUT URI it was given and answers with no data
		// intent, so the test writes there and returns null.
		try (OutputStream out = content.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(picture(PAGE));
		}
		shadowOf(content).receiveResult(shot.intent, Activity.RESULT_OK, null);
		edit = shadowOf(content).getNextStartedActivityForResult();
		// The editor is started again with a file name that must hold the written picture.
		assertTrue(new File(edit.intent.getStringExtra(XMBMConfig.OUT_NAME_FILENAME)).length() > 0);

		// A capture started afterwards and cancelled leaves the imported page's picture alone.
		content.findViewById(R.id.m_ibtnCamera).performClick();
		// The capture is cancelled before any capture screen runs.
		shadowOf(content).receiveResult(shadowOf(content).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(new File(page.get_CaptureImagePath()).exists());
	}

	@Test
	public void olderCaptureScreenCropsAndReadsThePage() {
		String strFile = new File(app().getCacheDir(), "old.png").getAbsolutePath();
		// The older screen is given the output file and CAMERA_IN_MAIN directly rather than
		// through a caller.
		Intent intent = new Intent(app(), CaptureScreenActivity.class)
				.putExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME, strFile)
				.putExtra(XMBMConfig.IN_NAME_CAMERA, XMBMConfig.CAMERA_IN_MAIN);
		CaptureScreenActivity cap = Robolectric.buildActivity(CaptureScreenActivity.class, intent).setup().get();
		Camera cam = camera(cap, null);
		cap.findViewById(R.id.m_btnCaptureMode).performClick();
		cam = camera(cap, cam);
		shoot(cap, cam, PAGE);
		assertEquals(cap.getString(R.string.TEXT_CAPTURE_AC_SUCCESS), text(cap, R.id.m_txtProcess));
		// The file holds the page alone, turned upright (the picture is landscape, 740 x 540).
		Bitmap page = BitmapFactory.decodeFile(strFile);
		// 500 x 700 is the paper area of picture without its 20-pixel margins, turned back from
		// the landscape frame.
		assertEquals(500, page.getWidth());
		assertEquals(700, page.getHeight());
		cap.findViewById(R.id.m_btnConfirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cap).getResultCode());
		assertEquals(PAGE, shadowOf(cap).getResultIntent().getStringExtra(XMBMConfig.IN_NAME_NEEDPATTERN));
		// Confirm returns the pattern and the same file name that was passed in.
		assertEquals(strFile, shadowOf(cap).getResultIntent().getStringExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME));
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The notebook list from the drawer; on first run it seeds the sample notebook. */
	static SmartPaperBookListActivity_v3 notebookList() {
		SmartPaperBookListActivity_v3 list = Robolectric.buildActivity(SmartPaperBookListActivity_v3.class).setup().get();
		GridView grid = list.findViewById(R.id.m_listBook);
		// The grid fills after setup; the wait makes sure a notebook exists before callers take
		// getAllBookItem().get(0).
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		return list;
	}

	static BookItem sampleNotebook() {
		notebookList();
		// Index 0 of getAllBookItem is taken as the notebook the list seeded.
		return MainApplication.getApp().getDBObject().getAllBookItem().get(0);
	}

	/** The screen's camera button, a capture of a page carrying the pattern, the result back to the screen. */
	static IntentForResult captureInto(Activity from, String pattern) {
		from.findViewById(R.id.m_ibtnCamera).performClick();
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		CaptureScreenActivity_1 cap = Robolectric.buildActivity(CaptureScreenActivity_1.class, started.intent).setup().get();
		Camera cam = camera(cap, null);
		// A hidden capture button means the other mode is on, so the mode is switched and the
		// reopened camera awaited.
		if (cap.findViewById(R.id.m_btnCapture).getVisibility() != View.VISIBLE) {
			cap.findViewById(R.id.m_btnCaptureMode).performClick();
			cam = camera(cap, cam);
		}
		shoot(cap, cam, pattern);
		cap.findViewById(R.id.m_btnConfirm).performClick();
		// Result code and intent go back to the caller as the screen left them, cancel included;
		// started is returned so callers can check its extras.
		shadowOf(from).receiveResult(started.intent, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
		return started;
	}

	/** Hands the screen its surface (first call); waits for the camera it opens, other than the old one. */
	static Camera camera(Activity cap, Camera old) {
		// Surface callbacks run only on the first call, with a 720 x 1280 surface; later calls
		// just wait for the camera reopened after a mode switch or retry.
		if (old == null) {
			SurfaceView view = cap.findViewById(R.id.m_previewView);
			SurfaceHolder holder = view.getHolder();
			for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				cb.surfaceCreated(holder);
				cb.surfaceChanged(holder, 0, 720, 1280);
			}
		}
		assertTrue(waitFor(() -> {
			// The screen's m_camera is read by reflection; requiring it to differ from old and be
			// previewing tells a reopened camera from the released one.
			Camera cam = ReflectionHelpers.getField(cap, "m_camera");
			return cam != null && cam != old && shadowOf(cam).isPreviewing();
		}));
		return ReflectionHelpers.getField(cap, "m_camera");
	}

	/** The capture button, the focus, and the camera's JPEG of a page carrying the pattern. */
	static void shoot(Activity cap, Camera cam, String pattern) {
		cap.findViewById(R.id.m_btnCapture).performClick();
		// After the capture button, a successful autofocus is reported; the test then calls the
		// JPEG callback stored in the camera's mJpegCallback field.
		shadowOf(cam).invokeAutoFocusCallback(true, cam);
		Camera.PictureCallback jpeg = ReflectionHelpers.getField(cam, "mJpegCallback");
		jpeg.onPictureTaken(picture(pattern), cam);
		// The confirm submenu showing marks that the picture was processed.
		assertTrue(waitFor(() -> cap.findViewById(R.id.submnu_confirm).getVisibility() == View.VISIBLE));
	}

	/** A landscape camera picture of a page carrying the pattern by OkkToolProcess's rule (19th of 20 bands). */
	static byte[] picture(String pattern) {
		// A 500 x 700 white page in a 20-pixel black margin, 540 x 740 in all; rows 630 to 664
		// (18/20 and 19/20 of 700) form the band, where column pxl maps to character pxl*50/500,
		// so each character covers 10 columns and any character but '0' paints them black.
		int nW = 500, nH = 700, nM = 20, nIW = nW + 2 * nM, nIH = nH + 2 * nM;
		int[] px = new int[nIW * nIH];
		for (int y = 0; y < nIH; y++)
			for (int x = 0; x < nIW; x++) {
				int py = y - nM, pxl = x - nM;
				boolean bPaper = py >= 0 && py < nH && pxl >= 0 && pxl < nW;
				if (bPaper && py >= nH * 18 / 20 && py < nH * 19 / 20)
					bPaper = pattern.charAt(pxl * 50 / nW) == '0';
				px[y * nIW + x] = bPaper ? 0xFFFFFFFF : 0xFF000000;
			}
		Bitmap bm = Bitmap.createBitmap(nIW, nIH, Bitmap.Config.ARGB_8888);
		bm.setPixels(px, 0, nIW, 0, 0, nIW, nIH);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Turned 270 degrees into a 740 x 540 landscape frame and compressed as JPEG at quality
		// 100.
		OkkToolProcess.rotateImage90(bm, 270).compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	static ArrayList<BookContentItem> pages(BookItem book) {
		// The pages are read from the database on each call, so counts reflect the latest save.
		return MainApplication.getApp().getDBObject().getAllBookContentItem(book);
	}

	/** A page kept in the notebook's folder, with its thumbnail, type and location. */
	static void assertPage(BookContentItem page, BookItem book, int nType, String strLocation) {
		// The image must sit directly in the notebook's folder and be non-empty, and the thumbnail
		// must be DEF_THUMNAIL_RECT wide; in these tests type 1 is a plain page and 2 an event
		// page.
		assertEquals(book.get_BookPath(), new File(page.get_CaptureImagePath()).getParent());
		assertTrue(new File(page.get_CaptureImagePath()).length() > 0);
		assertEquals(XMBMConfig.DEF_THUMNAIL_RECT.width(), page.get_ThumbImage().getWidth());
		assertEquals(nType, page.get_ContentItemType());
		assertEquals(strLocation, page.get_Location());
	}

	static View popupItem(String strTitle) {
		// Searches the latest popup's children by text, casting each to TextView; a missing title
		// fails with the title as the message.
		ViewGroup items = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getChildCount(); i++)
			if (strTitle.equals(((TextView) items.getChildAt(i)).getText().toString()))
				return items.getChildAt(i);
		throw new AssertionError(strTitle);
	}
}
