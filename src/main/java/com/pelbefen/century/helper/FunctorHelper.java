/*
 * Static helpers for an Android app, covering several jobs: formatting epoch-second timestamps
 * into Chinese date and countdown strings, building HTML snippets for Html.fromHtml, validating
 * input, showing dialogs, posting UIEvent objects through EventBusUtil, and managing floating
 * player views. Some helpers share state through AndroidKit preferences. saveUserPreference writes
 * keys such as wx_login_state and register_state, clearUserPreference resets them, and
 * checkLoginAndBindState and registerOrLogin read them to decide whether to route the user to
 * AccountActivity. The floating-player helpers share AppApplication.mSuperPlayerViewsMaps. Most
 * date helpers take seconds and multiply by 1000 before formatting.
 */
package com.pelbefen.century.helper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.tabs.TabLayout;
import com.pelbefen.century.activity.AccountActivity;
import com.pelbefen.century.activity.MainActivity;
import com.pelbefen.century.app.AppApplication;
import com.pelbefen.century.exts.ToastEx;
import com.pelbefen.century.net.RetTypes;
import com.pelbefen.century.net.UIEvent;
import com.pelbefen.century.utils.DeviceUtil;
import com.pelbefen.century.utils.EventBusUtil;
import com.pelbefen.century.utils.ReflectUtil;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.liteav.demo.play.SuperPlayerView;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import permissions.dispatcher.PermissionRequest;

/**
 * Holds no fields of its own, so every call depends only on its arguments, the clock, preferences
 * or the shared player map in AppApplication.
 */
public class FunctorHelper {

    /**
     * Callback that receives the answer computed by checkTabsScrollAble, which may arrive one
     * layout pass later when the first measurement is not ready.
     */
    public interface OnScrollableListener{
        void onScrollResult(boolean isScrollable);
    }

    public static void changeStatusBarColor(Activity activity, int color) {
    }

    /**
     * temp is an absolute epoch time in seconds, and the result counts down from now. For example,
     * 90061 seconds left is more than a day, so the result is "1天". 3725 seconds left gives hour
     * 1, minute 2 and second 5, so the result is "01:02:05".
     */
    private static String leftTime(long temp) {
        long leftTime = temp - (curTime() / 1000);
        String r = "";
        if (leftTime > 24 * 3600) {
            r = String.valueOf((int) (leftTime / (24 * 3600))) + "天";
        } else {
            long hour = leftTime / 3600;
            long minute = (leftTime - hour * 3600) / 60;
            long second = (leftTime - hour * 3600) - minute * 60;
            r = String.format("%02d:%02d:%02d", hour, minute, second);
        }
        return r;
    }

    private static long curTime() {
        return System.currentTimeMillis();
    }

    /**
     * dateLong is in milliseconds here, unlike the public wrappers. Any formatting failure, such
     * as an invalid pattern, is swallowed and yields an empty string.
     */
    private static String getStrDate(long dateLong, String pattern) {
            String result = "";
            try {
                Date date = new Date(dateLong);
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
                result =  sdf.format(date);
            } catch (Exception e) {
            }
            return result;
    }

    /**
     * Inverse of the realTime* formatters: the result is in seconds, not milliseconds. Returns 0
     * when the text does not match the pattern or is null, because the exception is caught.
     */
    public static long getTimestamp(String dateStr, String pattern) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            return sdf.parse(dateStr).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The realTime* wrappers and date() all take epoch seconds and differ only in the pattern
     * passed to getStrDate.
     */
    public static String realTimeShort(long dateLong) {
        return getStrDate(dateLong * 1000, "yyyy-MM-dd");
    }

    public static String realTimeShortDot(long dateLong) {
        return getStrDate(dateLong * 1000, "yyyy.MM.dd");
    }

    public static String realTimeLongPrecise(long dateLong) {
        return getStrDate(dateLong * 1000, "yyyy-MM-dd HH:mm:ss");
    }

    public static String realTimeLongPreciseNoSeconds(long dateLong) {
        return getStrDate(dateLong * 1000, "yyyy-MM-dd HH:mm");
    }

    public static String realTimeLong(long dateLong) {
        return getStrDate(dateLong * 1000, "yyyy年MM月dd日 HH:mm");
    }

    private static String realTimeLongNoYear(long dateLong) {
        return getStrDate(dateLong * 1000, "MM月dd日 HH:mm");
    }

    public static String date(long dateLong) {
        return getStrDate(dateLong * 1000, "MM月dd日");
    }

    private static String realTimeOnlyYear(long dateLong) {
        return getStrDate(dateLong * 1000, "yyyy");
    }

    private static String realTimeOnlyDay(long dateLong) {
        return getStrDate(dateLong * 1000, "dd");
    }

    private static String realTimeOnlyToday(long dateLong) {
        return getStrDate(dateLong * 1000, "HH:mm");
    }

    private static long currentTimeMil() {
        return new Date().getTime();
    }

    /**
     * Compares only the four-digit year of the timestamp with the current year. It is true only
     * when the timestamp falls in an earlier calendar year, and false if either year fails to
     * parse.
     */
    private static boolean yearAgo(long dateLong) {
        String currentYear = realTimeOnlyYear(currentTimeMil() / 1000);
        String oldYear = realTimeOnlyYear(dateLong);
        try {
            Integer currentYearNum = Integer.parseInt(currentYear);
            Integer oldYearNum = Integer.parseInt(oldYear);
            return (oldYearNum - currentYearNum < 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compares only the day-of-month number of the timestamp and of today. getFriendlytime uses it
     * to decide between the "today" form and the month-day form.
     */
    private static boolean dayAgo(long dateLong) {
        String currentDay = realTimeOnlyDay(currentTimeMil() / 1000);
        String oldDay = realTimeOnlyDay(dateLong);
        try {
            Integer currentDayNum = Integer.parseInt(currentDay);
            Integer oldDayNum = Integer.parseInt(oldDay);
            return (oldDayNum - currentDayNum < 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * timestamp is in epoch seconds and the checks run in order. An earlier calendar year gives
     * the full date with year. A timestamp that is now or in the future gives an empty string. A
     * gap of a whole day or more, or an earlier day-of-month, gives "MM月dd日 HH:mm". Anything else
     * gives "今天" plus "HH:mm", so a timestamp three hours earlier the same day reads as today with
     * its clock time.
     */
    public static String getFriendlytime(long timestamp) {
        if (yearAgo(timestamp)) {
            return realTimeLong(timestamp);
        }
        long currenttime = currentTimeMil() / 1000;
        long time = currenttime - timestamp;
        if (time <= 0) {
            return "";
        }
        long minute = time / 60;
        if (minute < 0) {
            return "刚刚";
        }
        long days = time / (24 * 60 * 60);
        if (days > 0 || dayAgo(timestamp)) {
            return realTimeLongNoYear(timestamp);
        }
        return "今天" + realTimeOnlyToday(timestamp);
    }

    /**
     * With addBanner set, a <br> follows the font tag so the next snippet starts on a new line
     * when rendered.
     */
    public static String toColorHtml(String colorStr, String content, boolean addBanner) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font  color=\"").append(colorStr).append("\">").append(content).append("</font>");
        if (addBanner) {
            sb.append("<br>");
        }
        return sb.toString();
    }

    /**
     * Appends the HTML entity for the full-width ideographic space count times. A count of zero or
     * less gives an empty string.
     */
    public static String toSpaceHtml(int count) {
        StringBuilder sb = new StringBuilder();
        for (int x = 0; x < count; x++) {
            sb.append("&#12288;");
        }
        return sb.toString();
    }

    public static String nextLine() {
        return "<br>";
    }

    /**
     * True as soon as one character is neither a space, '\n' nor '\r'. Null, empty or
     * whitespace-only text gives false, and a tab counts as real content.
     */
    public static boolean isValidText(String text) {
        if (!TextUtils.isEmpty(text)) {
            for (int x = 0; x < text.length(); x++) {
                if (isSpaceOrLineBreak(text.charAt(x))) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    private static boolean isSpaceOrLineBreak(char c) {
        String str = String.valueOf(c);
        return " ".equals(str) || "\n".equals(str) || "\r".equals(str);
    }

    public static String monospaceStyle(String content) {
        StringBuilder sb = new StringBuilder();
        sb.append("<tt>").append(content).append("</tt>");
        return sb.toString();
    }

    /**
     * Nests the tag nestCount times, e.g. 2 gives "<big><big>x</big></big>". Outside 1..4, a toast
     * is shown and the content comes back unchanged.
     */
    public static String biggerFont(String content, int nestCount) {
        StringBuilder sb = new StringBuilder();
        StringBuilder closingTags = new StringBuilder();
        if (nestCount > 0 && nestCount <= 4) {
            for (int x = 0; x < nestCount; x++) {
                sb.append("<big>");
                closingTags.append("</big>");
            }
        } else {
            ToastEx.show("big_num只能在 1 ~ 4之间");
            return content;
        }
        sb.append(content).append(closingTags);
        return sb.toString();
    }

    /**
     * Works like biggerFont with <small> tags: a nestCount of 1 to 4 nests the tag that many
     * times, and any other value shows a toast and returns content without tags.
     */
    public static String smallerFont(String content, int nestCount) {
        StringBuilder sb = new StringBuilder();
        StringBuilder closingTags = new StringBuilder();
        if (nestCount > 0 && nestCount <= 4) {
            for (int x = 0; x < nestCount; x++) {
                sb.append("<small>");
                closingTags.append("</small>");
            }
        } else {
            ToastEx.show("small_num只能在 1 ~ 4之间");
            return content;
        }
        sb.append(content).append(closingTags);
        return sb.toString();
    }

    /**
     * Accepts exactly 11 digits starting with 1, with no spaces or prefix. Null or empty input is
     * rejected before matching.
     */
    public static boolean regexPhone(String str) {
        String PHONE_PATTERN = "^1[0-9]{10}$";
        if (TextUtils.isEmpty(str) || !Pattern.matches(PHONE_PATTERN, str)) {
            return false;
        }
        return true;
    }

    /**
     * The whole string must match because Pattern.matches anchors at both ends, and the last
     * domain label needs at least two letters.
     */
    public static boolean regexEmail(String str) {
        String EMAIL_PATTERN = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        if (TextUtils.isEmpty(str) || !Pattern.matches(EMAIL_PATTERN, str)) {
            return false;
        }
        return true;
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside, so the PermissionRequest
     * always ends in either proceed or cancel.
     */
    public static void needPermission(Context context, PermissionRequest request) {
        new AlertDialog.Builder(context)
                .setTitle("权限申请提示")
                .setMessage("知呀需要您授权一些权限才能运行某些功能,请您在接下来点击允许！")
                .setPositiveButton("知道了", (dialog, which) -> request.proceed())
                .setNegativeButton("拒绝", (dialog, which) -> request.cancel())
                .setCancelable(false)
                .show();
    }

    /**
     * Two-button variant: it can be dismissed by back or by touching outside, and in that case
     * neither listener runs.
     */
    public static void createDialog(Context context, String title, String message, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("确定", onPositive)
                .setNegativeButton("取消", onNegative);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Delegates to the single-button variant with a default button label.
     */
    public static void createDialog(Context context, String title, String message, DialogInterface.OnClickListener onPositive) {
        createDialog(context, title, message, "知道了", onPositive);
    }

    /**
     * Single-button variant: it is not cancelable and ignores touches outside, so the user must
     * press the button to close it.
     */
    public static void createDialog(Context context, String title, String message, String btnStr, DialogInterface.OnClickListener onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(btnStr, onPositive);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The CALL_PHONE permission is checked only when the positive button is pressed. If it is not
     * granted, the user gets a toast and no call is placed, and no permission request is made. The
     * negative listener does nothing.
     */
    public static void callService(Context context, String phone) {
        FunctorHelper.createDialog(context, "拨打电话", phone, (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ToastEx.show("请设置拨打手机权限");
                return;
            }
            context.startActivity(intent);
        }, (dialog, which) -> {
        });
    }

    /**
     * The hint appears only while the field lacks focus. On gaining focus the hint is cleared and
     * the cursor moves to the end of the existing text.
     */
    public static void setEditFocusRight(EditText editText, String text) {
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            EditText edit = (EditText) v;
            if (!hasFocus) {
                edit.setHint(text);
            } else {
                edit.setHint("");
                edit.setSelection(edit.getText().toString().length());
            }
        });
    }

    /**
     * Concatenates the plain head with the red-wrapped foot and parses the result as HTML, so
     * markup inside either argument is interpreted.
     */
    public static CharSequence black_red(String black_head, String red_foot) {
        String ret = black_head + redText(red_foot);
        return Html.fromHtml(ret);
    }

    /**
     * Produces the same output as black_red.
     */
    public static CharSequence black_red_without_symbol(String black_head, String red_foot) {
        String ret = black_head + redText(red_foot);
        return Html.fromHtml(ret);
    }

    /**
     * Uses non-breaking space entities so that Html.fromHtml keeps the spaces instead of
     * collapsing them.
     */
    public static String addBlank(int count) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            stringBuilder.append("&nbsp;");
        }
        return stringBuilder.toString();
    }

    /**
     * The color helpers wrap text in a font tag with a fixed hex color and do not escape the text.
     */
    public static String redText(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=#FF4E4E>").append(text).append("</font>");
        return sb.toString();
    }

    public static String greyText(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=#8C8C8C>").append(text).append("</font>");
        return sb.toString();
    }

    public static String blackText(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=#333333>").append(text).append("</font>");
        return sb.toString();
    }

    public static String orangeRedText(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=#FF2F00>").append(text).append("</font>");
        return sb.toString();
    }

    public static String redLightText(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=#FF8C1E 100%>").append(text).append("</font>");
        return sb.toString();
    }

    /**
     * Indexes an 11-character string, so 0 to 10 map to one Chinese numeral each; for example, 2
     * yields the character at index 2. Values outside 0 to 10 give an empty string.
     */
    public static String toChineseNum(int num) {
        if (num < 0 || num > 10) {
            return "";
        }
        String str = "零一两三四五六七八九十";
        return String.valueOf(str.charAt(num));
    }

    public static void postLogout() {
        EventBusUtil.post(new UIEvent.Logout());
    }

    /**
     * Always finishes the calling activity. Only when needOpenMain is set does it open
     * MainActivity first and clear the first_install preference.
     */
    public static void loginFinish(Activity activity, boolean needOpenMain) {
        ToastEx.show("登录成功!");
        if (needOpenMain) {
            MainActivity.Companion.open(activity);
            AndroidKit.setPreference("first_install", false);
        }
        activity.finish();
    }

    public static void refreshCartNum() {
        EventBusUtil.post(new UIEvent.RefreshCartNum());//内部跟新购物车数量
    }

    public static void setGuideEnable(boolean state) {//设置启动引导页开关
        AndroidKit.setPreference("guide_activity", state);
    }

    public static boolean getGuideEnable() {//获取启动引导页开关
        return AndroidKit.getBoolPreference("guide_activity", true);
    }

    /**
     * Opens the account screen as a side effect when no login is recorded, so callers should stop
     * their own action when this returns false.
     */
    public static boolean checkToken(Context activity) {
        if (!AppState.Account.hasLogined()) {
            AccountActivity.openToMain(activity);
            return false;
        }
        return true;
    }

    /**
     * Queries the DATA column for the URI and keeps the value from the last row read. The result
     * is null if the query throws or returns no rows, and the cursor is closed in every case.
     */
    public static String getImageFromPhotos(Uri uri) {
        Cursor cursor = null;
        String return_data = null;
        try{
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = AndroidKit.getContentResolver().query(uri, proj, null, null, null);
            while (cursor.moveToNext()) {
                return_data = cursor.getString(cursor.getColumnIndex(proj[0]));
            }
        }catch(Exception ignored){
        }
        finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return return_data;
    }

    public static void postCartChange(int type, int cartId, int destHash) {
        EventBusUtil.post(new UIEvent.CartInnerMessage(type, cartId, destHash));
    }

    /**
     * Uses the application-level service from AndroidKit, so it needs no Activity, but it toggles
     * rather than forcing the keyboard shown or hidden.
     */
    public static void toggleSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) AndroidKit.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 键盘收缩
     *
     * @param context
     */
    public static void collapseSoftInput(Activity context) {
        // The window token comes from the currently focused view, so nothing happens when no view
        // has focus.
        if (context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && context.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * Expects "key=value" pairs joined by '#'. All spaces are removed before splitting, then each
     * value is URL-decoded; for example, "a=1#b=x%20y" gives {a=1, b=x y}. A pair without '='
     * makes the whole call return null. On SDK levels below N the map is returned empty.
     */
    public static Map<String, String> parseReserved(String reserved) {
        if (TextUtils.isEmpty(reserved)) {
            return null;
        }
        Map<String, String> result = null;
        try {
            result = new HashMap<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Map<String, String> finalResult = result;
                Stream.of(reserved.replaceAll(" ", "").split("#")).forEach(v -> {
                    String[] vs = v.split("=");
                    finalResult.put(vs[0], URLDecoder.decode(vs[1]));
                });
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Null or empty content is returned unchanged. Otherwise a black monospace label and one
     * non-breaking space are put in front of the content.
     */
    public static String toHtmlDesc(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        return FunctorHelper.monospaceStyle(FunctorHelper.blackText("上榜理由:")) + FunctorHelper.addBlank(1) + content;
    }

    public static void wxOpened() {
        EventBusUtil.post(new UIEvent.InnerMessage(14));
    }

    public static void doAddCartAnimation(boolean needLeft, int[] viewLocation, int groupPosition) {
        EventBusUtil.post(new UIEvent.AddCartAnimation(needLeft, viewLocation, groupPosition));//添加动画购物车
    }

    /**
     * Draws the view as currently laid out into a new ARGB_8888 bitmap. Returns null for a null
     * view or one that has not been measured yet, since a zero-sized bitmap cannot be created.
     */
    public static Bitmap getBitmapFromView(View view) {
        if (view == null) {
            return null;
        }
        try {
            int width = view.getWidth();
            int height = view.getHeight();
            if (width == 0 || height == 0) {
                return null;
            }
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            view.draw(canvas);
            return bmp;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return null;
    }

    /**
     * The aspect extras are added only when positive, so passing 0 leaves the crop ratio free. On
     * API 24 and above the read grant lets the crop activity open a content URI. The result comes
     * back through onActivityResult with requestCode.
     */
    public static void cropImage(Activity context, Uri uri, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        if (aspectX > 0) {
            intent.putExtra("aspectX", aspectX);
        }
        if (aspectY > 0) {
            intent.putExtra("aspectY", aspectY);
        }
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", true);
        intent.putExtra("scale", true);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the TabLayout's internal tab strip by reflection. If the strip has not been laid out
     * yet, the check is retried once on the next frame. If the width is still zero on that retry,
     * the answer is false. Any reflection or cast failure is swallowed and the listener is not
     * called.
     */
    public static void checkTabsScrollAble(TabLayout tabLayout, boolean firstMeasure, OnScrollableListener onScrollableListener) {
        try {
            ViewGroup tabStrip = (ViewGroup) ReflectUtil.getField("mTabStrip", tabLayout);
            int tabStripWidth = tabStrip.getWidth();
            if (tabStripWidth == 0) {
                if (firstMeasure) {
                    tabStrip.post(() -> checkTabsScrollAble(tabLayout,  false,  onScrollableListener));
                } else {
                    if (onScrollableListener != null) {
                        onScrollableListener.onScrollResult(false);
                    }
                }
            } else {
                int paddingLeft = tabLayout.getPaddingLeft();
                int paddingRight = tabLayout.getPaddingRight();
                int screenWidth = DeviceUtil.getScreenWidth(tabLayout.getContext());
                // The available width is the screen width minus the TabLayout's horizontal
                // padding. The tabs must scroll when the strip is wider than this.
                int realWidth = screenWidth - paddingLeft - paddingRight;
                boolean result = (tabStripWidth > realWidth);

                // Even when the strip fits, one wide tab can be truncated under equal spacing. For
                // example, with 1020px available and 4 tabs the average is 255px, so a 300px tab
                // makes the result true.
                if(!result){
                    int childCount = tabStrip.getChildCount();
                    float averageTabWidth = realWidth * 1.00f / childCount;

                    int maxChildWidth = 0;
                    for (int i = 0; i < childCount; i++) {
                        int w = tabStrip.getChildAt(i).getMeasuredWidth();
                        if (w > maxChildWidth) {
                            maxChildWidth = w;
                        }
                    }

                    if(maxChildWidth > averageTabWidth){
                        result = true;
                    }
                }

                if( onScrollableListener != null){
                    onScrollableListener.onScrollResult( result);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * leftTime takes multiOverTime as epoch seconds. When buyLimit is 0, groupBuyNumTip adds
     * nothing, so the purchase-limit clause is left out of the sentence.
     */
    public static String getGroupBuyTip(int multiPersonalSurplusStock, int buyLimit, long multiOverTime) {
        StringBuilder sb = new StringBuilder();
        sb.append("仅剩").append(redText(String.valueOf(multiPersonalSurplusStock)))
                .append("件,还剩").append(redText(leftTime(multiOverTime)))
                .append("结束,").append(groupBuyNumTip(buyLimit))
                .append("不可同享其他优惠");
        return sb.toString();
    }

    private static String groupBuyNumTip(int buyLimit) {
        if (buyLimit == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("限购").append(redText(String.valueOf(buyLimit))).append("件,");
        return sb.toString();
    }

    /**
     * Builds a countdown to time, in epoch seconds, followed by the price formatted by PriceUtil,
     * both in red.
     */
    public static String getLimitTimeTip(long time, double price) {
        StringBuilder sb = new StringBuilder();
        sb.append("还剩").append(redText(leftTime(time))).append("恢复").append(redText(PriceUtil.getPricePreFix(price)))
                .append(",不可同享其他优惠");
        return sb.toString();
    }

    /**
     * Resets the stored article-dot counter to 0 before posting, so subscribers that read the
     * preference see the cleared value.
     */
    public static void postArticleRead() {
        AndroidKit.setPreference("umeng_msg_article_dot", 0);
        EventBusUtil.post(new UIEvent.ArticleRead());
    }

    /**
     * Returns silently if the file is missing. The guide preference is turned on before the
     * installer launches. On API 24 and above the file is exposed through a FileProvider content
     * URI with grant flags; on older levels a file URI is used. NEW_TASK is set, so a non-Activity
     * context works.
     */
    public static void installApk(Context context, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        setGuideEnable(true);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.pelbefen.century.updateFile", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * dateTime is in epoch seconds and is converted to milliseconds to get the remaining time for
     * expiredTip. The highlight flag only takes effect when a reminder is requested.
     */
    public static String getRemainTime(long dateTime, boolean needReminder, boolean higlight) {
        StringBuilder sb = new StringBuilder();
        sb.append("有效期至 ").append(realTimeShortDot(dateTime));
        String currentTime = currentTimeMil() + "";
        long remindTime = (dateTime * 1000) - Long.parseLong(currentTime);
        String remindStr = needReminder ? expiredTip(remindTime) : "";
        remindStr = (needReminder && higlight) ? redText(remindStr) : remindStr;
        sb.append(remindStr);
        return sb.toString();
    }

    /**
     * time is in milliseconds and is truncated to whole hours, then to whole days. For example,
     * 123 hours gives "(还剩5天)" and 5 hours gives "(还剩5小时)". More than 10 days, less than one hour,
     * or a negative time gives an empty string.
     */
    private static String expiredTip(long time) {
        int hours = (int) (time / (1000 * 60 * 60));
        int days = hours / 24;
        if (days > 10) {
            return "";
        }
        if (days > 0) {
            return addBlank(2) + String.format(" (还剩%d天)", days);
        } else {
            if (hours > 0) {
                return addBlank(2) + String.format(" (还剩%d小时)", hours);
            }
            return "";
        }
    }

    /**
     * Binds the push account to the user id before storing the profile fields. The last two writes
     * dereference getUserDetail(), so a user without detail data throws after the earlier keys are
     * already written.
     */
    public static void saveUserPreference(RetTypes.User.UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        XGPushManager.bindAccount(AppApplication.getInstance(), String.valueOf(userInfo.getId()));
        AndroidKit.setPreference("user_info", userInfo.toJsonString());
        AndroidKit.setPreference("nick_name", userInfo.getNickName());
        AndroidKit.setPreference("real_name", userInfo.getRealName());
        AndroidKit.setPreference("user_avatar", userInfo.getHeadImgUrl());
        AndroidKit.setPreference("user_sex", userInfo.getGender());
        AndroidKit.setPreference("mobile_num", userInfo.getPhone());
        AndroidKit.setPreference("birthady", userInfo.getBirthday());
        AndroidKit.setPreference("user_token", userInfo.getToken());
        AndroidKit.setPreference("register_time", userInfo.getRegisteTime());
        AndroidKit.setPreference("user_id", userInfo.getId());
        AndroidKit.setPreference("integral", userInfo.getPoints());
        AndroidKit.setPreference("register_state", userInfo.getRegisted());
        AndroidKit.setPreference("wx_login_state", userInfo.getWxbindStatus());
        AndroidKit.setPreference("user_type", userInfo.getType());
        AndroidKit.setPreference("double_role", userInfo.getDoubleRole());
        AndroidKit.setPreference("auth_status", userInfo.getAuthStatus());
        //TODO 是否首次开启app
        AndroidKit.setPreference("app_first_login_status", userInfo.getUserDetail().getAppFirstLoginStatus());
        //TODO 是否具有开放课资格
        AndroidKit.setPreference("Institute_qualification", userInfo.getUserDetail().getInstituteStatus());
    }

    /**
     * Resets the account keys to empty or zero defaults, except Institute_qualification, which
     * goes to -1. It also clears the member keys, which saveUserPreference does not write.
     */
    public static void clearUserPreference() {
        AndroidKit.setPreference("user_info", "");
        AndroidKit.setPreference("nick_name", "");
        AndroidKit.setPreference("user_avatar", "");
        AndroidKit.setPreference("user_sex", 0);
        AndroidKit.setPreference("mobile_num", "");
        AndroidKit.setPreference("birthady", "");
        AndroidKit.setPreference("user_token", "");
        AndroidKit.setPreference("register_time", "");
        AndroidKit.setPreference("user_id", 0);
        AndroidKit.setPreference("integral", 0);
        AndroidKit.setPreference("register_state", 0);
        AndroidKit.setPreference("wx_login_state", 0);
        AndroidKit.setPreference("user_type", 0);
        AndroidKit.setPreference("auth_status", 0);
        AndroidKit.setPreference("Institute_qualification", -1);
        AndroidKit.setPreference("member_info", "");
        AndroidKit.setPreference("member_id", 0);
    }

    /**
     * 检查用户登录以及绑定状态, 是否跳到主界面
     *
     * @param activity
     * @return
     */
    public static boolean checkLoginAndBindState(Context activity) {
        // wx_login_state is checked first: a value of 0 opens the account screen. Only after that
        // does register_state 0 send the user to the phone-login variant of the same screen.
        int bindState = AndroidKit.getIntPreference("register_state", 0);
        int loginState = AndroidKit.getIntPreference("wx_login_state", 0);
        if (loginState == 0) {
            AccountActivity.open(activity);
            return false;
        }
        if (bindState == 0) {
            AccountActivity.openToType(activity, "account_login_phone");
            return false;
        }
        return true;
    }

    /**
     * Reads user_sex as a boolean with a default of true, although saveUserPreference and
     * clearUserPreference store it from other values.
     */
    public static boolean getUserFemale() {
        return AndroidKit.getBoolPreference("user_sex", true);
    }

    public static String getAvatar() {
        return AndroidKit.getStringPreference("user_avatar", null);
    }

    /**
     * Stores the id as a string, which matches the string read in getMemberId.
     */
    public static void setMemberId(int id) {
        AndroidKit.setPreference("member_id", String.valueOf(id));
    }

    public static String getMemberId() {
        return AndroidKit.getStringPreference("member_id", "0");
    }

    /**
     * Only an 11-character string is masked, keeping the first three and last four characters, so
     * "13812345678" becomes "138****5678". Any other length, or null, gives an empty string.
     */
    public static String replaceMobile(String mobile) {
        if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
            return mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
        }
        return "";
    }

    /**
     * 如果该Id的直播间已打开返回playerView,否则返回空
     *
     * @param id
     * @return
     */
    public static SuperPlayerView findFloatPlayerView(String id) {
        SuperPlayerView resultSuperPlayerView = null;

        //1. 判断 集合中是否有 mSuperPlayerViewsMaps
        if (AppApplication.mSuperPlayerViewsMaps.size() >= 1) {

            //2. 循环
            for (Map.Entry<Integer, SuperPlayerView> entry : AppApplication.mSuperPlayerViewsMaps.entrySet()) {
                // The map keys are Integer and are compared by their string form. The first match
                // is returned, and null means no player with that id is open.
                if (id.equals(entry.getKey().toString())) {
                    resultSuperPlayerView = entry.getValue();
                    break;
                }
            }
        }
        return resultSuperPlayerView;
    }

    /**
     * 清理全部已存在的 浮动按钮
     *
     * @param activity
     */
    public static void removeAllHasSuperView(Context activity) {
        //1. 判断 集合中是否有 mSuperPlayerViewsMaps
        if (AppApplication.mSuperPlayerViewsMaps.size() >= 1) {
            //2. 循环移除出存在的已有直播间浮标
            for (Map.Entry<Integer, SuperPlayerView> entry : AppApplication.mSuperPlayerViewsMaps.entrySet()) {

                // Each player is taken out of the shared map, reset and released, and then its
                // floating control view is removed from the WindowManager immediately rather than
                // on the next frame.
                SuperPlayerView superPlayerView = AppApplication.mSuperPlayerViewsMaps.remove(entry.getKey());
                WindowManager wManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                superPlayerView.resetPlayer();
                superPlayerView.release();
                View view = superPlayerView.getControlFloatView();
                wManager.removeViewImmediate(view);
            }
        }
    }

    /**
     * The id of the float view being closed does not narrow this: every float view is removed.
     */
    public static void removeAllHasSuperView(Context activity, int floatId) {
        removeAllHasSuperView(activity);
    }


    /**
     * There are three outcomes. If the first running task's top activity belongs to this package,
     * the app is already in front and nothing is started. Otherwise, the first task whose top
     * activity is ours is brought back with SINGLE_TOP. If there is none, the package's launch
     * intent starts the app fresh.
     */
    public static void openApplicationFromBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(100);
        System.out.println("TAG XG   openApplicationFromBackground 正在前台   context.getPackageName()  --->>>>  " + context.getPackageName());

        if (!tasksInfo.isEmpty() && tasksInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
            System.out.println("TAG XG   openApplicationFromBackground 正在前台   list.get(0).numActivities  --->>>>  " + tasksInfo.get(0).numActivities);
            System.out.println("TAG XG   openApplicationFromBackground 正在前台   list.get(0).baseActivity  --->>>>  " + tasksInfo.get(0).baseActivity);
            System.out.println("TAG XG   openApplicationFromBackground 正在前台   list.get(0).topActivity  --->>>>  " + tasksInfo.get(0).topActivity);
            System.out.println("TAG XG   openApplicationFromBackground 正在前台  topActivity.getPackageName()  --->>>>  " + tasksInfo.get(0).topActivity.getPackageName());
            return;
        }

        for (ActivityManager.RunningTaskInfo info : tasksInfo) {
            if (info.topActivity.getPackageName().equals(context.getPackageName())) {
                System.out.println("TAG XG   openApplicationFromBackground 正在后台   info.topActivity  --->>>>  " + info.topActivity);
                System.out.println("TAG XG   openApplicationFromBackground 正在后台  topActivity.getPackageName()  --->>>>  " + info.topActivity.getPackageName());
                System.out.println("TAG XG   openApplicationFromBackground   --->>>> 正在后台");
                Intent intent = new Intent();
                intent.setComponent(info.topActivity);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Starting an activity from a non-Activity context requires NEW_TASK, so the flag
                // is added only in that case.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return;
            }
        }

        System.out.println("TAG XG   openApplicationFromBackground   --->>>> 未启动");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * 检查用户登录以及绑定状态, 是否跳到主界面
     *
     * @param activity
     * @return
     */
    public static boolean registerOrLogin(Context activity) {
        // Same checks and routing as checkLoginAndBindState: login state first, then bind state,
        // and true only when both are non-zero.
        int bindState = AndroidKit.getIntPreference("register_state", 0);
        int loginState = AndroidKit.getIntPreference("wx_login_state", 0);
        if (loginState == 0) {
            AccountActivity.open(activity);
            return false;
        }
        if (bindState == 0) {
            AccountActivity.openToType(activity, "account_login_phone");
            return false;
        }
        return true;
    }

}
