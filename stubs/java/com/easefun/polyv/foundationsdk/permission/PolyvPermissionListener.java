// Stand-in for the Polyv live SDK class PolyvPermissionListener (not served by any registry): results of a PolyvPermissionManager request.
package com.easefun.polyv.foundationsdk.permission;

public interface PolyvPermissionListener {

    void onGranted();

    void onDenied(String[] deniedPermissions);

    void onShowRationale(String[] rationalePermissions);
}
