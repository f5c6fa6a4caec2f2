/*
 * Starts a local recognition server with the OCR credentials from the main config, opens the
 * ID-card screen through PrideRexOcr the way an H5 page would, and answers its camera requests
 * with photo files. The card photos are generated, white images carrying the card's printed lines
 * in a QR code. The test checks that an empty front photo is refused, that two real photos close
 * the screen with the card's fields, and that those fields reach the page handler. The server has
 * to run before the screen verifies anything, so setUp starts it and tearDown stops it after each
 * test.
 */
package com.galrero.pbmobile.priderex;

import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.galrero.authserver.PbAuthServer;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexOcr;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Job 20: the ID-card screen reads a card's two sides through the recognition server and hands the fields back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OCRIDActivityTest {

    /**
     * Listens on port 18086 from setUp until tearDown.
     */
    private PbAuthServer server;
    private Activity page;
    private Handler pageHandler;
    /**
     * The data of each message the page handler gets, in arrival order; the test checks only the
     * first.
     */
    private final List<Bundle> toPage = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PbIniFile cfg = PbGlobalData.getInstance().getPbMainCfg();
        // Each credential has an empty default, used when its key is absent from the OCR section.
        server = new PbAuthServer(cfg.ReadString("OCR", "appId", ""), cfg.ReadString("OCR", "appKey", ""),
                cfg.ReadString("OCR", "aesKey", ""));
        server.start(18086);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // Bound to the main looper, so its messages arrive only while that looper runs, which
        // waitFor does between its checks.
        pageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                toPage.add(msg.getData());
            }
        };
        // startOcr opens the class set here, so this has to run before the test calls startOcr.
        PrideRexOcr.setOcrActivity(OCRIDActivity.class);    // as the start-up screen does
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cardIsReadFromItsImagesAndAnEmptyImageIsRefused() throws Exception {
        // The H5 page's startIdAuth opens the screen.
        new PrideRexOcr(pageHandler, page).startOcr();
        ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        // The same request code is handed back to onActivityResult further down.
        assertEquals(101, open.requestCode);
        OCRIDActivity screen = Robolectric.buildActivity(OCRIDActivity.class, open.intent).setup().get();

        // An empty photo of the front gives nothing to recognise.
        capture(screen, R.id.demo_img_id_front, File.createTempFile("front", ".jpg"));
        // A valid back photo goes in first, so the refusal below can only come from the empty
        // front file.
        capture(screen, R.id.demo_img_id_back, card("签发机关 北京市公安局东城分局\n有效期限 2020.01.01-2040.01.01"));
        waitFor("the back photo", () -> hasPhoto(screen, R.id.demo_img_id_back));
        // With the front empty, verification shows a toast and the screen stays open.
        screen.verfyIdCard(null);
        assertTrue(ShadowToast.showedToast("请先获取身份证正反面照片"));
        assertFalse(screen.isFinishing());

        // Once a real front photo replaces the empty one, verification goes to the server and the
        // screen finishes with RESULT_OK.
        capture(screen, R.id.demo_img_id_front, card("姓名 张三\n性别 男\n民族 汉\n出生 1990年3月7日\n"
                + "住址 北京市东城区正义路1号\n公民身份号码 110101199003071233"));
        waitFor("the front photo", () -> hasPhoto(screen, R.id.demo_img_id_front));
        screen.verfyIdCard(null);
        waitFor("the screen to close with the result", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("张三", result.getStringExtra("name"));
        assertEquals("110101199003071233", result.getStringExtra("cardId"));
        assertEquals("北京市公安局东城分局", result.getStringExtra("authority"));
        // The end of the validity range "2020.01.01-2040.01.01" on the back photo.
        assertEquals("2040.01.01", result.getStringExtra("validateTo"));

        // The page hands the result on to the H5 side.
        PrideRexOcr.onActivityResult(101, Activity.RESULT_OK, result, pageHandler, page);
        // The handler delivers on the main looper, so the list only fills once waitFor idles it.
        waitFor("the result to reach the page", () -> !toPage.isEmpty());
        assertEquals(103001, toPage.get(0).getInt("functionNO"));
        assertEquals("0", toPage.get(0).getString("errorCode"));
        assertTrue(toPage.get(0).getString("data").contains("\"name\":\"张三\""));
    }

    /** Taps the side's picture and answers the camera screen with the photo. */
    private static void capture(OCRIDActivity screen, int side, File photo) {
        // Tapping a side's picture starts the camera screen for a result; receiveResult answers
        // that request with the photo's path in "imagePath".
        screen.findViewById(side).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no camera screen was opened", camera);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", photo.getAbsolutePath()));
    }

    private static boolean hasPhoto(OCRIDActivity screen, int side) {
        Drawable shown = ((ImageView) screen.findViewById(side)).getDrawable();
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null;
    }

    /** A card photo (856x540, white) with its printed lines in a QR code on the left. */
    private static File card(String text) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The 380x380 QR matrix is drawn at x 40..419 and y 80..459, so pixel (40, 80) reads
        // module (0, 0).
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 380, 380, hints);
        BufferedImage img = new BufferedImage(856, 540, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 540; y++) {
            for (int x = 0; x < 856; x++) {
                // The bounds are checked before qr.get, so the matrix is never read outside its
                // 380 columns and rows.
                boolean dark = x >= 40 && x < 420 && y >= 80 && y < 460 && qr.get(x - 40, y - 80);
                img.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("card", ".png");
        // PNG is lossless, so the pure black and white pixels are written exactly.
        ImageIO.write(img, "png", file);
        return file;
    }
}
