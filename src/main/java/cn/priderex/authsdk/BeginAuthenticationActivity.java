/*
 * Runs an identity-verification screen in a fixed order: accept a one-time notice, photograph the
 * front and back of an ID card, send both images for OCR, check the recognised name and number,
 * then open a liveness screen and submit its best face frame for verification. Image bytes and the
 * face frame pass between screens through static fields on PriderexAuthSDK, which this activity
 * clears once the check or verify reply arrives. Every request goes through one RequestManager
 * whose replies reach onHttpRequestSuccess and onHttpRequestError, which tell them apart by
 * comparing the reply with the stored request objects by reference. The outcome is reported
 * through PriderexAuthSDK.authenticationCallBack.
 */
package cn.priderex.authsdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.priderex.authsdk.http.BaseResponse;
import cn.priderex.authsdk.http.HttpCallback;
import cn.priderex.authsdk.http.RequestManager;
import cn.priderex.authsdk.http.request.FaceVerifyRequest;
import cn.priderex.authsdk.http.request.IdCardCheckRequest;
import cn.priderex.authsdk.http.request.IdCardOcrRequest;
import cn.priderex.authsdk.http.request.VideoUploadRequest;
import cn.priderex.authsdk.util.CameraUtil;
import cn.priderex.authsdk.util.FaceLivenessTypeHelper;
import cn.priderex.authsdk.util.ImgUtil;
import cn.priderex.authsdk.util.NetWorkUtils;
import cn.priderex.authsdk.util.ResourceHelper;
import cn.priderex.authsdk.util.SDKConfig;
import cn.priderex.authsdk.util.SDKUtil;
import cn.priderex.authsdk.util.ToasterUtil;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.priderex.face.OfflineFaceLivenessActivity;
import com.priderex.ocr.ui.camera.CameraActivity;
import com.priderex.ocr.ui.util.OutputFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BeginAuthenticationActivity extends TemplatedActivity implements HttpCallback {

    private TextView nameText, cardNoText, cardDateText,tipsText;
    private RelativeLayout tipsLayout;
    private View reTipsView;
    private Button verifyButton, agreeButton, nextButton;
    private ImageView backImageView, frontImageView;
    /**
     * The request fields below are kept so the shared HTTP callbacks can tell which request a
     * reply belongs to by reference.
     */
    private IdCardOcrRequest idCardOcrRequest; // 身份证ocr识别网络请求
    private IdCardCheckRequest idCardCheckRequest; //身份证信息校验
    private FaceVerifyRequest faceVerifyRequest;
    private VideoUploadRequest videoUploadRequest;
    /**
     * Public and static, so one value is shared by every instance; it is passed to
     * FaceLivenessTypeHelper.getRandomLiveness when the liveness screen is started.
     */
    public static int livenessType = 2;
    private CheckBox agreeCheckBox;
    private Handler handler = new Handler();

    /**
     * Set from a successful OCR reply and later reused for face verification and as extras for the
     * bank card screen.
     */
    private String userName;
    private String idCardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getInstance(this).getLayoutId("pgsauth_beginauth_layout"));
        // Passing this as the callback routes every reply to onHttpRequestSuccess or
        // onHttpRequestError; the requestManager field is inherited from TemplatedActivity.
        requestManager = new RequestManager(this, this);

        requestPermissions();
        // initViews must run before applyTheme, which colours verifyButton and nextButton and
        // would find them null otherwise.
        initViews();
        applyTheme();
        initOcr();
    }

    /**
     * Collects only the permissions not yet granted and asks for them in one call with request
     * code 100; nothing is requested when all four are already granted.
     */
    private void requestPermissions() {
        List<String> requestPermissionList = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionList.add(Manifest.permission.CAMERA);
        }
        if (requestPermissionList.size() > 0) {
            String[] permissionArray = new String[requestPermissionList.size()];
            requestPermissionList.toArray(permissionArray);
            ActivityCompat.requestPermissions(this, permissionArray, 100);
        }
    }

    /**
     * Colours come from static fields on PriderexAuthSDK, so they must be set before this activity
     * is created to take effect.
     */
    private void applyTheme() {
        setTitle("身份证识别");
        mActionLayout.setBackgroundColor(PriderexAuthSDK.actionBarBackgroundColor);
        mTitle.setTextColor(PriderexAuthSDK.actionBarTextColor);
        verifyButton.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
        nextButton.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
        verifyButton.setTextColor(PriderexAuthSDK.buttonTextColor);
        nextButton.setTextColor(PriderexAuthSDK.buttonTextColor);
    }

    private void initViews() {
        agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        verifyButton = (Button) findViewById(R.id.btn_ver_id);
        tipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
        // Returning true consumes every touch on the notice overlay, so controls underneath cannot
        // be tapped while it is visible.
        tipsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        agreeButton.setEnabled(false);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The agree button stays enabled exactly while the checkbox is ticked, starting
                // disabled.
                agreeButton.setEnabled(agreeCheckBox.isChecked() ? true : false);
            }
        });
        // The flag read here is written by agree(), so the notice appears only until the user has
        // accepted it once.
        if(isTipsShown()){
            tipsLayout.setVisibility(View.GONE);
            verifyButton.setVisibility(View.VISIBLE);
        }else{
            tipsLayout.setVisibility(View.VISIBLE);
            verifyButton.setVisibility(View.GONE);
        }
        tipsText = (TextView) findViewById(R.id.tv_tips3);
        SpannableString ss = new SpannableString(getResources().getString(R.string.priderex_tips));
        // Offsets 27 to 31 are character positions in the priderex_tips string; changing that text
        // means moving both spans.
        ss.setSpan(new URLSpan(SDKConfig.BASE_URL+"/static/laws.html"), 27, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xff217be3), 27, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText.setText(ss);
        // LinkMovementMethod is what makes the URLSpan respond to taps; without it the link text
        // is only coloured.
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());

        backImageView = (ImageView) findViewById(R.id.img_id_back);
        frontImageView = (ImageView) findViewById(R.id.img_id_front);
        nameText = (TextView) findViewById(R.id.tv_name);
        cardNoText = (TextView) findViewById(R.id.tv_cardNo);
        cardDateText = (TextView) findViewById(R.id.tv_cardDate);
        reTipsView = (TextView) findViewById(R.id.tv_re_tips);
        nextButton = (Button) findViewById(R.id.btn_next);
        // The retake hint and next button stay hidden until an OCR reply yields both a name and a
        // card number.
        reTipsView.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the progress dialog only if it is not already up, then sends both images; the reply is
     * handled in onHttpRequestSuccess.
     */
    private void submitIdCardOcr(byte[] bytesFront, byte[] bytesBack) {
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.setLabel("获取身份信息中…");
            processDialog.show();
        }
        idCardOcrRequest = new IdCardOcrRequest(bytesFront, bytesBack);
        requestManager.sendRequest(idCardOcrRequest);

    }

    private void submitIdCardCheck(String name, String idCard) {
        // isFinishing is checked so a dialog is not shown on an activity that is closing.
        if (!isFinishing() && processDialog != null && !processDialog.isShowing()) {
            processDialog.setLabel("校验身份信息中…");
            processDialog.show();
        }
        // The constructor takes the card number first and the name second, the reverse of this
        // method's parameters.
        idCardCheckRequest = new IdCardCheckRequest(idCard, name);
        requestManager.sendRequest(idCardCheckRequest);

    }

    /**
     * Codes 600 and 601 return from the camera screen started by openOcrCamera for the front and
     * back; 802 returns from the liveness screen, and only result code 2008 leads to face
     * verification.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 600:
                if (resultCode == RESULT_OK) {
                    handleCapturedImage(requestCode, data.getStringExtra("imagePath"));
                }
                break;
            case 601:
                if (resultCode == RESULT_OK) {
                    handleCapturedImage(requestCode, data.getStringExtra("imagePath"));
                }
                break;
            case 802:
                if(resultCode == 2008){
                    submitFaceVerify(userName,idCardNo,PriderexAuthSDK.bestFaceData);
                }
                break;
        }
    }

    /**
     * Decodes the saved photo on a new thread, stores its bytes in the matching static field and
     * then shows the bitmap on the UI thread. Until that thread finishes, the field keeps its
     * earlier value, so verfyIdCard can still see null just after a first capture.
     */
    private void handleCapturedImage(final int requestCode, final String filePath) {
        try {
            switch (requestCode) {
                case 600:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = ImgUtil.getBitmapByPath(filePath);
                            PriderexAuthSDK.idCardFrontData = SDKUtil.Bitmap2Bytes(bitmap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    frontImageView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }).start();

                    break;

                case 601:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = ImgUtil.getBitmapByPath(filePath);
                            PriderexAuthSDK.idCardBackData = SDKUtil.Bitmap2Bytes(bitmap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    backImageView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }).start();
                    break;
            }
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }

    }

    /**
     * Both sides must be captured before OCR is sent; otherwise only a toast is shown.
     */
    public void verfyIdCard(View v) {
        if (PriderexAuthSDK.idCardFrontData != null && PriderexAuthSDK.idCardBackData != null) {
            submitIdCardOcr(PriderexAuthSDK.idCardFrontData, PriderexAuthSDK.idCardBackData);
        } else {
            showToast("请先获取身份证正反面照片");
        }
    }

    /**
     * The dialog is dismissed first for every reply, then the matching branch runs.
     */
    @Override
    public void onHttpRequestSuccess(BaseResponse response, int returnCode) {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
        if (idCardOcrRequest == response) {
            int errorCode = idCardOcrRequest.getErrorCode();
            if (errorCode == 0) {
                userName = idCardOcrRequest.getData().getString("name");
                idCardNo = idCardOcrRequest.getData().getString("idcard");
                nameText.setText(userName);
                cardNoText.setText(idCardNo);
                cardDateText.setText(idCardOcrRequest.getData().getString("validateFrom") + "-" + idCardOcrRequest.getData().getString("validateTo"));
                // Both fields must be non-empty for the next button to appear; for example a reply
                // with a name but an empty card number only asks for a retake.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(idCardNo)) {
                    reTipsView.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    showToast("身份证信息识别失败，请重拍");
                }
            } else if (errorCode == 10023) {
                Toast.makeText(this, idCardOcrRequest.getErrorMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, idCardOcrRequest.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
            // Only idCardData is cleared here; the front and back bytes are kept, so a second OCR
            // attempt can resend them, and they are cleared after the check reply.
            PriderexAuthSDK.idCardData = null;
        } else if (idCardCheckRequest == response) {
            if(idCardCheckRequest.getErrorCode() == 0){
                // With network available the liveness screen opens with a random type drawn from
                // livenessType, and its result arrives in onActivityResult under code 802.
                if(NetWorkUtils.isNetWorkConnected(this)){

                    FaceLivenessTypeHelper faceLivenessTypeHelper = new FaceLivenessTypeHelper();

                    faceLivenessTypeHelper.setFaceLiveness(FaceLivenessTypeHelper.getRandomLiveness(livenessType));
                    Intent intent = new Intent(this, OfflineFaceLivenessActivity.class);
                    intent.putExtra("data", faceLivenessTypeHelper);
                    startActivityForResult(intent,802);
                }else{
                    ToasterUtil.showToast2(this, null,"网络未连接");
                }
            }else{
                // A failed check reports -1 with the server message and closes the screen.
                if(PriderexAuthSDK.authenticationCallBack != null){
                    PriderexAuthSDK.authenticationCallBack.onAuthenticationFailed(-1,idCardCheckRequest.getErrorMessage());
                }
                finish();
            }

            // Cleared on both outcomes of the check, so a new attempt needs fresh photos.
            PriderexAuthSDK.idCardFrontData = null;
            PriderexAuthSDK.idCardBackData = null;
        }else if(faceVerifyRequest == response){
            if(faceVerifyRequest.getErrorCode() == 0){
                // A reply whose data equals "bankcardverify" moves on to the bank card screen
                // instead of reporting success.
                if("bankcardverify".equals(faceVerifyRequest.getData())){
                    Intent intent = new Intent(this, LFBankcardActivity.class);
                    intent.putExtra("idcardname",""+userName);
                    intent.putExtra("idcardno",""+idCardNo);
                    startActivity(intent);
                }else{
                    if(PriderexAuthSDK.authenticationCallBack != null){
                        PriderexAuthSDK.authenticationCallBack.onAuthenticationSuccessful();
                    }
                }
            }else{
                if(PriderexAuthSDK.authenticationCallBack != null){
                    PriderexAuthSDK.authenticationCallBack.onAuthenticationFailed(-1,faceVerifyRequest.getErrorMessage());
                }
            }
            PriderexAuthSDK.idCardBackData = null;
            PriderexAuthSDK.idCardFrontData = null;
            PriderexAuthSDK.bestFaceData = null;
            // The screen closes after every face verification reply, once the images and face
            // frame have been cleared.
            finish();
        }else if(videoUploadRequest == response){
            if(videoUploadRequest.getErrorCode() == 0){
                Log.i("checkVideoRequest","upload video success");
                // On a successful upload the local video file is deleted; neither outcome shows
                // anything to the user.
                if(PriderexAuthSDK.videoPath != null && new File(PriderexAuthSDK.videoPath).exists() ){
                    new File(PriderexAuthSDK.videoPath).delete();
                }
            }else{
                Log.i("checkVideoRequest",videoUploadRequest.getErrorMessage());
            }
        }
    }

    @Override
    public void onHttpRequestError(BaseResponse response, int returnCode) {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
        // Only the three user-facing requests show a toast; a failed video upload is only logged.
        if (idCardOcrRequest == response || idCardCheckRequest == response || faceVerifyRequest == response) {
            showToast("网络请求失败，请重试");
        }

        Log.i("onHttpRequestError", "code is " + returnCode + "request is " + response.getClass().getCanonicalName());
    }

    /**
     * 点击不同意同时取消
     */
    public void unAgree(View view) {
        finish();
    }

    /**
     * 同意声明
     */
    public void agree(View view) {
        // The flag is written with commit, which stores it before returning, and isTipsShown reads
        // it on later launches.
        SharedPreferences sp = getSharedPreferences("priderex_shared_name", Context.MODE_PRIVATE);
        if(sp != null){
            sp.edit().putBoolean("priderex_tips_key",true).commit();
        }
        tipsLayout.setVisibility(View.GONE);
        verifyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Defaults to false, so the notice is shown on first use or when no preferences exist.
     */
    private boolean isTipsShown(){
        SharedPreferences sp = getSharedPreferences("priderex_shared_name", Context.MODE_PRIVATE);
        if(sp != null){
            return sp.getBoolean("priderex_tips_key",false);
        }
        return false;
    }

    /**
     * Starts the OCR library's token setup with the application context; the token value itself is
     * not used further in this class.
     */
    private void initOcr() {
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                handleAccessToken(result);
            }

            public void handleAccessToken(AccessToken result) {
                String token = result.getAccessToken();
            }

            @Override
            public void onError(OCRError error) {
                // The error toast goes through runOnUiThread so it is made on the UI thread
                // whichever thread calls back.
                showToastOnUiThread(error.getMessage());
            }
        }, getApplicationContext());
    }

    private void showToastOnUiThread(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BeginAuthenticationActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取身份证正面信息
     */
    public void idOcrFront(View view) {
        // Shows a toast and stops when CameraUtil reports the camera unusable; otherwise starts
        // the front-side capture under code 600.
        if (!CameraUtil.cameraCanUse()) {
            showToast(getResources().getString(R.string.priderex_openCamera));
            return;
        }
        openOcrCamera(600);

    }

    /**
     * Code 601 selects the back side and any other code the front; the same code comes back in
     * onActivityResult with the saved image path.
     */
    public void openOcrCamera(int ocr_flag) {
        Intent intent = new Intent(BeginAuthenticationActivity.this, CameraActivity.class);
        intent.putExtra("outputFilePath", OutputFileUtil.getOutputFile(getApplicationContext()).getAbsolutePath());
        intent.putExtra("contentType", ocr_flag == 601 ? "IDCardBack" : "IDCardFront");
        intent.putExtra("nativeToken", OCR.getInstance().getLicense());
        intent.putExtra("nativeEnable", true);
        startActivityForResult(intent, ocr_flag);
    }

    /**
     * 获取身份证反面信息
     */
    public void idOcrBack(View view) {
        // Same check as idOcrFront, then starts the back-side capture under code 601.
        if (!CameraUtil.cameraCanUse()) {
            showToast(getResources().getString(R.string.priderex_openCamera));
            return;
        }
        openOcrCamera(601);
    }

    /**
     * Posts through runOnUiThread so it can be called from background threads as well as the UI
     * thread.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BeginAuthenticationActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Reachable only once nextButton is visible, which needs a successful OCR reply, so
     * idCardOcrRequest is set. Because the dialog is already showing with this label,
     * submitIdCardCheck skips its own label.
     */
    public void btnNext(View view) {
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.setLabel("校验身份证信息");
            processDialog.show();
        }
        submitIdCardCheck(idCardOcrRequest.getData().getString("name"),idCardOcrRequest.getData().getString("idcard"));
    }

    /**
     * faceData is the best frame kept by the liveness screen in PriderexAuthSDK.bestFaceData.
     */
    private void submitFaceVerify(String name, String cardNo, byte[] faceData) {
        // No label is set here, so the dialog keeps whichever label it showed last.
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.show();
        }
        faceVerifyRequest = new FaceVerifyRequest(name,cardNo,faceData);
        requestManager.sendRequest(faceVerifyRequest);
    }

}
