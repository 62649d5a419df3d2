package com.soltaza.thechaek.v3.smartpaper;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.Listener.Listener;
import com.soltaza.thechaek.v3.smartpaper.controls.CaptureGuideView;
import com.soltaza.thechaek.v3.smartpaper.data.DetectResult;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;
import com.soltaza.thechaek.v3.smartpaper.editor.GPUImageFilterTools;
import com.soltaza.thechaek.v3.smartpaper.editor.common.EffectBitmapAsyncTask1;
import com.soltaza.thechaek.v3.smartpaper.editor.common.XMBitmapProc;
import com.soltaza.thechaek.v3.smartpaper.libs.XMFileUtil;
import com.soltaza.thechaek.v3.smartpaper.utils.Util;
import com.gun0912.tedpermission.PermissionListener;
import com.okktool.lib.OkkToolProcess;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The activity implements every callback interface itself, so one object receives clicks, surface
 * lifecycle events, shutter and autofocus callbacks, seek bar changes, address and permission
 * results, and sensor events.
 */
public class CaptureScreenActivity_1 extends Activity implements
		View.OnClickListener, SurfaceHolder.Callback, Camera.ShutterCallback,
		Camera.AutoFocusCallback, CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener, Listener.AddressListener,
		SensorEventListener, PermissionListener {

	public static final String TAG = CaptureScreenActivity_1.class.getSimpleName();
	/**
	 * Holds at most one stream; onDestroy releases it and sets the field to null.
	 */
	private SoundPool m_spShutter = new SoundPool(1,
			AudioManager.STREAM_MUSIC, 0);
	/**
	 * These two values are passed to ImageProcessTask.execute through m_nType; cameraOpen picks
	 * one based on m_nToActivity, and doInBackground runs autoCropProcess only for AUTOCROP_PROC.
	 */
	private static final int AUTOCROP_PROC = 9000;
	private static final int PATTERN_PROC = 9009;
	// 프로세스 할 타입 자동보정/패턴검출
	private int m_nType = PATTERN_PROC; 
	/**
	 * surfaceChanged stores the shorter side of the preview surface here and the longer side in
	 * m_nSH; touchFocus and setAutoFocusArea use both as screen dimensions.
	 */
	int m_nSW;
	int m_nSH;
	private static final long AUTO_FOCUS_INTERVAL_MS = 1000L;
	/**
	 * Half-size of the focus rectangle, in the camera's -1000..1000 area coordinates, used by
	 * setAutoFocusArea.
	 */
	private final int FOCUS_RANGE = 128;

	/**
	 * Created in onCreate on the UI thread, so messages from background threads and tasks are
	 * handled on the UI thread.
	 */
	private CaptureScreenActivity_Handler m_handler = null;

	// //////////////////////////////////////////////////////////////////////////////
	// Camera 관련.
	private Camera m_camera = null;
	private Camera.CameraInfo m_camInfo = null;
	/**
	 * Stays -1 until openCameraWithBack records the index of the camera it opened.
	 */
	private int m_nCameraID = -1;

	// //////////////////////////////////////////////////////////////////////////////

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
	private TextView m_txtLocation11 = null;
	private TextView m_txtLocation12 = null;
	

	
	private TextView m_txtCaptureMode = null;
	private ImageButton m_btnCancel = null;
	private Button m_btnCaptureMode = null;
	private ImageButton m_btnCapture = null;
	private RelativeLayout m_mnuCapture = null;

	/**
	 * Filled by ImageProcessTask.onPostExecute on success and reset to empty before each result;
	 * copied into the result intent under IN_NAME_NEEDPATTERN.
	 */
	private String m_strPatternData = "";
	/**
	 * True between surfaceCreated and surfaceDestroyed; init uses it to decide whether to open the
	 * camera now or wait for surfaceCreated.
	 */
	private boolean m_bHasSurface;
	private boolean m_bAutoFocus = true;
	/**
	 * Set by the capture button; in manual mode onAutoFocus takes a picture only while this is
	 * set, and cameraOpen clears it.
	 */
	private boolean m_bReqCapture = false;

	/**
	 * Target path for the saved JPEG, taken from the launching intent; the confirm path writes to
	 * it and the pattern path deletes it.
	 */
	private String m_strSaveFileName = "";
	private int m_nToActivity = 0;
	private ProgressDialog m_progressDialog = null;

	/**
	 * Set by onActivityResult when the confirmation screen returns without RESULT_OK, and consumed
	 * by the next init.
	 */
	private boolean m_bNeedToRetry = false;

	// ///////////////////////////////////////////////////////////////////////////////

	private Camera.Size m_prevSize = null;
	private boolean m_bRealtime = false;
	/**
	 * cameraOpen resets this to true, so every newly opened camera in realtime mode goes through
	 * the delayed first-focus path in onAutoFocus again.
	 */
	boolean m_bFastCapture = true;//두번째 프리뷰프레임에서만 실제 프로세스를 돌린다. 처음프레임에서 카메라밝기값이 없다.


	private int m_nCount = 4;

	/**
	 * Preview frame dimensions from cameraOpen; doInBackground needs them to wrap raw NV21 preview
	 * bytes in a YuvImage.
	 */
	private int m_nPreViewWidth;
	private int m_nPreViewHeight;

	/**
	 * When true, Confirm saves through EffectBitmapAsyncTask1 from the GPU image; when false, it
	 * writes m_bmpOriginal directly.
	 */
	private boolean m_bEffect = false;
	// 밝기,흑백 보정 여부 판단
	private boolean m_bBright = false;
	private boolean m_bBW = false;
	
	private boolean 	m_bLocationPermission = false;

	/*******************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Keeps the screen on while the camera preview is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.v3_activity_capture1);

			m_strSaveFileName = getIntent().getStringExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME);
			// Without the extra, the mode defaults to CAMERA_IN_MAIN; this value later picks
			// PATTERN_PROC or AUTOCROP_PROC in cameraOpen.
			m_nToActivity = getIntent().getIntExtra(XMBMConfig.IN_NAME_CAMERA, XMBMConfig.CAMERA_IN_MAIN);

			m_handler = new CaptureScreenActivity_Handler(this);

			m_btnCapture = (ImageButton) this.findViewById(R.id.m_btnCapture);
			m_btnCapture.setOnClickListener(this);

			m_btnRetry = (ImageButton) this.findViewById(R.id.m_btnRetry);
			m_btnRetry.setOnClickListener(this);
			m_btnConfirm = (Button) this.findViewById(R.id.m_btnConfirm);
			m_btnConfirm.setOnClickListener(this);

			// m_ivDebugView is looked up only in debug mode, so it stays null otherwise, and
			// MSG_DRAW_IMAGE handling depends on it.
			if (MainApplication.DEVELOPER_MODE == XMBMConfig.DEV_MODE.DEBUG) {
				m_ivDebugView = (ImageView) this.findViewById(R.id.m_DebugImg);
				m_ivDebugView.setVisibility(View.VISIBLE);
			}

			m_btnImgBW = (ImageButton) this.findViewById(R.id.m_btnImgBW);
			m_btnImgNormal = (Button) this.findViewById(R.id.m_btnImgNormal);
			m_btnImgBright = (ImageButton) this
					.findViewById(R.id.m_btnImgBright);
			m_btnCancel = (ImageButton) this.findViewById(R.id.m_btnCancel);
			m_txtProcess = (TextView) this.findViewById(R.id.m_txtProcess);

			m_btnCancel.setOnClickListener(this);
			m_btnImgBW.setOnClickListener(this);
			m_btnImgNormal.setOnClickListener(this);
			m_btnImgBright.setOnClickListener(this);
			m_layProcess = (RelativeLayout) this.findViewById(R.id.m_layProcess);
			m_sbValue = (SeekBar) findViewById(R.id.m_sbValue);
			m_ivEffectState = (ImageView) findViewById(R.id.m_ivEffectState);
			m_sbValue.setOnSeekBarChangeListener(CaptureScreenActivity_1.this);
			m_GPUImageView = (GPUImageView) findViewById(R.id.m_gpuimage);

			try {
				m_viewGuider = (CaptureGuideView) findViewById(R.id.m_viewGuide);

			} catch (Exception ex) {
				Log.i(TAG, "EX1: " + ex.getMessage());
			}

			m_mnuCapture = (RelativeLayout) this.findViewById(R.id.submnu_camera);
			m_mnuConfirm = (RelativeLayout) this.findViewById(R.id.submnu_confirm);

			m_txtCaptureMode = (TextView) this.findViewById(R.id.m_txtCaptureMode);
			m_btnCaptureMode = (Button) this.findViewById(R.id.m_btnCaptureMode);
			m_btnCaptureMode.setOnClickListener(this);

			
			m_txtLocation = (TextView) this.findViewById(R.id.m_txtLocation);
			m_txtLocation.setText("");
			
			m_txtLocation11 = (TextView) this.findViewById(R.id.m_txtLocation11);
			m_txtLocation11.setText("");
			
			m_txtLocation12 = (TextView) this.findViewById(R.id.m_txtLocation12);
			m_txtLocation12.setText("");
			
			
			// The mode is stored as a string preference that defaults to "true"; Boolean.valueOf
			// yields true only for "true" (any case), so any other stored value selects manual
			// capture.
			m_bRealtime = Boolean.valueOf(Util.getAppPreferences(this, XMBMConfig.CAMERA_MODE, "true"));


			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			MainApplication.getApp().setDensity(displaymetrics.density);

			// The location lookup runs only when m_nToActivity is non-zero and is delayed by 500
			// ms; the address is fetched right away only when checkPermission reports true, and
			// otherwise onPermissionGranted fetches it later.
			if (m_nToActivity != 0) {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						m_bLocationPermission = MainApplication.getApp().checkPermission(CaptureScreenActivity_1.this
								, CaptureScreenActivity_1.this
								, getResources().getString(R.string.reader_location_permission_message)
								, 103
								, Manifest.permission.ACCESS_COARSE_LOCATION
								, Manifest.permission.ACCESS_FINE_LOCATION
						);
						if(m_bLocationPermission) {
							MainApplication.getApp().getAddress(CaptureScreenActivity_1.this, CaptureScreenActivity_1.this);
						}
					}
				}, 500);

			}

		} catch (Exception ex) {
			// Any setup failure is only logged, and the activity stays open with whatever views
			// were bound before the exception.
			Log.i(TAG, String.valueOf(ex.getMessage()));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestory");
		// Released here rather than in onPause, because the pool is created once per activity
		// instance in a field initializer.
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
			// Autofocus is cancelled before the camera is released, so no focus callback arrives
			// for a released camera.
			stopAutoFocus();
			// Without a surface, the holder callback is removed so that a later surfaceCreated
			// does not open the camera while the activity is paused; init adds the callback again.
			if (!m_bHasSurface) {
				SurfaceView surfaceView = (SurfaceView) findViewById(R.id.m_previewView);
				SurfaceHolder surfaceHolder = surfaceView.getHolder();
				surfaceHolder.removeCallback(this);
			}
			if (m_imageProcessTask != null) {
				// Cancels the in-flight processing with interruption; onCancelled then recycles
				// the task's bitmaps.
				m_imageProcessTask.cancel(true);
				m_imageProcessTask = null;
			}
			if (m_camera != null) {
				// In realtime mode the buffered preview callback is detached first, so no frame is
				// delivered during stopPreview and release.
				if(m_bRealtime) {
					m_camera.setPreviewCallbackWithBuffer(null);
				}
				m_camera.stopPreview();
				m_camera.release();
				m_camera = null;
			}
			// The location client is disconnected on every pause; it is reconnected only through a
			// new getAddress call.
			MainApplication.getApp().LocationClientDisconnect();
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}


	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		try {
			// Each resume restarts the camera through init, because onPause released it.
			init();

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resets the capture UI and starts opening the camera, either right away or once the surface
	 * exists; the capture button stays disabled until cameraOpen or the no-surface branch enables
	 * it.
	 */
	public void init() {
		m_txtProcess.setText("");
		m_viewGuider.setCaptureState(CaptureGuideView.FocusState.Hide);
		m_btnCapture.setEnabled(false);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.m_previewView);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// With an existing surface, initCamera opens the camera asynchronously; in the other
		// branch startAutoFocus does nothing while m_camera is still null, because it checks for
		// null first.
		if (m_bHasSurface) {
			// Activity was paused but not stopped, so the surface still exists.
			// Therefore
			// surfaceDestroyed() won't be called, and we can init the camera
			// here.
			initCamera(surfaceHolder);

		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			m_btnCapture.setEnabled(true);
			startAutoFocus();
		}
		surfaceView.setVisibility(View.VISIBLE);

		// The flag is cleared before performClick because the retry branch calls init again; if it
		// stayed set, that nested init would click retry once more.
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
			// Capture does not shoot right away: it marks the request and starts autofocus, and
			// onAutoFocus takes the picture only in manual mode and only when focus succeeds.
			if (v == m_btnCapture) {
				// The mode switch is disabled so the camera is not released while a capture is
				// pending; cameraOpen enables it again.
				m_btnCaptureMode.setEnabled(false);
				m_viewGuider.setCaptureState(CaptureGuideView.FocusState.Ing);
				m_bReqCapture = true;
				startAutoFocus();

				Log.i(TAG, "onClick: Capture Button(m_btnCapture)");

			} else if (v == m_btnCancel) {
				finish();

			} else if (v == m_btnRetry) {
				try {

					// Retry hides the result, drops any effect and reopens the camera through
					// init, which shows the capture menu again once cameraOpen runs.
					m_GPUImageView.setVisibility(View.INVISIBLE);
					m_bBW = m_bBright = m_bEffect = false;
					switchFilterTo(new GPUImageFilter());

					init();

				} catch (Exception ex) {
					Log.i(TAG, "EX1: " + ex.getMessage());
				}

			} else if (v == m_btnConfirm) {
				// Disabled first so a second tap cannot start another save or finish twice.
				m_btnConfirm.setEnabled(false);

				if (m_bEffect) {
					try {

						// The effect path renders the filtered GPU image and saves it in the
						// background; its JOB_FILESAVE message reaches the handler, which sets the
						// result and finishes.
						EffectBitmapAsyncTask1 effectAsyncTask = new EffectBitmapAsyncTask1(
								CaptureScreenActivity_1.this, m_strSaveFileName,
								m_GPUImageView.getGPUImage(),
								XMBMConfig.JOB_FILESAVE,
								m_handler);
						effectAsyncTask.execute();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else {
					// The unfiltered bitmap is written as a quality-100 JPEG and recycled once it
					// is compressed, so m_bmpOriginal is unusable after this branch.
					FileOutputStream fs = new FileOutputStream(m_strSaveFileName);
					m_bmpOriginal.compress(Bitmap.CompressFormat.JPEG, 100, fs);
					m_bmpOriginal.recycle();

					fs.flush();
					fs.close();

					Intent intentMe = getIntent();
					intentMe.putExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME,
							m_strSaveFileName);
					intentMe.putExtra(XMBMConfig.IN_NAME_NEEDPATTERN,
							m_strPatternData);

					CaptureScreenActivity_1.this.setResult(RESULT_OK, intentMe);
					finish();

				}

			} else if (v.getId() == R.id.m_btnFlash) {
				// Toggles only between OFF and TORCH; any mode other than OFF switches to OFF, and
				// every exception here, including one from a camera with no flash mode, is
				// ignored.
				try {
					Camera.Parameters p = m_camera.getParameters();
					if (p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					} else {
						p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					}
					m_camera.setParameters(p);
				} catch (Exception ex) {
				}

			} else if (v == m_btnCaptureMode) {
				// Switching modes tears the camera down completely: focus, preview and any task
				// are stopped before release, then initCamera reopens it and cameraOpen applies
				// the new mode's buffer and labels.
				m_btnCaptureMode.setEnabled(false);
				stopAutoFocus();
				m_camera.stopPreview();
				if (m_imageProcessTask != null) {
					// Cancelled without interruption, because the preview has already stopped and
					// the task only needs its result to be discarded.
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
				// The new mode is persisted so the next onCreate starts in it.
				Util.setAppPreferences(this, XMBMConfig.CAMERA_MODE, String.valueOf(m_bRealtime));
				initCamera();

			} else if (v == m_btnImgNormal) {
				
				// Acts only while an effect is active: it resets to a plain filter, reloads the
				// untouched original and slides the adjustment panel away.
				if(m_bEffect) {
					m_bBW = false;
					m_bBright = false;
					m_bEffect = false;
					switchFilterTo(new GPUImageFilter());
					
					m_GPUImageView.setImage(m_bmpOriginal);

					
					if(m_layProcess.getVisibility() == View.VISIBLE) {
						m_layProcess.startAnimation(AnimationUtils.loadAnimation(
								this, R.anim.slide_down_out));
						m_layProcess.setVisibility(View.GONE);
					}
				}
				

			} else if (v == m_btnImgBright) {
				
				// Ignored when brightness is already active, so repeated taps keep the slider
				// position.
				if(!m_bBright) {
					m_bBW = false;
					m_bBright = true;
					m_bEffect = true;
					m_ivEffectState.setImageResource(R.drawable.bright);
					switchFilterTo(new GPUImageBrightnessFilter(0.0f));
					

					// setProgress reaches onProgressChanged when the value changes, which applies
					// the position through m_FilterAdjuster for the new filter.
					m_sbValue.setProgress(50);
					m_layProcess.setVisibility(View.VISIBLE);
				}
				
				
			} else if (v == m_btnImgBW) {
				
				// Same pattern as brightness, with a sketch filter and a different starting slider
				// position.
				if(!m_bBW) {
					m_bBW = true;
					m_bBright = false;
					m_bEffect = true;
					m_ivEffectState.setImageResource(R.drawable.bw);
					switchFilterTo(new GPUImageSketchFilter());

					m_sbValue.setProgress(20);
					m_layProcess.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Replaces the filter only when none is set or the class differs, so a repeated request for
	 * the same effect keeps the current filter and adjuster. For example, a sketch filter replaces
	 * a brightness filter, but a plain GPUImageFilter requested while a plain one is active
	 * changes nothing; a null filter is ignored once m_Filter is set.
	 */
	private void switchFilterTo(final GPUImageFilter filter) {
		if (m_Filter == null || (filter != null && !m_Filter.getClass().equals(filter.getClass()))) {
			m_Filter = filter;
			m_GPUImageView.setFilter(m_Filter);
			m_FilterAdjuster = new GPUImageFilterTools.FilterAdjuster(m_Filter);
            m_GPUImageView.requestRender();
		}
	}
	
	

	/*********************************************************************************/
	/*********************************************************************************/

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		Log.i(TAG, "surfaceChanged");
		// Normalizes orientation: 1080x1920 and 1920x1080 both give m_nSW = 1080 and m_nSH = 1920.
		m_nSW = width > height ? height : width;
		m_nSH = height > width ? height : width;

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// The guard makes sure repeated surfaceCreated calls open the camera only once per surface
		// lifetime.
		if (!m_bHasSurface) {
			m_bHasSurface = true;
			initCamera(holder);

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		// Only the flag changes here; camera release is left to onPause and the result handler.
		m_bHasSurface = false;

	}

	/**************************************************************************************/
	/**************************************************************************************/

	protected void initCamera() {
		// Used when the mode changes; it makes the preview visible again, since the result handler
		// may have hidden it.
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.m_previewView);
		surfaceView.setVisibility(View.VISIBLE);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		initCamera(surfaceHolder);
	}

	/**
	 * The holder is only checked for null; cameraOpen later looks up the preview surface from the
	 * view itself and attaches it.
	 */
	protected void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}


		// Cancelable progress dialog, dismissed by cameraOpen once the camera is configured.
		m_progressDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.MSG_CAMERA_SETTING), true, true);

        // Camera.open can block, so it runs on a worker thread; the outcome always comes back as
        // MSG_CA_CAMERA_OPENED, with arg1 1 for success and 0 for failure, plus the exception
        // message in obj when opening threw.
        new Thread() {
            public void run() {
                try {
                    m_camera = openCameraWithBack();
                    Message msg = new Message();
                    msg.what = XMBMConfig.MSG_CA_CAMERA_OPENED;
                    if (m_camera != null) {
                        msg.arg1 = 1;
                    } else {
                        msg.arg1 = 0;
                    }
                    m_handler.sendMessage(msg);

                } catch (Exception ex) {
                    Log.i(TAG, "EX1: " + ex.getMessage());
                    Message msg = new Message();
                    msg.what = XMBMConfig.MSG_CA_CAMERA_OPENED;
                    msg.arg1 = 0;
                    msg.obj = ex.getMessage();
                    m_handler.sendMessage(msg);
                }

            }
        }.start();

	}

	public Camera openCameraWithBack() {

		// Find the ID of the default camera
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// The loop leaves index at the first back-facing camera, or at the camera count when there
		// is none, and the fallback branch below relies on that.
		int index = 0;
		for (; index < Camera.getNumberOfCameras(); index++) {

			Camera.getCameraInfo(index, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				m_nCameraID = index;
				break;
			}
		}

		int numberOfCameras = Camera.getNumberOfCameras();
		// With no cameras this returns null, so the handler receives arg1 0, shows a toast and
		// finishes.
		if (numberOfCameras == 0) {
			Log.w(TAG, "No cameras!");
			return null;
		}
		Camera camera;
		if (index < numberOfCameras) {
			Log.i(TAG, "Opening camera #" + index);
			camera = Camera.open(index);

		} else {

			Log.i(TAG, "No camera facing back; returning camera #0");
			// Without a back camera, camera 0 is used and recorded as the current ID.
			camera = Camera.open(0);
			m_nCameraID = 0;

		}

		// Caches the info of the opened camera so it is available after opening.
		m_camInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(m_nCameraID, m_camInfo);

		return camera;
	}

	/**********************************************************************************/
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		Log.i(TAG, "onAutoFocus: " + success);

		// In realtime mode, focus completion feeds preview frames instead of taking a picture.
		if(m_bRealtime) {

			if(true) {
				boolean bSetFlash = false;
				
				try {
					Camera.Parameters param = m_camera.getParameters();
					String strMode = param.getFlashMode();
					// A flash set to ON is switched to TORCH for the frame, and restored further
					// below after the buffer is queued.
					if(strMode != null && strMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
						bSetFlash = true;
						param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						m_camera.setParameters(param);
					}
					
					// First focus after cameraOpen: it waits 500 ms, starts a second focus and
					// attaches the buffered preview callback without queuing a buffer. No frame
					// arrives until the second onAutoFocus takes the other branch and queues
					// m_bytePreviewBuffer. The early return skips the m_bFocusCall reset, which
					// the second completion performs.
					if(m_bFastCapture) {
						Thread.sleep(500);
						m_bFastCapture = false;
						startAutoFocus();
						m_camera.setPreviewCallbackWithBuffer(m_cbPreview);
						return;
						
					} else {
						// One queued buffer yields one preview frame for m_cbPreview; the handler
						// queues it again after each failed detection, which keeps the realtime
						// loop going.
						m_camera.addCallbackBuffer(m_bytePreviewBuffer);
						if(bSetFlash) {
							param.setFlashMode(strMode);
							m_camera.setParameters(param);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			m_viewGuider.setCaptureState(CaptureGuideView.FocusState.End);
			
		} else {
			// In manual mode a picture is taken only when a capture was requested and focus
			// succeeded; after a failed focus m_bReqCapture stays set, so a later successful focus
			// from a touch or shake takes the picture.
			if (m_bReqCapture) {
				if (success) {
					try {
						m_viewGuider.setCaptureState(CaptureGuideView.FocusState.End);
						// Short pause after the guide shows the focused state, before the shutter
						// is triggered.
						TimeUnit.MILLISECONDS.sleep(200);
						m_camera.takePicture(this, null, null, m_cbPicture_JPEG);

					} catch (Exception ex) {
						Log.d(TAG, String.valueOf(ex.getMessage()));
					}
				}
			}
			m_viewGuider.setCaptureState(CaptureGuideView.FocusState.Hide);
		}
		
		// Cleared here so onSensorChanged can trigger another focus once this one completes.
		m_bFocusCall = false;
	}

	@Override
	public void onShutter() {
		Log.i(TAG, "onShutter");
	}

	/**********************************************************************************/
	private Camera.PreviewCallback m_cbPreview = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Log.i(TAG, "PreviewCallback");
			try
			{
				Log.i(TAG, String.format("onPreviewFrame IN"));

				// Each frame replaces the previous task: the old one is cancelled without
				// interruption, so its result is discarded when it finishes.
				if(m_imageProcessTask != null) {
					m_imageProcessTask.cancel(false);
					m_imageProcessTask = null;
				}

				// The frame bytes are the shared m_bytePreviewBuffer, which is not queued again
				// until the handler gets this task's result.
				m_imageProcessTask = new ImageProcessTask(	data, true);
				m_imageProcessTask.execute(m_nType);
				
				camera.getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);	
				m_viewGuider.setCaptureState(CaptureGuideView.FocusState.Hide);
				
				Log.i(TAG, String.format("onPreviewFrame OUT"));

			} catch(Exception ex)
			{
				Log.d(TAG, "qwqwqwqwqw");
				Log.e(TAG,String.valueOf(ex.getMessage()));
			}

		}
	};

	private Camera.PictureCallback m_cbPicture_JPEG = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.i(TAG, "onPictureTaken: JPG");
			// Focus and preview are stopped before processing, so a still capture is processed
			// once and no further frames compete with it.
			stopAutoFocus();
			m_camera.stopPreview();
			m_camera.cancelAutoFocus();
			
			if (m_imageProcessTask != null) {
				m_imageProcessTask.cancel(false);
				m_imageProcessTask = null;
			}

			m_imageProcessTask = new ImageProcessTask(data, false);
			m_imageProcessTask.execute(m_nType);

			m_viewGuider.setCaptureState(CaptureGuideView.FocusState.Hide);

		}
	};

	/*******************************************************************************/
	/********************************************************/

	/********************************************************/
	private ImageProcessTask m_imageProcessTask = null;


	private GPUImageFilter m_Filter = new GPUImageFilter();
	private GPUImageFilterTools.FilterAdjuster m_FilterAdjuster;
	private GPUImageView m_GPUImageView;


	private Bitmap m_bmpOriginal = null;

	private Listener.AddressListener m_addressListener = null;

	/**
	 * Converts one camera image (a raw preview frame or a JPEG still) into a portrait bitmap off
	 * the UI thread, optionally auto-crops it, and reports through a handler message. Bitmaps it
	 * creates are recycled in onCancelled or onPostExecute unless they are handed to the handler.
	 */
	private class ImageProcessTask extends
			AsyncTask<Integer, Object, Boolean> {
		long _lSTime;
		long _lETime;
		int _nType = PATTERN_PROC;

		Bitmap _jobBitmap = null;
		Bitmap _rtnBitmap = null;

		String _strPattern = "";

		int _nDayOfYear = -1;
		
		boolean _bRealTime = false;
		byte[] _data = null;
		ProgressDialog _progressDlg = null;

		public ImageProcessTask(byte[] data, boolean bRealTime) {
			// Requests a garbage collection before each new task, since each task decodes and
			// scales full-size bitmaps.
			System.gc();
			_data = data;
			_bRealTime = bRealTime;
		}

		/************************************************************************/
		@Override
		protected void onCancelled(Boolean result) {
			// A cancelled task recycles both bitmaps, because nothing receives its result.
			if (_jobBitmap != null && !_jobBitmap.isRecycled()) {
				_jobBitmap.recycle();
			}
			if (_rtnBitmap != null && !_rtnBitmap.isRecycled()) {
				_rtnBitmap.recycle();
			}
			System.gc();
			super.onCancelled(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A still capture blocks the screen with a progress dialog, while the realtime loop
			// only animates the status text so the preview stays usable.
			if(!_bRealTime)
				_progressDlg = ProgressDialog.show(CaptureScreenActivity_1.this
						, ""
						, getResources().getString(R.string.MSG_IMG_AUTOCROP));

			else
			{
				Animation anim = AnimationUtils.loadAnimation(CaptureScreenActivity_1.this, R.anim.text_alpha);
				m_txtProcess.setVisibility(View.VISIBLE);
				m_txtProcess.startAnimation(anim);
			}
		}

		@Override
		protected Boolean doInBackground(Integer... args) {
			boolean bResult = false;
			_nType = (int) args[0];
			_lSTime = System.currentTimeMillis();
			try {
				if (_bRealTime) {
					// The preview frame is read as NV21 at the preview size and encoded to JPEG
					// over m_ImgArea, which cameraOpen sets to the full frame, so it can be
					// decoded into a Bitmap.
					YuvImage image = new YuvImage(_data, ImageFormat.NV21, m_nPreViewWidth, m_nPreViewHeight, null);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					image.compressToJpeg(m_ImgArea, 100, out);

					long _lSTime1 = System.currentTimeMillis();
					_jobBitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
					// Scales to the capture rectangle with width and height swapped, because the
					// next step rotates by 90 degrees; the result ends up DEF_CAPTURE_RECT.width()
					// wide and DEF_CAPTURE_RECT.height() high.
					_jobBitmap = Bitmap.createScaledBitmap(_jobBitmap, XMBMConfig.DEF_CAPTURE_RECT.height(), XMBMConfig.DEF_CAPTURE_RECT.width(), true);
					_jobBitmap = OkkToolProcess.rotateImage90(_jobBitmap, 90);
					long _lETime1 = System.currentTimeMillis();
					Log.i(TAG, "YuvImage  Time 00: " + (_lETime1 - _lSTime1));

					out.close();
					
				} else {

					long lS = System.currentTimeMillis();
					BitmapFactory.Options opts = new BitmapFactory.Options();

					// A bounds-only decode reads the JPEG size without allocating pixels.
					opts.inJustDecodeBounds = true;

					BitmapFactory.decodeByteArray(_data, 0,
							_data.length, opts);
					
					int nH = opts.outHeight;
					int nW = opts.outWidth;
					
					// Forces portrait orientation before the sample size is computed: a 4000x3000
					// JPEG gives outHeight 4000 and outWidth 3000, and a square image gives its
					// width for both.
					opts.outHeight = nH > nW ? nH: nW;
					opts.outWidth = nH >= nW ? nW : nH;

					int nSampleSize = XMBitmapProc.calculateInSampleSize(opts,
							XMBMConfig.DEF_CAPTURE_RECT.width(), XMBMConfig.DEF_CAPTURE_RECT.height());

					Log.d(TAG,"SampleSize: "+nSampleSize);
					opts.inJustDecodeBounds = false;

					// Subsampling decodes the still image at a reduced resolution near the capture
					// rectangle, instead of at full sensor size.
					opts.inSampleSize = nSampleSize;
					opts.inPurgeable = true;
					opts.inTempStorage = new byte[32 * 1024];

					_jobBitmap = BitmapFactory.decodeByteArray(_data,
							0, _data.length, opts);
					// Still images are rotated 90 degrees, matching the display orientation that
					// cameraOpen sets.
					_jobBitmap = OkkToolProcess.rotateImage90(_jobBitmap, 90);

					long lE = System.currentTimeMillis();
					Log.i(TAG, "Bitmap Type Time 00: " + (lE - lS));
					
				}


				
				// Only AUTOCROP_PROC runs processing here; for PATTERN_PROC, or when any step
				// throws, the task returns false.
				if (_nType == AUTOCROP_PROC) {
					bResult = autoCropProcess();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return bResult ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.d("TEST", "onPostExecute Start");

			// The working bitmap is no longer needed; any output goes to the handler through
			// _rtnBitmap.
			if (_jobBitmap != null && !_jobBitmap.isRecycled()) {
				_jobBitmap.recycle();
			}

			Message msg = new Message();
			DetectResult dr1 = new DetectResult();
			// Crop result: on success the cropped bitmap and the pattern go out, and m_bDetect is
			// set only for a non-blank pattern. On failure a still capture still sends its bitmap
			// for display, while a realtime frame recycles it, because the handler only queues the
			// next buffer.
			if (_nType == AUTOCROP_PROC) {
				msg = new Message();
				msg.what = XMBMConfig.MSG_IMGPROC_CROP_RESULT;
				m_strPatternData = "";
				
				if (result) {
					dr1.m_bmResult = _rtnBitmap;

					dr1.m_strPattern = m_strPatternData = _strPattern;
					
					if(_strPattern.trim().length() > 0) {
						dr1.m_bDetect = true;
					}

					msg.arg1 = 1;
				} else {
					msg.arg1 = 0;
					if(!_bRealTime) {
						dr1.m_bmResult = _rtnBitmap;
					} else {
						if (_rtnBitmap != null && !_rtnBitmap.isRecycled()) {
							_rtnBitmap.recycle();
						}
					}
				}

				msg.obj = dr1;
				m_handler.sendMessage(msg);

			} else {
				// Pattern result: on success a fresh DetectResult with the pattern replaces the
				// empty one.
				msg = new Message();
				msg.what = XMBMConfig.MSG_PATTERN_DETECT_RESULT;
				m_strPatternData = "";
				
				if (result) {
					msg.obj = dr1;
					dr1 = new DetectResult();
					dr1.m_bDetect = true;
					dr1.m_strPattern = m_strPatternData = _strPattern;
					msg.obj = dr1;
					msg.arg1 = 1;

				} else {

					msg.arg1 = 0;
				}

				m_handler.sendMessage(msg);
				
				// The file at the save path is deleted after every pattern result, whether it
				// succeeded or failed.
				XMFileUtil.DeleteRecursive(m_strSaveFileName);

			}
			
			Log.d("TEST", "onPostExecute End");
			
			_lETime = System.currentTimeMillis();

			Log.i(TAG, "Pattern Proc Time : " + (_lETime - _lSTime));

			// Only still captures opened a dialog in onPreExecute, so only they need one
			// dismissed.
			if(!_bRealTime) {
				if (_progressDlg != null && _progressDlg.isShowing()) {
					_progressDlg.cancel();
					_progressDlg = null;
				}
			}
			System.gc();
		}

		/**
		 * Allocates the output bitmap at DEF_CAPTURE_RECT size for OkkToolProcess to fill from
		 * _jobBitmap, then reads the page pattern after the crop call; the pattern is stored even
		 * when the crop returns false.
		 */
		public boolean autoCropProcess() {
			Log.d(TAG, "autoCropProcess Start");
			_rtnBitmap = Bitmap.createBitmap(XMBMConfig.DEF_CAPTURE_RECT.width(), XMBMConfig.DEF_CAPTURE_RECT.height(),
					Bitmap.Config.ARGB_8888);

			boolean bResult = OkkToolProcess.getAutoCropImage(_jobBitmap, _rtnBitmap);
			_strPattern = OkkToolProcess.getPagePattern();
			Log.d(TAG, "autoCropProcess End");
			return bResult;
		}
	}


	
	

	/**
	 * Runs on the UI thread where it was created, and routes every background result (camera
	 * opened, crop or pattern result, file saved, debug image) to the UI and camera state.
	 */
	public class CaptureScreenActivity_Handler extends Handler {
		private Context m_context = null;

		public CaptureScreenActivity_Handler(Context context) {
			m_context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == XMBMConfig.MSG_IMGPROC_CROP_RESULT) {
				
				try
				{
					// The location client is disconnected whenever a crop result arrives.
					MainApplication.getApp().LocationClientDisconnect();
					// A failed realtime frame only queues the buffer again, so the next preview
					// frame starts another ImageProcessTask; any other outcome ends capturing.
					if (m_bRealtime && msg.arg1 == 0) {
						m_camera.addCallbackBuffer(m_bytePreviewBuffer);
						
					} else {
						m_txtProcess.clearAnimation();
						DetectResult dr = (DetectResult) msg.obj;


						if (msg.arg1 == 1) {
							
							m_txtProcess.setText(R.string.TEXT_CAPTURE_AC_SUCCESS);
							
				
						} else {
							m_txtProcess.setText(R.string.TEXT_CAPTURE_AC_FAIL);
						}

						// The shown bitmap becomes the one Confirm saves, or the one the effects
						// filter.
						m_bmpOriginal = dr.m_bmResult;
						m_mnuConfirm.setVisibility(View.VISIBLE);
						m_mnuCapture.setVisibility(View.INVISIBLE);

						m_GPUImageView.setVisibility(View.VISIBLE);
						m_GPUImageView.setImage(m_bmpOriginal);
						// The camera is released once a result is shown; Retry or a mode switch
						// reopens it through init or initCamera.
						stopAutoFocus();
						 if (m_camera != null) {
							if(m_bRealtime) {
								m_camera.setPreviewCallbackWithBuffer(null);
							}
							 m_camera.stopPreview();
							 m_camera.release();
							 m_camera = null;
						 }

						SurfaceView surfaceView = (SurfaceView) findViewById(R.id.m_previewView);
						surfaceView.setVisibility(View.INVISIBLE);

						// Without a live surface, the holder callback is removed so that a new
						// surface does not reopen the camera behind the result screen.
						if (!m_bHasSurface) {
							SurfaceHolder surfaceHolder = surfaceView.getHolder();
							surfaceHolder.removeCallback(CaptureScreenActivity_1.this);
						}
					}
				}catch (Exception ex)
				{
					ex.getStackTrace();
					Log.e(TAG,String.valueOf(ex.getMessage()));
				}

			} else if (msg.what == XMBMConfig.MSG_PATTERN_DETECT_RESULT) {

				if (msg.arg1 == 1) {
					// A detected pattern triggers Confirm automatically, which saves m_bmpOriginal
					// and returns the pattern string.
					onClick(m_btnConfirm);
					
				} else {
					if(m_bRealtime) {
						m_camera.addCallbackBuffer(m_bytePreviewBuffer);
					} else {
						m_txtProcess.setText(R.string.TEXT_CAPTURE_DP_FAIL);
						m_btnConfirm.setVisibility(View.INVISIBLE);
					}
				}
				m_txtProcess.clearAnimation();

			} else if (msg.what == XMBMConfig.MSG_IMGREADY_END) {
				// In book-making mode this message does not finish the activity.
				if (m_nToActivity != XMBMConfig.CAMERA_IN_BOOKMAKE) {
					Intent intentMe = getIntent();
					intentMe.putExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME,
							m_strSaveFileName);
					intentMe.putExtra(XMBMConfig.IN_NAME_NEEDPATTERN,
							m_strPatternData);
					CaptureScreenActivity_1.this.setResult(RESULT_OK, intentMe);
					finish();
				}

			} else if (msg.what == XMBMConfig.MSG_CA_CAMERA_OPENED) {
				// Camera setup continues on the UI thread only after a successful open; a failure
				// ends the activity with a toast.
				if (msg.arg1 == 1) {
					cameraOpen();
				} else {
					Toast.makeText(m_context,
							"Failed to open camera: " + (String) msg.obj,
							Toast.LENGTH_LONG).show();
					CaptureScreenActivity_1.this.finish();
				}

			} else if (msg.what == XMBMConfig.MSG_DRAW_IMAGE) {
				Bitmap btm = (Bitmap) msg.obj;
				// Works only in debug mode, where onCreate bound m_ivDebugView.
				m_ivDebugView.setImageBitmap(btm);
				

			} else if (msg.what == XMBMConfig.JOB_THUMBNAIL) {

				if (msg.obj != null) {
					m_GPUImageView.setImage((Bitmap) msg.obj);
				}

			} else if (msg.what == XMBMConfig.JOB_FILESAVE) {

				// Reached after EffectBitmapAsyncTask1 has written the filtered image, so the
				// caller receives the same path and the current pattern.
				Intent intentMe = getIntent();
				intentMe.putExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME, m_strSaveFileName);
				intentMe.putExtra(XMBMConfig.IN_NAME_NEEDPATTERN, m_strPatternData);

				CaptureScreenActivity_1.this.setResult(RESULT_OK, intentMe);
				finish();
			}

			super.handleMessage(msg);
		}
	}

	/***************************************************************************************************************************/
	public byte[] m_bytePreviewBuffer = null;
	private Rect m_ImgArea = null;
	/**
	 * Sizes the single callback buffer for the current preview format. For YV12, each stride is
	 * aligned to 16: a 1280x720 preview gives yStride 1280 and uvStride 640, so 921600 + 2 x
	 * 230400 = 1382400 bytes, while a 1000-pixel width pads yStride to 1008 and uvStride to 512.
	 */
	private byte[] previewBuffer()
	{
	    Log.d("Function", "previewBuffer iniciado");

	    Camera.Parameters mParams = m_camera.getParameters();//camera가 전역변수가 아닌경우에는 camera를 다른 매개변수로 대체.
	    Camera.Size mSize = mParams.getPreviewSize();
	    Log.d("Function", "previewBuffer: preview size="+mSize.height+" "+mSize.width);

	    int mImageFormat = mParams.getPreviewFormat();
	    byte[] mBuffer;
	    if (mImageFormat == ImageFormat.YV12) {
	        //YV12 is YCrCb planar and the total number of bits for the view is:
	        //bitsPerPixel = bitsPerPixel + 2.0 * (bitsPerPixel * 0.25) = 12 -> this is the 12 in the equation below.

	        int yStride   = (int) Math.ceil(mSize.width / 16.0) * 16;
	        int uvStride  = (int) Math.ceil( (yStride / 2) / 16.0) * 16;
	        int ySize     = yStride * mSize.height;
	        int uvSize    = uvStride * mSize.height / 2;
	        int bufferSize = ySize + uvSize * 2;

	        mBuffer = new byte[bufferSize];
	        Log.d("Function","previewBuffer: buffer size="+Integer.toString(bufferSize));

	    } else {
	        // Other formats use their bits per pixel; NV21 at 1280x720 gives 1280 x 720 x 12 / 8 =
	        // 1382400 bytes.
	        int bitsPerPixel = ImageFormat.getBitsPerPixel(mImageFormat);
	        int bufferSize = (int) (mSize.height * mSize.width * (bitsPerPixel / 8.0f));
	        mBuffer = new byte[bufferSize];
	        Log.d("Function","previewBuffer: buffer size="+Integer.toString(bufferSize));
	    }

	    return mBuffer;
	}
	
	
	/**
	 * State for the accelerometer low-pass filter in onSensorChanged; the gravity estimate starts
	 * at zero.
	 */
	float[] m_gravity_data = new float[3];
	float[] m_accel_data = new float[3];
	
	DecimalFormat m_format = new DecimalFormat();
	/**
	 * True from the moment a shake triggers focus until onAutoFocus completes, so shakes do not
	 * stack focus requests.
	 */
	boolean m_bFocusCall = false;
	/********************************************************************************************************************/
	/********************************************************************************************************************/
	private Camera.Parameters setSize1(Camera.Parameters parameters) {

        Log.d("TEST", "preview");

        Log.i("<<picture>>", "W:" + parameters.getPictureSize().width + "H:" + parameters.getPictureSize().height);
        Log.i("<<preview>>", "W:" + parameters.getPreviewSize().width + "H:" + parameters.getPreviewSize().height);

        // These stay 0 when no common divisor exists, so only a picture size that also has no
        // common divisor will match.
        int nWidthSum = 0;
        int nHeightSum = 0;

        int preWidth = parameters.getPreviewSize().width;
        int preHeight = parameters.getPreviewSize().height;

        int soin = 2;
        int Result;
        int Result2;
        while (preWidth >= soin && preHeight >= soin) {
            Result = preWidth % soin;
            Result2 = preHeight % soin;
            if (Result == 0 && Result2 == 0) {

                nWidthSum = preWidth / soin;
                nHeightSum = preHeight / soin;

                Log.i(TAG, "PreviewWidth :" + preWidth + "/" + soin + "결과:" + nWidthSum + "나머지:" + Result);
                Log.i(TAG, "PreviewHeight :" + preHeight + "/" + soin + "결과:" + nHeightSum + "나머지:" + Result2);

                preWidth = nWidthSum;
                preHeight = nHeightSum;
            } else
                soin++;
        }

        System.out.println("최종결과 " + nWidthSum + ":" + nHeightSum);

        List<Camera.Size> Picturesizes = parameters.getSupportedPictureSizes();
        // Picture sizes are tried in the order getSupportedPictureSizes returns them, and the
        // first ratio match wins.
        for (Camera.Size size_2 : Picturesizes) {

            int picWidth = size_2.width;
            int picHeight = size_2.height;

            int preWidth2 = 0;
            int preHeight2 = 0;

            soin = 2;
            while (picWidth >= soin && picHeight >= soin) {
                Result = picWidth % soin;
                Result2 = picHeight % soin;
                if (Result == 0 && Result2 == 0) {
                    preWidth2 = picWidth / soin;
                    preHeight2 = picHeight / soin;

                    Log.i(TAG, "PictureWidth :" + picWidth + "/" + soin + "결과:" + preWidth2 + "나머지:" + Result);
                    Log.i(TAG, "PictureHeight :" + picHeight + "/" + soin + "결과:" + preHeight2 + "나머지:" + Result2);

                    picWidth = preWidth2;
                    picHeight = preHeight2;
                } else
                    soin++;
            }

            Log.i(TAG, "최종결과 " + nWidthSum + ":" + nHeightSum);

            // On a match, the picture size changes and the reduced ratio is stored under custom
            // keys, which cameraOpen reads back for the guide frame.
            if (preWidth2 == nWidthSum && preHeight2 == nHeightSum) {
                Log.i(TAG, "최종결과 " + size_2.width + ":" + size_2.height);

                parameters.setPictureSize(size_2.width, size_2.height);
                parameters.set(XMBMConfig.PREVIEW_WIDTH, nWidthSum);
                parameters.set(XMBMConfig.PREVIEW_HEIGHT, nHeightSum);
                break;
            }
        }

        return parameters;
    }

	/***************************************************************************************************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the confirmation screen returns OK, this activity passes on the pattern it returned
		// and finishes. Otherwise onResume, which follows, runs init and performs a retry.
		if (requestCode == XMBMConfig.AR_CONFIRM1) {
			if (resultCode == RESULT_OK) {
				Intent intentMe = getIntent();
				intentMe.putExtra(XMBMConfig.IN_NAME_CAPTUREFILENAME,
						m_strSaveFileName);
				intentMe.putExtra(XMBMConfig.IN_NAME_NEEDPATTERN,
						data.getStringExtra(XMBMConfig.IN_NAME_NEEDPATTERN));
				CaptureScreenActivity_1.this.setResult(RESULT_OK, intentMe);
				finish();

			} else {
				m_bNeedToRetry = true;
			}
		}
	}

	/***************************************************************************************************************************/
	public synchronized void startAutoFocus() {
		m_bAutoFocus = true;
		
		try
        {
            if (m_camera != null) {
                m_viewGuider.setCaptureState(CaptureGuideView.FocusState.Ing);
                m_camera.autoFocus(this);
                
            }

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
	 * Errors are ignored, and the flag is cleared even when no camera is open.
	 */
	public synchronized void stopAutoFocus() {
		try {
            if (m_camera != null) {
                m_viewGuider.setCaptureState(CaptureGuideView.FocusState.End);
                m_camera.cancelAutoFocus();

            }
        } catch (Exception ex) {
        }
        m_bAutoFocus = false;
	}

	/**
	 * Runs on the UI thread after the worker thread opened m_camera, and applies preview and
	 * picture sizes, orientation, flash, focus mode and capture mode. It then starts the preview
	 * and focuses the screen center; any exception is logged and the rest of the setup is skipped.
	 */
	private void cameraOpen() {
		try
		{
		Log.d("TEST", "cameraOpen Start");
		
		Camera.Parameters params = m_camera.getParameters();
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		// Sorts by pixel count, largest first, so 640x480 (307200) comes before 320x240 (76800),
		// and the first element is the largest size.
		Collections.sort(sizes, new Comparator<Camera.Size>() {
	        public int compare(final Camera.Size a, final Camera.Size b) {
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
		
		List<Camera.Size> sizeCamera = params.getSupportedPictureSizes(); //영상처리를 위해
		Collections.sort(sizeCamera, new Comparator<Camera.Size>() {
	        public int compare(final Camera.Size a, final Camera.Size b) {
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
	            for (Camera.Size size : sizes) {
	                previewSizesString.append(size.width).append('x').append(size.height).append(' ');
	            }
	            Log.i(TAG, "Supported preview sizes: " + previewSizesString);
	        }
		 
		 if (Log.isLoggable(TAG, Log.INFO)) {
	            StringBuilder previewSizesString = new StringBuilder();
	            for (Camera.Size size : sizeCamera) {
	                previewSizesString.append(size.width).append('x').append(size.height).append(' ');
	            }
	            Log.i(TAG, "Supported Camera sizes: " + previewSizesString);
	        }
		 
		 // Rotates the preview for portrait display, matching the 90-degree rotation applied to
		 // processed images.
		 m_camera.setDisplayOrientation(90);

		 // Starts with the largest sizes; setSize1 may then replace the picture size with one
		 // whose aspect ratio matches the preview.
		 Camera.Size selectedCS = sizeCamera.get(0);   //영상처리를 위해
	        Camera.Size selected = sizes.get(0);	//Preview를 위해

	        params.setPreviewSize(selected.width, selected.height);//setPreviewSize(Width, Height);
	        params.setPictureSize(selectedCS.width, selectedCS.height);
		
		params = setSize1(params); //미리보기와 같은 비율의 사진 크기를 고른다

		m_prevSize = params.getPreviewSize();
		m_nPreViewWidth = m_prevSize.width;
		m_nPreViewHeight = m_prevSize.height;

		// When setSize1 found no picture size with a matching ratio, the custom keys were never
		// set, and the preview size gives the same ratio.
		String strWidthSum = params.get(XMBMConfig.PREVIEW_WIDTH);
		String strHeightSum = params.get(XMBMConfig.PREVIEW_HEIGHT);
		int nWidthSum = strWidthSum != null ? Integer.parseInt(strWidthSum) : m_nPreViewWidth;
		int nHeightSum = strHeightSum != null ? Integer.parseInt(strHeightSum) : m_nPreViewHeight;

		Rect rect = new Rect();
		Window win = this.getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rect);


        // The guide frame is sized from the reduced aspect ratio, for example 16 and 9, rather
        // than from pixel dimensions.
        m_viewGuider.setGuideFrame(m_nToActivity, nWidthSum, nHeightSum, 0, 1);
						
		m_camera.setParameters(params);

		/**********************************************************************************/
		Camera.Parameters paramFlash = m_camera.getParameters();
		// A camera with flash modes starts with the flash off; a camera without them hides the
		// flash button.
		if (paramFlash.getFlashMode() != null) {
			paramFlash.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			try {
				m_camera.setParameters(paramFlash);
			} catch (Exception ex) {
			}

		} else {
			ImageButton btnFlash = (ImageButton) findViewById(R.id.m_btnFlash);
			btnFlash.setVisibility(View.INVISIBLE);
		}

		
		/**********************************************************************************/
		try {
			// Prefers AUTO focus, falls back to MACRO, and keeps the camera default when neither
			// is listed; any failure is ignored.
			Camera.Parameters focusParam = m_camera.getParameters();
			List<String> focusModes = focusParam.getSupportedFocusModes();
			if (focusModes != null) {
				// Auto-focus mode is default
				if (focusModes
						.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					focusParam
							.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
				// Maco
				else if (focusModes
						.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
					focusParam
							.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
				}
			}

			m_camera.setParameters(focusParam);

		} catch (Exception ex) {
			
		}
		/********************************************************************************************************************/
			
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
						
			// The preview is attached to the current holder of the preview view, not to the holder
			// passed to initCamera.
			m_camera.setPreviewDisplay(surfaceHolder);
			m_camera.startPreview();
			
			
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
		if (m_progressDialog != null && m_progressDialog.isShowing()) {
			m_progressDialog.dismiss();
		}

		m_btnCapture.setEnabled(true);
		m_bReqCapture = false;
		
		m_viewGuider.setCaptureState(CaptureGuideView.FocusState.Hide);
		m_btnCaptureMode.setEnabled(true);
		
		// Realtime mode needs the callback buffer and full-frame crop rectangle before the first
		// focus attaches the preview callback; its capture button is hidden, because frames are
		// processed without a tap.
		if(m_bRealtime) {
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
		// Re-arms the delayed first-focus path in onAutoFocus for this camera session.
		m_bFastCapture = true;
		m_bReqCapture = false;
		
		
			Thread.sleep(100);
			// Starts the first focus at the center of the surface, using the dimensions stored by
			// surfaceChanged.
			touchFocus(m_nSW / 2, m_nSH / 2); //화면의 정중앙으로 포커스맞추기

		m_btnCaptureMode.setEnabled(true);
		}catch(Exception ex)
		{
            Log.i(TAG, "EX1: " + ex.getMessage());
		}
		Log.d("TEST", "cameraOpen End");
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
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// The adjuster exists only after switchFilterTo has installed a filter of a new class,
		// such as brightness or sketch, so slider moves on the plain filter only request a render.
		if(m_FilterAdjuster != null)
		{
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

	// 퍼미션

	@Override
	public void onPermissionGranted() {
		// 퍼미션 획득 이후 위치 정보 수집
		Handler h = new Handler();
		// Waits 300 ms after the grant before fetching the address, and the result comes back
		// through AddressListener_setAddress.
		h.postDelayed(new Runnable() {
			public void run() {
				MainApplication.getApp().getAddress(CaptureScreenActivity_1.this, CaptureScreenActivity_1.this);

			}
		}, 300);
	}

	@Override
	public void onPermissionDenied(ArrayList<String> deniedPermissions) {
		// A denial only shows a toast; capture still works without location.
		Toast.makeText(this,
				getResources().getString(R.string.permission_location),
				Toast.LENGTH_SHORT).show();
	}


	/***************************************************************************************************************************/

	@Override
	public void AddressListener_setAddress(String strAddress) {
		// Shows the resolved address in the location label.
		m_txtLocation.setText(strAddress);
	}

	/***************************************************************************************************************************/

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Only the initial touch focuses, at the touched point; every event is reported as
		// consumed.
		int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			
			touchFocus((int) x, (int) y);
		}
		
		return true;
	}
	
	/**
	 * Does nothing until a camera is open; otherwise it sets the focus and metering area for the
	 * point and starts autofocus.
	 */
	public void touchFocus(int x, int y) {
		if (m_camera != null) {
			setAutoFocusArea(m_camera,x,y,true,new Point(m_nSW,m_nSH));
		
			startAutoFocus();
		}
		
		
	}
	
	
	/**
	 * Maps a screen point to the camera's -1000..1000 area coordinates. In the metering-center
	 * branch the axes are swapped for the 90-degree preview: with point (1080,1920) and a touch at
	 * (540,960), screenW is 960, screenH is 540, focusX is 960 and focusY is 540. That gives posx
	 * = posy = -128 and a rectangle from (-128,-128) to (0,0). Negative coordinates clear the
	 * areas instead.
	 */
	private void setAutoFocusArea(Camera camera, int autoFocusPositionX, int autoFocusPositionY, boolean bUseMeteringCenter,Point point) {
        int focusAreaSize = FOCUS_RANGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          if (autoFocusPositionX >= 0 && autoFocusPositionY >= 0){
           
        	int screenH;
            int screenW;
            int focusX;
            int focusY;
            int posx;
            int posy;
            
            // 화면 좌표를 카메라 영역(-1000~1000) 좌표로 변환할 기준점
            if (bUseMeteringCenter == false) {
              screenH = point.y>>1;
              screenW = point.x>>1;

              focusX = autoFocusPositionX;
              focusY = autoFocusPositionY;
            } else {
              screenH = point.x>>1;
              screenW = point.y>>1;

              focusX = autoFocusPositionY;
              focusY = point.x - autoFocusPositionX;

            }

            // Scale factors from half-screen pixels to the 1000-unit half range of camera
            // coordinates.
            float pixPerDegreeX = 1000.0f / screenW;
            float pixPerDegreeY = 1000.0f / screenH;

            posx = (int) ((focusX - screenW)*pixPerDegreeX) - focusAreaSize;
            posy = (int) ((focusY - screenH)*pixPerDegreeY) - focusAreaSize;

            int f_right = posx + focusAreaSize;
            int f_bottom = posy + focusAreaSize;

            // Edges are clamped to the valid -1000..1000 range before the rectangle is built.
            if (posx < -1000)
              posx = -1000;
            if (posy < -1000)
              posy = -1000;
            if (f_right > 1000)
              f_right = 1000;
            if (f_bottom > 1000)
              f_bottom = 1000;

            Rect focusRect = new Rect(posx, posy, f_right, f_bottom);

            List<Camera.Area> list = new ArrayList<Camera.Area>();
            // A single area with weight 1000.
            list.add(new Camera.Area(focusRect, 1000));
            
            setArea(camera, list, true);
            
            // The guide marks the original touch point, not the mapped camera coordinates.
            m_viewGuider.SetFocus(new Point(autoFocusPositionX,autoFocusPositionY));
            
          } else{ 
        	  setArea(camera, null, false); 
          }
        }
    }
	
	 /**
	  * Focus and metering areas are each set only when the camera reports support for at least one
	  * area, and the parameters are then applied in one call.
	  */
	 private void setArea(Camera camera, List<Camera.Area> list, boolean b) {
	        Camera.Parameters parameters = camera.getParameters();

	        if (parameters.getMaxNumFocusAreas() > 0) {
	            parameters.setFocusAreas(list);
	        }
	        if (parameters.getMaxNumMeteringAreas() > 0) {
	            parameters.setMeteringAreas(list);
	        }
	        camera.setParameters(parameters);
	    }

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Formats readings to at most two decimals for the on-screen accelerometer text.
		m_format.applyLocalizedPattern("0.##");

		int xShaking;
		int yShaking;
		int zShaking;

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{

			// Low-pass filter with factor 0.8: from a zero estimate at rest, a reading of 9.8
			// gives a gravity estimate of 1.96, and subtracting it leaves 7.84 as linear
			// acceleration.
			m_gravity_data[0] = 0.8f * m_gravity_data[0] + (1 - 0.8f) * event.values[0];
			m_gravity_data[1] = 0.8f * m_gravity_data[1] + (1 - 0.8f) * event.values[1];
			m_gravity_data[2] = 0.8f * m_gravity_data[2] + (1 - 0.8f) * event.values[2];

			m_accel_data[0] = event.values[0] - m_gravity_data[0];
			m_accel_data[1] = event.values[1] - m_gravity_data[1];
			m_accel_data[2] = event.values[2] - m_gravity_data[2];

			// Each axis counts as shaking when its linear acceleration exceeds 0.1 in magnitude.
			xShaking = Math.abs(m_accel_data[0]) > 0.1 ? 1 : 0;
			yShaking = Math.abs(m_accel_data[1]) > 0.1 ? 1 : 0;
			zShaking = Math.abs(m_accel_data[2]) > 0.1 ? 1 : 0;

			// Bitwise AND of 0/1 flags: focus fires only when all three axes shake, no
			// shake-triggered focus is pending, and the camera is in manual mode.
			if ((xShaking & yShaking & zShaking & (m_bFocusCall ? 0 : 1) & (m_bRealtime ? 0 : 1)) == 1) {

				m_bFocusCall = true;
				String sAccel_data = "x : " + m_format.format(m_accel_data[0])
						+ ", y : " + m_format.format(m_accel_data[1]) + ", z : "
						+ m_format.format(m_accel_data[2]);
				m_txtLocation11.setText(sAccel_data);

				// Refocuses on the center of the surface, using the dimensions from
				// surfaceChanged.
				touchFocus(m_nSW / 2, m_nSH / 2);

			}


		} else if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
