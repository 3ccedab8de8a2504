// Stand-in for the Polyv live SDK class PolyvPermissionManager (not served by any registry): asks for runtime permissions through the activity or fragment and reports to its listeners.
package com.easefun.polyv.foundationsdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolyvPermissionManager {

    private Activity activity;
    private Fragment fragment;
    private int requestCode;
    private PolyvPermissionListener permissionsListener;
    private PolyvOnGrantedListener onGrantedListener;
    private String[] permissions = new String[0];
    private int[] opstrs = new int[0];
    private String[] meanings = new String[0];

    private PolyvPermissionManager(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PolyvPermissionManager with(Activity activity) {
        return new PolyvPermissionManager(activity, null);
    }

    public static PolyvPermissionManager with(Fragment fragment) {
        return new PolyvPermissionManager(null, fragment);
    }

    public PolyvPermissionManager addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PolyvPermissionManager setPermissionsListener(PolyvPermissionListener listener) {
        this.permissionsListener = listener;
        return this;
    }

    public PolyvPermissionManager permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** App-ops codes matching the permissions (-1 for none); kept for the caller's records only. */
    public PolyvPermissionManager opstrs(int... opstrs) {
        this.opstrs = opstrs;
        return this;
    }

    /** Readable names of the permissions, shown in the denied and rationale dialogs. */
    public PolyvPermissionManager meanings(String... meanings) {
        this.meanings = meanings;
        return this;
    }

    public PolyvPermissionManager setOnGrantedListener(PolyvOnGrantedListener listener) {
        this.onGrantedListener = listener;
        return this;
    }

    /**
     * @return true when every permission is already granted (the granted listeners have run);
     * false when the system request was started.
     */
    public boolean request() {
        Context context = context();
        if (context == null) {
            return false;
        }
        String[] denied = denied(context);
        if (denied.length == 0) {
            granted();
            return true;
        }
        if (fragment != null) {
            fragment.requestPermissions(denied, requestCode);
        } else {
            activity.requestPermissions(denied, requestCode);
        }
        return false;
    }

    public void onPermissionResult(String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            granted();
        } else if (permissionsListener != null) {
            permissionsListener.onDenied(denied.toArray(new String[0]));
        }
    }

    public void showDeniedDialog(final Context context, String[] deniedPermissions) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("需要以下权限才能继续：" + describe(deniedPermissions))
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, requestCode);
                        } else if (activity != null) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                })
                .show();
    }

    public void showRationaleDialog(Context context, String[] rationalePermissions) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("请允许以下权限：" + describe(rationalePermissions))
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request();
                    }
                })
                .show();
    }

    public void destroy() {
        activity = null;
        fragment = null;
        permissionsListener = null;
        onGrantedListener = null;
    }

    private void granted() {
        if (onGrantedListener != null) {
            onGrantedListener.afterPermissionsOnGranted();
        }
        if (permissionsListener != null) {
            permissionsListener.onGranted();
        }
    }

    private String[] denied(Context context) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    private String describe(String[] asked) {
        if (asked == null) {
            return "";
        }
        List<String> names = new ArrayList<>();
        List<String> all = Arrays.asList(permissions);
        for (String permission : asked) {
            int i = all.indexOf(permission);
            names.add(i >= 0 && i < meanings.length ? meanings[i] : permission);
        }
        return names.toString();
    }

    private Context context() {
        return fragment != null ? fragment.getContext() : activity;
    }
}
