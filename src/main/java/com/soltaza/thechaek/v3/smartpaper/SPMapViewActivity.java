/*
 * Shows a location passed as the "LAT" and "LON" extras on a map, marks it, and writes its address
 * below. The map arrives asynchronously in onMapReady, which centers the camera and places the
 * marker. It then starts ReverseGeocodingTask, which looks up the address in the background and
 * puts the first address line into the text view. The map-type button steps through the map
 * styles, and map taps move the marker only when m_bEditMode is true.
 */
package com.soltaza.thechaek.v3.smartpaper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltaza.thechaek.MainApplication;
import com.soltaza.thechaek.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class SPMapViewActivity extends Activity implements OnMapReadyCallback, GoogleMap.OnMapClickListener,GoogleMap.OnMarkerClickListener, View.OnClickListener {

	private String TAG = SPMapViewActivity.class.getSimpleName();
	
	private GoogleMap m_map = null;

	private Button m_btnBack = null;
	private Button m_btnMapType = null;
	private TextView m_txtAddress = null;

	private boolean m_bFirst = true;
	/**
	 * While this is false, taps on the map leave the marker and the address unchanged.
	 */
	private boolean m_bEditMode = false;
	private MarkerOptions m_curMarker = null;
	
	private LatLng m_point = null;
	/**
	 * Holds the current map style for the map-type button to step from; it starts at
	 * MAP_TYPE_NORMAL (1).
	 */
	private int m_nMapType = GoogleMap.MAP_TYPE_NORMAL;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.v3_activity_spmapview);		
			// The map only becomes available through onMapReady; until then m_map is null, so a
			// map-type click before that point is ignored.
			Fragment fg = getFragmentManager().findFragmentById(R.id.m_mapView);
			MapFragment mfg = (MapFragment)fg;
			mfg.getMapAsync(this);
			
			m_btnBack = (Button) findViewById(R.id.m_btnBack);
			m_btnMapType = (Button) findViewById(R.id.m_btnMapType);
			m_txtAddress = (TextView) findViewById(R.id.m_txtAddress);
			
			m_btnBack.setOnClickListener(this);
			m_btnMapType.setOnClickListener(this);
		} catch (Exception ex) {
			Log.d(TAG, "EX122: " + ex.getMessage());
		}
	}

	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		
		m_map =  googleMap;
		m_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
		m_map.setOnMapClickListener(this);
		m_map.setOnMarkerClickListener(this);
		
		/**
		 * Zoom Controls setting
		 */
		UiSettings uis = m_map.getUiSettings();
		uis.setZoomControlsEnabled(true);
		uis.setZoomGesturesEnabled(true);
		uis.setMyLocationButtonEnabled(true);
		
		try {
			// A missing key gives 0.0 from getDouble. A missing extras bundle throws here, and the
			// empty catch leaves the map with no marker and no address.
			Bundle bundle = getIntent().getExtras();
			double dblLat = bundle.getDouble("LAT");
			double dblLon = bundle.getDouble("LON");

		
			
			m_point = new LatLng(dblLat, dblLon);
			

			CameraPosition cameraPosition = new CameraPosition.Builder().target(m_point).zoom(16).build();
			m_map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			m_curMarker = new MarkerOptions();
			m_curMarker.position(m_point);


			// Clearing first ensures the map shows only one marker at a time.
			m_map.clear();
			m_map.animateCamera(CameraUpdateFactory.newLatLng(m_point));
			m_map.addMarker(m_curMarker);
		
			
			// Uses the base context so the background lookup holds no reference to this activity's
			// Context.
			new ReverseGeocodingTask(getBaseContext()).execute(m_point);
			
		} catch (Exception ex) {}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	public void onClick(View v) {
		
		if( v == m_btnBack ) {
			finish();
		} else if( v == m_btnMapType && m_map != null ) {
			
			// Cycles NORMAL(1), SATELLITE(2), TERRAIN(3), HYBRID(4); stepping from 4 to 5 resets
			// to NORMAL, so MAP_TYPE_NONE (0) is never chosen.
			m_nMapType++;
			if( m_nMapType > 4 )
				m_nMapType = GoogleMap.MAP_TYPE_NORMAL;
			
			m_map.setMapType(m_nMapType);  
			
		} 
		
	}
	
	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false keeps the map's default marker-click behavior.
		return false;
	}

	
	@Override
	public void onMapClick(LatLng point) {
	    
	  // Same steps as in onMapReady: replace the marker, move the camera, and look up the new
	  // address.
	  if( m_bEditMode ) {
		  m_curMarker = new MarkerOptions();
		  m_curMarker.position(point);
		  
		  m_map.clear();
		  m_map.animateCamera(CameraUpdateFactory.newLatLng(point));
		  m_map.addMarker(m_curMarker); 
		  
		  new ReverseGeocodingTask(getBaseContext()).execute(point);
	  } 
	} 
	
	
	class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
		
		Context mContext;
	      
	      
		public ReverseGeocodingTask(Context con) {
	    	  super();
	          mContext = con;
	     }
	 
	     // Finding address using reverse geocoding
		@Override
		protected String doInBackground(LatLng... params) {
			Geocoder geocoder = new Geocoder(mContext);
			double lat = params[0].latitude;
			double lng = params[0].longitude;
			
			List<Address> addresses = null;
			String actualAdress = "";
			
			try {				
				// Takes the first address line of the first result. If there is no result or the
				// lookup throws, the returned text stays "".
				addresses = MainApplication.getApp().getStringFromLocation(lat, lng);
				if (addresses != null && addresses.size() > 0 ) {
					Address address = addresses.get(0);
					actualAdress = address.getAddressLine(0);					
				}
				   
			} catch (Exception e) {
				e.printStackTrace();         
			}

			return actualAdress;
		}
		 
		   
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread, so the text view can be updated here; an empty result clears
			// the address line.
			m_txtAddress.setText(result);
			if( m_curMarker != null ) {
			} 						
		}
	}
}
