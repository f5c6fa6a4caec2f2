/*
 * Lets the user photograph the front and back of an ID card with the Priderex SDK's capture
 * screen, then sends both photos for recognition and returns the recognized fields to the caller.
 * Each capture comes back as a file path in onActivityResult. loadIdImage decodes that file on a
 * background thread into the byte-array field for its side and shows a preview. verfyIdCard only
 * proceeds once both byte arrays are set. On success it copies the card fields into a result
 * Intent and finishes; otherwise the activity stays open and shows the SDK message.
 */
package com.galrero.pbmobile.priderex;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.TemplatedActivity;
import cn.priderex.authsdk.callback.IDCardRecognizeCallBack;
import cn.priderex.authsdk.http.bean.IdCardInfo;
import cn.priderex.authsdk.util.ImgUtil;
import cn.priderex.authsdk.util.SDKUtil;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.ocrsdk.priderex.Const;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OCRIDActivity extends TemplatedActivity {
    private PriderexAuthSDK authSDK;

    private ImageView backImageView;
    private ImageView frontImageView;

    /**
     * Encoded photo bytes are written by the decode threads in loadIdImage and read by
     * verfyIdCard. Each stays null until its side has been captured and decoded, and both must be
     * non-null before recognition is allowed.
     */
    private byte[] frontImageBytes;
    private byte[] backImageBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_activity_ocrid_layout);

        // Cancelled is the default result, so leaving the screen any way other than a successful
        // recognition reports RESULT_CANCELED to the caller. Only the success path in verfyIdCard
        // replaces it.
        setResult(RESULT_CANCELED);

        setTitle("身份证OCR");
        initViews();
        // This only asks for permissions; onCreate goes on to build the SDK client right away,
        // without waiting for the user's answer.
        requestPermissions();
        authSDK = new PriderexAuthSDK(this, Const.APPID, Const.APPKEY);
    }

    private void initViews() {
        backImageView = (ImageView) findViewById(R.id.demo_img_id_back);
        frontImageView = (ImageView) findViewById(R.id.demo_img_id_front);
        mActionLayout.setBackgroundColor(getResources().getColor(R.color.pb_color1));
    }

    /**
     * 请求权限
     */
    private void requestPermissions() {
        // Only permissions not yet granted are collected, so if all three are already granted no
        // request is made at all.
        List<String> permissionList = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (permissionList.size() > 0) {
            String [] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    public void idOcrFront(View view) {
        // Request code 600 marks the front side. The same code goes to the SDK and to
        // startActivityForResult, so onActivityResult and loadIdImage route the returned image to
        // the front slot. A null intent launches nothing.
        Intent intent = authSDK.createIDCardOCRIntent(this, 600);
        if (intent != null) {
            startActivityForResult(intent, 600);
        }
    }

    public void idOcrBack(View view) {
        // Works like idOcrFront but uses 601, which routes the result to the back slot.
        Intent intent = authSDK.createIDCardOCRIntent(this, 601);
        if (intent != null) {
            startActivityForResult(intent, 601);
        }
    }

    /**
     * 获取身份证正反面照片之后回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 600:
            case 601:
                // A cancelled or failed capture leaves the previously loaded photo and bytes
                // untouched.
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The SDK capture screen returns the saved photo's file path under the "imagePath"
                // extra, not the bitmap itself.
                String imagePath = data.getStringExtra("imagePath");
                loadIdImage(requestCode, imagePath);
                break;
        }
    }

    private void loadIdImage(final int requestCode, final String imagePath) {
        switch (requestCode) {
            case 600:
                try {
                    // Decoding and compressing the file happen off the UI thread, and the bitmap
                    // is posted back with runOnUiThread because views may only be touched on the
                    // UI thread. frontImageBytes is assigned before the preview is posted, so a
                    // visible preview means the bytes are ready.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmapByPath = ImgUtil.getBitmapByPath(imagePath);
                            frontImageBytes = SDKUtil.Bitmap2Bytes(bitmapByPath);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    frontImageView.setImageBitmap(bitmapByPath);
                                }
                            });
                        }
                    }).start();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                break;
            case 601:
                try {
                    // Mirrors the front branch, filling backImageBytes and the back preview.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmapByPath = ImgUtil.getBitmapByPath(imagePath);
                            backImageBytes = SDKUtil.Bitmap2Bytes(bitmapByPath);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    backImageView.setImageBitmap(bitmapByPath);
                                }
                            });
                        }
                    }).start();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    public void verfyIdCard(View view) {

        // Both sides must already be decoded. A tap made before either background decode has
        // finished falls through to the hint toast.
        if (frontImageBytes != null && backImageBytes != null) {
            // The dialog is configured and shown only when it exists and is not already showing,
            // so repeated taps do not show it twice.
            if (processDialog != null && !processDialog.isShowing()) {
                processDialog.setLabel("身份证识别中…");
                processDialog.show();
            }
            authSDK.recognizeIdCard(frontImageBytes, backImageBytes, new IDCardRecognizeCallBack() {
                /**
                 *
                 * @param info 身份证信息数据对象
                 * @param code 返回值，0 表示成功
                 * @param message 返回值信息
                 *
                 */
                @Override
                public void onIDCardRecognize(final IdCardInfo info, int code, String message) {
                    // On success the fields are gathered into a map inside an Observable, and the
                    // subscriber turns that map into the activity result.
                    if (code == 0) {
                        final String name = info.getName();
                        final String address = info.getAddress();
                        final String idCard = info.getIdCard();
                        Observable.create(new ObservableOnSubscribe<Map<String,String>>() {
                            @Override
                            public void subscribe(ObservableEmitter<Map<String,String>> emitter) throws Exception {
                                String authority = info.getAuthority();
                                String birthday = info.getBirthday();
                                String folk = info.getFolk();
                                String sex = info.getSex();
                                String validateFrom = info.getValidateFrom();
                                String validateTo = info.getValidateTo();
                                Thread.sleep(500);
                                Map<String, String> map = new HashMap<>();
                                map.put("name", name);
                                map.put("cardId", idCard);
                                map.put("address", address);
                                map.put("authority", authority);
                                map.put("birthday", birthday);
                                map.put("folk", folk);
                                map.put("sex", sex);
                                map.put("validateFrom", validateFrom);
                                map.put("validateTo", validateTo);
                                //static变量，存储身份证的照片数据
                                PriderexAuthSDK.idCardFrontData = frontImageBytes;
                                PriderexAuthSDK.idCardBackData = backImageBytes;

                                emitter.onNext(map);
                                emitter.onComplete();
                            }
                        }).subscribeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Map>() {
                                    @Override
                                    public void accept(Map map) throws Exception {
                                        // The map keys match the extra names, so a caller reads,
                                        // for example, getStringExtra("cardId") for the ID number.
                                        // setResult runs in onNext, before onComplete calls
                                        // finish, so the caller receives RESULT_OK with these
                                        // extras.
                                        Intent data = new Intent();
                                        data.putExtra("name", (String)map.get("name"));
                                        data.putExtra("cardId", (String)map.get("cardId"));
                                        data.putExtra("address", (String)map.get("address"));
                                        data.putExtra("authority", (String)map.get("authority"));
                                        data.putExtra("birthday", (String)map.get("birthday"));
                                        data.putExtra("folk", (String)map.get("folk"));
                                        data.putExtra("sex", (String)map.get("sex"));
                                        data.putExtra("validateFrom", (String)map.get("validateFrom"));
                                        data.putExtra("validateTo", (String)map.get("validateTo"));
                                        setResult(RESULT_OK,data);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // If building the map fails, the screen still closes,
                                        // leaving the default RESULT_CANCELED.
                                        finish();
                                    }
                                }, new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        finish();
                                    }
                                });

                    } else {
                        // On a non-zero code the SDK message is shown and the activity stays open,
                        // so the user can retry.
                        showToast(message);
                    }
                    // In the success branch this runs right after the subscription is set up;
                    // otherwise it runs after the toast. It skips dismissing once the activity is
                    // finishing.
                    if (!isFinishing() && processDialog != null && processDialog.isShowing()) {
                        processDialog.dismiss();
                    }
                }

            });
        } else {
            showToast("请先获取身份证正反面照片");
        }
    }

    private void showToast(final String message) {
        // Posting to the UI thread lets this be called from the SDK callback or from any other
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OCRIDActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
