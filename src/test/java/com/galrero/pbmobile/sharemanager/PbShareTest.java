/*
 * Robolectric tests that drive the share popup and the share classes behind it, then check the
 * intent each destination hands to the app it shares to. setUp builds a bare activity and
 * registers it on PbActivityStack; showSharePopup fills four beans for that activity and shows the
 * popup over it. tap re-shows the popup with the current contentType, clicks one grid cell and
 * checks the popup closes. nextStarted then takes the next intent the application started.
 * installWeChat and installApp fake installed packages, so each destination's install check either
 * passes or fails.
 */
package com.galrero.pbmobile.sharemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.hq.PbQuoteTestSupport;
import com.galrero.pbmobile.sharemanager.sharedestination.PbSystemShare;
import com.galrero.pbmobile.sharemanager.sharedestination.PbWeiBoShare;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 18: a share from a screen reaches WeChat (real open SDK), QQ, Weibo and the system share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PbShareTest {

    /** The signature the WeChat open SDK checks the installed WeChat against. */
    private static final String WX_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * The address, title and description each destination is expected to carry, in whatever
     * combination it uses.
     */
    private static final String URL = "https://127.0.0.1/news/1.html";
    private static final String TITLE = "行情快讯";
    private static final String DES = "今日要闻";

    /**
     * The activity that shares run from; aLaterScreensShareShowsOnThatScreen swaps it for a fresh
     * one partway through.
     */
    private Activity screen;
    /**
     * Read by tap, so a test must set it before its first tap; changing it between taps changes
     * what the next share sends.
     */
    private String contentType;
    /**
     * Filled by the callback set in showSharePopup with the desType string of each destination
     * tapped, in tap order.
     */
    private final List<String> tapped = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it has a window and
        // decor view to anchor the popup to.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The share code is handed this activity through the stack; tearDown removes it so a later
        // test does not see a finished screen.
        PbActivityStack.getInstance().addActivity(screen);
    }

    @After
    public void tearDown() {
        PbActivityStack.getInstance().removeActivity(screen);
    }

    @Test
    public void eachDestinationGetsTheAppsContent() {
        installWeChat();
        // QQ takes both text and pictures, so both the URL share and the later screenshot share
        // can reach it.
        installApp("com.tencent.mobileqq", "text/plain", "image/*");
        installApp("com.sina.weibo", "text/plain");
        installApp("com.example.gallery", "image/*");

        contentType = PbShareDataInterface.TYPE_CONTENT_URL;
        showSharePopup(contentType);
        // One grid cell per bean passed to setDatas, so 4 here.
        assertEquals(4, grid().getCount());
        assertTrue(grid().isShown());

        tap(0);     // WeChat friends, through the real open SDK
        Intent wx = nextStarted();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals(TITLE, wx.getStringExtra("_wxobject_title"));
        assertEquals(DES, wx.getStringExtra("_wxobject_description"));
        assertEquals(URL, wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        // Scene 0 marks a share to a friend; the moments share in aPagesTextShareReachesMoments
        // expects 1.
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        tap(2);     // QQ
        Intent qq = nextStarted();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // QQ gets title, description and address joined by newlines in a single text extra.
        assertEquals(TITLE + "\n" + DES + "\n" + URL, qq.getStringExtra(Intent.EXTRA_TEXT));

        tap(3);     // Weibo, a text share
        Intent wb = nextStarted();
        assertEquals("com.sina.weibo", wb.getPackage());
        // A type 1 Weibo bean sends its content alone, with no title or address.
        assertEquals(DES, wb.getStringExtra(Intent.EXTRA_TEXT));
        // Position 1, moments, was never tapped, so only three desType strings are recorded.
        assertEquals("[0, 2, 3]", tapped.toString());

        // A screenshot share hands QQ the picture of the screen.
        contentType = PbShareDataInterface.TYPE_CONTENT_SCREENSHOT;
        // tap re-shows the popup with the screenshot type, so the same QQ cell now sends a picture
        // instead of text.
        tap(2);
        Intent shot = nextStarted();
        assertEquals("image/*", shot.getType());
        assertNotNull(shot.getParcelableExtra(Intent.EXTRA_STREAM));

        // The system share sends a screenshot of the screen through the chooser.
        new PbSystemShare(systemBean()).doShare();
        // The system share wraps its send intent in a chooser, so the payload is read from
        // EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anAbsentAppIsToldAndNothingIsShared() {
        // No app is installed in this test, so each destination takes its own not-installed path.
        contentType = PbShareDataInterface.TYPE_CONTENT_URL;

        tap(0);
        // WeChat and QQ report a missing app with a toast, while Weibo shows a download dialog
        // instead.
        assertTrue(ShadowToast.showedToast("请先安装微信!"));
        tap(2);
        assertTrue(ShadowToast.showedToast("请先安装QQ软件!"));
        tap(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("Weibo's download prompt", dialog);
        assertEquals("未安装微博客户端，请先下载微博", shadowOf(dialog).getMessage().toString());
        new PbSystemShare(systemBean()).doShare();
        // With no installed app taking the picture, the system share reports through a toast
        // rather than opening the chooser.
        assertTrue(ShadowToast.showedToast("没有可用于分享的应用"));

        // Any start by one of the shares above would still sit in the queue, so an empty queue
        // shows none of them started anything.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPagesTextShareReachesMoments() {
        installWeChat();
        PbFirstMainActivity main = PbQuoteTestSupport.startApp();
        // Gives the app's start-up work a second of main-looper time before the page is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = new Intent();
        intent.putExtra("url", "hq/index.html");
        PbWebViewNoNativeTitleActivity page = PbQuoteTestSupport.open(800001, main, intent, PbWebViewNoNativeTitleActivity.class);
        // The page's JavaScript reaches native code through the interface registered under this
        // name on the page's WebView.
        SYSInterface sys = (SYSInterface) shadowOf((WebView) page.findViewById(R.id.pbwv)).getJavascriptInterface("pbESYS");
        // the page asks for a text share, and the user taps 朋友圈
        sys.sendMessageToNative("Pbkey_H5_SHARE", "{\"type\":\"3\",\"url\":\"" + URL + "\",\"title\":\"" + TITLE + "\",\"des\":\"" + DES + "\"}");
        // Running the looper lets the share request show the popup before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        // what the start opened before is not what the share hands on
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // The loop above drains activities that the app start opened, so the next intent taken is
        // the one the moments share started.
        grid().performItemClick(null, 1, grid().getAdapter().getItemId(1));
        shadowOf(Looper.getMainLooper()).idle();
        Intent wx = nextStarted();
        assertEquals(DES, wx.getStringExtra("_wxtextobject_text"));
        // Type 3 is a text share, so the description travels as a text object and the web page
        // fields are not checked.
        assertEquals(1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void aPageShareWithAThumbnailSizedPictureReachesWeibo() throws Exception {
        installApp("com.sina.weibo", "text/plain");
        // the page's picture is already the thumbnail's size, 150x150
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PbShareDataInterface.WeiboDataBean wb = new PbShareDataInterface.WeiboDataBean();
        wb.appid = PbGlobalData.getInstance().getWBAppID();
        // Type 0 with a local image path, unlike the type 1 text-only bean in showSharePopup.
        wb.type = 0;
        wb.title = TITLE;
        wb.content = DES;
        wb.shareUrl = URL;
        wb.imageLocalPath = new ArrayList<>(Collections.singletonList(picture.getPath()));
        wb.context = screen;
        new PbWeiBoShare(wb).doShare();
        // This share's text is the title and address joined by a newline; the description is not
        // part of it.
        assertEquals(TITLE + "\n" + URL, nextStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eachDestinationShowsItsIcon() {
        showSharePopup(PbShareDataInterface.TYPE_CONTENT_URL);
        GridView grid = grid();
        for (int i = 0; i < grid.getCount(); i++) {
            // getView with a null convertView builds each row fresh, so every destination's icon
            // is checked rather than one reused view.
            assertNotNull("no icon at " + i, grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_image).getBackground());
        }
    }

    @Test
    public void aLaterScreensShareShowsOnThatScreen() {
        showSharePopup(PbShareDataInterface.TYPE_CONTENT_URL);
        // The first screen leaves the stack and finishes before the second joins, leaving the new
        // one as the only screen the share code can find.
        PbActivityStack.getInstance().removeActivity(screen);
        screen.finish();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        PbActivityStack.getInstance().addActivity(screen);
        showSharePopup(PbShareDataInterface.TYPE_CONTENT_URL);
        // The grid is built from the activity passed to show, so its context tells which screen
        // the latest popup belongs to.
        assertSame(screen, grid().getContext());
    }

    /** The beans an H5 page's share asks for (PbWebViewBaseActivity.showShareDialog), plus Weibo. */
    private void showSharePopup(String contentType) {
        // Builds the beans an H5 page's share asks for, so the grid order is WeChat friend 0,
        // moments 1, QQ 2, Weibo 3.
        PbGlobalData data = PbGlobalData.getInstance();
        PbShareDataInterface.WxDataBean wx = new PbShareDataInterface.WxDataBean();
        wx.contentType = contentType;
        wx.webShareUrl = URL;
        wx.title = TITLE;
        wx.content = DES;
        // desType picks the WeChat scene; moments uses TYPE_DES_WX_CONNECTION and is sent with
        // scene 1.
        wx.desType = PbShareDataInterface.TYPE_DES_WX_TOFRIEND;
        wx.appid = data.getWXAppID();
        wx.typeName = "微信";
        wx.iconRes = R.drawable.pb_share_icon_wx_tofriend;
        wx.activity = screen;

        PbShareDataInterface.WxDataBean moments = new PbShareDataInterface.WxDataBean();
        moments.contentType = contentType;
        moments.webShareUrl = URL;
        moments.title = TITLE;
        moments.content = DES;
        moments.desType = PbShareDataInterface.TYPE_DES_WX_CONNECTION;
        moments.appid = data.getWXAppID();
        moments.typeName = "朋友圈";
        moments.iconRes = R.drawable.pb_share_icon_wx_friends;
        moments.activity = screen;

        PbShareDataInterface.QQDataBean qq = new PbShareDataInterface.QQDataBean();
        qq.contentType = contentType;
        qq.shareUrl = URL;
        qq.title = TITLE;
        qq.content = DES;
        qq.desType = PbShareDataInterface.TYPE_DES_QQ_TOFRIEND;
        qq.appid = data.getQQAppID();
        qq.typeName = "QQ";
        qq.typeIconRes = R.drawable.pb_share_icon_qq;
        qq.activity = screen;

        PbShareDataInterface.WeiboDataBean wb = new PbShareDataInterface.WeiboDataBean();
        wb.appid = data.getWBAppID();
        // Type 1 makes Weibo a text share of content alone, as eachDestinationGetsTheAppsContent
        // checks.
        wb.type = 1;
        wb.content = DES;
        wb.desType = PbShareDataInterface.TYPE_DES_WEIBO;
        wb.typeName = "微博";
        wb.typeIconRes = android.R.drawable.ic_menu_share;
        wb.context = screen;

        PbShareManager.getInstance().setDatas(wx, moments, qq, wb)
                .show(screen.getWindow().getDecorView(), screen);
        // Each call records into the same list, so tapped keeps every tap across repeated popups
        // within one test.
        PbShareManager.getInstance().setCallback((share, desType) -> tapped.add(desType));
        // Running the main looper lets the popup finish showing before grid() reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PbShareDataInterface.SystemDataBean systemBean() {
        PbShareDataInterface.SystemDataBean bean = new PbShareDataInterface.SystemDataBean();
        // Only the type name is set; the system share builds its screenshot itself, and the tests
        // read only the chooser's image/png payload.
        bean.typeName = "分享";
        return bean;
    }

    private GridView grid() {
        // The latest popup is always the one from the most recent show, which is what repeated
        // taps and the screen swap rely on.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the share popup", popup);
        return (GridView) popup.getContentView().findViewById(R.id.gridview);
    }

    /** Shows the share popup, as the page does for each share, and taps the destination. */
    private void tap(int position) {
        showSharePopup(contentType);
        GridView grid = grid();
        // The item id comes from the adapter so the click carries the same id a real tap would.
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        // grid() looks again after the looper runs; a tap that left the popup open fails here.
        assertFalse(grid().isShown());
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A share that started nothing fails here with this message instead of a null pointer
        // later on.
        assertNotNull("nothing was handed to the app shared to", intent);
        return intent;
    }

    private ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // The WeChat open SDK checks the installed package's signature against this value before
        // it will send.
        info.signatures = new Signature[]{new Signature(WX_SIGNATURE)};
        // No ACTION_SEND filter is added, since the WeChat intent names its component explicitly.
        packages().installPackage(info);
    }

    /** An app with a screen that takes ACTION_SEND of the types. */
    private void installApp(String pkg, String... types) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        packages().installPackage(info);
        // A made-up activity name; it only needs to exist so the filter below can be attached to
        // it.
        ComponentName send = new ComponentName(pkg, pkg + ".SendActivity");
        packages().addActivityIfNotPresent(send);
        // CATEGORY_DEFAULT is needed for an implicit ACTION_SEND to resolve to this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            for (String type : types) {
                filter.addDataType(type);
            }
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A malformed type is rethrown unchecked, so callers need no throws clause.
            throw new IllegalArgumentException(e);
        }
        packages().addIntentFilterForActivity(send, filter);
    }
}
