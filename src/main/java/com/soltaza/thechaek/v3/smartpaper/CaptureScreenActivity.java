/*
 * Runs a document-capture camera screen: it opens the back camera, captures either a still JPEG
 * after a successful autofocus or, in realtime mode, single preview frames, and writes each image
 * to the file path passed in the launching intent. A background thread opens the camera and posts
 * MSG_CA_CAMERA_OPENED to the inner handler, which calls cameraOpen to configure sizes, flash,
 * focus and the preview before starting an autofocus loop. Each captured image goes through
 * ImageProcessTask, which rotates it and runs either auto-crop or pattern detection. The result
 * message comes back to the handler, which retries, shows the confirm menu with GPU filter
 * previews, or returns the file name and pattern through setResult. When the launching mode is
 * nonzero, a Google location client also reverse-geocodes the current position into a text label.
 */
package com.soltaza.thechaek.v3.smartpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.smartpaper.controls.CaptureGuideView;
import com.soltaza.thechaek.v3.smartpaper.data.DetectResult;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.editor.GPUImageFilterTools;
import com.soltaza.thechaek.v3.smartpaper.editor.common.EffectBitmapAsyncTask1;
import com.soltaza.thechaek.v3.smartpaper.editor.common.XMBitmapProc;
import com.soltaza.thechaek.v3.smartpaper.libs.XMFileUtil;
import com.soltaza.thechaek.v3.smartpaper.utils.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.okktool.lib.OkkToolProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, surface, shutter, autofocus, checkbox, seek bar and location-connection
 * listener, so the camera and location state below is shared by all of these callbacks.
 */
@SuppressWarnings("deprecation")
public class CaptureScreenActivity extends Activity implements
		OnClickListener, Callback, ShutterCallback,
		Camera.AutoFocusCallback, OnCheckedChangeListener, OnSeekBarChangeListener,
		ConnectionCallbacks, OnConnectionFailedListener {

	public static final String TAG = CaptureScreenActivity.class
			.getSimpleName();

	/**
	 * Created in onCreate. Background threads and tasks post camera-open, detection and effect
	 * results here so that view and camera changes run on the main thread.
	 */
	private CaptureScreenActivity_Handler m_handler = null;

	private SoundPool m_spShutter = new SoundPool(1, AudioManager.STREAM_MUSIC,
			0);

	/**
	 * Pause in AutoFocusTask between cancelling one focus cycle and asking for the next.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1000L;
	/**
	 * Task tags passed to ImageProcessTask. cameraOpen picks one from m_nToActivity, and the tag
	 * decides between auto-crop and pattern detection and which result message is posted.
	 */
	private static final int AUTOCROP_PROC = 9000;
	private static final int PATTERN_PROC = 9009;

	private int m_nType = PATTERN_PROC;
	private Camera m_camera = null;
	private CameraInfo m_camInfo = null;
	/**
	 * Set by openCameraWithBack to the index of the opened camera, and stays -1 until a camera has
	 * been opened.
	 */
	private int m_nCameraID = -1;

	private ImageView m_ivDebugView = null;
	private CaptureGuideView m_viewGuider = null;
	private Button m_btnConfirm = null;
	private Button m_btnImgNormal = null;
	private ImageButton m_btnImgBW = null;
	private ImageButton m_btnRetry = null;
	private ImageButton m_btnImgBright = null;
	private RelativeLayout m_mnuConfirm = null;
	private SeekBar m_sbValue = null;
	private ImageView m_ivEffectState = null;
	private RelativeLayout m_layProcess = null;
	private TextView m_txtProcess = null;
	private TextView m_txtLocation = null;
	private TextView m_txtCaptureMode = null;
	private ImageButton m_btnCancel = null;
	private Button m_btnCaptureMode = null;
	private ImageButton m_btnCapture = null;
	private RelativeLayout m_mnuCapture = null;

	/**
	 * Pattern text returned to the caller under IN_NAME_NEEDPATTERN. onPostExecute resets it to
	 * empty before each result and fills it only on success.
	 */
	private String m_strPatternData = "";

	/**
	 * Tracks whether the preview surface currently exists. init opens the camera at once when it
	 * is true, and otherwise waits for surfaceCreated.
	 */
	private boolean m_bHasSurface = false;
	/**
	 * Read by AutoFocusTask inside a block synchronized on the activity. stopAutoFocus clears it
	 * so that a pending task does not start another focus cycle.
	 */
	private boolean m_bAutoFocus = true;
	/**
	 * Set by the capture button. In still mode, onAutoFocus takes the picture only when this flag
	 * is set and focus succeeded. cameraOpen clears it.
	 */
	private boolean m_bReqCapture = false;

	private String m_strSaveFileName = "";
	/**
	 * Launch mode read from the intent, defaulting to CAMERA_IN_MAIN. Any nonzero value starts the
	 * location lookup in init. CAMERA_IN_BOOKMAKE selects pattern detection and stops
	 * MSG_IMGREADY_END from finishing the screen.
	 */
	private int m_nToActivity = 0;

	private ProgressDialog m_progressDialog = null;
	private AutoFocusTask m_taskAutoFocus = null;

	/**
	 * Set when the confirm screen returns without RESULT_OK. The next init consumes it by clicking
	 * the retry button, because onResume runs after onActivityResult.
	 */
	private boolean m_bNeedToRetry = false;
	private GPUImageView m_GPUImageView;
	private GPUImageFilter m_Filter;
	private GPUImageFilterTools.FilterAdjuster m_FilterAdjuster;

	/**
	 * The single callback buffer for realtime mode, sized by previewBuffer. With
	 * setPreviewCallbackWithBuffer, each addCallbackBuffer of it allows at most one
	 * onPreviewFrame, so re-queuing it is what requests the next frame.
	 */
	public byte[] m_bytePreviewBuffer;
	private Camera.Size m_prevSize = null;

	/**
	 * Full preview rectangle given to compressToJpeg, so the whole frame is encoded. It is set
	 * only in realtime mode.
	 */
	private Rect m_ImgArea;

	/**
	 * True means frames are analysed without pressing the shutter. The value is stored as the
	 * string preference CAMERA_MODE and flipped by the mode button.
	 */
	private boolean m_bRealtime = false;
	/**
	 * Marks the first autofocus callback after cameraOpen in realtime mode. That callback installs
	 * the preview callback and starts the focus loop, and later callbacks only queue the buffer.
	 */
	boolean m_bFastCapture = true;

	/**
	 * Realtime failure countdown. Example: starting at 4, the first three failed frames decrement
	 * it to 3, 2 and 1 and re-queue the buffer. The fourth reaches 0, resets it to 4 and refocuses
	 * through AutoFocusTask.
	 */
	private int m_nCount = 4;

	/**
	 * m_bEffect decides whether confirm saves through the GPU filter task or returns the plain
	 * file. m_bBright and m_bBW stop the same effect from being re-applied.
	 */
	private boolean m_bEffect = false;
	private boolean m_bBright = false;
	private boolean m_bBW = false;

	private ImageProcessTask m_imageProcessTask = null;
	/**
	 * Preview dimensions copied in cameraOpen. ImageProcessTask uses them to wrap raw NV21 frames.
	 */
	private int m_nPreViewWidth, m_nPreViewHeight;
	/**
	 * Copy of the captured file, made on the first crop result while this string is empty. The
	 * JOB_FILESAVE handler deletes the copy and resets the name to empty.
	 */
	private String m_strTempEffectImageFileName = "";

	// MyLocation Listener...
	private boolean m_bGPSEnable = false;
	private boolean m_bNETWORKEnable = false;
	private LocationManager m_lmGPS = null;
	private LocationManager m_lmNETWORK = null;
	private GoogleApiClient m_GoogleApiClient;

	/**
	 * High-accuracy updates at a 100 ms interval, accepted as fast as every 16 ms, used by
	 * onConnected.
	 */
	final private LocationRequest REQUEST = LocationRequest.create()
	        .setInterval(100L)
	        .setFastestInterval(16)
	        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.v3_activity_capture1);

			m_strSaveFileName = getIntent().getStringExtra(
					XMBMConfig.IN_NAME_CAPTUREFILENAME);
			m_nToActivity = getIntent().getIntExtra(XMBMConfig.IN_NAME_CAMERA,
					XMBMConfig.CAMERA_IN_MAIN);

			m_handler = new CaptureScreenActivity_Handler(
					CaptureScreenActivity.this);

			m_btnCapture = (ImageButton) findViewById(R.id.m_btnCapture);
			m_btnCapture.setOnClickListener(this);
			m_btnRetry = (ImageButton) findViewById(R.id.m_btnRetry);
			m_btnRetry.setOnClickListener(this);
			m_btnConfirm = (Button) findViewById(R.id.m_btnConfirm);
			m_btnConfirm.setOnClickListener(this);
			m_ivDebugView = (ImageView) findViewById(R.id.m_DebugImg);

			m_btnImgBW = (ImageButton) findViewById(R.id.m_btnImgBW);
			m_btnImgNormal = (Button) findViewById(R.id.m_btnImgNormal);
			m_btnImgBright = (ImageButton) findViewById(R.id.m_btnImgBright);
			m_btnCancel = (ImageButton) findViewById(R.id.m_btnCancel);
			m_txtProcess = (TextView) findViewById(R.id.m_txtProcess);

			m_btnCancel.setOnClickListener(this);
			m_btnImgBW.setOnClickListener(this);
			m_btnImgNormal.setOnClickListener(this);
			m_btnImgBright.setOnClickListener(this);

			m_layProcess = (RelativeLayout) findViewById(R.id.m_layProcess);
			m_sbValue = (SeekBar) findViewById(R.id.m_sbValue);
			m_ivEffectState = (ImageView) findViewById(R.id.m_ivEffectState);
			m_sbValue.setOnSeekBarChangeListener(this);
			m_GPUImageView = (GPUImageView) findViewById(R.id.m_gpuimage);

			
			// The guide view lookup has its own try block, so a failed cast leaves m_viewGuider
			// null without skipping the bindings that follow.
			try
			{
				m_viewGuider = (CaptureGuideView) findViewById(R.id.m_viewGuide);
			}
			catch(Exception ex)
			{
				Log.i(TAG, "EX1: " + ex.getMessage());
			}
			 
			m_mnuCapture = (RelativeLayout) findViewById(R.id.submnu_camera);
			m_mnuConfirm = (RelativeLayout) findViewById(R.id.submnu_confirm);
			m_txtCaptureMode = (TextView) findViewById(R.id.m_txtCaptureMode);
			m_btnCaptureMode = (Button) findViewById(R.id.m_btnCaptureMode);
			m_btnCaptureMode.setOnClickListener(this);
			m_txtLocation = (TextView) findViewById(R.id.m_txtLocation);
			m_txtLocation.setText("");

			// Boolean.valueOf yields true only for "true" ignoring case. The default "true" makes
			// realtime mode the initial setting.
			m_bRealtime = Boolean.valueOf(Util.getAppPreferences(this,
					XMBMConfig.CAMERA_MODE, "true"));
		} catch (Exception ex) {
			Log.i(TAG, String.valueOf(ex.getMessage()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestory");
		if (m_spShutter != null) {
			m_spShutter.release();
			m_spShutter = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		try {
			stopAutoFocus();

			if (!m_bHasSurface) {
				SurfaceView surfaceView = (SurfaceView) findViewById(R.id.m_previewView);
				SurfaceHolder surfaceHolder = surfaceView.getHolder();
				surfaceHolder.removeCallback(this);
			}

			if (m_imageProcessTask != null) {
				m_imageProcessTask.cancel(true);
				m_imageProcessTask = null;
			}

			if (m_taskAutoFocus != null) {
				m_taskAutoFocus.cancel(true);
				m_taskAutoFocus = null;
			}

			if (m_camera != null) {
				
				if( m_bRealtime )
				{ 
					// Only realtime mode installs a buffered preview callback, so only that mode
					// has one to detach.
					m_camera.setPreviewCallbackWithBuffer(null);
				} 

				m_camera.stopPreview();
				m_camera.release();
				m_camera = null;
			}
			
			LocationClientDisconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		try {
			init();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resets the status text and may start the location lookup. It then opens the camera at once
	 * if the surface exists. Otherwise it registers for surface callbacks, and surfaceCreated
	 * opens the camera. In that branch startAutoFocus only sets the flag, because it skips the
	 * focus call while m_camera is null.
	 */
	public void init() {
		m_txtProcess.setText("");
		if (m_nToActivity != 0) {
			getAddress();
		}

		m_btnCapture.setEnabled(false);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.m_previewView);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (m_bHasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push-buffer surfaces are required for camera preview on older platform versions.
			// Newer versions set this type automatically.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			m_btnCapture.setEnabled(true);
			startAutoFocus();
		}
		surfaceView.setVisibility(View.VISIBLE);

		// A retry requested by onActivityResult is replayed here, after the camera
		// re-initialisation above has been started.
		if (m_bNeedToRetry) {
			m_bNeedToRetry = false;
			m_btnRetry.performClick();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void onClick(View v) {
		try {
			// Only arms a capture. The picture itself is taken in onAutoFocus once the next focus
			// cycle succeeds, and the mode button stays disabled until cameraOpen runs again.
			if (v == m_btnCapture) {
				m_btnCaptureMode.setEnabled(false);
				m_viewGuider.setCaptureState(CaptureGuideView.FocusState.Ing);
				m_viewGuider.invalidate();
				m_bReqCapture = true;
				Log.i(TAG, "onClick: Capture Button(m_btnCapture)");
			}
			else if (v == m_btnCancel) {
				finish();
			} else if (v == m_btnRetry) {
				try {
					m_GPUImageView.setVisibility(View.INVISIBLE);
					init();
				} catch (Exception ex) {
					Log.i(TAG, "EX1: " + ex.getMessage());
				}
			} else if (v == m_btnConfirm) {
				// Disabled first so a second tap cannot start another save. With an effect active,
				// EffectBitmapAsyncTask1 writes the filtered image and posts JOB_FILESAVE, and the
				// handler then returns the result.
				m_btnConfirm.setEnabled(false);
				if (m_bEffect) {
					EffectBitmapAsyncTask1 effectAsyncTask = new EffectBitmapAsyncTask1(
							this, m_strSaveFileName, m_Filter,
							XMBMConfig.JOB_FILESAVE, m_handler);
					effectAsyncTask.execute();
				} else {
					Intent intentMe = getIntent();
		            intentMe.putExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME, m_strSaveFileName);
		            intentMe.putExtra(XMBMConfig.IN_NAME_NEEDPATTERN,  m_strPatternData);
		            setResult(RESULT_OK,  intentMe);
		            finish();
				}
			} else if (v.getId() == R.id.m_btnFlash) {
				try {
					// Switches between off and torch. Any other current mode becomes off.
					// Exceptions are swallowed, including the one from a null flash mode.
					Parameters params = m_camera.getParameters();
					if (params.getFlashMode().equals(Parameters.FLASH_MODE_OFF)) {
						params.setFlashMode(Parameters.FLASH_MODE_TORCH);
					} else {
						params.setFlashMode(Parameters.FLASH_MODE_OFF);
					}
					m_camera.setParameters(params);
				} catch (Exception e) {
				}
			} else if (v == m_btnCaptureMode) {
				// Switching modes fully releases the camera, flips and persists m_bRealtime, then
				// reopens it through initCamera. cameraOpen reads the new flag and re-enables this
				// button.
				m_btnCaptureMode.setEnabled(false);

				stopAutoFocus();
				m_camera.stopPreview();

				if (m_imageProcessTask != null) {
					m_imageProcessTask.cancel(false);
					m_imageProcessTask = null;
				}

				m_camera.release();
				m_camera = null;

				if (m_bRealtime) {
					m_bRealtime = false;
				} else {
					m_bRealtime = true;
				}

				Util.setAppPreferences(this, XMBMConfig.CAMERA_MODE,
						String.valueOf(m_bRealtime));

				initCamera();
			} else if (v == m_btnImgNormal) {
				// Returns to the unfiltered image only if an effect is on. It installs a plain
				// GPUImageFilter, reloads the saved file and slides the adjust panel away.
				if (m_bEffect) {
					m_bBW = false;
					m_bBright = false;
					m_bEffect = false;
					switchFilterTo(new GPUImageFilter());
					m_GPUImageView.setImage(new File(m_strSaveFileName));
					if (m_layProcess.getVisibility() == View.VISIBLE) {
						m_layProcess.startAnimation(AnimationUtils
								.loadAnimation(this, R.anim.slide_down_out));
						m_layProcess.setVisibility(View.GONE);
					}
				}
			} else if (v == m_btnImgBright) {
				// Brightness starts at 0.0 with the seek bar at 50. The panel is shown so
				// onProgressChanged can drive the adjuster.
				if (m_bBright == false) {
					m_bBW = false;
					m_bBright = true;
					m_bEffect = true;
					m_ivEffectState.setImageResource(R.drawable.bright);
					switchFilterTo(new GPUImageBrightnessFilter(0.0f));
					m_sbValue.setProgress(50);
					m_layProcess.startAnimation(AnimationUtils.loadAnimation(
							this, R.anim.slide_up_in));
					m_layProcess.setVisibility(View.VISIBLE);
				}
			} else if (v == m_btnImgBW) {
				if (m_bBW == false) {
					m_bBW = true;
					m_bBright = false;
					m_bEffect = true;
					m_ivEffectState.setImageResource(R.drawable.bw);
					// The sketch filter has no slider here, so an open adjust panel is hidden.
					switchFilterTo(new GPUImageSketchFilter());

					if (m_layProcess.getVisibility() == View.VISIBLE) {
						m_layProcess.startAnimation(AnimationUtils
								.loadAnimation(this, R.anim.slide_down_out));
						m_layProcess.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the filter only when none is set yet or the new filter is of a different class.
	 * Example: with a brightness filter active, passing another GPUImageBrightnessFilter changes
	 * nothing, so the current adjustment is kept. A new filter also gets a new adjuster and
	 * triggers a redraw.
	 */
	private void switchFilterTo(GPUImageFilter filter) {
		if (m_Filter == null
				|| (filter != null && !m_Filter.getClass().equals(
						filter.getClass()))) {
			m_Filter = filter;
			m_GPUImageView.setFilter(m_Filter);
			m_FilterAdjuster = new GPUImageFilterTools.FilterAdjuster(m_Filter);
			m_GPUImageView.requestRender();
		}
	}

	int m_nSW;
	int m_nSH;

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int nFormat,
			int nWidth, int nHeight) {
		Log.i(TAG, "surfaceChanged");
		// Stores the shorter side in m_nSW and the longer side in m_nSH whatever the orientation.
		// Example: 1920x1080 gives 1080 and 1920.
		m_nSW = (nWidth > nHeight) ? nHeight : nWidth;
		m_nSH = (nHeight > nWidth) ? nHeight : nWidth;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first creation after a destroy, because surfaceDestroyed
		// clears the flag.
		if (!m_bHasSurface) {
			m_bHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Log.i(TAG, "surfaceDestroyed");
		m_bHasSurface = false;
	}

	/**
	 * Reopens using the preview view's own holder, for callers such as the mode switch that have
	 * no holder at hand.
	 */
	protected void initCamera() {
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.m_previewView);
		surfaceView.setVisibility(View.VISIBLE);
		
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		initCamera(surfaceHolder);
	}

	protected void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}

		// Cancelable progress dialog shown while the camera opens. cameraOpen dismisses it.
		m_progressDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.MSG_CAMERA_SETTING), true, true);

		// Open the camera off the UI thread and report the result to the handler
		new Thread() {
			public void run() {
				try {
					// m_camera is assigned on this worker thread. The UI thread configures it only
					// after the handler receives the message, with arg1 1 on success and 0 with
					// the exception text on failure.
					m_camera = openCameraWithBack();
					Message msg = new Message();
					msg.what = XMBMConfig.MSG_CA_CAMERA_OPENED;
					msg.arg1 = 1; // SUCCESS
					m_handler.sendMessage(msg);
				} catch (Exception ex) {
					Log.i(TAG, "EX1: " + ex.getMessage());
					Message msg = new Message();
					msg.what = XMBMConfig.MSG_CA_CAMERA_OPENED;
					msg.arg1 = 0; // FAIL
					msg.obj = ex.getMessage();
					m_handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Returns the first back-facing camera. With none, it falls back to camera 0, and with zero
	 * cameras it returns null. It also records the chosen index and its CameraInfo.
	 */
	public Camera openCameraWithBack() {
		Camera camera = null;
		// Select a camera if this device has multiple cameras
		int cameraCount = Camera.getNumberOfCameras();
		if (cameraCount != 0) {
			int index;
			for (index = 0; index < cameraCount; index++) {
				CameraInfo cameraInfo = new CameraInfo();
				Camera.getCameraInfo(index, cameraInfo);
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
					m_nCameraID = index;
					break;
				}
			}
			// index is below cameraCount only when the loop broke on a back-facing camera.
			if (index < cameraCount) {
				Log.i(TAG, "Opening camera #" + index);
				camera = Camera.open(index);
			} else {
				Log.i(TAG, "No camera facing back; returning camera #0");
				camera = Camera.open(0);
				m_nCameraID = 0;
			}
			m_camInfo = new CameraInfo();
			Camera.getCameraInfo(m_nCameraID, m_camInfo);

		} else {
			Log.w(TAG, "No cameras!");
			camera = null;
		}
		return camera;
	}

	// Implement AutoFocusCallback.
	public void onAutoFocus(boolean success, Camera camera) {
		Log.i(TAG, "onAutoFocus: " + success);
		m_viewGuider.setCaptureState(CaptureGuideView.FocusState.End);

		if (m_bRealtime) {
			boolean bSetFlash = false;
			if (true) {
				try {
					Parameters param = m_camera.getParameters();
					String strMode = param.getFlashMode();
					if (strMode != null) {
						// When the flash mode is on, it is switched to torch so the preview frame
						// is lit. The later branch restores the previous mode after a 100 ms wait.
						if (strMode.equals(Parameters.FLASH_MODE_ON)) {
							bSetFlash = true;
							param.setFlashMode(Parameters.FLASH_MODE_TORCH);
							m_camera.setParameters(param);
						}
					}

					if (m_bFastCapture) {
						m_bFastCapture = false;
						
						m_camera.setPreviewCallbackWithBuffer(m_cbPreview); 
						m_taskAutoFocus = new AutoFocusTask();
						m_taskAutoFocus.execute();
					} else {
						// Queuing the buffer here releases exactly one preview frame to
						// m_cbPreview.
						m_camera.addCallbackBuffer(m_bytePreviewBuffer);

						Thread.sleep(100);

						if (bSetFlash) {
							param.setFlashMode(strMode);
							m_camera.setParameters(param);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				m_taskAutoFocus = new AutoFocusTask();
				m_taskAutoFocus.execute();
			}
		} else {
			if (m_bReqCapture && success) {
				try {
					// Short pause after focus before takePicture. This activity is the shutter
					// callback, and only the JPEG callback is set.
					TimeUnit.MILLISECONDS.sleep(200);
					m_camera.takePicture(this, null, null, m_cbPicture_JPEG);
					m_viewGuider
							.setCaptureState(CaptureGuideView.FocusState.End);
					m_viewGuider.invalidate();
				} catch (Exception ex) {
					Log.d(TAG, String.valueOf(ex.getMessage()));
				}
			} else {
				m_taskAutoFocus = new AutoFocusTask();
				m_taskAutoFocus.execute();
			}
		}
	}

	/**
	 * Called once per queued buffer. It cancels any unfinished analysis and starts a realtime
	 * ImageProcessTask on the new frame.
	 */
	private PreviewCallback m_cbPreview = new PreviewCallback() {
		// 여기서 가져온 YUV형식의 프리뷰를 회전처리후 JPEG로 변경해서 전송한다.
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {

				Log.i(TAG, "PreviewCallback");
				try {
					Log.i(TAG, String.format("onPreviewFrame IN"));

					if (m_imageProcessTask != null) {
						m_imageProcessTask.cancel(true);
						m_imageProcessTask = null;
					}

					m_imageProcessTask = new ImageProcessTask(data, true);
					m_imageProcessTask.execute(m_nType);
				
					Camera.Parameters parameters =camera.getParameters();
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

					Log.i(TAG, String.format("onPreviewFrame OUT"));
				} catch (Exception ex) {
					Log.d(TAG, "qwqwqwqwqw");
					Log.e(TAG, String.valueOf(ex.getMessage()));
				}

		}
	};

	@Override
	public void onShutter() {
		Log.i(TAG, "onShutter");
	}

	private PictureCallback m_cbPicture_JPEG = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.i(TAG, "onPictureTaken: JPG");

			stopAutoFocus();
			
			m_camera.stopPreview();
			m_camera.cancelAutoFocus();
			
			if (m_imageProcessTask != null) {
				m_imageProcessTask.cancel(false);
				m_imageProcessTask = null;
			}

			m_imageProcessTask = new ImageProcessTask(data, false);
			m_imageProcessTask.execute(m_nType);
		}
	};

	/**
	 * Runs on the main thread and dispatches on msg.what. Some cases return early and skip the
	 * call to super.
	 */
	public class CaptureScreenActivity_Handler extends Handler {
		private Context m_context = null;

		public CaptureScreenActivity_Handler(Context contxt) {
			m_context = contxt;
		}

		@Override
		public void handleMessage(Message msg) {
			// Auto-crop result. A failed realtime frame either re-queues the buffer or refocuses,
			// and returns with the preview still running. A success, or any still-mode result,
			// shows the confirm menu with the saved image. It then releases the camera and hides
			// the preview.
			if (msg.what == XMBMConfig.MSG_IMGPROC_CROP_RESULT) {
				try {
					m_txtProcess.clearAnimation();

					LocationClientDisconnect();
					if (m_bRealtime) {
						if (msg.arg1 == 0) {
							if (--m_nCount == 0) {
								m_nCount = 4;
								m_taskAutoFocus = new AutoFocusTask();
								m_taskAutoFocus.execute();
							} else {
								m_camera.addCallbackBuffer(m_bytePreviewBuffer);
							}
							return;
						}
					}

					if (msg.arg1 == 1) {
						m_txtProcess.setText(R.string.TEXT_CAPTURE_AC_SUCCESS);
					} else {
						m_txtProcess.setText(R.string.TEXT_CAPTURE_AC_FAIL);
					}

					m_mnuConfirm.setVisibility(View.VISIBLE);
					m_mnuCapture.setVisibility(View.INVISIBLE);

					m_GPUImageView.setVisibility(View.VISIBLE);
					m_GPUImageView.requestLayout();
					m_GPUImageView.setImage(new File(m_strSaveFileName));

					// The empty string marks that no temporary copy exists yet, so the copy is
					// made only once per capture session.
					if (m_strTempEffectImageFileName.equals("")) {
						try {
							m_strTempEffectImageFileName = XMBMConfig
									.getTempFileNameInTempPath(
											CaptureScreenActivity.this, ".jpg");
							XMFileUtil.copyFile(m_strSaveFileName,
									m_strTempEffectImageFileName);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					stopAutoFocus();

					if (m_camera != null) {
						if (m_bRealtime) {
							m_camera.setPreviewCallbackWithBuffer(null);
						}
						
						m_camera.stopPreview();
						m_camera.release();
						m_camera = null;
					}
					 
					SurfaceView surfaceView = (SurfaceView) findViewById(R.id.m_previewView);
					surfaceView.setVisibility(View.INVISIBLE);

					if (!m_bHasSurface) {
						SurfaceHolder surfaceHolder = surfaceView.getHolder();
						surfaceHolder.removeCallback(CaptureScreenActivity.this);
					}
					
				} catch (Exception ex) {
					ex.getStackTrace();
					Log.e(TAG, String.valueOf(ex.getMessage()));
				}
			} else if (msg.what == XMBMConfig.MSG_PATTERN_DETECT_RESULT) {
				m_txtProcess.clearAnimation();

				// A detected pattern confirms at once, which returns the file name and pattern
				// unless an effect is active. Failures follow the same realtime countdown as
				// above. In still mode they show the failure text and hide confirm.
				if (msg.arg1 == 1) {
					onClick(m_btnConfirm);
				} else {
					if (m_bRealtime) {
						if (--m_nCount == 0) {
							m_nCount = 4;
							m_taskAutoFocus = new AutoFocusTask();
							m_taskAutoFocus.execute();
						} else {
							m_camera.addCallbackBuffer(m_bytePreviewBuffer);
						}
					} else {
						m_txtProcess.setText(R.string.TEXT_CAPTURE_DP_FAIL);
						m_btnConfirm.setVisibility(View.INVISIBLE);
					}
				}
				
			} else if (msg.what == XMBMConfig.MSG_IMGREADY_END) {
				// Returns the result on this message, except in CAMERA_IN_BOOKMAKE mode.
				if (m_nToActivity != XMBMConfig.CAMERA_IN_BOOKMAKE) {
					Intent intentMe = getIntent();
					intentMe.putExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME, m_strSaveFileName);
			        intentMe.putExtra(XMBMConfig.IN_NAME_NEEDPATTERN, m_strPatternData);
			        setResult(RESULT_OK, intentMe);
			        finish();
				}
			} else if (msg.what == XMBMConfig.MSG_CA_CAMERA_OPENED) {
				if (msg.arg1 == 1) // 성공적으로 카메라를 오픈한 경우
				{
					cameraOpen();
				} else // 카메라 오픈 실패인 경우
				{
					Toast.makeText(m_context,
							"Failed to open camera: " + (String) msg.obj,
							Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == XMBMConfig.MSG_DRAW_IMAGE) {
				Bitmap btm = (Bitmap) msg.obj;
				m_ivDebugView.setImageBitmap(btm);
			} else if (msg.what == XMBMConfig.JOB_THUMBNAIL) {
				if (msg.obj != null) {
					m_GPUImageView.setImage((Bitmap) msg.obj);
				}
			} else if (msg.what == XMBMConfig.JOB_FILESAVE) {
				Intent intentMe = getIntent();
				intentMe.putExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME, m_strSaveFileName);
		        intentMe.putExtra(XMBMConfig.IN_NAME_NEEDPATTERN, m_strPatternData);
		        setResult(RESULT_OK, intentMe);
				finish();
				XMFileUtil.DeleteRecursive(m_strTempEffectImageFileName);
				m_strTempEffectImageFileName = "";
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Sizes the callback buffer from the preview format. Example with a 1280x720 preview in YV12:
	 * the Y stride is 1280 and the UV stride is ceil(640/16)*16 = 640. That gives 921600 Y bytes
	 * plus 2 x 230400 chroma bytes, 1382400 in total. For NV21 at 12 bits per pixel, 1280*720*1.5
	 * gives the same 1382400.
	 */
	private byte[] previewBuffer() {
		Log.d("Function", "previewBuffer iniciado");
		Parameters mParams = m_camera.getParameters();
		Size mSize = mParams.getPreviewSize();
		Log.d("Function", "previewBuffer: preview size=" + mSize.height + " "
				+ mSize.width);
		int mImageFormat = mParams.getPreviewFormat();
		byte[] mBuffer;
		if (mImageFormat == ImageFormat.YV12) {
			int yStride = (int) Math.ceil(mSize.width / 16.0) * 16;
			int uvStride = (int) Math.ceil((yStride / 2) / 16.0) * 16;
			int ySize = yStride * mSize.height;
			int uvSize = uvStride * mSize.height / 2;
			int bufferSize = ySize + uvSize * 2;
			mBuffer = new byte[bufferSize];
			Log.d("Function", "previewBuffer: buffer size="
					+ Integer.toString(bufferSize));
		} else {
			int bufferSize;
			int bitsPerPixel = ImageFormat.getBitsPerPixel(mImageFormat);
			bufferSize = (int) (mSize.height * mSize.width * (bitsPerPixel / 8.0f));
			mBuffer = new byte[bufferSize];
			Log.d("Function", "previewBuffer: buffer size="
					+ Integer.toString(bufferSize));
		}
		return mBuffer;
	}

	/**
	 * Reduces the preview size to its aspect ratio by dividing both sides by each common factor in
	 * turn. It then picks the first supported picture size that reduces to the same ratio.
	 * Example: 1280x720 is halved four times to 80x45, divided by 5 to 16x9, and stops once the
	 * factor exceeds 9. If nothing matches, the picture size set by the caller stays.
	 */
	private Camera.Parameters setSize1(Camera.Parameters parameters) {
		int ReturnWidth = 0;
		int ReturnHeight = 0;
		int Result = 0;
		int Result2 = 0;

		Log.d("TEST", "preview");
		Log.i("<<picture>>", "W:" + parameters.getPictureSize().width + "H:"
				+ parameters.getPictureSize().height);
		Log.i("<<preview>>", "W:" + parameters.getPreviewSize().width + "H:"
				+ parameters.getPreviewSize().height);

		// 프리뷰 영역 먼저 픽스 시키기
		int tempWidth = parameters.getPreviewSize().width;
		int tempHeight = parameters.getPreviewSize().height;

		int tempSoin = 2;

		// The factor is only increased after it stops dividing both sides, so repeated factors
		// such as the four 2s are all removed. Sides sharing no factor leave the result at 0:0,
		// which no picture size matches.
		while (tempWidth >= tempSoin && tempHeight >= tempSoin) {
			Result = tempWidth % tempSoin;
			Result2 = tempHeight % tempSoin;

			if (Result == 0 && Result2 == 0) {
				ReturnWidth = tempWidth / tempSoin;
				ReturnHeight = tempHeight / tempSoin;
				Log.i(TAG, "PreviewWidth :" + tempWidth + "/" + tempSoin
						+ "결과:" + ReturnWidth + "나머지:" + Result);
				Log.i(TAG, "PreviewHeight :" + tempHeight + "/" + tempSoin
						+ "결과:" + ReturnHeight + "나머지:" + Result2);
				tempWidth = ReturnWidth;
				tempHeight = ReturnHeight;
			} else {
				tempSoin = tempSoin + 1;
			}

		}

		System.out.println("최종결과 " + ReturnWidth + ":" + ReturnHeight);

		// 지원해상도 리스트 찾고 최종결과 값과 비교하겠습니다.
		List<Size> pictureSizeList = parameters.getSupportedPictureSizes();
		for (Size pictureSize : pictureSizeList) {
			int resultWidth = 0;
			int resultHeight = 0;
			tempSoin = 2;
			tempWidth = pictureSize.width;
			tempHeight = pictureSize.height;
			while (tempWidth >= tempSoin && tempHeight >= tempSoin) {
				Result = tempWidth % tempSoin;
				Result2 = tempHeight % tempSoin;
				if (Result == 0 && Result2 == 0) {
					resultWidth = tempWidth / tempSoin;
					resultHeight = tempHeight / tempSoin;
					Log.i(TAG, "PictureWidth :" + tempWidth + "/" + tempSoin
							+ "결과:" + resultWidth + "나머지:" + Result);
					Log.i(TAG, "PictureHeight :" + tempHeight + "/" + tempSoin
							+ "결과:" + resultHeight + "나머지:" + Result2);
					tempWidth = resultWidth;
					tempHeight = resultHeight;
				} else {
					tempSoin = tempSoin + 1;
				}
			}

			Log.i(TAG, "최종결과 " + resultWidth + ":" + resultHeight);

			if (ReturnWidth == resultWidth && ReturnHeight == resultHeight) {
				Log.i(TAG, "최종결과 " + pictureSize.width + ":"
						+ pictureSize.height);
				parameters.setPictureSize(pictureSize.width, pictureSize.height);
				break;
			}
		}

		return parameters;
	}

	/**
	 * A confirm screen that returns OK passes its pattern straight back to this screen's caller.
	 * Any other result schedules a retry for the next init.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == XMBMConfig.AR_CONFIRM1) {
			if (resultCode == RESULT_OK) {
				Intent intentMe = getIntent();
	            intentMe.putExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME, m_strSaveFileName);
	            intentMe.putExtra(XMBMConfig.IN_NAME_NEEDPATTERN,  data.getStringExtra(XMBMConfig.IN_NAME_NEEDPATTERN));
	            setResult(RESULT_OK,  intentMe);
	            finish();
			} else {
				m_bNeedToRetry = true;
			}
		}

	}

	/**
	 * Synchronized with stopAutoFocus and AutoFocusTask. If autoFocus throws, it waits one second
	 * and tries once more, and a second failure propagates to the caller.
	 */
	public synchronized void startAutoFocus() {
		m_bAutoFocus = true;
		try {
			if (m_camera != null)
				m_camera.autoFocus(this);
		} catch (Exception ex) {
			Log.e(TAG, "EX1: " + ex.getMessage());
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_camera.autoFocus(this);
		}
	}

	/**
	 * Errors from cancelAutoFocus are ignored, including when no camera is open. Clearing
	 * m_bAutoFocus last stops a running AutoFocusTask from re-arming focus.
	 */
	public synchronized void stopAutoFocus() {
		try {
			m_camera.cancelAutoFocus();
		} catch (Exception e) {
		}

		if (m_taskAutoFocus != null) {
			m_taskAutoFocus.cancel(true);
			m_taskAutoFocus = null;
		}

		m_bAutoFocus = false;
	}

	/**
	 * Runs on the main thread after a successful open. It sets the preview and picture sizes,
	 * display orientation, flash and focus mode, then the processing type and menus. Finally it
	 * starts the preview and the autofocus loop. Any exception is only logged, and the remaining
	 * steps are skipped.
	 */
	private void cameraOpen() {
		try {
			Log.d("TEST", "cameraOpen Start");
			int orientation = this.getResources().getConfiguration().orientation;
			int i = (orientation + 45) / 90 * 90;

			// 카메라 기능 지원목록 리스트 알아오기
			Camera.Parameters params = m_camera.getParameters();

			List<Size> sizes = params.getSupportedPreviewSizes();
			// Sorts by pixel count, largest first. Example: 1920x1080 (2073600) comes before
			// 1280x720 (921600), so get(0) below is the largest size.
			Collections.sort(sizes, new Comparator<Size>() {
				@Override
				public int compare(Size a, Size b) {
					int aPixels = a.height * a.width;
					int bPixels = b.height * b.width;
					if (bPixels < aPixels) {
						return -1;
					}
					if (bPixels > aPixels) {
						return 1;
					}
					return 0;
				}
			});

			List<Size> sizeCamera = params.getSupportedPictureSizes();
			Collections.sort(sizeCamera, new Comparator<Size>() {
				@Override
				public int compare(Size a, Size b) {
					int aPixels = a.height * a.width;
					int bPixels = b.height * b.width;
					if (bPixels < aPixels) {
						return -1;
					}
					if (bPixels > aPixels) {
						return 1;
					}
					return 0;
				}
			});

			if (Log.isLoggable(TAG, Log.INFO)) {
				StringBuilder previewSizesString = new StringBuilder();
				for (Size supportedPreviewSize : sizes) {
					previewSizesString.append(supportedPreviewSize.width)
							.append('x').append(supportedPreviewSize.height)
							.append(' ');
				}
				Log.i(TAG, "Supported preview sizes: " + previewSizesString);
			}

			if (Log.isLoggable(TAG, Log.INFO)) {
				StringBuilder previewSizesString = new StringBuilder();
				for (Size supportedPreviewSize : sizeCamera) {
					previewSizesString.append(supportedPreviewSize.width)
							.append('x').append(supportedPreviewSize.height)
							.append(' ');
				}
				Log.i(TAG, "Supported Camera sizes: " + previewSizesString);
			}

			Size selectedCS = sizeCamera.get(0);
			Size selected = sizes.get(0);

			params.setPreviewSize(selected.width, selected.height);
			params.setPictureSize(selectedCS.width, selectedCS.height);
			// setSize1 may replace the largest picture size with the first one matching the
			// preview's aspect ratio.
			params = setSize1(params);

			m_prevSize = params.getPreviewSize();
			m_nPreViewWidth = m_prevSize.width;
			m_nPreViewHeight = m_prevSize.height;

			Rect rect = new Rect();

			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

			m_viewGuider.setGuideFrame(m_nToActivity, m_prevSize, 0,
					1);

			// 실제 카메라 화면지원 영역 설정
			m_camera.setParameters(params);
			// Rotates the preview for portrait display. ImageProcessTask applies the matching
			// 90-degree rotation to the saved file.
			m_camera.setDisplayOrientation(90);

			Parameters paramsFlash = m_camera.getParameters();

			// A null flash mode means the camera reports no flash, so the flash button is hidden.
			if (paramsFlash.getFlashMode() != null) {
				paramsFlash.setFlashMode(Parameters.FLASH_MODE_OFF);

				try {
					m_camera.setParameters(paramsFlash);
				} catch (Exception e) {
				}
			} else {
				ImageButton btnFlash = (ImageButton) findViewById(R.id.m_btnFlash);
				btnFlash.setVisibility(View.INVISIBLE);
			}

			try {
				Parameters focusParams = m_camera.getParameters();
				List<String> focusList = focusParams.getSupportedFocusModes();
				if (focusList != null) {
					// Prefers auto focus and falls back to macro. If neither is supported, the
					// current mode stays, and any failure here is ignored.
					if (focusList.contains(Parameters.FOCUS_MODE_AUTO)) {
						focusParams.setFocusMode(Parameters.FOCUS_MODE_AUTO);
					} else if (focusList.contains(Parameters.FOCUS_MODE_MACRO)) {
						focusParams.setFocusMode(Parameters.FOCUS_MODE_MACRO);
					}
				}
				m_camera.setParameters(focusParams);
			} catch (Exception e) {
			}

			if (m_nToActivity == XMBMConfig.CAMERA_IN_BOOKMAKE) {
				m_nType = PATTERN_PROC;
				m_btnImgBW.setVisibility(View.INVISIBLE);
				m_btnConfirm.setVisibility(View.VISIBLE);
				m_btnImgBright.setVisibility(View.INVISIBLE);
				m_btnImgNormal.setVisibility(View.INVISIBLE);
				m_txtProcess.setText(R.string.MSG_PATTERN_DETECT);
			} else {
				m_nType = AUTOCROP_PROC;
				m_btnImgBW.setVisibility(View.VISIBLE);
				m_btnConfirm.setVisibility(View.VISIBLE);
				m_btnImgBright.setVisibility(View.VISIBLE);
				m_btnImgNormal.setVisibility(View.VISIBLE);
				m_txtProcess.setText(R.string.MSG_IMG_AUTOCROP);
			}

			try {
				m_layProcess.setVisibility(View.GONE);
				m_mnuCapture.setVisibility(View.VISIBLE);
				m_mnuConfirm.setVisibility(View.INVISIBLE);
				m_GPUImageView.setVisibility(View.INVISIBLE);

				SurfaceView surfaceView = (SurfaceView) findViewById(R.id.m_previewView);
				surfaceView.setVisibility(View.VISIBLE);
				SurfaceHolder surfaceHolder = surfaceView.getHolder();

				m_camera.setPreviewDisplay(surfaceHolder);
				m_camera.startPreview();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (m_progressDialog != null) {
				if (m_progressDialog.isShowing()) {
					m_progressDialog.dismiss();
				}
			}

			m_btnCapture.setEnabled(true);
			this.m_bReqCapture = false;
			m_viewGuider.setCaptureState(CaptureGuideView.FocusState.Hide);

			m_btnCaptureMode.setEnabled(true);

			// Realtime mode needs the callback buffer and the crop rectangle before the first
			// frame arrives, and it hides the shutter button.
			if (m_bRealtime) {
				m_bytePreviewBuffer = previewBuffer();

				m_ImgArea = new Rect(0, 0, m_nPreViewWidth, m_nPreViewHeight);

				m_btnCapture.setVisibility(View.INVISIBLE);

				m_txtCaptureMode.setText(R.string.TEXT_CAPTURE_MODE_1);
				m_btnCaptureMode.setText(R.string.TEXT_CAPTURE_MODE_2);

			} else {
				m_txtProcess.clearAnimation();
				m_btnCapture.setVisibility(View.VISIBLE);

				m_txtCaptureMode.setText(R.string.TEXT_CAPTURE_MODE_2);
				m_btnCaptureMode.setText(R.string.TEXT_CAPTURE_MODE_1);
			}

			// Re-armed so the first focus callback installs the preview callback, which matters
			// after a mode switch or a retry.
			m_bFastCapture = true;
			m_bReqCapture = false;
			startAutoFocus();
			m_btnCaptureMode.setEnabled(true);
		} catch (Exception ex) {
			Log.i(TAG, "EX1: " + ex.getMessage());
		}

		Log.d("TEST", "cameraOpen End");
	}

	/**
	 * Cancels the current focus, hides the guide and waits the interval. It then starts a new
	 * focus cycle only if stopAutoFocus has not run meanwhile. cancel(true) interrupts the sleep,
	 * and the interruption is absorbed.
	 */
	private final class AutoFocusTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... voids) {
			try {
				if(m_camera != null )
					m_camera.cancelAutoFocus();
				
				m_viewGuider.setCaptureState(CaptureGuideView.FocusState.Hide);

				Thread.sleep(AUTO_FOCUS_INTERVAL_MS);
			} catch (InterruptedException e) {
				// continue
			}
			synchronized (CaptureScreenActivity.this) {
				if (m_bAutoFocus) {
					m_viewGuider
							.setCaptureState(CaptureGuideView.FocusState.Ing);
					startAutoFocus();
				}
			}
			return null;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.d("TEST", "onCheckedChanged Start");

		stopAutoFocus();

		m_camera.stopPreview();
		m_camera.release();
		m_camera = null;

		initCamera();

		if (m_imageProcessTask != null) {
			m_imageProcessTask.cancel(false);
			m_imageProcessTask = null;
		}

		if (isChecked) {
			m_bRealtime = false;
		} else {
			m_bRealtime = true;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The adjuster maps the progress onto the active filter, and the redraw shows the change.
		if (m_FilterAdjuster != null) {
			m_FilterAdjuster.adjust(progress);
		}

		m_GPUImageView.requestRender();

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Turns one frame or JPEG into the saved file, rotates it, and runs auto-crop or pattern
	 * detection by type tag. onPostExecute turns the outcome into a handler message.
	 */
	private class ImageProcessTask extends AsyncTask<Integer, Object, Boolean> {

		long _lSTime;
		long _lETime;

		int _nType = PATTERN_PROC;
		int _nBitmapWidth = 0, _nBitmapHeight = 0;
		String _strPattern = "";
		int _nDayOfYear = -1;

		boolean _bRealTime = false;
		byte[] _data = null;
		ProgressDialog _progressDlg = null;

		public ImageProcessTask(byte[] data, boolean bRealTime) {
			_data = data;
			_bRealTime = bRealTime;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Still captures block with a dialog. Realtime frames only pulse the status text, so
			// the preview stays usable.
			if (!_bRealTime) {
				_progressDlg = ProgressDialog.show(CaptureScreenActivity.this,
						"", getResources()
								.getString(R.string.MSG_IMG_AUTOCROP));
			} else {

				Animation anim = AnimationUtils.loadAnimation(
						CaptureScreenActivity.this, R.anim.text_alpha);

				m_txtProcess.setVisibility(View.VISIBLE);
				m_txtProcess.startAnimation(anim);
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean bResult = false;
			_nType = params[0].intValue();
			_lSTime = System.currentTimeMillis();

			try {
				Bitmap bm;
				FileOutputStream fos;

				if (_bRealTime) {
					// The raw frame is read as NV21 at the preview size and encoded whole at
					// quality 100. It is then decoded and re-encoded into the save file.
					YuvImage image = new YuvImage(_data, ImageFormat.NV21,
							m_nPreViewWidth, m_nPreViewHeight, null);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					image.compressToJpeg(m_ImgArea, 100, out);
					bm = BitmapFactory.decodeByteArray(out.toByteArray(), 0,
							out.size());
					out.close();
					fos = new FileOutputStream(new File(m_strSaveFileName));
					bm.compress(CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					bm.recycle();
				} else {

					long lS = System.currentTimeMillis();

					BitmapFactory.Options opts = new Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(_data, 0, _data.length, opts);

					// Reads only the bounds first to choose a subsampling factor against
					// DEF_CAPTURE_RECT. The second decode then loads the reduced bitmap.
					int nSampleSize = XMBitmapProc.calculateInSampleSize(opts,
							XMBMConfig.DEF_CAPTURE_RECT.width(),
							XMBMConfig.DEF_CAPTURE_RECT.height());
					Log.d(TAG, "SampleSize: " + nSampleSize);

					opts.inJustDecodeBounds = false;
					opts.inSampleSize = nSampleSize;
					opts.inPurgeable = true;
					// 32 KB scratch buffer for the decoder.
					opts.inTempStorage = new byte[32 * 1024];

					bm = BitmapFactory.decodeByteArray(_data, 0, _data.length,
							opts);
					fos = new FileOutputStream(new File(m_strSaveFileName));
					bm.compress(CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					bm.recycle();

					long lE = System.currentTimeMillis();
					Log.i(TAG, "Bitmap Type Time 00: " + (lE - lS));
				}

				long lE = System.currentTimeMillis();
				// Rotates the saved file in place by 90 degrees. Re-reading its bounds afterwards
				// confirms that a decodable image exists.
				OkkToolProcess.rotateImage90(m_strSaveFileName, 90);
				long lS = System.currentTimeMillis();
				Log.i(TAG, "Bitmap Type Time 11: " + (lS - lE));
				BitmapFactory.Options opts = new Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(m_strSaveFileName, opts);
				_nBitmapWidth = opts.outWidth;
				_nBitmapHeight = opts.outHeight;

			} catch (Exception ex) {
				// Any failure zeroes the size, which skips recognition so that the task reports
				// false.
				_nBitmapWidth = _nBitmapHeight = 0;
				ex.printStackTrace();
			}

			// 신문패턴 인식도 적용
			if (_nBitmapWidth > 0 && _nBitmapHeight > 0) {
				if (_nType == AUTOCROP_PROC) {
					bResult = autoCropProcess();
				} else {
					bResult = patternProcess();
				}
			}

			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			Log.d("TEST", "onPostExecute Start");
			Message msg = new Message();

			// For auto-crop, success carries the page pattern, and m_bDetect is set only when that
			// pattern is not blank. For pattern detection, success always sets m_bDetect, and the
			// saved file is deleted after the message is posted.
			if (_nType == AUTOCROP_PROC) {
				msg.what = XMBMConfig.MSG_IMGPROC_CROP_RESULT;

				m_strPatternData = "";
				if (result == true) {
					DetectResult dr1 = new DetectResult();
					dr1.m_strPattern = m_strPatternData = _strPattern;

					if (_strPattern.trim().length() > 0) {
						dr1.m_bDetect = true;
					}
					msg.obj = dr1;

					msg.arg1 = 1;
				} else {
					msg.arg1 = 0;
				}

				m_handler.sendMessage(msg);

			} else {
				msg.what = XMBMConfig.MSG_PATTERN_DETECT_RESULT;
				m_strPatternData = "";
				if (result == true) {
					DetectResult dr1 = new DetectResult();
					dr1.m_bDetect = true;
					dr1.m_strPattern = m_strPatternData = _strPattern;
					msg.obj = dr1;
					msg.arg1 = 1;
				} else {
					msg.arg1 = 0;
				}

				m_handler.sendMessage(msg);

				XMFileUtil.DeleteRecursive(m_strSaveFileName);
			}
			
			Log.d("TEST", "onPostExecute End");
			
			_lETime = System.currentTimeMillis();
			Log.i(TAG, "Pattern Proc Time : " + (_lETime - _lSTime));

			if (!_bRealTime) {
				if (_progressDlg != null && _progressDlg.isShowing()) {
					_progressDlg.cancel();
					_progressDlg = null;
				}
			} else {
				m_txtProcess.clearAnimation();
			}
		}

		/**
		 * Succeeds exactly when OkkToolProcess returns a non-empty pattern for the saved file.
		 */
		public boolean patternProcess() {
			Log.i(TAG, String.format("PatternProcess Start"));

			boolean bResult = false;
			Log.i(TAG, String.format("PatternProcess 111111"));

			_strPattern = OkkToolProcess.getPattern(m_strSaveFileName);
			if (_strPattern != null && _strPattern.length() > 0) {
				bResult = true;
			}
			Log.i(TAG, String.format("PatternProcess End"));

			return bResult;
		}

		/**
		 * The success flag comes from the crop call alone. The page pattern is fetched afterwards
		 * either way.
		 */
		public boolean autoCropProcess() {
			Log.d(TAG, "autoCropProcess Start");
			boolean bResult = false;
			bResult = OkkToolProcess.getAutoCropImage(m_strSaveFileName);
			_strPattern = OkkToolProcess.getPagePattern();

			Log.d(TAG, "autoCropProcess End");
			return bResult;
		}
	}

	private LocationListener m_locationListener = new LocationListener() {
		// Each fix is handed to the address lookup and stored as "lat,lng". Locale.US keeps the
		// decimal point a dot, for example "37.500000,127.000000".
		public void onLocationChanged(Location location) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();

			if (addressListener != null) {
				addressListener.location(lat, lng);
			}

			MainApplication.getApp().setAddressLocation(
					String.format(Locale.US, "%f,%f", lat, lng));
		}

	};

	/**
	 * Both fields hold the same location service. A client is built only when the GPS or network
	 * provider is enabled, and onConnected starts the updates.
	 */
	public void getAddress() {
		try {
			m_lmGPS = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
			m_lmNETWORK = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));

			m_bGPSEnable = m_lmGPS
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			m_bNETWORKEnable = m_lmNETWORK
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (m_bGPSEnable || m_bNETWORKEnable) {
				m_GoogleApiClient = new GoogleApiClient.Builder(this)
		        .addApi(LocationServices.API)
		        .addConnectionCallbacks(this)
		        .addOnConnectionFailedListener(this)
		        .build();
				m_GoogleApiClient.connect();
			}
		} catch (Exception ex) {
			Log.d(TAG, String.valueOf(ex.getMessage()));
		}
	}

	private showConfigGPSListener showConfigListener = new showConfigGPSListener() {
		@Override
		public void showConfigGPS() {
			Intent gpsOptionsIntent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(gpsOptionsIntent);
		}
	};

	public interface showConfigGPSListener {
		public void showConfigGPS();
	}

	private AddressListener addressListener = new AddressListener() {
		Thread _addressThread = null;

		@Override
		public void location(final double lat, final double lng) {
			// Allows only one lookup thread at a time, so fixes that arrive while a lookup runs
			// are dropped. The first address line is shown on the UI thread.
			if (_addressThread == null || !_addressThread.isAlive()) {
				_addressThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							List<Address> addresses = MainApplication.getApp()
									.getStringFromLocation(lat, lng);
							if (addresses != null) {
								if (addresses.size() > 0) {
									final String strAddress = addresses.get(0)
											.getAddressLine(0);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											m_txtLocation.setText(strAddress);
										}
									});
									Log.i(TAG, strAddress);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				_addressThread.start();
			}
		}
	};

	public interface AddressListener {
		public void location(final double lat, final double lng);
	}

	/**
	 * Disconnects only a live or connecting client, then always drops the reference, so a second
	 * call does nothing.
	 */
	public void LocationClientDisconnect() {
		if( m_GoogleApiClient != null ) {
			
			if(m_GoogleApiClient.isConnected() || m_GoogleApiClient.isConnecting() )
				m_GoogleApiClient.disconnect();
		}
		
		m_GoogleApiClient = null;
    }

	/**
	 * Blocking reverse-geocoding request on the calling thread. It returns one Address per
	 * result's formatted_address, or an empty list when the status is not OK. Network and JSON
	 * errors propagate.
	 */
	public List<Address> getStringFromLocation(double lat, double lng) 
	        throws ClientProtocolException, IOException, JSONException {

	    // The query carries the coordinates, and the default locale is sent as the response
	    // language.
	    String ADDRESS = String.format(Locale.getDefault(), "http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=false&language=" + Locale.getDefault(), lat, lng); 
	    HttpGet httpGet = new HttpGet(ADDRESS);
	    httpGet.setHeader("Content-Type", "application/json; charset=UTF-8");
	    HttpClient client = new DefaultHttpClient();
	    HttpResponse response;
	    StringBuilder stringBuilder = new StringBuilder();

	    response = client.execute(httpGet);
	    HttpEntity entity = response.getEntity();
	    JSONObject jsonObject = new JSONObject();
	    jsonObject = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
	    List<Address> retList = new ArrayList<Address>();

	    if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
	        JSONArray results = jsonObject.getJSONArray("results");
	        for (int i = 0; i < results.length(); i++) {
	            JSONObject result = results.getJSONObject(i);
	            String indiStr = result.getString("formatted_address");
	            Address addr = new Address(Locale.getDefault());
	            addr.setAddressLine(0, indiStr);
	            retList.add(addr);
	        }
	    }

	    return retList;
	}

	@Override
	public void onConnected(Bundle arg0) {
		  // Updates continue until LocationClientDisconnect drops the client.
		  LocationServices.FusedLocationApi.requestLocationUpdates(
                  m_GoogleApiClient, REQUEST, m_locationListener);
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}
}
