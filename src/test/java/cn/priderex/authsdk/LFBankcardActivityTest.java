/*
 * Robolectric test of LFBankcardActivity against a local PbAuthServer on port 18086. Set-up first
 * checks that requests with an empty app key or app id are refused with 401. It then reads the
 * holder's ID card through recognizeIdCard and registers the static callback on the SDK. The test
 * opens the bank-card screen for a wrong name and then the right one, with the same ID number. It
 * expects result 502 with the mismatch message for the wrong name, and 501 with success for the
 * right one.
 */
package cn.priderex.authsdk;

import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.priderex.authsdk.callback.AuthenticationCallBack;
import cn.priderex.authsdk.http.bean.IdCardInfo;

import com.galrero.authserver.PbAuthServer;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.uimanager.data.PbGlobalData;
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
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Job 20: the bank-card check of the person whose ID card was read, against the recognition server. */
@RunWith(RobolectricTestRunner.class)
public class LFBankcardActivityTest {

    private static final String NAME = "张三";
    private static final String IDCARD = "110101199003071233";

    private PbAuthServer server;
    /**
     * Collects callback reports in order; the test clears it between the two checks.
     */
    private final List<String> outcome = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PbIniFile cfg = PbGlobalData.getInstance().getPbMainCfg();
        String appId = cfg.ReadString("OCR", "appId", "");
        String appKey = cfg.ReadString("OCR", "appKey", "");
        server = new PbAuthServer(appId, appKey, cfg.ReadString("OCR", "aesKey", ""));
        server.start(18086);

        // An app that can't sign its requests, or doesn't name itself, is refused.
        List<String> refused = new ArrayList<>();
        // Empty app key: requests can't be signed.
        new PriderexAuthSDK(RuntimeEnvironment.getApplication(), appId, "").recognizeIdCard(card("姓名 " + NAME),
                card("签发机关 北京市公安局东城分局"), (info, code, message) -> refused.add(code + " " + message));
        // Empty app id: the app doesn't name itself.
        new PriderexAuthSDK(RuntimeEnvironment.getApplication(), "", appKey).recognizeIdCard(card("姓名 " + NAME),
                card("签发机关 北京市公安局东城分局"), (info, code, message) -> refused.add(code + " " + message));
        // Both answers arrive asynchronously; both carry the same text, so their order doesn't
        // affect the assertion.
        waitFor("both to be refused", () -> refused.size() == 2);
        assertEquals("[401 认证失败，请检查appId和appKey, 401 认证失败，请检查appId和appKey]", refused.toString());

        // The ID card read earlier in the flow (BeginAuthenticationActivity).
        PriderexAuthSDK sdk = new PriderexAuthSDK(RuntimeEnvironment.getApplication(), appId, appKey);
        List<IdCardInfo> read = new ArrayList<>();
        sdk.recognizeIdCard(card("姓名 " + NAME + "\n公民身份号码 " + IDCARD),
                card("签发机关 北京市公安局东城分局\n有效期限 2020.01.01-2040.01.01"),
                (info, code, message) -> read.add(info));
        waitFor("the ID card to be read", () -> !read.isEmpty());
        assertEquals(NAME, read.get(0).getName());

        // Registered only after the card is read, so the set-up calls above report nothing into
        // outcome.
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
        PriderexAuthSDK.authenticationCallBack = null;
    }

    @Test
    public void cardOfTheHolderIsVerifiedAndSomeoneElsesIsNot() {
        // A different name with the holder's ID number, which the server must reject.
        LFBankcardActivity other = open("李四");
        // The click handler is called directly, with no view.
        other.btnRz(null);
        waitFor("the check to end", other::isFinishing);
        // 502 is the screen's failure result; 501 below is its success result.
        assertEquals(502, shadowOf(other).getResultCode());
        assertEquals("[姓名与身份证号不一致]", outcome.toString());
        outcome.clear();

        LFBankcardActivity screen = open(NAME);
        screen.btnRz(null);
        waitFor("the check to end", screen::isFinishing);
        assertEquals(501, shadowOf(screen).getResultCode());
        assertEquals("[ok]", outcome.toString());
    }

    /** The bank-card screen for the holder, with the card number typed in and its bank looked up. */
    private static LFBankcardActivity open(String holder) {
        // The holder's name and ID number reach the screen only through these two extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LFBankcardActivity.class)
                .putExtra("idcardname", holder).putExtra("idcardno", IDCARD);
        LFBankcardActivity screen = Robolectric.buildActivity(LFBankcardActivity.class, intent).setup().get();
        EditText number = (EditText) screen.findViewById(R.id.bankcard_no);
        // Sixteen typed digits read back grouped in fours, showing the field formats its input as
        // it is typed.
        number.setText("6222020200112230");
        assertEquals("6222 0202 0011 2230", number.getText().toString());
        // Confirm is enabled once a number is in; clicking it starts the bank lookup awaited
        // below.
        assertTrue(screen.findViewById(R.id.btn_config_no).isEnabled());
        screen.findViewById(R.id.btn_config_no).performClick();
        // contentEquals is used because getText returns a CharSequence rather than a String.
        waitFor("the card's bank", () -> "中国工商银行".contentEquals(
                ((TextView) screen.findViewById(R.id.bankcard_bank)).getText()));
        assertEquals("借记卡", ((TextView) screen.findViewById(R.id.bankcard_type)).getText().toString());
        return screen;
    }

    /** A card photo (PNG, 856x540) with its printed lines in a QR code. */
    private static byte[] card(String text) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // UTF-8 is set so the Chinese card text encodes correctly.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 380, 380, hints);
        BufferedImage img = new BufferedImage(856, 540, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 540; y++) {
            for (int x = 0; x < 856; x++) {
                // The code sits at x 40–419 and y 80–459 on a white card, e.g. pixel (40,80) reads
                // qr(0,0).
                boolean dark = x >= 40 && x < 420 && y >= 80 && y < 460 && qr.get(x - 40, y - 80);
                img.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
