/*
 * Entry point and shared state of the authentication SDK. The constructor stores appId and appKey
 * in static fields, along with the host app's signature and package name, which static getters
 * expose. It also creates a RequestManager that reports back to this object. Intent factories
 * check the camera before building an intent for the camera or liveness activity. The recognize
 * methods send OCR requests, and the HttpCallback methods route the replies to dealWith methods
 * that call the caller's callback. Static colours, image buffers and the authentication callback
 * are shared with the SDK's activities, and start launches the full flow.
 */
package cn.priderex.authsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.priderex.authsdk.callback.AuthenticationCallBack;
import cn.priderex.authsdk.callback.BankCardRecognizeCallBack;
import cn.priderex.authsdk.callback.IDCardRecognizeCallBack;
import cn.priderex.authsdk.http.BaseResponse;
import cn.priderex.authsdk.http.HttpCallback;
import cn.priderex.authsdk.http.RequestManager;
import cn.priderex.authsdk.http.request.BankCardRecognizeRequest;
import cn.priderex.authsdk.http.request.IdCardRecognizeRequest;
import cn.priderex.authsdk.http.bean.BankCardOCRInfo;
import cn.priderex.authsdk.http.bean.IdCardInfo;
import cn.priderex.authsdk.util.CameraUtil;
import cn.priderex.authsdk.util.FaceLivenessTypeHelper;
import cn.priderex.authsdk.util.SDKConfig;
import cn.priderex.authsdk.util.SDKUtil;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.priderex.face.OfflineFaceLivenessActivity;
import com.priderex.ocr.ui.util.CaptureFileHelper;
import com.priderex.ocr.ui.camera.CameraActivity;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 认证SDK入口
 */
public class PriderexAuthSDK implements HttpCallback{

    /**身份证识别请求code*/
    public static final int LF_SCAN_ID_CARD_FRONT_REQUEST = 600;
    /**
     * 600 and 601 also choose which face createIDCardOCRIntent passes as contentType.
     */
    public static final int LF_SCAN_ID_CARD_BACK_REQUEST = 601;

    /**银行卡识别请求code*/
    public static final int LF_SCAN_BANK_CARD_REQUEST = 500;

    public static final int KEY_TO_DETECT_REQUEST_CODE = 802;
    /**活检成功code*/
    public static final int LIVE_RESULT_SUCCESS_CODE = 2008;
    public static final String KEY_IMAGE_PATH = "imagePath";
    // ocr 身份证
    public static byte[] idCardFrontData;
    public static byte[] idCardBackData;
    public static byte[] idCardData;
    // 银行卡 ocr
    public static byte[] bankCardData;
    // 自动最佳抓拍
    public static byte[] bestFaceData;
    /**
     * Replaced with a new empty map each time start runs.
     */
    public static HashMap<Integer, byte[]> liveDatas;
    public static boolean isLivesRandom = false;
    /**
     * start sets this to 2 and sets both surrounding flags to true before launching the flow.
     */
    public static int execLiveCount;
    public static boolean isLivesPicReturn = true;// 活检是否返回图片


    /**视频检测路径*/
    public static String videoPath;

    /**回调接口*/
    public static AuthenticationCallBack authenticationCallBack;

    //初始不设token
    private static String token = "";
    /**
     * Filled by the constructor; because they are static, they hold the values of the most
     * recently constructed instance.
     */
    private static String appId = "";
    private static String appKey = "";
    /**
     * Left empty when the signature cannot be read.
     */
    private static String applicationSignature = "";
    private static String applicationPackage = "";

    /**
     * Default ARGB colours, replaced by the set methods below; LFBankcardActivity reads them in
     * applyTheme and when enabling its button.
     */
    public static int actionBarBackgroundColor = 0xFF217BE3;
    public static int buttonBackgroundColor = 0xFF217BE3;

    public static int actionBarTextColor = 0xFFFFFFFF;
    public static int buttonTextColor = 0xFFFFFFFF;

    public static long mBestFacedelayTime = 3000;

    private Context context;
    private IDCardRecognizeCallBack idCardRecognizeCallBack;
    private BankCardRecognizeCallBack bankCardRecognizeCallBack;
    private RequestManager requestManager;
    /**
     * Held so replies can be matched by identity; each new recognize call replaces the previous
     * request and its callback.
     */
    private BankCardRecognizeRequest recognizeBankCardRequest;
    private IdCardRecognizeRequest recognizeIdCardRequest;


    /**
     *
     * @param context 应用上下文环境
     * @param appId 初始化所需id
     * @param appKey 初始化所需appkey
     */
    public PriderexAuthSDK(Context context, String appId, String appKey) {
        this.context = context;
        PriderexAuthSDK.appId = appId;
        PriderexAuthSDK.appKey = appKey;
        // Either failure leaves the signature empty instead of aborting construction.
        try {
            applicationSignature = SDKUtil.getApplicationSignature(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applicationSignature = "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            applicationSignature = "";
        }
        // Replies from this manager arrive in onHttpRequestSuccess and onHttpRequestError below.
        requestManager = new RequestManager(context, this);
        applicationPackage = context.getPackageName();
    }
    /**
     * 创建身份证OCR活动。
     * @param context 应用上下文环境
     * @param cardType 身份证正反面类型 {@link #LF_SCAN_ID_CARD_FRONT_REQUEST} {@link #LF_SCAN_ID_CARD_BACK_REQUEST}
     * @return 返回识别身份证intent
     */
    public Intent createIDCardOCRIntent(Context context, int cardType) {
        // Returns null after a toast when the camera cannot be used, so callers must check for
        // null before starting the activity.
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        // Token initialisation is started before the license is put into the intent.
        initOCRSDK(context);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath",
                CaptureFileHelper.getOutputFile(context.getApplicationContext()).getAbsolutePath());
        // Any cardType other than the two constants adds no contentType extra.
        if (cardType == LF_SCAN_ID_CARD_BACK_REQUEST) {
            intent.putExtra("contentType", "IDCardBack");
        } else if (cardType == LF_SCAN_ID_CARD_FRONT_REQUEST) {
            intent.putExtra("contentType", "IDCardFront");
        }
        intent.putExtra("nativeToken", OCR.getInstance().getLicense());
        intent.putExtra("nativeEnable", true);
        return intent;
    }

    /**
     * 创建银行卡OCR识别活动
     * @param context Context对象
     * @return 银行卡OCR识别intent
     */
    public Intent createBankCardOCRIntent(Context context){
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        initOCRSDK(context);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath",
                CaptureFileHelper.getOutputFile(context.getApplicationContext()).getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
        /**传递原生授权码*/
        intent.putExtra("nativeToken", OCR.getInstance().getLicense());
        intent.putExtra("nativeEnable", true);
        return intent;
    }

    /**
     * 创建自定义活检intent
     *
     * @param context
     * @param livenesses 活检动作
     * @return
     */
    public Intent createLivenessIntent(Context context, int[] livenesses) {
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        // An empty action array yields null, as does a camera that cannot be used.
        if(livenesses.length>0){
            FaceLivenessTypeHelper typeHelper = new FaceLivenessTypeHelper();

            // The helper carries the chosen actions to OfflineFaceLivenessActivity as the data
            // extra.
            typeHelper.setFaceLiveness(livenesses);
            Intent intent = new Intent(context, OfflineFaceLivenessActivity.class);
            intent.putExtra("data", typeHelper);
            return intent;
        }
        return null;
    }

    /**
     * 创建随机活检intent
     *
     * @param context
     * @param livenesses 活检动作数量
     * @return
     */
    public Intent createRandomLivenessIntent(Context context, int livenesses) {
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera),
                    Toast.LENGTH_SHORT).show();
            return null;
        }

        // Only counts from 1 to 6 are accepted, and other counts return null; getRandomLiveness
        // picks that many actions.
        if(livenesses > 0 && livenesses <= 6 ){
            FaceLivenessTypeHelper typeHelper = new FaceLivenessTypeHelper();

            typeHelper.setFaceLiveness(FaceLivenessTypeHelper.getRandomLiveness(livenesses));
            Intent intent = new Intent(context, OfflineFaceLivenessActivity.class);
            intent.putExtra("data", typeHelper);
            return intent;
        }
        return null;
    }


    /**
     * 身份证ocr识别，识别完成后激活回调方法，进行结果校验
     *
     * @param idCardFrontData
     * @param idCardBackData
     */
    public void recognizeIdCard(byte[] idCardFrontData, byte[] idCardBackData, IDCardRecognizeCallBack callBack) {
        // Replaces any earlier callback and request, so only the reply to the latest call is
        // delivered.
        this.idCardRecognizeCallBack = callBack;
        recognizeIdCardRequest = new IdCardRecognizeRequest(idCardFrontData, idCardBackData);
        requestManager.sendRequest(recognizeIdCardRequest);
    }

    /**
     * 银行卡ocr识别，识别完成后激活回调方法，进行结果校验
     *
     * @param bankCardData
     */
    public void recognizeBankCard(byte[] bankCardData, BankCardRecognizeCallBack callBack) {
        this.bankCardRecognizeCallBack = callBack;
        recognizeBankCardRequest = new BankCardRecognizeRequest(bankCardData);
        requestManager.sendRequest(recognizeBankCardRequest);
    }

    private void initOCRSDK(Context context) {
        // A successful token result goes to storeAccessToken; a failure is only logged under the
        // priderexAuthSDK tag.
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                storeAccessToken(accessToken);
            }

            @Override
            public void onError(OCRError ocrError) {
                Log.e("priderexAuthSDK", ocrError.getMessage());
            }

            public void storeAccessToken(AccessToken token) {
            }
        }, context.getApplicationContext());
    }

    @Override
    public void onHttpRequestSuccess(BaseResponse response, int requestCode) {
        // Success and error replies both go through the same dealWith methods, which use
        // requestCode to tell them apart; replies to replaced requests match neither branch.
        if (recognizeIdCardRequest == response) {
            dealWithRecognizeIdCardResponse(response, requestCode);
        } else if (recognizeBankCardRequest == response) {
            dealWithRecognizeBankCardResponse(response, requestCode);
        }
    }

    @Override
    public void onHttpRequestError(BaseResponse response, int requestCode) {
        if (recognizeIdCardRequest == response) {
            dealWithRecognizeIdCardResponse(response, requestCode);
        } else if (recognizeBankCardRequest == response) {
            dealWithRecognizeBankCardResponse(response, requestCode);
        }
        // Logged after dispatch; response must not be null here, since its class is read.
        Log.i("onHttpRequestError", "code is " + requestCode + "request is " + response.getClass().getCanonicalName());
    }

    private void dealWithRecognizeIdCardResponse(BaseResponse response, int requestCode) {
        // Any requestCode other than 200 is reported as a transport failure with the manager's
        // message for that code; for example, 500 gives null info, code 500 and that message.
        if (requestCode != 200) {
            if (this.idCardRecognizeCallBack == null)
                return;
            this.idCardRecognizeCallBack.onIDCardRecognize(null, requestCode, requestManager.getErrorMessage(requestCode));

            return;
        }
        int status = response.getStatus();
        // Status 0 with both name and ID number gives info, code 0 and an empty message. If either
        // field is empty, the result is null info, code -1 and failure text. A null result or a
        // missing callback reports nothing.
        if (status == 0) {
            IdCardInfo info = recognizeIdCardRequest.getResult();
            if (this.idCardRecognizeCallBack == null || info == null)
                return;
            if (TextUtils.isEmpty(info.getName()) || TextUtils.isEmpty(info.getIdCard())) {
                this.idCardRecognizeCallBack.onIDCardRecognize(null, -1, "身份证信息识别失败");
                return;
            }
            this.idCardRecognizeCallBack.onIDCardRecognize(info, status, "");
        } else {
            if (this.idCardRecognizeCallBack == null)
                return;
            // A non-zero status passes on the server's status and message with null info.
            this.idCardRecognizeCallBack.onIDCardRecognize(null, status, response.getMessage());
        }
    }

    private void dealWithRecognizeBankCardResponse(BaseResponse response, int requestCode) {
        if (requestCode != 200) {
            if (this.bankCardRecognizeCallBack == null)
                return;
            this.bankCardRecognizeCallBack.onBankCardRecognize(null, requestCode, requestManager.getErrorMessage(requestCode));
        } else {
            int status = response.getStatus();
            if (status == 0) {
                BankCardOCRInfo info = recognizeBankCardRequest.getResult();
                if (this.bankCardRecognizeCallBack == null || info == null)
                    return;
                // Unlike the ID-card path, a result with an empty card number still passes info,
                // together with code -1.
                if (TextUtils.isEmpty(info.getCardNo())) {
                    this.bankCardRecognizeCallBack.onBankCardRecognize(info, -1, "银行卡信息识别失败");
                    return;
                }
                this.bankCardRecognizeCallBack.onBankCardRecognize(info, status, "银行卡识别成功");
            } else {
                if (this.bankCardRecognizeCallBack == null)
                    return;
                this.bankCardRecognizeCallBack.onBankCardRecognize(null, status, response.getMessage());
            }
        }
    }

    /**
     * 激活采集与认证流程
     */
    public void start() {
        // Resets the liveness settings and gives liveDatas a new map, so earlier captures are
        // dropped.
        PriderexAuthSDK.execLiveCount=2;
        PriderexAuthSDK.isLivesRandom=true;
        PriderexAuthSDK.isLivesPicReturn = true;
        if(PriderexAuthSDK.isLivesPicReturn)
            PriderexAuthSDK.liveDatas = new HashMap<>();
        Intent intent = new Intent(context, BeginAuthenticationActivity.class);
        // Needed because the stored context may not be an Activity, and starting an activity from
        // a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 设置采集与认证回调接口
     * @param authenticationCallBack
     * @return PriderexAuthSDK
     */
    public PriderexAuthSDK setAuthenticationCallBack(AuthenticationCallBack authenticationCallBack) {
        // Static, so it is shared with every activity in the flow; LFBankcardActivity reports
        // verification success or failure through it.
        PriderexAuthSDK.authenticationCallBack = authenticationCallBack;
        return this;
    }

    /**
     * 设置标题背景色
     * @param color 要设置的颜色
     * @return PriderexAuthSDK
     */
    public PriderexAuthSDK setActionBarBackgroundColor(int color) {
        // Each setter returns this for chaining; the values are static, so they apply to screens
        // opened afterwards.
        actionBarBackgroundColor = color;
        return this;
    }

    /**
     * 设置按钮背景色
     * @param color 要设置的颜色
     * @return PriderexAuthSDK
     */
    public PriderexAuthSDK setButtonBackgroundColor(int color) {
        buttonBackgroundColor = color;
        return this;
    }

    /**
     * 设置标题字体颜色
     * @param color 要设置的颜色
     * @return PriderexAuthSDK
     */
    public PriderexAuthSDK setActionTextColor(int color) {
        actionBarTextColor = color;
        return this;
    }

    /**
     * 设置按钮字体颜色
     * @param color 要设置的颜色
     * @return PriderexAuthSDK
     */
    public PriderexAuthSDK setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }



    /**
     * 设置token，为null时忽略
     * @param token 要设置的token信息
     * @return PriderexAuthSDK
     */
    public PriderexAuthSDK setToken(String token) {
        // A null value leaves the token unchanged; an empty string is stored as given.
        if (token == null)
            return this;
        PriderexAuthSDK.token = token;
        return this;
    }

    /**
     * 获取当前token信息
     * @return String
     */
    public static String getToken() {
        // Returns an empty string until setToken is called with a non-null value.
        return token;
    }

    public static String getApplicationSignature() {
        return applicationSignature;
    }

    public static String getApplicationPackage() {
        return applicationPackage;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * 获取当前SDK版本
     * @return 版本号
     */
    public static String getVersion() {
        return SDKConfig.version;
    }
}
