package com.soltaza.thechaek.v3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soltaza.thechaek.AppTestRunner;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * Base of the app's tests: the server stand-in runs (once per JVM), and the static state that the app keeps
 * between its screens starts afresh for each test. The JDK's own TLS serves the stand-in's https hosts.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void resetStaticState() throws Exception {
		DefaultActivity_v3.m_actList.clear();
		DefaultActivity_v3.m_noticeList = null;
		DefaultActivity_v3.m_pubList = null;
		DefaultActivity_v3.m_customBook.clear();
		NfcReaderActivity_v3.m_bCanStartAudioPlayActivity = true;
		KWHttpUrlConnection2.g_lstStaticValue.clear();
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		Field roots = FileProvider.class.getDeclaredField("sCache"); // the folders of an earlier test's app
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** Runs what the main looper has due, bounded, until the condition holds: replies come on real threads. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
