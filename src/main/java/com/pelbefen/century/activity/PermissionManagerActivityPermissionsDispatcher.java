/*
 * Runs the check, request and result-routing flow for each permission group of
 * PermissionManagerActivity. Each WithPermissionCheck method does one of three things: it calls
 * the activity's grant callback when all permissions in the group are held, it passes a
 * PermissionRequest to the rationale callback, or it asks the system directly under the group's
 * request code. onRequestPermissionsResult and onActivityResult map those request codes back to
 * grant or deny callbacks. The overlay group differs from the others: it opens the overlay
 * settings screen and is checked again in onActivityResult rather than through a runtime
 * permission result. The nested PermissionRequest classes keep the activity only weakly. Their
 * proceed() repeats the group's request and their cancel() reports denial.
 */
package com.pelbefen.century.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Holds only static members. The activity calls in from needPermission, onRequestPermissionsResult
 * and onActivityResult.
 */
final class PermissionManagerActivityPermissionsDispatcher {

    /**
     * The request codes are distinct, so each result switch can tell which group an answer belongs
     * to. Any other request the activity starts with one of these codes would be routed here as
     * well.
     */
    private static final int REQUEST_PERMISSIONFORSYSTEMDIALOG = 7;

    private static final int REQUEST_PERMISSIONFORCAMERA = 3;

    private static final int REQUEST_PERMISSIONFORCALLPHONE = 2;

    private static final int REQUEST_PERMISSIONFORGPS = 4;

    private static final int REQUEST_PERMISSIONFORREADCONTACTS = 5;

    private static final int REQUEST_PERMISSIONFORSTORAGE = 6;

    /**
     * The overlay permission is checked here but never passed to requestPermissions. It is handled
     * through the settings screen instead.
     */
    private static final String[] PERMISSION_PERMISSIONFORSYSTEMDIALOG = new String[] {"android.permission.SYSTEM_ALERT_WINDOW"};

    /**
     * The camera group also includes both storage permissions. hasSelfPermissions is true only
     * when all three are held, so the grant callback needs camera, read and write access.
     */
    private static final String[] PERMISSION_PERMISSIONFORCAMERA = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_PERMISSIONFORCALLPHONE = new String[] {"android.permission.CALL_PHONE"};

    /**
     * The GPS group bundles read and write storage with coarse location, so a location grant also
     * requires storage access.
     */
    private static final String[] PERMISSION_PERMISSIONFORGPS = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION"};

    private static final String[] PERMISSION_PERMISSIONFORREADCONTACTS = new String[] {"android.permission.READ_CONTACTS"};

    private static final String[] PERMISSION_PERMISSIONFORSTORAGE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The private constructor keeps the class from being instantiated, since every method is
     * static.
     */
    private PermissionManagerActivityPermissionsDispatcher() {
    }

    /**
     * Either check counts as granted: a held overlay permission or a true canDrawOverlays.
     * Otherwise, when no rationale is due, the user is sent to this package's overlay settings
     * page, and the outcome is judged later in onActivityResult.
     */
    static void permissionForSystemDialogWithPermissionCheck(@NonNull PermissionManagerActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONFORSYSTEMDIALOG) || Settings.canDrawOverlays(target)) {
            target.permissionForSystemDialog();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONFORSYSTEMDIALOG)) {
                // The rationale path does not request anything yet. It waits until FunctorHelper
                // calls proceed() or cancel() on the request object.
                target.showRationalForSystemDialog(new PermissionManagerActivityPermissionForSystemDialogPermissionRequest(target));
            } else {
                target.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + target.getPackageName())), REQUEST_PERMISSIONFORSYSTEMDIALOG);
            }
        }
    }

    /**
     * If the permissions are already granted, the grant callback runs synchronously, so the
     * activity posts its result and finishes before this method returns. The requestPermissions
     * branch instead waits for onRequestPermissionsResult with REQUEST_PERMISSIONFORCAMERA.
     */
    static void permissionForCameraWithPermissionCheck(@NonNull PermissionManagerActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONFORCAMERA)) {
            target.permissionForCamera();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONFORCAMERA)) {
                target.showRationalForCamera(new PermissionManagerActivityPermissionForCameraPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONFORCAMERA, REQUEST_PERMISSIONFORCAMERA);
            }
        }
    }

    /**
     * This follows the same three-way pattern as the camera check, for the single CALL_PHONE
     * permission.
     */
    static void permissionForCallPhoneWithPermissionCheck(@NonNull PermissionManagerActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONFORCALLPHONE)) {
            target.permissionForCallPhone();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONFORCALLPHONE)) {
                target.showRationalForCallPhone(new PermissionManagerActivityPermissionForCallPhonePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONFORCALLPHONE, REQUEST_PERMISSIONFORCALLPHONE);
            }
        }
    }

    /**
     * This follows the same three-way pattern, but the grant callback needs both storage
     * permissions and coarse location to be held.
     */
    static void permissionForGPSWithPermissionCheck(@NonNull PermissionManagerActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONFORGPS)) {
            target.permissionForGPS();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONFORGPS)) {
                target.showRationalForGPS(new PermissionManagerActivityPermissionForGPSPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONFORGPS, REQUEST_PERMISSIONFORGPS);
            }
        }
    }

    /**
     * This follows the same three-way pattern, for READ_CONTACTS alone.
     */
    static void permissionForReadContactsWithPermissionCheck(@NonNull PermissionManagerActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONFORREADCONTACTS)) {
            target.permissionForReadContacts();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONFORREADCONTACTS)) {
                target.showRationalForReadContacts(new PermissionManagerActivityPermissionForReadContactsPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONFORREADCONTACTS, REQUEST_PERMISSIONFORREADCONTACTS);
            }
        }
    }

    /**
     * This follows the same three-way pattern for the read and write storage pair. Both activity
     * storage types land here.
     */
    static void permissionForStorageWithPermissionCheck(@NonNull PermissionManagerActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONFORSTORAGE)) {
            target.permissionForStorage();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONFORSTORAGE)) {
                target.showRationalForStorage(new PermissionManagerActivityPermissionForStoragePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONFORSTORAGE, REQUEST_PERMISSIONFORSTORAGE);
            }
        }
    }

    /**
     * verifyPermissions is true only when grantResults is non-empty and every entry is granted.
     * For example, a camera answer of granted, denied, granted gives false and calls
     * showDeniedForCamera. An empty array, as from an interrupted request, also counts as denied.
     */
    static void onRequestPermissionsResult(@NonNull PermissionManagerActivity target, int requestCode, @NonNull int[] grantResults) {
        // The overlay code is absent because that flow never calls requestPermissions. Its answer
        // comes through onActivityResult.
        switch (requestCode) {
            case REQUEST_PERMISSIONFORCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.permissionForCamera();
                } else {
                    target.showDeniedForCamera();
                }
                break;
            case REQUEST_PERMISSIONFORCALLPHONE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.permissionForCallPhone();
                } else {
                    target.showDeniedForCallPhone();
                }
                break;
            case REQUEST_PERMISSIONFORGPS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.permissionForGPS();
                } else {
                    target.showDeniedForGPS();
                }
                break;
            case REQUEST_PERMISSIONFORREADCONTACTS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.permissionForReadContacts();
                } else {
                    target.showDeniedForReadContacts();
                }
                break;
            case REQUEST_PERMISSIONFORSTORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.permissionForStorage();
                } else {
                    target.showDeniedForStorage();
                }
            // Unknown request codes fall through with no callback, so no result event is posted
            // for them.
            default:
                break;
        }
    }

    /**
     * The overlay result is decided by checking again after the settings screen closes. The
     * activity's resultCode and data are not passed in, so they play no part.
     */
    static void onActivityResult(@NonNull PermissionManagerActivity target, int requestCode) {
        switch (requestCode) {
            case REQUEST_PERMISSIONFORSYSTEMDIALOG:
                // This repeats the either-check condition from
                // permissionForSystemDialogWithPermissionCheck, so the grant decision before and
                // after the settings screen is the same.
                if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONFORSYSTEMDIALOG) || Settings.canDrawOverlays(target)) {
                    target.permissionForSystemDialog();
                } else {
                    target.showDeniedForSystemDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The activity is held through a WeakReference, so a rationale left waiting does not keep the
     * activity from being collected.
     */
    private static final class PermissionManagerActivityPermissionForSystemDialogPermissionRequest implements PermissionRequest {
        private final WeakReference<PermissionManagerActivity> weakTarget;

        private PermissionManagerActivityPermissionForSystemDialogPermissionRequest(PermissionManagerActivity target) {
            this.weakTarget = new WeakReference<PermissionManagerActivity>(target);
        }

        @Override
        public void proceed() {
            PermissionManagerActivity target = weakTarget.get();
            // If the activity has already been collected, proceed does nothing and no result event
            // is sent.
            if (target == null) return;
            // This opens the same settings page as the check method, with the same request code,
            // so onActivityResult handles the answer whichever path started it.
            target.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + target.getPackageName())), REQUEST_PERMISSIONFORSYSTEMDIALOG);
        }

        @Override
        public void cancel() {
            PermissionManagerActivity target = weakTarget.get();
            if (target == null) return;
            // Cancelling the rationale counts as a denial, which posts a false result and finishes
            // the activity.
            target.showDeniedForSystemDialog();
        }
    }

    /**
     * Proceeding asks for the full camera group again, including storage, under the camera request
     * code.
     */
    private static final class PermissionManagerActivityPermissionForCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<PermissionManagerActivity> weakTarget;

        private PermissionManagerActivityPermissionForCameraPermissionRequest(PermissionManagerActivity target) {
            this.weakTarget = new WeakReference<PermissionManagerActivity>(target);
        }

        @Override
        public void proceed() {
            PermissionManagerActivity target = weakTarget.get();
            if (target == null) return;
            // The same request code is reused, so the answer is routed by the camera case in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONFORCAMERA, REQUEST_PERMISSIONFORCAMERA);
        }

        @Override
        public void cancel() {
            PermissionManagerActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }

    /**
     * This has the same weak-reference request shape, for CALL_PHONE. proceed and cancel do
     * nothing once the activity is gone.
     */
    private static final class PermissionManagerActivityPermissionForCallPhonePermissionRequest implements PermissionRequest {
        private final WeakReference<PermissionManagerActivity> weakTarget;

        private PermissionManagerActivityPermissionForCallPhonePermissionRequest(PermissionManagerActivity target) {
            this.weakTarget = new WeakReference<PermissionManagerActivity>(target);
        }

        @Override
        public void proceed() {
            PermissionManagerActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONFORCALLPHONE, REQUEST_PERMISSIONFORCALLPHONE);
        }

        @Override
        public void cancel() {
            PermissionManagerActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCallPhone();
        }
    }

    /**
     * This has the same weak-reference request shape, for the GPS group. A grant after proceeding
     * still needs storage as well as coarse location.
     */
    private static final class PermissionManagerActivityPermissionForGPSPermissionRequest implements PermissionRequest {
        private final WeakReference<PermissionManagerActivity> weakTarget;

        private PermissionManagerActivityPermissionForGPSPermissionRequest(PermissionManagerActivity target) {
            this.weakTarget = new WeakReference<PermissionManagerActivity>(target);
        }

        @Override
        public void proceed() {
            PermissionManagerActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONFORGPS, REQUEST_PERMISSIONFORGPS);
        }

        @Override
        public void cancel() {
            PermissionManagerActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForGPS();
        }
    }

    /**
     * This has the same weak-reference request shape, for READ_CONTACTS.
     */
    private static final class PermissionManagerActivityPermissionForReadContactsPermissionRequest implements PermissionRequest {
        private final WeakReference<PermissionManagerActivity> weakTarget;

        private PermissionManagerActivityPermissionForReadContactsPermissionRequest(PermissionManagerActivity target) {
            this.weakTarget = new WeakReference<PermissionManagerActivity>(target);
        }

        @Override
        public void proceed() {
            PermissionManagerActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONFORREADCONTACTS, REQUEST_PERMISSIONFORREADCONTACTS);
        }

        @Override
        public void cancel() {
            PermissionManagerActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForReadContacts();
        }
    }

    /**
     * This has the same weak-reference request shape, for the storage pair. cancel reports denial
     * through showDeniedForStorage.
     */
    private static final class PermissionManagerActivityPermissionForStoragePermissionRequest implements PermissionRequest {
        private final WeakReference<PermissionManagerActivity> weakTarget;

        private PermissionManagerActivityPermissionForStoragePermissionRequest(PermissionManagerActivity target) {
            this.weakTarget = new WeakReference<PermissionManagerActivity>(target);
        }

        @Override
        public void proceed() {
            PermissionManagerActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONFORSTORAGE, REQUEST_PERMISSIONFORSTORAGE);
        }

        @Override
        public void cancel() {
            PermissionManagerActivity target = weakTarget.get();
            if (target == null) return;
            // The deny callback ends in sendResult, which posts the false result and then finishes
            // the activity.
            target.showDeniedForStorage();
        }
    }
}
