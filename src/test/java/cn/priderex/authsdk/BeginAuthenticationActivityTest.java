/*
 * Robolectric test that drives BeginAuthenticationActivity from the SDK's start() through consent,
 * ID-card reading and the liveness result, against a local PbAuthServer on port 18086. Card images
 * are generated PNGs with their printed text in a QR code. Portraits are drawn as rings for the
 * holder and stripes for anyone else. The test hands data to the screen through static fields of
 * PriderexAuthSDK (card images, best face, callback) and reads the outcome from what the callback
 * records.
 */
package cn.priderex.authsdk;

import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.priderex.authsdk.callback.AuthenticationCallBack;

import com.galrero.authserver.PbAuthServer;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.uimanager.data.PbGlobalData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priderex.face.OfflineFaceLivenessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** Job 20: the face check, from the ID card's two sides to the live face verified against the card's photo. */
@RunWith(RobolectricTestRunner.class)
public class BeginAuthenticationActivityTest {

    private static final String NAME = "张三";
    private static final String IDCARD = "110101199003071233";

    private PbAuthServer server;
    private PriderexAuthSDK sdk;
    /**
     * Each callback report is appended here in order; faceCheck empties it after every check.
     */
    private final List<String> outcome = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The app id, key and AES key come from the main config's OCR section, empty when absent,
        // so the server and the SDK share the same credentials.
        PbIniFile cfg = PbGlobalData.getInstance().getPbMainCfg();
        String appId = cfg.ReadString("OCR", "appId", "");
        String appKey = cfg.ReadString("OCR", "appKey", "");
        server = new PbAuthServer(appId, appKey, cfg.ReadString("OCR", "aesKey", ""));
        // Fixed port, also used by LFBankcardActivityTest; tearDown stops the server so the next
        // test can bind it again.
        server.start(18086);
        // granted earlier by the user, so the screen asks for none
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        sdk = new PriderexAuthSDK(RuntimeEnvironment.getApplication(), appId, appKey);
        sdk.setAuthenticationCallBack(new AuthenticationCallBack() {
            @Override
            public void onAuthenticationSuccessful() {
                outcome.add("ok");
            }

            @Override
            public void onAuthenticationFailed(int code, String message) {
                outcome.add(message);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        // The callback is static, so it is cleared here to keep it from reporting into the next
        // test.
        PriderexAuthSDK.authenticationCallBack = null;
    }

    @Test
    public void cardHoldersFacePassesAndAnEmptyOrOtherFaceIsRefused() throws Exception {
        BeginAuthenticationActivity screen = open();
        View agree = screen.findViewById(R.id.btn_agree);
        // Agree stays disabled until the statement's checkbox is ticked.
        assertFalse(agree.isEnabled());
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        agree.performClick();
        // At this point no card images have been set by this test, so verifying yields only the
        // toast asking for both sides.
        screen.findViewById(R.id.btn_ver_id).performClick();
        assertEquals("请先获取身份证正反面照片", ShadowToast.getTextOfLatestToast());

        // The first check reuses this screen; each later check opens a fresh one, because every
        // check ends with the screen finishing.
        assertEquals("[缺少字段 faceImage]", faceCheck(screen, new byte[0]));
        assertEquals("[人脸比对不通过]", faceCheck(open(), png(portrait(false))));
        assertEquals("[ok]", faceCheck(open(), png(portrait(true))));
    }

    /** The screen as the SDK's start() opens it. */
    private BeginAuthenticationActivity open() {
        // start() only fires an Intent; the test takes it from the application's started-activity
        // list and builds the activity with it, so its extras reach the screen.
        sdk.start();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BeginAuthenticationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BeginAuthenticationActivity.class, intent).setup().get();
    }

    /**
     * Reads the holder's card, goes on to the liveness screen, hands back its pass with this face
     * and returns what the screen reported when it closed.
     */
    private String faceCheck(BeginAuthenticationActivity screen, byte[] face) throws Exception {
        // The front carries name and number plus the holder's ring portrait, the reference the
        // live face is compared with.
        PriderexAuthSDK.idCardFrontData = card("姓名 " + NAME + "\n公民身份号码 " + IDCARD, portrait(true));
        // The back has no photo, so null leaves its photo area blank.
        PriderexAuthSDK.idCardBackData = card("签发机关 北京市公安局东城分局\n有效期限 2020.01.01-2040.01.01", null);
        View verify = screen.findViewById(R.id.btn_ver_id);
        assertEquals(View.VISIBLE, verify.getVisibility());    // the statement, once accepted, isn't shown again
        verify.performClick();
        View next = screen.findViewById(R.id.btn_next);
        // The Next button appearing is taken as the signal that reading has finished.
        waitFor("the card to be read", () -> next.getVisibility() == View.VISIBLE);
        assertEquals(NAME, ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(IDCARD, ((TextView) screen.findViewById(R.id.tv_cardNo)).getText().toString());
        assertEquals("2020.01.01-2040.01.01", ((TextView) screen.findViewById(R.id.tv_cardDate)).getText().toString());

        next.performClick();
        ShadowActivity.IntentForResult[] liveness = new ShadowActivity.IntentForResult[1];
        waitFor("the liveness screen", () -> {
            // the screens' own starts, recorded on the same list, are passed over
            ShadowActivity.IntentForResult r = shadowOf(screen).getNextStartedActivityForResult();
            if (OfflineFaceLivenessActivity.class.getName().equals(r.intent.getComponent().getClassName())) {
                liveness[0] = r;
            }
            return liveness[0] != null;
        });
        assertEquals(802, liveness[0].requestCode);

        // what the liveness screen hands back when the person passed
        PriderexAuthSDK.bestFaceData = face;
        // The result Intent carries no data; the face travels through the static bestFaceData set
        // just above.
        shadowOf(screen).receiveResult(liveness[0].intent, 2008, null);
        waitFor("the face check to end", screen::isFinishing);
        // Snapshot then clear, so each call returns only its own report, e.g. "[ok]".
        String reported = outcome.toString();
        outcome.clear();
        return reported;
    }

    /** A portrait (the card's photo area, 274x378): rings for the holder, stripes for someone else. */
    private static BufferedImage portrait(boolean holder) {
        // Holder pixels alternate by 30-pixel rings around (137,150): distance 0 gives v 0 (dark),
        // distance 35 gives v 1 (light). Others alternate by 40-pixel columns: x 0–39 dark, x
        // 40–79 light.
        BufferedImage img = new BufferedImage(274, 378, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 378; y++) {
            for (int x = 0; x < 274; x++) {
                int v = holder ? (int) (Math.hypot(x - 137, y - 150) / 30) % 2 : (x / 40) % 2;
                img.setRGB(x, y, v == 0 ? 0x303030 : 0xE0E0E0);
            }
        }
        return img;
    }

    /** A card photo (856x540) with its printed lines in a QR code and, on the front, the holder's photo. */
    private static byte[] card(String text, BufferedImage photo) throws Exception {
        // UTF-8 is set so the Chinese text survives encoding in the QR code.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 380, 380,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage img = new BufferedImage(856, 540, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 540; y++) {
            for (int x = 0; x < 856; x++) {
                // The 380x380 code is placed at x 40–419 and y 80–459; pixel (40,80) reads
                // qr(0,0), and everything outside is white.
                boolean dark = x >= 40 && x < 420 && y >= 80 && y < 460 && qr.get(x - 40, y - 80);
                img.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        if (photo != null) {
            // At (530,54) the 274x378 portrait spans up to x 803 and y 431, inside the 856x540
            // card.
            img.getGraphics().drawImage(photo, 530, 54, null);    // the card's photo area
        }
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
