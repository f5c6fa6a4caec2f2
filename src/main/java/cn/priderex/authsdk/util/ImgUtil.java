package cn.priderex.authsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片读取
 */
public class ImgUtil {

    /** Longest side kept when decoding a photo; larger photos are down-sampled. */
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the image file, down-sampled by powers of two so that neither side exceeds 1280;
     * null when the file can't be decoded.
     */
    public static Bitmap getBitmapByPath(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
