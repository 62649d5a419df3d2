/*
 * Shows a swipeable banner carousel. onCreateView builds the flipper, connects fling gestures and
 * a click handler, then calls getBanner. getBanner sends a POST request asynchronously, and the
 * listener passes the JSON "data" array to setBanner. setBanner replaces the flipper's children
 * with one ImageView per entry, tagged with its link, and a tap opens the shown banner's link in a
 * web activity. The host activity must be a DefaultActivity_v3, because the click, touch and
 * image-loading code casts to it.
 */
package com.soltaza.thechaek.v3.sub;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.CommonWebViewActivity_v3;
import com.soltaza.thechaek.v3.DefaultActivity_v3;
import com.soltaza.thechaek.v3.common.CommonFunctions_v3;
import com.soltaza.thechaek.v3.controls.V3ViewFlipper;
import com.soltaza.thechaek.v3.network.IKWHttpUrlConnectionListener;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2AsyncTask;
import com.soltaza.thechaek.v3.smartpaperaddin.lib.DHHttpClient;
import com.soltaza.thechaek.v3.smartpaperaddin.lib.DHHttpClientAsyncTask;
import com.soltaza.thechaek.v3.smartpaperaddin.lib.DHHttpClientListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventNewsFragment extends Fragment implements View.OnClickListener, V3ViewFlipper.OnChangeViewListener {
	public final static String TAG = EventNewsFragment.class.getSimpleName();

	/**
	 * Minimum horizontal travel in pixels. A fling must also go faster than
	 * SWIPE_THRESHOLD_VELOCITY pixels per second.
	 */
	private static final int		SWIPE_MIN_DISTANCE		= 80;
	private static final int		SWIPE_MAX_OFF_PATH		= 250;
	private static final int		SWIPE_THRESHOLD_VELOCITY= 200;
	/**
	 * Fades in each image URL only the first time it loads, because its record of shown URLs is
	 * static.
	 */
	private ImageLoadingListener	animateFirstListener = new AnimateFirstDisplayListener();
	private View	m_viewRoot = null;
	private V3ViewFlipper	m_vf = null;
	private GestureDetector	m_gestureDetector = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container != null) {
			ViewGroup parent = (ViewGroup) container.getParent();
			if (parent != null) {
				parent.removeView(container);
			}
		}		
		m_viewRoot = (View)inflater.inflate(R.layout.v3_fragment_eventnews, container, false);
		
		m_vf = (V3ViewFlipper)m_viewRoot.findViewById(R.id.m_enFlipper);
		m_gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}			
			@Override
			public void onShowPress(MotionEvent e) {}			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}			
			@Override
			public void onLongPress(MotionEvent e) {}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				Log.d(TAG, String.format("onFling: %f, %f", velocityX, velocityY));
				
				try{
					// With one banner or none, flings do nothing.
					if(m_vf.getChildCount() > 1){
						// Example: a fling from x=300 to x=150 at -900 px/s travels 150 (>80)
						// leftward, so the next banner slides in from the right. The same fling at
						// 150 px/s is ignored.
						if (e1.getX() > e2.getX() && Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE  && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {						
							m_vf.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in));
							m_vf.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out));									
							m_vf.showNext();
							
						}else if (e1.getX() < e2.getX() && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE  && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {						
							m_vf.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
							m_vf.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
							m_vf.showPrevious();
							
						}
					}				
				}
				catch(Exception e){
					
				}
				// The fling is consumed even when neither direction matched.
				return true;
			}			
			@Override
			public boolean onDown(MotionEvent e) {
				// The detector returns this value for ACTION_DOWN, so the touch listener returns
				// false. The flipper's own touch handling then still receives the event.
				return false;
			}
		});
		
		
		
		// Open the link stored in the tag of the banner currently shown
		m_vf.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Taps are ignored while the slide menu is open.
				if(((DefaultActivity_v3)getActivity()).isSlideMenuOpened()) return;
				
				V3ViewFlipper vf = (V3ViewFlipper)v;
				// The displayed child's tag is the link URL that setBanner stored.
				View vv = vf.getChildAt(vf.getDisplayedChild());				
				if(vv != null) {
					Bundle b = new Bundle();
					b.putString("WEB_URL", vv.getTag().toString());
					b.putString("WEB_TITLE", getString(R.string.TEXT_NEW));
					((DefaultActivity_v3)getActivity()).goCommonWebActivity(CommonWebViewActivity_v3.class, b, 0);
				}
			}
		});
		
		m_vf.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the slide menu is closed, the parent may be told not to intercept. The
				// menu state is checked on every event.
				if(!((DefaultActivity_v3)getActivity()).isSlideMenuOpened()) {
					if(CommonFunctions_v3.isCheckExceptForSlideMenu_OnTouch(event)) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
					}
				}				
				return m_gestureDetector.onTouchEvent(event);
			}
		});		

		m_vf.setOnChangeViewListener(this);		
		
		getBanner();
		

		return m_viewRoot;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onChange(int index, boolean hasNext) {
		
	}
	
	

	/**
	 * The reply arrives asynchronously in ikwHttpUrlConnectionListener, not as a return value.
	 */
	public void getBanner(){
		KWHttpUrlConnection2 connection2 = new KWHttpUrlConnection2(getActivity(),"https://www.audiobook.example/api/event/banner", KWHttpUrlConnection2.HTTPMETHOD.POST);
		connection2.setTag("http://service.audiobook.example/apis/rest/user/cp/list");
		connection2.setBodyParam("SetPostData", "");
		
		KWHttpUrlConnection2AsyncTask connection2AsyncTask = new KWHttpUrlConnection2AsyncTask(ikwHttpUrlConnectionListener,connection2);					
		connection2AsyncTask.DoProcess();
	}
	
	/**
	 * Repeats the request; setBanner clears the old banners before adding new ones.
	 */
	public void updateEvent(){
		getBanner();
	}
	
	
	/**
	 * Only HTTP 200 with JSON "code" "00" reaches setBanner; any other code leaves the current
	 * banners as they are. A parse or JSON failure hides the whole fragment view.
	 */
	IKWHttpUrlConnectionListener ikwHttpUrlConnectionListener = new IKWHttpUrlConnectionListener() {  				
		@Override
		public void onCommFinished(KWHttpUrlConnection2AsyncTask kwHttpUrlConnection2AsyncTask, KWHttpUrlConnection2 kwHttpUrlConnection2) {
			try{				
				KWHttpUrlConnection2 pdata = null;				
				pdata = kwHttpUrlConnection2;				
				pdata.getAPI();
				if(pdata.getResponseCode() == 200)
				{								
					String strXml = pdata.getResponseDateToString();
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject jsonObj = new JSONObject(strXml);
						
						if(jsonObj.getString("code").equals("00")){
							JSONArray jsonData = jsonObj.getJSONArray("data");
							setBanner(jsonData);
						}							
					} catch (Exception e) {
						m_viewRoot.setVisibility(View.GONE);
					}					
				}
			}catch (Exception e) {
				e.printStackTrace();
			}	
		}
	};
		

	
	/**
	 * Parses the reply the same way as the listener above, but is gated on the client's success
	 * error code instead of an HTTP status.
	 */
	DHHttpClientListener m_clientlistener = new DHHttpClientListener() {  				
		@Override
		public void onCommFinished(DHHttpClientAsyncTask task, DHHttpClient client) {
			try{				
				
				if(client.m_errCode == DHHttpClient.DHHTTP_ERRORCODE.ERROR_SUCCESS)
				{
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject jsonObj = new JSONObject(task.getXMLResult());
						
						if(jsonObj.getString("code").equals("00")){
							JSONArray jsonData = jsonObj.getJSONArray("data");
							setBanner(jsonData);
						}							
					} catch (Exception e) {
						m_viewRoot.setVisibility(View.GONE);
					}	
				}							
				
			}catch (Exception e) {
				e.printStackTrace();
			}	
		}
	};

	/**
	 * Each new banner overwrites this, so after setBanner it refers to the last one created.
	 */
	ImageView m_iv = null;
	
	/**
	 * An entry without "url" or "image" throws before its ImageView is created, so that entry is
	 * skipped.
	 */
	void setBanner(JSONArray ja){
		final int nCount = ja.length();
		m_vf.removeAllViews();
		for(int i =0 ; i < nCount; i++){
			JSONObject job;
			try {
				job = (JSONObject)ja.get(i);				
				final String strLinkUrl = job.getString("url");
				final String strCoverUrl = job.getString("image");
				m_iv = new ImageView(getActivity());
				m_iv.setScaleType(ImageView.ScaleType.FIT_XY);
				m_iv.setTag(strLinkUrl);				
				
				((DefaultActivity_v3)getActivity()).getImageLoader().displayImage(strCoverUrl, m_iv, DefaultActivity_v3.options,animateFirstListener);				
				
				m_vf.addView(m_iv);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// nCount includes skipped entries. With zero entries the flipper is left empty and the
		// visibility is not changed.
		if(nCount > 0){
			m_viewRoot.setVisibility(View.VISIBLE);
		}
	}
	
	
	static private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		/**
		 * Shared by every instance; it grows by one for each distinct URL that finishes loading.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: loading the same URL twice fades only the first time; the second load
				// finds the URL in the list and shows the image without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
