/*
 * Shows one video stream: a producer pushes I420 frames into the view's YUVRender, which converts
 * each one into ARGB pixels in a bitmap it owns and requests a redraw, and onDraw scales that
 * bitmap to fit the view. The render object is the one lock shared by update, clear and onDraw, so
 * a frame is never drawn half-converted. Binding null through setUsrVideoId empties the render and
 * leaves a black view.
 */
package com.galrero.pbmobile.qualerex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

/**
 * 显示一路视频：绑定一个 UsrVideoId，把 YUV420P（I420）帧转成位图，按比例居中画出。
 * Frames may be handed in from any thread; drawing happens on the UI thread.
 */
public class PbYUVVideoView extends View {

    private volatile UsrVideoId usrVideoId;
    private final YUVRender render = new YUVRender();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();

    public PbYUVVideoView(Context context) {
        super(context);
    }

    public PbYUVVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbYUVVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 绑定要显示的视频；null 表示不显示，并清掉当前画面 */
    public void setUsrVideoId(UsrVideoId id) {
        usrVideoId = id;
        if (id == null) {
            render.clear();
        }
    }

    public UsrVideoId getUsrVideoId() {
        return usrVideoId;
    }

    public YUVRender getYUVRender() {
        return render;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painted first so the bars left by aspect fitting, and the whole view when no frame is
        // held, come out black.
        canvas.drawColor(Color.BLACK);
        synchronized (render) {
            Bitmap frame = render.bitmap;
            if (frame == null || render.width <= 0 || render.height <= 0) {
                return;
            }
            // Fit inside the view, keeping the frame's aspect ratio.
            float scale = Math.min((float) getWidth() / render.width, (float) getHeight() / render.height);
            // For a 640x480 frame in a 1080x1920 view, scale is min(1.6875, 4.0) = 1.6875, giving
            // a 1080x810 image drawn from left 0, top 555.
            int w = (int) (render.width * scale);
            int h = (int) (render.height * scale);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            dst.set(left, top, left + w, top + h);
            canvas.drawBitmap(frame, null, dst, paint);
        }
    }

    /**
     * 帧转换：I420（Y 平面，再 1/4 大小的 U、V 平面）到 ARGB
     */
    public class YUVRender {
        /**
         * Guarded by this YUVRender's monitor; width and height are 0 when no frame is held, which
         * onDraw treats as nothing to draw.
         */
        private Bitmap bitmap;
        private int[] argb;
        private int width;
        private int height;

        /**
         * 更新画面；数据不足一帧 I420 时丢弃
         */
        public void update(byte[] yuv, int frameWidth, int frameHeight) {
            if (yuv == null || frameWidth <= 0 || frameHeight <= 0) {
                return;
            }
            int frameSize = frameWidth * frameHeight;
            // Chroma planes are half size, rounded up in each direction; a 5x3 frame needs 15 luma
            // bytes plus two 3x2 planes, 27 bytes in all.
            int chromaW = (frameWidth + 1) / 2;
            int chromaH = (frameHeight + 1) / 2;
            if (yuv.length < frameSize + 2 * chromaW * chromaH) {
                return;
            }
            synchronized (this) {
                // The bitmap and pixel buffer are reallocated only when the frame size changes or
                // after clear, so frames of the same size reuse them.
                if (bitmap == null || width != frameWidth || height != frameHeight) {
                    bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                    argb = new int[frameSize];
                    width = frameWidth;
                    height = frameHeight;
                }
                int uOffset = frameSize;
                int vOffset = frameSize + chromaW * chromaH;
                for (int row = 0; row < frameHeight; row++) {
                    for (int col = 0; col < frameWidth; col++) {
                        // Luma is shifted down by 16 and chroma is centred on 128; each byte is
                        // masked with 0xff because Java bytes are signed.
                        int y = (yuv[row * frameWidth + col] & 0xff) - 16;
                        // Each 2x2 block of pixels shares one chroma sample: in an 8-wide frame,
                        // row 3 col 4 reads index (3/2)*4 + 4/2 = 6.
                        int ci = (row / 2) * chromaW + col / 2;
                        int u = (yuv[uOffset + ci] & 0xff) - 128;
                        int v = (yuv[vOffset + ci] & 0xff) - 128;
                        if (y < 0) {
                            y = 0;
                        }
                        // The coefficients are fixed point scaled by 1024, which the shift in
                        // clamp undoes; luma byte 235 with neutral chroma gives 219*1192 >> 10 =
                        // 254 for r, g and b, and byte 16 gives black.
                        int y1192 = 1192 * y;
                        int r = clamp(y1192 + 1634 * v);
                        int g = clamp(y1192 - 833 * v - 400 * u);
                        int b = clamp(y1192 + 2066 * u);
                        argb[row * frameWidth + col] = 0xff000000 | (r << 16) | (g << 8) | b;
                    }
                }
                bitmap.setPixels(argb, 0, frameWidth, 0, 0, frameWidth, frameHeight);
            }
            // postInvalidate, unlike invalidate, may be called off the UI thread, which is why
            // both update and clear use it.
            postInvalidate();
        }

        private int clamp(int v) {
            // The arithmetic shift keeps negative sums negative, so they clamp to 0.
            v >>= 10;
            return v < 0 ? 0 : (v > 255 ? 255 : v);
        }

        void clear() {
            synchronized (this) {
                bitmap = null;
                argb = null;
                width = 0;
                height = 0;
            }
            postInvalidate();
        }
    }
}
