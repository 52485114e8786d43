package com.mirozo.qzqfightoutside.utils;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Stroke;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.king.zxing.util.CodeUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.mirozo.qzqfightoutside.QRcode.bean.BaseQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.BleQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.ClubFightQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.FastFightQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.HpQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.OrderQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.ReviveQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.WebQRcodeBean;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.bean.MyLatLng;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.http.HttpResultData.Media;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.http.download.DownloadListener;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the whole app: layout scaling, image loading, time and distance
 * formatting, QR payloads, fight tables, map fences, pickers and app update.
 *
 * Layout sizes in the screens are pixels of a design 1080 px high; the set* layout helpers scale
 * them by the given screen dimension (usually the screen height of the landscape screens).
 */
public class MyUtil {
    private static final String TAG = "MyUtil";
    private static final int DESIGN_SIZE = 1080;
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final double EARTH_RADIUS = 6371000;

    /**
     * Picker order of RCreateFightActivity; the ids come from getFightType.
     */
    public static String[] fightTypeArray = {ValueBean.FIGHT_TYPE_1, ValueBean.FIGHT_TYPE_2, ValueBean.FIGHT_TYPE_3,
            ValueBean.FIGHT_TYPE_4, ValueBean.FIGHT_TYPE_5, ValueBean.FIGHT_TYPE_11};
    /**
     * Life styles by index: 0 uses LIFE_STYLE_PARAM_ONE, 1 uses LIFE_STYLE_PARAM_TWO.
     */
    public static String[] lifeArray = {"标准生命（每次中弹扣20%）", "加强生命（每次中弹扣10%）"};
    /**
     * {life, gunDamage, hitDamage}. Life is a percentage; a zero damage would make the vest use
     * its own defaults (see BleStateBean.getHp), so both are always set.
     */
    public static int[] LIFE_STYLE_PARAM_ONE = {100, 10, 20};
    public static int[] LIFE_STYLE_PARAM_TWO = {100, 5, 10};

    public interface CheckLocationCallback {
        void onCheckSuccess();
    }

    public interface NotifyQRimageListener {
        void onSuccess(String result);

        void onFailure(String msg);
    }

    public static void DLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /*********************************** layout scaling ***********************************/

    private static int scale(int base, int value) {
        return base * value / DESIGN_SIZE;
    }

    private static ViewGroup.MarginLayoutParams marginParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return (ViewGroup.MarginLayoutParams) params;
    }

    private static void setMargins(ViewGroup.MarginLayoutParams params, int base, int top, int bottom, int left, int right) {
        params.topMargin = scale(base, top);
        params.bottomMargin = scale(base, bottom);
        params.leftMargin = scale(base, left);
        params.rightMargin = scale(base, right);
    }

    /**
     * Width, height and margins, all design pixels scaled by base/1080.
     */
    public static void setMarginLayoutParams(View view, int base, int w, int h, int top, int bottom, int left, int right) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        params.width = scale(base, w);
        params.height = scale(base, h);
        setMargins(params, base, top, bottom, left, right);
        view.setLayoutParams(params);
    }

    /**
     * Margins only; the view keeps its own size.
     */
    public static void setMarginLayoutParamsNoSize(View view, int base, int top, int bottom, int left, int right) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        setMargins(params, base, top, bottom, left, right);
        view.setLayoutParams(params);
    }

    /**
     * The height is scaled; the width is a raw value (MATCH_PARENT, WRAP_CONTENT or px), and 0
     * keeps the layout's width.
     */
    public static void setMarginLayoutParamsHeight(View view, int base, int w, int h, int top, int bottom, int left, int right) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        if (w != 0) {
            params.width = w;
        }
        params.height = scale(base, h);
        setMargins(params, base, top, bottom, left, right);
        view.setLayoutParams(params);
    }

    /**
     * The width is scaled; the height is a raw value (MATCH_PARENT, WRAP_CONTENT or px), and 0
     * keeps the layout's height.
     */
    public static void setMarginLayoutParamsWidth(View view, int base, int w, int h, int top, int bottom, int left, int right) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        params.width = scale(base, w);
        if (h != 0) {
            params.height = h;
        }
        setMargins(params, base, top, bottom, left, right);
        view.setLayoutParams(params);
    }

    /**
     * Size only, for views whose parent does not take margins.
     */
    public static void setViewGroupLayout(View view, int base, int w, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = scale(base, w);
        params.height = scale(base, h);
        view.setLayoutParams(params);
    }

    /**
     * Padding in the same order as the margin helpers: top, bottom, left, right.
     */
    public static void setViewPadding(View view, int base, int top, int bottom, int left, int right) {
        view.setPadding(scale(base, left), scale(base, top), scale(base, right), scale(base, bottom));
    }

    /**
     * A map icon size in px from its size on the 1080-high design.
     */
    public static int getFightMapIconSize(int screenHeight, int size) {
        return scale(screenHeight, size);
    }

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }

    /**
     * The platform status bar height, 0 when the resource is missing.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Same as BaseFragment.setImmersivePadding: the status bar height as top padding.
     */
    public static void setImmersivePadding(Context context, View view) {
        int statusBarHeight = getStatusBarHeight(context);
        if (statusBarHeight > 0) {
            view.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * Same as BaseFragment.setImmersiveBar: the bar grows by the status bar height and pads its
     * content below it.
     */
    public static void setImmersiveBar(Context context, View view) {
        int statusBarHeight = getStatusBarHeight(context);
        int topBarHeight = (int) context.getResources().getDimension(R.dimen.actionbarSize);
        if (topBarHeight > 0) {
            view.setPadding(0, statusBarHeight, 0, 0);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = topBarHeight + statusBarHeight;
        view.setLayoutParams(params);
    }

    /**
     * Same as BaseFragment.setImmersiveLayout: adds the status bar height to the top margin.
     */
    public static void setImmersiveLayout(Context context, View view) {
        int statusBarHeight = getStatusBarHeight(context);
        if (statusBarHeight > 0) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginParams.topMargin += statusBarHeight;
            view.setLayoutParams(marginParams);
        }
    }

    /*********************************** images ***********************************/

    public static Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap changeBitmapSize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * What Glide loads for a media path: null for an empty path (Glide then shows the error or
     * fallback image), local files as they are, and server media as a GlideUrl carrying the
     * signed User / TimeStamp / Signature headers of the stored session.
     */
    private static Object glideModel(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // server media paths also start with "/": only a file that exists here is local
        if ((url.startsWith("/") && new File(url).exists()) || url.startsWith("file:") || url.startsWith("content:")) {
            return url;
        }
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(context);
        int userId = sharePreferenceUtil.getUserId();
        long timeStamp = System.currentTimeMillis();
        return new GlideUrl(ImageVideoUtils.getMediaPath(url), new LazyHeaders.Builder()
                .addHeader("User", userId + "")
                .addHeader("TimeStamp", timeStamp + "")
                .addHeader("Signature", RetrofitHttpTask.getSignature(userId, timeStamp, sharePreferenceUtil.getToken()).trim())
                .build());
    }

    private static void loadImage(Context context, String url, ImageView imageView, RequestOptions options) {
        Glide.with(context.getApplicationContext()).load(glideModel(context, url)).apply(options).into(imageView);
    }

    public static void setAvatar(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, RequestOptions.circleCropTransform()
                .placeholder(R.mipmap.ic_avator).error(R.mipmap.ic_avator).fallback(R.mipmap.ic_avator));
    }

    public static void setImageSquare(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, new RequestOptions().centerCrop()
                .placeholder(R.mipmap.load_default_r).error(R.mipmap.load_default_r).fallback(R.mipmap.load_default_r));
    }

    public static void setImageRectangle(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, new RequestOptions().centerCrop()
                .placeholder(R.mipmap.load_default_r).error(R.mipmap.load_default_r).fallback(R.mipmap.load_default_r));
    }

    /**
     * The whole map image, uncropped, as the map screens show it.
     */
    public static void setImageMap(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, new RequestOptions().dontAnimate().fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE));
    }

    public static void setImageCircle(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, url, imageView, RequestOptions.circleCropTransform()
                .placeholder(placeholder).error(placeholder).fallback(placeholder));
    }

    public static void setImageWithErrorEmpty(Context context, String url, ImageView imageView, int placeholder, int error) {
        loadImage(context, url, imageView, new RequestOptions().centerCrop()
                .placeholder(placeholder).error(error).fallback(error));
    }

    /**
     * Saves a server image to the public Pictures folder through RetrofitHttpTask.downloadFile.
     */
    public static void downloadImg(final Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            MyToast.showText(context, "图片地址为空");
            return;
        }
        RetrofitHttpTask.downloadFile(context.getApplicationContext(), ImageVideoUtils.getMediaPath(url), "",
                Environment.DIRECTORY_PICTURES, new DownloadListener() {
                    @Override
                    public void onDownloading(long currentLength, long totalLength) {
                    }

                    @Override
                    public void onComplete(Uri fileUri) {
                        MyToast.showText(context, "图片已保存到相册");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        MyToast.showText(context, "图片保存失败");
                    }
                });
    }

    /**
     * Decodes a QR code from an image (a local path or a server media path) on a worker thread;
     * the listener is called on the main thread. onSuccess gets "" when no code is found.
     */
    public static void getQRcode(Context context, final String path, final NotifyQRimageListener listener) {
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String filePath;
                    if (TextUtils.isEmpty(path)) {
                        throw new IllegalArgumentException("empty path");
                    } else if (path.startsWith("/") && new File(path).exists()) {
                        filePath = path;
                    } else if (path.startsWith("file:")) {
                        filePath = Uri.parse(path).getPath();
                    } else {
                        File file = Glide.with(appContext).asFile().load(glideModel(appContext, path)).submit().get();
                        filePath = file.getAbsolutePath();
                    }
                    final String result = CodeUtils.parseCode(filePath);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result == null ? "" : result);
                        }
                    });
                } catch (Exception e) {
                    Log.d(TAG, "getQRcode: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure("识别失败");
                        }
                    });
                }
            }
        }).start();
    }

    /*********************************** time ***********************************/

    private static Date parse(String time, String format) throws ParseException {
        if (time == null) {
            throw new ParseException("null time", 0);
        }
        return new SimpleDateFormat(format, Locale.getDefault()).parse(time);
    }

    public static String getDate(long time, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    public static String getDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * time plus the given seconds, in the same format; time unchanged when it cannot be parsed.
     */
    public static String getAddSecond(String time, String format, int second) {
        try {
            return getDate(parse(time, format).getTime() + second * 1000L, format);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" re-formatted to newFormat; the input unchanged when it cannot be
     * parsed.
     */
    public static String changeDateFormat(String time, String newFormat) {
        try {
            return getDate(parse(time, TIME_FORMAT), newFormat);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Article list time: "yyyy-MM-dd HH:mm" from "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTime(String time) {
        return changeDateFormat(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * Milliseconds from timeA to timeB (positive when B is later); 0 when either cannot be parsed.
     */
    public static long getTimeDistance(String timeA, String formatA, String timeB, String formatB) {
        try {
            return parse(timeB, formatB).getTime() - parse(timeA, formatA).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Milliseconds from startTime to stopTime, both "yyyy-MM-dd HH:mm:ss".
     */
    public static long getTimeDistance(String startTime, String stopTime) {
        return getTimeDistance(startTime, TIME_FORMAT, stopTime, TIME_FORMAT);
    }

    /**
     * Milliseconds left of a fight of duration minutes that started at startTime, seen at now
     * (both "yyyy-MM-dd HH:mm:ss"). The whole duration when a time cannot be parsed.
     */
    public static long getDistanceSecond(String now, String startTime, int duration) {
        long total = duration * 60 * 1000L;
        try {
            return parse(startTime, TIME_FORMAT).getTime() + total - parse(now, TIME_FORMAT).getTime();
        } catch (ParseException e) {
            return total;
        }
    }

    /**
     * True when currentTime has reached stopTime.
     */
    public static boolean isTimeOut(String stopTime, String stopFormat, String currentTime, String currentFormat) {
        try {
            return parse(currentTime, currentFormat).getTime() >= parse(stopTime, stopFormat).getTime();
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Milliseconds as "HH:mm:ss", e.g. 750000 gives "00:12:30". Negative values show as zero.
     */
    public static String getDistanceTime(long time) {
        long second = Math.max(time, 0) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
    }

    /**
     * Milliseconds as "mm:ss" (minutes may pass 59), e.g. 90000 gives "01:30".
     */
    public static String getDistanceMin(long time) {
        long second = Math.max(time, 0) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", second / 60, second % 60);
    }

    /*********************************** numbers ***********************************/

    public static boolean isNumber(String str) {
        return !TextUtils.isEmpty(str) && str.matches("[0-9]+");
    }

    public static double div(double v1, double v2, int scale) {
        return div(v1, v2, scale, BigDecimal.ROUND_HALF_UP);
    }

    public static double div(double v1, double v2, int scale, int roundingMode) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.valueOf(roundingMode)).doubleValue();
    }

    public static double setDoubleScale(double value, int scale) {
        return setDoubleScale(value, scale, BigDecimal.ROUND_HALF_UP);
    }

    public static double setDoubleScale(double value, int scale, int roundingMode) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.valueOf(roundingMode)).doubleValue();
    }

    public static float setFloatScale(float value, int scale, int roundingMode) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.valueOf(roundingMode)).floatValue();
    }

    public static double getTwoDecimal(double value) {
        return setDoubleScale(value, 2);
    }

    public static double getSixDecimal(double value) {
        return setDoubleScale(value, 6);
    }

    /**
     * Character codes, comma separated, to text: "65" gives "A", "72,105" gives "Hi".
     */
    public static String asciiToString(String code) {
        StringBuilder builder = new StringBuilder();
        for (String one : code.split(",")) {
            builder.append((char) Integer.parseInt(one.trim()));
        }
        return builder.toString();
    }

    /**
     * 0 is 女, 1 is 男, anything else has no label ("").
     */
    public static String getSex(int sex) {
        if (sex == 0) {
            return "女";
        } else if (sex == 1) {
            return "男";
        }
        return "";
    }

    /*********************************** fight tables ***********************************/

    /**
     * Fight type id from its name: 1 歼灭, 2 抢旗, 3 寻宝, 4 求生 (free-for-all), 5 斩首, 10 训练场,
     * 11 重生战场; 0 for an unknown name.
     */
    public static int getFightType(String name) {
        if (TextUtils.equals(name, ValueBean.FIGHT_TYPE_1)) {
            return ValueBean.FIGHT_TYPE_TAG_1;
        } else if (TextUtils.equals(name, ValueBean.FIGHT_TYPE_2)) {
            return ValueBean.FIGHT_TYPE_TAG_2;
        } else if (TextUtils.equals(name, ValueBean.FIGHT_TYPE_3)) {
            return ValueBean.FIGHT_TYPE_TAG_3;
        } else if (TextUtils.equals(name, ValueBean.FIGHT_TYPE_4)) {
            return ValueBean.FIGHT_TYPE_TAG_4;
        } else if (TextUtils.equals(name, ValueBean.FIGHT_TYPE_5)) {
            return ValueBean.FIGHT_TYPE_TAG_5;
        } else if (TextUtils.equals(name, ValueBean.FIGHT_TYPE_10)) {
            return ValueBean.FIGHT_TYPE_TAG_10;
        } else if (TextUtils.equals(name, ValueBean.FIGHT_TYPE_11)) {
            return ValueBean.FIGHT_TYPE_TAG_11;
        }
        return 0;
    }

    public static String getFightTypeName(int fightTypeId) {
        switch (fightTypeId) {
            case ValueBean.FIGHT_TYPE_TAG_1:
                return ValueBean.FIGHT_TYPE_1;
            case ValueBean.FIGHT_TYPE_TAG_2:
                return ValueBean.FIGHT_TYPE_2;
            case ValueBean.FIGHT_TYPE_TAG_3:
                return ValueBean.FIGHT_TYPE_3;
            case ValueBean.FIGHT_TYPE_TAG_4:
                return ValueBean.FIGHT_TYPE_4;
            case ValueBean.FIGHT_TYPE_TAG_5:
                return ValueBean.FIGHT_TYPE_5;
            case ValueBean.FIGHT_TYPE_TAG_10:
                return ValueBean.FIGHT_TYPE_10;
            case ValueBean.FIGHT_TYPE_TAG_11:
                return ValueBean.FIGHT_TYPE_11;
            default:
                return "";
        }
    }

    /**
     * The rule text of a fight type; unknown ids get the type 1 rules.
     */
    public static int getFightRule(int fightTypeId) {
        switch (fightTypeId) {
            case ValueBean.FIGHT_TYPE_TAG_2:
                return R.string.fight_rule_type2;
            case ValueBean.FIGHT_TYPE_TAG_3:
                return R.string.fight_rule_type3;
            case ValueBean.FIGHT_TYPE_TAG_4:
                return R.string.fight_rule_type4;
            case ValueBean.FIGHT_TYPE_TAG_5:
                return R.string.fight_rule_type5;
            case ValueBean.FIGHT_TYPE_TAG_11:
                return R.string.fight_rule_type11;
            default:
                return R.string.fight_rule_type1;
        }
    }

    /**
     * Title image of the result and history screens; unknown ids get the type 1 image.
     */
    public static int getFightListTitleImg(int fightTypeId) {
        switch (fightTypeId) {
            case ValueBean.FIGHT_TYPE_TAG_2:
                return R.mipmap.fight_list_title_type2;
            case ValueBean.FIGHT_TYPE_TAG_3:
                return R.mipmap.fight_list_title_type3;
            case ValueBean.FIGHT_TYPE_TAG_4:
                return R.mipmap.fight_list_title_type4;
            case ValueBean.FIGHT_TYPE_TAG_5:
                return R.mipmap.fight_list_title_type5;
            case ValueBean.FIGHT_TYPE_TAG_11:
                return R.mipmap.fight_list_title_type11;
            default:
                return R.mipmap.fight_list_title_type1;
        }
    }

    /**
     * Level icons by level name, the key cutLevel gives.
     */
    public static Map<String, Integer> getUserLevelImg() {
        Map<String, Integer> map = new HashMap<>();
        map.put("青铜", R.mipmap.user_level_1);
        map.put("白银", R.mipmap.user_level_2);
        map.put("黄金", R.mipmap.user_level_3);
        map.put("铂金", R.mipmap.user_level_4);
        map.put("钻石", R.mipmap.user_level_5);
        map.put("王者", R.mipmap.user_level_6);
        return map;
    }

    /**
     * The level name without its grade: "黄金3" and "黄金 III" give "黄金"; null gives "".
     */
    public static String cutLevel(String level) {
        if (level == null) {
            return "";
        }
        return level.replaceAll("[\\s0-9IVXⅠⅡⅢⅣⅤ]+$", "");
    }

    public static boolean judgeRole(List<String> roles, String role) {
        return roles != null && roles.contains(role);
    }

    /**
     * Members still in the fight: hp above 0 and not out.
     */
    public static int getExistNum(List<FightMemberBean> list) {
        int num = 0;
        if (list != null) {
            for (FightMemberBean bean : list) {
                if (bean.hp > 0 && bean.out != 1) {
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * Sorts in place by spawn point name (members without one last), then by user id.
     */
    public static void getFightMemberSort(List<FightMemberBean> list) {
        Collections.sort(list, new Comparator<FightMemberBean>() {
            @Override
            public int compare(FightMemberBean a, FightMemberBean b) {
                boolean emptyA = TextUtils.isEmpty(a.pointName);
                boolean emptyB = TextUtils.isEmpty(b.pointName);
                if (emptyA != emptyB) {
                    return emptyA ? 1 : -1;
                }
                if (!emptyA) {
                    int byPoint = a.pointName.compareTo(b.pointName);
                    if (byPoint != 0) {
                        return byPoint;
                    }
                }
                return Integer.compare(a.user, b.user);
            }
        });
    }

    /**
     * Team of a vest from its Bluetooth name: a name holding the blue mark "B-" is 蓝队, one
     * holding the red marks "R-" or "A-" (default red) or starting with the old "DYX" prefix is
     * 红队; anything else, null included, gives "".
     */
    public static String groupByBlueTooth(String bleName) {
        if (TextUtils.isEmpty(bleName)) {
            return "";
        }
        if (bleName.contains(ValueBean.TEAM_BLUE_DEVICE)) {
            return ValueBean.TEAM_BLUE;
        }
        if (bleName.contains(ValueBean.TEAM_RED_DEVICE) || bleName.contains(ValueBean.TEAM_DEFAULT_DEVICE)
                || bleName.startsWith(ValueBean.DYX_DEVICE)) {
            return ValueBean.TEAM_RED;
        }
        return "";
    }

    /**
     * A vest or gun: a name that groupByBlueTooth puts in a team.
     */
    public static boolean isLegalBle(String bleName) {
        return !TextUtils.isEmpty(groupByBlueTooth(bleName));
    }

    /**
     * An ammunition box: a name starting with "AH".
     */
    public static boolean isLegalAmmunitionBle(String bleName) {
        return bleName != null && bleName.startsWith("AH");
    }

    /*********************************** QR payloads ***********************************/

    /**
     * An app code: an http(s) link carrying a scanType query parameter, e.g.
     * https://host/scan?scanType=ble_name&bleName=R-0001.
     */
    public static boolean isHttpScan(String text) {
        if (text == null || !(text.startsWith("http://") || text.startsWith("https://"))) {
            return false;
        }
        try {
            return !TextUtils.isEmpty(Uri.parse(text).getQueryParameter("scanType"));
        } catch (Exception e) {
            return false;
        }
    }

    private static Class<?> scanDataClass(String scanType) {
        if (TextUtils.equals(scanType, ValueBean.QRCODE_BLE_NAME)) {
            return BleQRcodeBean.class;
        } else if (TextUtils.equals(scanType, ValueBean.QRCODE_LOGIN_WEB)) {
            return WebQRcodeBean.class;
        } else if (TextUtils.equals(scanType, ValueBean.QRCODE_FIGHT_HP)
                || TextUtils.equals(scanType, ValueBean.QRCODE_FIGHT_ARMOR)
                || TextUtils.equals(scanType, ValueBean.QRCODE_FIGHT_HELMET)) {
            return HpQRcodeBean.class;
        } else if (TextUtils.equals(scanType, ValueBean.QRCODE_FIGHT_REVIVE)) {
            return ReviveQRcodeBean.class;
        } else if (TextUtils.equals(scanType, ValueBean.QRCODE_CLUB_ID)) {
            return ClubFightQRcodeBean.class;
        } else if (TextUtils.equals(scanType, ValueBean.QRCODE_REFEREE_ID)) {
            return FastFightQRcodeBean.class;
        } else if (TextUtils.equals(scanType, ValueBean.QRCODE_GOODS_CODE)) {
            return OrderQRcodeBean.class;
        }
        return null;
    }

    /**
     * Reads a scanned code. Forms:
     * - link: scanType as a query parameter, the data either as a "data" parameter holding JSON
     * or as one parameter per field, e.g. ?scanType=fight_hp&organization=1&password=abc;
     * - raw JSON: {"scanType":"fight_hp","data":{"organization":1,"password":"abc"}}.
     * data gets the bean class of its scanType (ble_name BleQRcodeBean, login_web WebQRcodeBean,
     * fight_hp/fight_armor/fight_helmet HpQRcodeBean, fight_revive ReviveQRcodeBean). Never null:
     * a code that cannot be read, or whose data is missing, comes back with scanType null.
     */
    public static BaseQRcodeBean analyzeScanMsg(String text) {
        BaseQRcodeBean<Object> bean = new BaseQRcodeBean<>();
        try {
            String scanType;
            JsonElement data;
            if (text.trim().startsWith("{")) {
                JsonObject object = JsonParser.parseString(text).getAsJsonObject();
                scanType = object.has("scanType") ? object.get("scanType").getAsString() : null;
                data = object.get("data");
            } else {
                Uri uri = Uri.parse(text);
                scanType = uri.getQueryParameter("scanType");
                String dataParam = uri.getQueryParameter("data");
                if (!TextUtils.isEmpty(dataParam)) {
                    data = JsonParser.parseString(dataParam);
                } else {
                    JsonObject object = new JsonObject();
                    for (String name : uri.getQueryParameterNames()) {
                        if (!TextUtils.equals(name, "scanType")) {
                            object.addProperty(name, uri.getQueryParameter(name));
                        }
                    }
                    data = object;
                }
            }
            Class<?> dataClass = scanDataClass(scanType);
            if (dataClass != null && data != null && data.isJsonObject()) {
                bean.data = new Gson().fromJson(data, dataClass);
                bean.scanType = scanType;
            }
        } catch (Exception e) {
            Log.d(TAG, "analyzeScanMsg: " + e);
            bean.scanType = null;
            bean.data = null;
        }
        return bean;
    }

    /*********************************** maps ***********************************/

    /**
     * Great-circle distance in metres (haversine).
     */
    public static double getRoundDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * The same great-circle distance for AMap coordinates.
     */
    public static double getGaoDeRoundDistance(double lat1, double lng1, double lat2, double lng2) {
        return getRoundDistance(lat1, lng1, lat2, lng2);
    }

    /**
     * The air drop nearest to (lat, lng); null for an empty list.
     */
    public static LocationAcceptAirDrop getFightAirDropRecent(List<LocationAcceptAirDrop> list, double lat, double lng) {
        LocationAcceptAirDrop recent = null;
        double min = Double.MAX_VALUE;
        if (list != null) {
            for (LocationAcceptAirDrop airDrop : list) {
                double distance = getRoundDistance(Double.parseDouble(airDrop.lat), Double.parseDouble(airDrop.lng), lat, lng);
                if (distance < min) {
                    min = distance;
                    recent = airDrop;
                }
            }
        }
        return recent;
    }

    public static LocationAcceptAirDrop getGaoDeFightAirDropRecent(List<LocationAcceptAirDrop> list, double lat, double lng) {
        return getFightAirDropRecent(list, lat, lng);
    }

    /**
     * Of the raids covering the player, the one whose bombTime comes first: the next to land (or
     * the one landing now). null for an empty list.
     */
    public static LocationAcceptAirRaid getFightAirRaidTimeOut(List<LocationAcceptAirRaid> list) {
        LocationAcceptAirRaid first = null;
        long firstTime = Long.MAX_VALUE;
        if (list != null) {
            for (LocationAcceptAirRaid airRaid : list) {
                try {
                    long time = parse(airRaid.bombTime, TIME_FORMAT).getTime();
                    if (time < firstTime) {
                        firstTime = time;
                        first = airRaid;
                    }
                } catch (ParseException e) {
                    Log.d(TAG, "getFightAirRaidTimeOut: " + airRaid.bombTime);
                }
            }
        }
        return first;
    }

    private static final int FENCE_STROKE_COLOR = 0xFFFF6A00;
    private static final int FENCE_FILL_COLOR = 0x1AFF6A00;
    private static final int FENCE_STROKE_WIDTH = 4;

    /**
     * Draws the fence polygon on a Baidu map; null when there are fewer than three points.
     */
    public static Overlay setFence(List<MyLatLng> pointList, BaiduMap baiduMap) {
        if (pointList == null || pointList.size() < 3) {
            return null;
        }
        List<com.baidu.mapapi.model.LatLng> points = new ArrayList<>();
        for (MyLatLng point : pointList) {
            points.add(new com.baidu.mapapi.model.LatLng(point.latitude, point.longitude));
        }
        com.baidu.mapapi.map.PolygonOptions options = new com.baidu.mapapi.map.PolygonOptions()
                .points(points)
                .stroke(new Stroke(FENCE_STROKE_WIDTH, FENCE_STROKE_COLOR))
                .fillColor(FENCE_FILL_COLOR);
        return baiduMap.addOverlay(options);
    }

    /**
     * Draws the fence polygon on an AMap; null when there are fewer than three points.
     */
    public static com.amap.api.maps.model.Polygon setGaoDeFence(List<MyLatLng> pointList, com.amap.api.maps.AMap aMap) {
        if (pointList == null || pointList.size() < 3) {
            return null;
        }
        List<com.amap.api.maps.model.LatLng> points = new ArrayList<>();
        for (MyLatLng point : pointList) {
            points.add(new com.amap.api.maps.model.LatLng(point.latitude, point.longitude));
        }
        com.amap.api.maps.model.PolygonOptions options = new com.amap.api.maps.model.PolygonOptions()
                .addAll(points)
                .strokeWidth(FENCE_STROKE_WIDTH)
                .strokeColor(FENCE_STROKE_COLOR)
                .fillColor(FENCE_FILL_COLOR)
                .zIndex(ValueBean.MAP_FENCE_ZINDEX);
        return aMap.addPolygon(options);
    }

    /**
     * Runs callback.onCheckSuccess once the location permissions are granted and a location
     * provider is on. Otherwise asks for the permissions (request code GET_LOCATE_REQUEST) or
     * opens the location settings, and the user taps again.
     */
    public static void checkLocation(Activity activity, CheckLocationCallback callback) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                MyToast.showText(activity, "请授予定位权限");
                ActivityCompat.requestPermissions(activity, permissions, ValueBean.GET_LOCATE_REQUEST);
                return;
            }
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            MyToast.showText(activity, "请打开手机定位服务");
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return;
        }
        callback.onCheckSuccess();
    }

    /*********************************** views and animations ***********************************/

    public static View getEmptyView(Context context, int textRes, int imageRes) {
        return getEmptyView(context, context.getString(textRes), imageRes, 0);
    }

    public static View getEmptyView(Context context, int textRes, int imageRes, int backgroundColorRes) {
        return getEmptyView(context, context.getString(textRes), imageRes, backgroundColorRes);
    }

    /**
     * An image above a grey text, centred on a full-size layout; backgroundColorRes 0 leaves the
     * background clear, and an empty text hides the text view.
     */
    public static View getEmptyView(Context context, String text, int imageRes, int backgroundColorRes) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (backgroundColorRes != 0) {
            layout.setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes));
        }
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageRes);
        layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dip2px(context, 10);
        layout.addView(textView, textParams);
        return layout;
    }

    /**
     * A centred grey text of textSize sp on a full-size layout.
     */
    public static View getStringEmptyView(Context context, String text, int textSize) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * Slide toggle for a panel kept off the left edge: when it is shifted left it slides in to 0,
     * otherwise it slides out to -width. Both the open and the close button use it.
     */
    public static ObjectAnimator getViewLeftAppearAnim(View view, int width, int duration) {
        float from = view.getTranslationX();
        float to = from < 0 ? 0 : -width;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", from, to);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Vertical toggle: a view at rest moves down by distance, a moved view goes back to rest.
     */
    public static ObjectAnimator getViewTranslateYAnim(View view, int distance, int duration) {
        float from = view.getTranslationY();
        float to = from == 0 ? distance : 0;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        animator.setDuration(duration);
        return animator;
    }

    public static void showPermissionDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                                            String negativeText, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(false)
                .show();
    }

    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void copyContentToClipboard(Context context, String content) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", content));
    }

    /**
     * Lights the screen for 10 s when it is off (an incoming fight event).
     */
    public static void wakeUpScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && !powerManager.isInteractive()) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "qzq:wakeUpScreen");
            wakeLock.acquire(10 * 1000L);
        }
    }

    /*********************************** media and pickers ***********************************/

    /**
     * Glide behind PictureSelector's thumbnails and previews.
     */
    private static final ImageEngine GLIDE_ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).apply(new RequestOptions().centerCrop()).into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).apply(new RequestOptions().centerCrop()).into(imageView);
        }
    };

    /**
     * Gallery picker. enableCrop crops a single image to a square (avatars); isGif lets GIFs be
     * picked (articles). On Android 10 and later a picked item is a content uri; each picker here
     * asks for the picker's readable copy too (getAndroidQToPath, read by the callers and
     * localMediaToMedia).
     */
    public static void getPictureConfig(Activity activity, int mimeType, int selectionMode, int maxSelectNum, int minSelectNum,
                                        boolean enableCrop, boolean isGif, List<LocalMedia> selectionData,
                                        OnResultCallbackListener<LocalMedia> listener) {
        PictureSelector.create(activity)
                .openGallery(mimeType)
                .imageEngine(GLIDE_ENGINE)
                .selectionMode(selectionMode)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(minSelectNum)
                .isCamera(true)
                .isEnableCrop(enableCrop)
                .withAspectRatio(1, 1)
                .isGif(isGif)
                .selectionData(selectionData)
                .isAndroidQTransform(true)
                .forResult(PictureConfig.CHOOSE_REQUEST, listener);
    }

    /**
     * Image picker for fight missions, the camera tile shown when isCamera.
     */
    public static void getFightMissionPictureConfig(Context context, int selectionMode, int maxSelectNum, int minSelectNum,
                                                    boolean isCamera, OnResultCallbackListener<LocalMedia> listener) {
        PictureSelector.create((Activity) context)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GLIDE_ENGINE)
                .selectionMode(selectionMode)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(minSelectNum)
                .isCamera(isCamera)
                .isAndroidQTransform(true)
                .forResult(PictureConfig.CHOOSE_REQUEST, listener);
    }

    /**
     * Single video picker for fight videos, limited to videos of minSecond..maxSecond seconds.
     */
    public static void getRefereeVideoConfig(Activity activity, int maxSecond, int minSecond, List<LocalMedia> selectionData,
                                             OnResultCallbackListener<LocalMedia> listener) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(GLIDE_ENGINE)
                .selectionMode(PictureConfig.SINGLE)
                .maxSelectNum(1)
                .isCamera(true)
                .videoMaxSecond(maxSecond)
                .videoMinSecond(minSecond)
                .recordVideoSecond(maxSecond)
                .selectionData(selectionData)
                .isAndroidQTransform(true)
                .forResult(PictureConfig.CHOOSE_REQUEST, listener);
    }

    /**
     * Picker results as Media: path is the file to upload (cropped, compressed, the Android Q
     * sandbox copy or the real path, in that order), uriPath the picker's own path or content uri.
     */
    public static List<Media> localMediaToMedia(List<LocalMedia> list) {
        List<Media> mediaList = new ArrayList<>();
        for (LocalMedia localMedia : list) {
            Media media = new Media();
            if (localMedia.isCut() && !TextUtils.isEmpty(localMedia.getCutPath())) {
                media.path = localMedia.getCutPath();
            } else if (localMedia.isCompressed() && !TextUtils.isEmpty(localMedia.getCompressPath())) {
                media.path = localMedia.getCompressPath();
            } else if (!TextUtils.isEmpty(localMedia.getAndroidQToPath())) {
                media.path = localMedia.getAndroidQToPath();
            } else if (!TextUtils.isEmpty(localMedia.getRealPath())) {
                media.path = localMedia.getRealPath();
            } else {
                media.path = localMedia.getPath();
            }
            media.name = localMedia.getFileName();
            media.mime = localMedia.getMimeType();
            media.uriPath = localMedia.getPath();
            mediaList.add(media);
        }
        return mediaList;
    }

    /**
     * Media in name order, a trailing number compared as a number: image1, image2, image10.
     * A null list gives an empty one.
     */
    public static List<Media> getMediaSort(List<Media> list) {
        ArrayList<Media> sorted = new ArrayList<>();
        if (list == null) {
            return sorted;
        }
        sorted.addAll(list);
        Collections.sort(sorted, new Comparator<Media>() {
            @Override
            public int compare(Media a, Media b) {
                String nameA = a.name == null ? "" : a.name;
                String nameB = b.name == null ? "" : b.name;
                String prefixA = nameA.replaceAll("[0-9]+$", "");
                String prefixB = nameB.replaceAll("[0-9]+$", "");
                int byPrefix = prefixA.compareTo(prefixB);
                if (byPrefix != 0) {
                    return byPrefix;
                }
                return Long.compare(trailingNumber(nameA, prefixA), trailingNumber(nameB, prefixB));
            }
        });
        return sorted;
    }

    private static long trailingNumber(String name, String prefix) {
        String digits = name.substring(prefix.length());
        return digits.isEmpty() ? -1 : Long.parseLong(digits);
    }

    public static void previewLocalVideo(Context context, String path) {
        PictureSelector.create((Activity) context).externalPictureVideo(path);
    }

    /**
     * Copies a content uri into the app's own files (Android 10 scoped storage) and returns the
     * copy's path, "" on failure. An empty fileName keeps the source's display name.
     */
    public static String copyFileToAndroidQ(Context context, Uri uri, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    fileName = name == null ? null : new File(name).getName();
                }
                cursor.close();
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = String.valueOf(System.currentTimeMillis());
            }
        }
        File dir = new File(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir(), "copy");
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.d(TAG, "copyFileToAndroidQ: " + e);
            return "";
        }
    }

    /*********************************** app update ***********************************/

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Version code of an APK file, 0 when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getDownloadApkVersionCode(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Where the update APK is downloaded: update.apk in the app's external Download files dir, or
     * in the cache dir when there is no external storage.
     */
    public static File getInstallApkFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, "update.apk");
    }

    /**
     * Hands the downloaded APK to the package installer. Works from any context (new task).
     */
    public static void installAPK(Context context) {
        File file = getInstallApkFile(context);
        if (!file.exists()) {
            MyToast.showText(context, "安装包不存在，请重新下载");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // a file:// Uri may not leave the app from Android 7 on: the installer gets a content Uri
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
