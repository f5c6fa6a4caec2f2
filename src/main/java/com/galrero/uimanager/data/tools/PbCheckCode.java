/*
 * Draws a numeric captcha bitmap and keeps its digit string for later comparison. createBitmap
 * fills a white image, generates a new code into the shared field, then draws each digit with a
 * random color, random fake bold and a cursor that moves right by spacing plus jitter. getCode
 * returns the string from the most recent createBitmap call, or null before the first. The cursor
 * and the code live in one instance shared by every caller of getInstance.
 */
package com.galrero.uimanager.data.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class PbCheckCode {
    //单例
    private static PbCheckCode instance;


    public static PbCheckCode getInstance() {
        if (instance == null) {
            instance = new PbCheckCode();
        }
        return instance;
    }


    //默认验证码图片宽度的字符个数
    private static final int DEFAULT_CODE_LENGTH = 4;
    //默认字体大小
    private static final int DEFAULT_FONT_SIZE = 25;
    //默认填充的线条数
    private static final int DEFAULT_LINE_COUNT = 2;
    //默认两个相邻字符之间的最小间距
    private static final int DEFAULT_CHAR_SPACING = 10;
    //默认每个字符x坐标最大位移值
    private static final int DEFAULT_X_JITTER = 15;
    //默认每个字符y坐标最大位移值
    private static final int DEFAULT_Y_JITTER = 15;
    //默认的y坐标最小位置
    private static final int DEFAULT_MIN_Y = 20;
    //验证码图片的特征值
    private static final char[] CHARS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    //验证码图片的宽度
    private static final int DEFAULT_WIDTH = 125;
    //验证码图片的高度
    private static final int DEFAULT_HEIGHT = 40;
    //验证码的宽度
    private int width = DEFAULT_WIDTH;
    //验证码的高度
    private int height = DEFAULT_HEIGHT;
    //字符间的距离
    private int charSpacing = DEFAULT_CHAR_SPACING;
    //字符x坐标的最大位移
    private int xJitter = DEFAULT_X_JITTER;
    //字符y坐标错位距离基准值
    private int minY = DEFAULT_Y_JITTER;
    //字符y坐标最大位移
    private int yJitter = DEFAULT_MIN_Y;
    //验证码的字符个数
    private int codeLength = DEFAULT_CODE_LENGTH;
    //背景干扰线条数
    private int lineCount = DEFAULT_LINE_COUNT;
    //字体大小
    private int fontSize = DEFAULT_FONT_SIZE;
    //随机因子
    private Random random = new Random();


    //字符x坐标
    private int cursorX;
    //字符y坐标
    private int cursorY;
    //验证码字符串
    private String code;


    //绘制验证码图片
    public Bitmap createBitmap() {
        // Reset so each image starts its first digit one step in from the left edge.
        cursorX = 0;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Replaces the previous code, so any check against getCode must happen before the next
        // image is drawn.
        code = generateCode();//产生4位验证码
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setTextSize(fontSize);//设置验证码的大小

        for (int i = 0; i < code.length(); i++) {
            applyRandomStyle(paint);
            // The cursor moves before drawing, so x is never 0. With the defaults, each step adds
            // 10 to 24 pixels, so the fourth digit starts at x 96 at most in the 125-pixel-wide
            // image.
            advanceCursor();
            canvas.drawText(code.charAt(i) + "", cursorX, cursorY, paint);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    //返回验证码图片上的字符串
    public String getCode() {
        return code;
    }

    //产生随机的验证码
    private String generateCode() {
        StringBuilder verCode = new StringBuilder();
        for (int i = 0; i < codeLength; i++) {
            verCode.append(CHARS[random.nextInt(CHARS.length)]);
        }
        return verCode.toString();
    }

    //绘制干扰线
    private void drawInterferenceLine(Canvas canvas, Paint paint) {
        // Both endpoints fall anywhere inside the image; the paint's stroke width and color are
        // changed as a side effect.
        int color = randomColor();
        int startX = random.nextInt(width);
        int startY = random.nextInt(height);
        int stopX = random.nextInt(width);
        int stopY = random.nextInt(height);
        paint.setStrokeWidth(1);
        paint.setColor(color);

        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    //得到随机颜色
    private int randomColor() {
        return randomColor(1);
    }

    //得到一定程度变暗的随机色彩
    private int randomColor(int rate) {
        // Dividing by rate darkens each channel: rate 1 keeps the full 0 to 255 range, and rate 2
        // caps it at 127.
        int red = random.nextInt(256) / rate;
        int green = random.nextInt(256) / rate;
        int blue = random.nextInt(256) / rate;
        return Color.rgb(red, green, blue);
    }

    //产生随机的画笔样式
    private void applyRandomStyle(Paint paint) {
        paint.setColor(randomColor());
        paint.setFakeBoldText(random.nextBoolean());
    }


    //产生随机的字符坐标
    private void advanceCursor() {
        // Random.nextInt needs xJitter above zero.
        cursorX += charSpacing + random.nextInt(xJitter);
        //y坐标随机错位
        cursorY = minY + random.nextInt(yJitter);
        // Raises any baseline below 20 to 20, so with the defaults it ends between 20 and 34.
        if (cursorY < 20) {
            cursorY = 20;
        }
    }
}
