/*
 * Drives two screens under Robolectric: a map screen opened with a latitude and longitude, and a
 * web screen opened with a link. PlaceGeocoder answers address lookups with text built from the
 * coordinates. playServices builds proxies that log each call into a list shared with the test,
 * which then reads it to check the marker and the map types. The link test checks which links the
 * web view's client keeps and which it hands on as an ACTION_VIEW intent.
 */
package com.soltaza.thechaek.v3.smartpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soltaza.thechaek.R;
import com.soltaza.thechaek.v3.AppTestBase;
import com.soltaza.thechaek.v3.smartpaper.data.XMBMConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The page's place on a map, and the in-app link viewer. */
@Config(shadows = MapLinkViewJobsTest.PlaceGeocoder.class)
public class MapLinkViewJobsTest extends AppTestBase {

	/** The device's geocoding service (none under Robolectric): names the place asked for. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.KOREA);
			// The US locale keeps the decimal separator a dot, and the four decimals turn 127.119
			// into 127.1190, the text the map test waits for.
			a.setAddressLine(0, String.format(Locale.US, "공주시 (%.4f, %.4f)", lat, lng));
			return Arrays.asList(a);
		}
	}

	/** Play services' side of the map (absent here): records each call, answers with such objects or defaults. */
	static Object playServices(Class<?> type, List<Object[]> calls) {
		// The equals, hashCode and toString methods of Object are answered here without being
		// logged, so proxies can be compared and printed.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			if (m.getDeclaringClass() == Object.class)
				return m.getName().equals("equals") ? (Object) (p == args[0]) : m.getName().equals("hashCode") ? (Object) 0 : type.getName();
			// Only the method name and the first argument are logged, which is where the tests
			// find the marker options and the map type.
			calls.add(new Object[] { m.getName(), args == null ? null : args[0] });
			Class<?> r = m.getReturnType();
			// A returned Play services interface is answered with a further proxy on the same log,
			// so calls made on returned objects are recorded too.
			if (r.isInterface() && r.getName().startsWith("com.google.android.gms."))
				return playServices(r, calls);
			// Boolean, int and float returns get false or zero; any other return type gets null.
			return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
		});
	}

	@Test
	public void mapMarksThePlaceShowsItsAddressAndCyclesTheMapTypes() {
		Intent intent = new Intent().putExtra("LAT", 36.4653).putExtra("LON", 127.119);
		SPMapViewActivity map = Robolectric.buildActivity(SPMapViewActivity.class, intent).setup().get();
		// what Play services do once the map is ready
		List<Object[]> calls = new ArrayList<>();
		// The camera update factory gets a recording delegate before onMapReady, so any camera
		// update built during it goes into the same log.
		CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) playServices(ICameraUpdateFactoryDelegate.class, calls));
		map.onMapReady(new GoogleMap((IGoogleMapDelegate) playServices(IGoogleMapDelegate.class, calls)));
		TextView address = map.findViewById(R.id.m_txtAddress);
		// The test waits for the address, which must be the geocoder's text for the intent's
		// coordinates.
		assertTrue(waitFor(() -> address.getText().toString().equals("공주시 (36.4653, 127.1190)")));
		List<Object> marks = new ArrayList<>(), types = new ArrayList<>();
		for (Object[] c : calls)
			if (c[0].equals("addMarker"))
				marks.add(((MarkerOptions) c[1]).getPosition().longitude);
		// Exactly one marker must be added, at the intent's longitude.
		assertEquals(Arrays.asList(127.119), marks);

		// Clearing the log leaves only the four clicks' calls, each taken to carry the new map
		// type as its first argument.
		calls.clear();
		for (int n = 0; n < 4; n++)
			map.findViewById(R.id.m_btnMapType).performClick();
		for (Object[] c : calls)
			types.add(c[1]);
		// GoogleMap's types are normal 1, satellite 2, terrain 3 and hybrid 4, so four clicks go
		// once round the cycle and end on normal.
		assertEquals(Arrays.asList(2, 3, 4, 1), types);
		map.findViewById(R.id.m_btnBack).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void linkViewLoadsTheAddressAndHandsLinksOutWhenTheUriTypeSaysSo() {
		Intent intent = new Intent().putExtra("link_url", "http://www.example.com/a");
		LinkViewActivity inApp = Robolectric.buildActivity(LinkViewActivity.class, intent).setup().get();
		WebView web = inApp.findViewById(R.id.m_webView);
		assertEquals("http://www.example.com/a", shadowOf(web).getLastLoadedUrl());
		// Without the URI type extra the client returns false, so the link stays in the web view
		// and no activity starts.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/b"));
		assertNull(shadowOf(inApp).getNextStartedActivity());

		// The same intent with the URI type set to 1 makes the client return true and start an
		// ACTION_VIEW intent for the link.
		LinkViewActivity out = Robolectric.buildActivity(LinkViewActivity.class, intent.putExtra(XMBMConfig.IN_NAME_URITYPE, 1)).setup().get();
		web = out.findViewById(R.id.m_webView);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/b"));
		Intent view = shadowOf(out).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.example.com/b"), view.getData());
		out.findViewById(R.id.m_btnCancel).performClick();
		assertTrue(out.isFinishing());
	}
}
