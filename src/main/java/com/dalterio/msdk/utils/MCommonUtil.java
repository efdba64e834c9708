/*
 * Small helpers: the orientation check goes straight to CommonUtil, and asset images are decoded
 * into Bitmaps.
 */
package com.dalterio.msdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalterio.sdkbase.utils.CommonUtil;

import java.io.IOException;
import java.io.InputStream;

public class MCommonUtil {
    public static boolean isScreenOriatationPortrait(Context context) {
        return CommonUtil.isScreenOriatationPortrait(context);
    }

    /** The image at path in the assets, or null when it can't be read. */
    public static Bitmap getImageFromAssetsFile(Context context, String path) {
        // try-with-resources closes the asset stream on every path. decodeStream also yields null
        // for data it cannot decode, so null covers both an unreadable file and a bad image.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
