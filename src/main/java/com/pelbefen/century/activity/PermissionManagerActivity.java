/*
 * Asks for one runtime permission group on behalf of a caller, then reports back whether it was
 * granted. open() packs a permission type and a caller hash code into the launch intent, and
 * init() reads them into the two instance fields before calling needPermission(). needPermission()
 * picks the matching check method in PermissionManagerActivityPermissionsDispatcher. That
 * dispatcher either calls a permissionForX grant callback right away, offers a rationale through
 * FunctorHelper, or starts a system request whose answer comes back through
 * onRequestPermissionsResult or onActivityResult. Every grant or deny callback ends in
 * sendResult(), which posts a PermissionModel event built from the stored fields and finishes the
 * activity.
 */
package com.pelbefen.century.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelbefen.century.R;
import com.pelbefen.century.base.BaseActivity;
import com.pelbefen.century.exts.ToastEx;
import com.pelbefen.century.helper.FunctorHelper;
import com.pelbefen.century.helper.IntentHelper;
import com.pelbefen.century.model.PermissionModel;

import kotlin.jvm.JvmStatic;

import permissions.dispatcher.PermissionRequest;

/**
 * 权限管理类
 *
 */
public class PermissionManagerActivity extends BaseActivity {

  /**
   * Intent extra keys: open() writes them and init() reads them back.
   */
  public static final String PERMISSION_TYPE = "permission_type";
  public static final String HASH_CODE = "hash_code";

  /**========== 权限类型 start ==========*/
  /**
   * 系统框
   */
  public static final String PERMISSION_SYSTEM_DIALOG = Manifest.permission.SYSTEM_ALERT_WINDOW;
  /**
   * 拍照(拍照,存储,读取)
   */
  public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
  /**
   * 打电话
   */
  public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
  /**
   * GPS
   */
  public static final String PERMISSION_GPS = Manifest.permission.ACCESS_COARSE_LOCATION;
  /**
   * 读取联系人
   * */
  public static final String PERMISSION_READ_CONTACTS = Manifest.permission.READ_CONTACTS;
  /**
   * 存储,可读可写
   */
  public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
  /**
   * In needPermission both storage constants lead to the same storage request, so read and write
   * access are always requested and granted as a pair.
   */
  public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  /**========== 权限类型 end ==========*/

  public String mPermissionType;
  /**
   * The caller's hash code is echoed back in the PermissionModel so the receiver can match the
   * answer to its own request. It is 0 when the extra is absent.
   */
  public int mOriginHashCode;

  /**
   * Returns whatever IntentHelper.OpenIntent reports for launching the intent. The permission
   * check itself starts only once the activity runs init().
   */
  @JvmStatic
  public static Boolean open(Context context, String permissionType, int originHashCode) {
    Intent intent = new Intent(context, PermissionManagerActivity.class);
    intent.putExtra(PERMISSION_TYPE, permissionType);
    intent.putExtra(HASH_CODE, originHashCode);
    return IntentHelper.OpenIntent(context, intent);
  }

  @Override
  public int getContentId() {
    return R.layout.activity_permission_manager;
  }

  @Override
  public boolean needFullScreen() {
    return true;
  }

  @Override
  public void init(Bundle savedInstanceState) {
    // Both fields must be set before needPermission(), because a permission that is already
    // granted reaches sendResult() synchronously, and sendResult() reads these fields.
    mPermissionType = getIntent().getStringExtra(PERMISSION_TYPE);
    mOriginHashCode = getIntent().getIntExtra(HASH_CODE, 0);
    this.needPermission();
  }

  /**
   * 检查权限类型
   * */
  public void needPermission() {
    // A null or empty type only shows a toast. No event is posted and finish() is not called, so
    // the caller receives no result.
    if(TextUtils.isEmpty(mPermissionType)) {
      ToastEx.show("PermissionType为空!");
      return;
    }
    // The case labels are the manifest permission names. For example, the CAMERA type requests
    // camera plus read and write storage as one group, as defined by the dispatcher's camera
    // array.
    switch (mPermissionType) {
      case PERMISSION_SYSTEM_DIALOG:
        PermissionManagerActivityPermissionsDispatcher.permissionForSystemDialogWithPermissionCheck(this);
        break;
      case PERMISSION_CAMERA:
        PermissionManagerActivityPermissionsDispatcher.permissionForCameraWithPermissionCheck(this);
        break;
      case PERMISSION_CALL_PHONE:
        PermissionManagerActivityPermissionsDispatcher.permissionForCallPhoneWithPermissionCheck(this);
        break;
      case PERMISSION_GPS:
        PermissionManagerActivityPermissionsDispatcher.permissionForGPSWithPermissionCheck(this);
        break;
      case PERMISSION_READ_CONTACTS:
        PermissionManagerActivityPermissionsDispatcher.permissionForReadContactsWithPermissionCheck(this);
        break;
      case PERMISSION_READ_EXTERNAL_STORAGE:
      case PERMISSION_WRITE_EXTERNAL_STORAGE:
        PermissionManagerActivityPermissionsDispatcher.permissionForStorageWithPermissionCheck(this);
        break;
      // An unrecognised type is treated like an empty one: a toast, no PermissionModel event and
      // no finish().
      default:
        ToastEx.show("缺少权限类型:"+mPermissionType);
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The dispatcher routes the answer by request code to the grant or deny callback of the group
    // that asked. Codes it does not know are ignored.
    PermissionManagerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  /**
   * 从悬浮窗设置页返回后检查结果
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the overlay request goes through a settings screen, so this is the only path by which
    // the system-dialog check can finish after the user leaves that screen.
    PermissionManagerActivityPermissionsDispatcher.onActivityResult(this, requestCode);
  }

  /**
   * Every grant and deny callback funnels through here, so each completed check posts exactly one
   * event and closes this activity.
   */
  private void sendResult(boolean hasPermission) {
    post_event(new PermissionModel(mOriginHashCode, hasPermission, mPermissionType));
    finish();
  }

  /**=================================== 系统对话框 ===========================*/
  public void permissionForSystemDialog() {
    sendResult(true);
  }

  public void showDeniedForSystemDialog() {
    sendResult(false);
  }

  /**
   * Each rationale callback hands the pending request to FunctorHelper. The request's proceed()
   * re-issues the system request, and its cancel() reports denial through the matching showDenied
   * callback.
   */
  public void showRationalForSystemDialog(PermissionRequest request) {
    FunctorHelper.needPermission(this, request);
  }

  /**=================================== 拍照 ===========================*/
  public void permissionForCamera() {
    sendResult(true);
  }

  public void showDeniedForCamera() {
    sendResult(false);
  }

  public void showRationalForCamera(PermissionRequest request) {
    FunctorHelper.needPermission(this, request);
  }

  /**=================================== 拨打电话 ===========================*/
  public void permissionForCallPhone() {
    sendResult(true);
  }

  public void showRationalForCallPhone(PermissionRequest request) {
    FunctorHelper.needPermission(this, request);
  }

  public void showDeniedForCallPhone() {
    sendResult(false);
  }

  /**=================================== GPS定位 ===========================*/
  public void permissionForGPS() {
    sendResult(true);
  }

  public void showRationalForGPS(PermissionRequest request) {
    FunctorHelper.needPermission(this, request);
  }

  public void showDeniedForGPS() {
    sendResult(false);
  }

  /**=================================== 读取联系人 ===========================*/
  public void permissionForReadContacts() {
    sendResult(true);
  }

  public void showRationalForReadContacts(PermissionRequest request) {
    FunctorHelper.needPermission(this, request);
  }

  public void showDeniedForReadContacts() {
    sendResult(false);
  }

  /**=================================== 存储 ===========================*/
  public void permissionForStorage() {
    sendResult(true);
  }

  /**
   * Proceeding from the storage rationale asks for both the read and the write permission again,
   * and the answer arrives in onRequestPermissionsResult.
   */
  public void showRationalForStorage(PermissionRequest request) {
    FunctorHelper.needPermission(this, request);
  }

  public void showDeniedForStorage() {
    sendResult(false);
  }
}
