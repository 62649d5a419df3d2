// Stand-in for the KCP payment SDK's kr.co.kcp.util.PackageState (not served): tells PaymentActivity_v3
// whether a payment app is installed, answered from the PackageManager. It approves nothing.
package kr.co.kcp.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageState {

	private final Context m_context;

	public PackageState(Context context) {
		m_context = context;
	}

	/** True when the app with this package name is installed. */
	public boolean getPackageDownloadInstallState(String packageName) {
		try {
			m_context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
