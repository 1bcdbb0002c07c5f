// Stand-in for TedPermission 1.x (com.gun0912.tedpermission): that version is not on Maven
// Central. Written from this project's calls.
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
