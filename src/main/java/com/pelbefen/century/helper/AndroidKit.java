/*
 * Static helpers that wrap one stored application Context, set by onApplicationCreate and cleared
 * by onApplicationTerminate. Nearly every method dereferences that context, so it must be set
 * before other calls. Package name, display density, text scale, storage directory, content
 * resolver and layout inflater are computed on first use and cached until terminate. Preferences
 * all go through the default SharedPreferences, written with apply; lists are stored there as Gson
 * JSON strings. The remaining methods query version, network and device details from system
 * services and Build.
 */
package com.pelbefen.century.helper;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbefen.century.audio.model.ChapterList;
import com.pelbefen.century.utils.IOUtil;
import com.pelbefen.century.utils.StringUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class AndroidKit {
    /**
     * Returned by getNetWorkType; any other active connection type yields null there.
     */
    public static final String NETWORK_TYPE_WIFI = "wifi";
    public static final String NETWORK_TYPE_MOBILE = "mobile";
    /**
     * Callback that receives one editor, so several values can be written and then committed by a
     * single apply in edit_pref.
     */
    public interface Editable{
        void act(SharedPreferences.Editor e);
    }
    /**
     * A null callback does nothing. Otherwise the callback fills the editor and one apply commits
     * all of its changes together.
     */
    public static void edit_pref(Editable aEditable){
        if(aEditable == null)
            return;
        SharedPreferences.Editor editor = AndroidKit.getSharedPreferences().edit();
        aEditable.act(editor);
        editor.apply();
    }

    /**
     * Set only by the first onApplicationCreate; later calls keep that context until
     * onApplicationTerminate clears it.
     */
    private static Context applicationContext;
    private static ContentResolver sContentResolver;
    private static String sPackageName;
    /**
     * Boxed so null means "not read yet". The first value read is cached, so later display changes
     * are not seen until onApplicationTerminate resets the field.
     */
    private static Float sScreenDensity;
    private static Float sTextScale;

    private static File sExternalStorageDirectory;

    /**
     * Filled with getPackageName() and placed under IOUtil.ROOT_PATH: for package p the path is
     * ROOT_PATH/Android/data/p.
     */
    private static final String SDCARD_PATH_FORMAT = "Android/data/%s";

    public static void onApplicationCreate(Context aContext){
        // The application context is stored rather than the one passed in, so an Activity given
        // here is not held.
        if (applicationContext == null)
            applicationContext = aContext.getApplicationContext();
    }

    /**
     * Returns "" when the package lookup fails and null when the app has no meta-data bundle.
     * Otherwise it returns the key's string value, which is null if the key is absent or not a
     * string.
     */
    public static String getMeta(String key) {
        ApplicationInfo info = null;
        try {
            info = applicationContext.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return info.metaData == null ? null : info.metaData.getString(key);
    }


    /**
     * After this, any getter that reads applicationContext fails until onApplicationCreate runs
     * again. The cached values are recomputed on next use.
     */
    public static void onApplicationTerminate(){
        applicationContext = null;
        sContentResolver = null;
        sPackageName = null;
        sScreenDensity = null;
        sTextScale = null;

        sExternalStorageDirectory = null;
        layoutInflater = null;
    }

    public static Context getContext(){ return applicationContext; }
    public static ContentResolver getContentResolver(){
        if (sContentResolver == null)
            sContentResolver = applicationContext.getContentResolver();
        return sContentResolver;
    }
    /**
     * The cast is unchecked, so the caller's T decides the type. A mismatch surfaces as a
     * ClassCastException where the result is assigned.
     */
    public static <T extends Application> T getApplication(){ return (T)getContext().getApplicationContext(); }
    /**
     * Everything from the last colon onward is removed: "a.b:remote" becomes "a.b", and "a:b:c"
     * becomes "a:b".
     */
    public static String getPackageName(){
        if (sPackageName == null){
            sPackageName = applicationContext.getPackageName();
            if (sPackageName.indexOf(":") >= 0){
                sPackageName = sPackageName.substring(0, sPackageName.lastIndexOf(":"));
            }
        }
        return sPackageName;
    }
    /**
     * Looked up on every call; unlike most services here, it is not cached.
     */
    public static AudioManager audioManager(){ return (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE); }


    public static float getScreenDensity(){
        if (sScreenDensity == null)
            sScreenDensity = getDisplayMetrics().density;
        return sScreenDensity;
    }
    public static float getTextScale(){
        if (sTextScale == null)
            sTextScale = getDisplayMetrics().scaledDensity;
        return sTextScale;
    }

    /**
     * Only the File object is built; no directory is created on disk here.
     */
    public static File extStorageDirectory(){
        if (sExternalStorageDirectory == null) {
            sExternalStorageDirectory =
                    new File(IOUtil.ROOT_PATH,
                            String.format(Locale.US, SDCARD_PATH_FORMAT, getPackageName()));
        }
        return sExternalStorageDirectory;
    }

    public static Resources getResources(){ return applicationContext.getResources(); }
    public static Animation loadAnimation(int resId){ return AnimationUtils.loadAnimation(applicationContext, resId); }

    private static DisplayMetrics getDisplayMetrics(){ return getResources().getDisplayMetrics(); }

    public static SharedPreferences getSharedPreferences() { return PreferenceManager.getDefaultSharedPreferences(applicationContext); }

    public static String getString(int resId){ return applicationContext.getString(resId); }
    public static String getString(int resId, Object... formatArgs){ return applicationContext.getString(resId, formatArgs); }
    /**
     * With a null type, the id must include its type, as in "drawable/icon"; a name that cannot be
     * resolved gives 0. This uses the context's package name directly, without the colon stripping
     * done by getPackageName.
     */
    public static int getResourceId(String id) {
        return getResources().getIdentifier(id, null, applicationContext.getPackageName());
    }
    public static Drawable getDrawable(int resId){ return getResources().getDrawable(resId); }
    public static int getColor(int resId){ return getResources().getColor(resId); }
    public static Bitmap getBitmap(int resId){ return BitmapFactory.decodeResource(getResources(), resId); }

    /**
     * Converts dp to pixels and rounds to the nearest integer: at density 1.5, 10 dp gives 15 px
     * and 3 dp gives 4.5, which rounds to 5.
     */
    public static int getPixels(float val){ return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, getDisplayMetrics())); }

    public static void registerReceiver(BroadcastReceiver aReceiver, IntentFilter aIntentFilter){ applicationContext.registerReceiver(aReceiver, aIntentFilter); }
    /**
     * Any Throwable from unregistering, such as a receiver that was never registered, is
     * swallowed. The result tells whether the call went through.
     */
    public static boolean tryUnregisterReceiver(BroadcastReceiver aReceiver){
        try {
            applicationContext.unregisterReceiver(aReceiver);
            return true;
        } catch (Throwable t) {}
        return false;
    }

    public static Object getSystemService(String aName){ return applicationContext.getSystemService(aName); }


    public static boolean getBoolPreference(String aKey, boolean aDefVal){
        return getSharedPreferences().getBoolean(aKey, aDefVal);
    }

    public static int getIntPreference(String aKey, int aDefVal){
        return getSharedPreferences().getInt(aKey, aDefVal);
    }

    /**
     * If the key holds a non-int value, the ClassCastException leads to a second read as a string
     * with default "0". That string is parsed when StringUtil accepts it as numeric. Otherwise the
     * result is 0, not aDefVal: a stored "42" gives 42 and "abc" gives 0.
     */
    public static int getIntPreferenceCatch(String aKey, int aDefVal){
        int value = 0;
        try {
            value = getSharedPreferences().getInt(aKey, aDefVal);
        }catch (ClassCastException e){
            e.printStackTrace();
            String storageValue = AndroidKit.getStringPreference(aKey, "0");
            if (isNumeric(storageValue)){
                value = Integer.parseInt(storageValue);
            }
        }
        return value;
    }

    public static boolean isNumeric(String str){
        if(StringUtil.isNumeric(str)){
            return true;
        }else{
            return false;
        }
    }

    public static float getFloatPreference(String aKey, float aDefVal){
        return getSharedPreferences().getFloat(aKey, aDefVal);
    }

    public static long getLongPreference(String aKey, long aDefVal){
        return getSharedPreferences().getLong(aKey, aDefVal);
    }

    public static String getStringPreference(String aKey, String aDefVal){
        return getSharedPreferences().getString(aKey, aDefVal);
    }

    /**
     * Each setter opens its own editor and applies it at once. To write several keys in one
     * commit, use edit_pref.
     */
    public static void setPreference(String aKey, boolean aVal){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(aKey, aVal);
        editor.apply();
    }

    public static void setPreference(String aKey, int aVal){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(aKey, aVal);
        editor.apply();
    }

    public static void setPreference(String aKey, float aVal){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putFloat(aKey, aVal);
        editor.apply();
    }

    public static void setPreference(String aKey, long aVal){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(aKey, aVal);
        editor.apply();
    }

    public static void setPreference(String aKey, String aVal){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(aKey, aVal);
        editor.apply();
    }

    /**
     * These two list methods are instance methods, unlike the rest, so they need an AndroidKit
     * object. The list is stored as a JSON array string, e.g. [1, 2] becomes "[1,2]".
     */
    public void saveArrayList(ArrayList<Integer> list, String key){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    public ArrayList<Integer> getArrayList(String key){
        Gson gson = new Gson();
        // A missing key gives a null string, and Gson returns null for it, so callers get null
        // rather than an empty list.
        String json = getSharedPreferences().getString(key, null);
        Type type = new TypeToken<ArrayList<Integer>>() {}.getType();
        return gson.fromJson(json, type);
    }

    public static void saveObjectArrayList(ArrayList<ChapterList> list, String key){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * A missing or empty stored string returns null rather than an empty list; otherwise the JSON
     * is parsed back into ChapterList items.
     */
    public static ArrayList<ChapterList> getObjectArrayList(String key){
        ArrayList<ChapterList> chapters=null;
        Gson gson = new Gson();
        String json = getSharedPreferences().getString(key, null);
        if (!TextUtils.isEmpty(json)){
            Type type = new TypeToken<ArrayList<ChapterList>>() {}.getType();
            chapters = gson.fromJson(json, type);
        }
        return chapters;
    }

    /**
     * Built from the application context on first use and cleared by onApplicationTerminate.
     */
    private static LayoutInflater layoutInflater;
    public static LayoutInflater getLayoutInflater() {
        if (layoutInflater == null)
            layoutInflater = LayoutInflater.from(applicationContext);
        return layoutInflater;
    }

    public static boolean isFroyo() {
        // Can use static final constants like FROYO, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static Bitmap decodeBitmap(int resId){
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * True as soon as any network reported by the connectivity service is CONNECTED. The result is
     * false if the service or its network list is unavailable.
     */
    public static boolean isNetworkAvailable() {
        boolean netState = false;

        Context context = getContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo anInfo : info) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        netState = true;
                        break;
                    }
                }
            }
        }
        return netState;
    }

    /**
     * Returns 0 when the package lookup throws; the lookup uses the colon-stripped package name.
     */
    public static int getVersionCode() {
        int versionCode=0;
        try {
            PackageInfo packageInfo = getContext()
                    .getPackageManager()
                    .getPackageInfo(AndroidKit.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
            versionCode=packageInfo.versionCode;
        }catch (Exception e){
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns "" when the lookup throws; the lookup uses the context's own package name, not
     * getPackageName().
     */
    public static String getVersionName(){
        String versionName="";
        try {
            PackageManager packageManager = getContext().getPackageManager();
            // 获取packagemanager的实例
            PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(),0);
            versionName = packageInfo.versionName;
        }catch (Exception e){
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Checks only the active network. The result is null when there is none, or when it is neither
     * Wi-Fi nor mobile.
     */
    public static String getNetWorkType(){
        ConnectivityManager conn = (ConnectivityManager)applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI){
                return NETWORK_TYPE_WIFI;
            }
            else if (info.getType() == ConnectivityManager.TYPE_MOBILE){
                return NETWORK_TYPE_MOBILE;
            }
        }
        return null;
    }
    
    public static int getSDKVersion(){
        return Build.VERSION.SDK_INT;
    }
    
    public static String getOSVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads the telephony device id directly, without the ANDROID_ID fallback used by getDeviceId.
     */
    public static String getIMEI(){
        TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService( Context.TELEPHONY_SERVICE );
        return  tm.getDeviceId();
    }

    public static String getMAC(){
        WifiManager wifi = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return  info.getMacAddress();
    }

    /**
     * From API level 29 this always uses the secure ANDROID_ID setting. Below that, it uses the
     * telephony device id when that is non-null and otherwise falls back to ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context){
        String deviceID;
        if (Build.VERSION.SDK_INT >= 29) {
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getDeviceId() != null)
                deviceID = tm.getDeviceId();
            else {
                deviceID = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        return deviceID;
    }

    public static String getModle() { return  Build.MODEL; }

    public static String getManufacture() { return Build.MANUFACTURER; }

}
