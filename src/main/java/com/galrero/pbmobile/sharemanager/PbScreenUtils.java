/*
 * Renders the top activity's window view tree into a PNG in the cache folder and returns its path;
 * PbSystemShare calls it before passing the image on.
 */
package com.galrero.pbmobile.sharemanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbActivityStack;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏工具：把当前页面画成图片存到应用缓存目录，供分享使用
 */
public class PbScreenUtils {

    private static final String TAG = "PbScreenUtils";
    /**
     * Fixed name, so each call overwrites the previous screenshot.
     */
    private static final String SCREENSHOT_FILE = "pb_share_screenshot.png";

    /**
     * Draws the top activity's window into a PNG under the app's cache folder.
     *
     * @return the file's absolute path, or null when there is no activity or the file can't be written
     */
    public static String screenshot() {
        Activity activity;
        try {
            activity = PbActivityStack.getInstance().currentActivity();
        } catch (Exception e) {
            activity = null;
        }
        if (activity == null) {
            return null;
        }

        View decorView = activity.getWindow().getDecorView();
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        // Zero before the window is laid out, and Bitmap.createBitmap throws on a zero side.
        if (width <= 0 || height <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Draws the decor view and all its children into the bitmap at their current size.
        decorView.draw(new Canvas(bitmap));

        File file = new File(activity.getCacheDir(), SCREENSHOT_FILE);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            PbLog.e(TAG, "screenshot failed: " + e.getMessage());
            return null;
        } finally {
            // Runs on every path after compress has finished with the pixels, so the bitmap memory
            // is freed whether or not writing succeeded.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
