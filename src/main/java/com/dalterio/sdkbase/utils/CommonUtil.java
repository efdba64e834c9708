/*
 * Static helpers for an Android SDK: device identifiers, resource lookup by name, hashing, view
 * and screen capture, clipboard, toasts, unit conversion and asset reading. Most methods are thin
 * wrappers over platform calls or helper classes and keep no state of their own. The identifier
 * getters share one pattern: try the cached config, then a local store, then a system API, then a
 * random ID from getUniqueID, and write the cleaned result back to both stores. Resource and asset
 * helpers catch failures and return 0, an empty string or null instead of throwing.
 */
package com.dalterio.sdkbase.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dalterio.open.common.AppUtils;
import com.dalterio.open.common.DeviceUtils;
import com.dalterio.open.common.NetworkUtils;
import com.dalterio.open.common.PhoneUtils;
import com.dalterio.sdk.core.model.CommonDataConfig;
import com.dalterio.sdk.core.utils.LocalDeviceStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

public class CommonUtil {

    /**
     * 获取手机系统版本号
     */
    public static int getOSVersionId() {
        return DeviceUtils.getSDKVersion();
    }

    /**
     * 获取设备IMEI
     */
    public static String getPhoneIMEI(Context context) {
        // Lookup order decides which value wins: the config cache first, then the local store,
        // then the phone API, and finally a generated ID, so once any value is saved it keeps
        // being returned.
        LocalDeviceStore localStore = new LocalDeviceStore(context);
        String imei = CommonDataConfig.getMobileIMEI(context);
        String from = "sp";
        if (TextUtils.isEmpty(imei)) {
            imei = localStore.getImei();
            from = "local";
        }

        if (TextUtils.isEmpty(imei)) {
            imei = PhoneUtils.getIMEI(context);
            from = "api";
        }

        if (TextUtils.isEmpty(imei)) {
            imei = getUniqueID();
            from = "build";
        }
        // This strips every character outside letters, digits and underscore, so a value like
        // "35-12:AB" becomes "3512AB"; a generated ID is cleaned the same way.
        imei = imei.replaceAll("[^\\w]", "");

        // Writing to both stores after cleaning keeps the two in step and makes the next call stop
        // at the first lookup.
        CommonDataConfig.setMobileIMEI(context, imei);
        localStore.saveImei(imei);
        System.out.println("-->-->IMEI:" + imei + "-->" + from);
        return imei;
    }

    /**
     * 获取设备mac地址
     */
    public static String getMacAddress(Context context) {
        // This uses the same fallback chain as getPhoneIMEI; a MAC written as "AA:BB:CC:DD:EE:FF"
        // comes out as "AABBCCDDEEFF" after cleaning.
        LocalDeviceStore localStore = new LocalDeviceStore(context);

        String mac = CommonDataConfig.getMobileMac(context);
        String from = "sp";
        if (TextUtils.isEmpty(mac)) {
            mac = localStore.getMac();
            from = "local";
        }

        if (TextUtils.isEmpty(mac)) {
            mac = DeviceUtils.getMacAddress(context);
            from = "api";
        }

        if (TextUtils.isEmpty(mac)) {
            mac = getUniqueID();
            from = "build";
        }

        mac = mac.replaceAll("[^\\w]", "");
        CommonDataConfig.setMobileMac(context, mac);
        localStore.saveMac(mac);

        System.out.println("-->-->Mac:" + mac + "-->" + from);
        return mac;
    }

    /**
     * 获取手机生产商名字
     */
    public static String getManufacturer() {
        return DeviceUtils.getManufacturer();
    }

    /**
     * 查看 手机网络是否已连接网络
     */
    public static boolean isNetConnected(Context context) {
        return NetworkUtils.isConnected(context);
    }

    /**
     * 查看应用是否安装
     */
    public static boolean isInstallApp(Context context, String packageName) {
        return AppUtils.isInstallApp(context, packageName);
    }

    /**
     * 安装应用
     */
    public static void installApp(Context context, String filePath) {
        AppUtils.installApp(context, filePath);
    }

    /**
     * 启动应用
     */
    public static void launchApp(Context context, String packageName) {
        AppUtils.launchApp(context, packageName);
    }

    /**
     * Builds 16 bytes from four ints, each turned into 4 bytes by ByteUtils.intToBytes: the
     * current time in seconds, the low 32 bits of nanoTime, and two random ints, placed at offsets
     * 0, 4, 8 and 12. BytesEncoder then turns the bytes into a string. The nanoTime and random
     * parts make IDs created within the same second unlikely to match.
     */
    public static String getUniqueID() {
        // Dividing before the cast keeps seconds rather than milliseconds, so the value fits in an
        // int; the nanoTime cast keeps only its low 32 bits.
        int t = (int) (System.currentTimeMillis() / 1000);
        int r = (int) System.nanoTime();
        int r2 = new Random().nextInt();
        int r3 = new Random().nextInt();
        byte[] bit4 = ByteUtils.intToBytes(t);
        byte[] bit4_1 = ByteUtils.intToBytes(r);
        byte[] bit4_2 = ByteUtils.intToBytes(r2);
        byte[] bit4_3 = ByteUtils.intToBytes(r3);


        byte[] byte16 = new byte[16];
        System.arraycopy(bit4, 0, byte16, 0, 4);
        System.arraycopy(bit4_1, 0, byte16, 4, 4);
        System.arraycopy(bit4_2, 0, byte16, 8, 4);
        System.arraycopy(bit4_3, 0, byte16, 12, 4);
        return BytesEncoder.encode(byte16);
    }

    /**
     * 应用资源获取
     */
    public static int getResourcesID(String name, String type, Context context) {
        // Returns 0 when the name is not found, since getIdentifier reports a missing resource as
        // 0 rather than throwing; callers must treat 0 as absent.
        int id = 0;
        try {
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(" type:" + type + ",name:" + name + " NOT FOUND!");
        }
        return id;
    }


    public static String getStringByName(String name, Context context) {
        int i = 0;
        String str = "";
        try {
            // A missing name gives id 0, and getString(0) throws, so the catch turns that case
            // into an empty string.
            i = context.getResources().getIdentifier(name, "string", context.getPackageName());
            str = context.getResources().getString(i);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(" type:string,name:" + name + " NOT FOUND!");
        }
        return str;
    }

    public static ColorStateList getColorByName(String name, Context context) {
        int i = 0;
        ColorStateList colors = null;
        try {
            // As with strings, an unknown color name ends in the catch and the method returns
            // null.
            i = context.getResources().getIdentifier(name, "color", context.getPackageName());
            colors = context.getResources().getColorStateList(i);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(" type:color,name:" + name + " NOT FOUND!");
        }
        return colors;
    }

    /**
     * Hashes the UTF-8 bytes of key and returns 32 lowercase hex characters; both checked
     * exceptions are rethrown unchecked because every Java platform must provide MD5 and UTF-8.
     */
    public static String Md5(String key) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hString = new StringBuilder(2 * digest.length);
        for (byte d : digest) {
            // Integer.toHexString drops leading zeros, so byte 0x0a would print as "a"; the extra
            // "0" keeps every byte at two characters and the result at 32.
            if ((0xFF & d) < 0x10) {
                hString.append("0");
            }
            hString.append(Integer.toHexString(0xFF & d));
        }

        return hString.toString();
    }

    public static void hideSystemKeyBoard(Context mContext, View v) {
        final InputMethodManager mInputMethodManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passing 0 sets no restricting hide flag; the view is used only for its window token.
        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isScreenLandscape(Context context) {
        // Only ORIENTATION_LANDSCAPE counts; portrait and undefined both return false, so this is
        // not simply the negation of the portrait check.
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return true;
            case Configuration.ORIENTATION_PORTRAIT:
                return false;
            default:
                return false;
        }
    }

    @SuppressWarnings("unused")
    public static Properties readPropertites(Context context, String name) {
        Properties properties = null;
        // try-with-resources closes the asset stream on both paths; a missing asset or a read
        // error returns null rather than an empty Properties.
        try (InputStream in = context.getResources().getAssets().open(name)) {
            properties = new Properties();
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        return properties;
    }

    public static String getFromAssets(Context context, String fileName) {
        String result = "";
        try (InputStreamReader inputReader = new InputStreamReader(context
                .getResources().getAssets().open(fileName))) {
            // readLine strips line terminators and none are added back, so an asset holding "a\nb"
            // comes back as "ab"; on an error the text read so far is returned.
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static View inflate(Activity activity, int layoutId) {
        // With a null root, the view is not attached, and the layout's root attributes that depend
        // on a parent are not applied.
        return activity.getLayoutInflater().inflate(layoutId, null);
    }

    public static View inflate(Context context, int layoutId) {
        // The context must be an Activity; any other Context fails the cast with
        // ClassCastException.
        return ((Activity) context).getLayoutInflater().inflate(layoutId, null);
    }

    public static void showToast(Context context, String content) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.setText(content);
        toast.show();
    }

    public static void toUri(Context context, String uri) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(uri);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    public static boolean copyString2System(Context context, String content, String copyResult) {
        boolean ret = false;
        // 复制粘贴
        try {
            // Null or empty content skips both the copy and the toast and returns false.
            if (content != null && !"".equals(content)) {
                // Above Honeycomb the ClipData API is used and the text is trimmed; older releases
                // use the text clipboard with the untrimmed content.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText("code", content.trim());
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);

                    clipboard.setText(content);
                }
                showToast(context, copyResult);
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value: at density 2.0, 10.3 dp
        // gives 20.6 + 0.5 = 21.1, so 21 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: at density 1.5, 25 px gives 16.67 + 0.5 = 17.17, so 17 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * @param saveDir 保存路径
     * @param name    保存文件名
     */
    public static void saveScreenShot(Context context, String saveDir, String name) {

        // Nothing is captured unless external storage is mounted; the other branch only logs. The
        // context must be an Activity for the window and display casts.
        boolean sdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (sdExist) {// 判断是否存在存储卡

            Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
            int width = defaultDisplay.getWidth();
            int height = defaultDisplay.getHeight();
            View decorView = ((Activity) context).getWindow().getDecorView();
            // The drawing cache must be enabled and built before getDrawingCache returns the
            // rendered window; it is released right after the copy.
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache(true);
            // Crops the decor view's cache from its top-left corner to the display's width and
            // height.
            Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache(), 0, 0, width, height);
            decorView.setDrawingCacheEnabled(false);
            decorView.destroyDrawingCache();

            String sddir = Environment.getExternalStorageDirectory() + File.separator
                    + saveDir + File.separator;
            try {
                File dirFile = new File(sddir);
                String path = sddir + File.separator + name;
                File file = new File(path);

                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream truncates any existing file, so a repeated name overwrites the
                // earlier shot; the finally block closes the stream even if compress throws.
                FileOutputStream fOut = new FileOutputStream(file);
                if (null != fOut) {
                    try {
                        // PNG is lossless, so the quality value 90 is ignored.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("数据有误，账号截图保存失败：" + name);
            }
        } else {
            System.out.println("没有存储卡，账号截图没法保存：" + name);
        }
    }

    public static void saveView(Context context, View mView, String prefixName) {
        boolean sdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (sdExist) {// 判断是否存在存储卡

            mView.setDrawingCacheEnabled(true);
            mView.buildDrawingCache(true);
            mView.setBackgroundResource(getResourcesID("sjoy_login_bg_dialog", "drawable", context));
            // Copying the cache into a new bitmap lets the cache be destroyed right after without
            // losing the image.
            Bitmap bitmap = Bitmap.createBitmap(mView.getDrawingCache());
            mView.setDrawingCacheEnabled(false);
            mView.destroyDrawingCache();

            String sddir = Environment.getExternalStorageDirectory() + File.separator
                    + "DCIM" + File.separator;

            try {
                File dirFile = new File(sddir);
                String path = sddir + File.separator + prefixName;
                File file = new File(path);

                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fOut = new FileOutputStream(file);
                if (null != fOut) {
                    try {
                        // The image is written as JPEG at quality 100 into DCIM, and the toast
                        // that follows shows the directory.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }

                    Toast.makeText(context, getStringByName("sjoy_tips_screencap_success", context) + "\n" + sddir, Toast.LENGTH_SHORT).show();
                }
                // The media-scanner broadcast asks the system to index the new file so that
                // galleries can show it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("数据有误，帐号截图保存失败：" + prefixName);
            }
        } else {
            System.out.println("没有存储卡，帐号截图没法保存：" + prefixName);
        }
    }

    public static Bitmap getCacheBitmapFromView(View mView) {
        mView.setDrawingCacheEnabled(true);
        mView.buildDrawingCache(true);
        Bitmap drawingCache = mView.getDrawingCache();
        Bitmap bitmap = null;
        // getDrawingCache can return null, for instance for a view with zero size; in that case
        // the method returns null.
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache);
            mView.setDrawingCacheEnabled(false);
        }

        return bitmap;

    }

    public static boolean isDisplayLoginLogo(String endTime) {

        // Parses endTime as "yyyy-MM-dd HH:mm:ss" in the device's default time zone; an end time
        // at or after now returns true, and a past or unparseable one returns false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date endDate = null;
        try {
            endDate = sdf.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();

        return endDate.getTime() >= currentTimeMillis;
    }

    public static Bitmap createRoundConerImage(Bitmap source, Float conner) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Draws an opaque rounded rectangle as a mask on a transparent ARGB_8888 bitmap, then
        // SRC_IN paints the source only where the mask is opaque, which cuts its corners to radius
        // conner on both axes.
        Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, conner.floatValue(), conner.floatValue(), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);

        return target;
    }

}
