// Stand-in for TedPermission's com.gun0912.tedpermission.PermissionListener (not served): the result
// of a runtime-permission request, as the app's screens receive it (the app's MainApplication
// reports the result to it).
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

	void onPermissionGranted();

	void onPermissionDenied(ArrayList<String> deniedPermissions);
}
