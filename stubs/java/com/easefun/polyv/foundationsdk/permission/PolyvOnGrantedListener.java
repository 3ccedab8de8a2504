// Stand-in for the Polyv live SDK class PolyvOnGrantedListener (not served by any registry): called once every requested permission is granted.
package com.easefun.polyv.foundationsdk.permission;

public interface PolyvOnGrantedListener {

    void afterPermissionsOnGranted();
}
