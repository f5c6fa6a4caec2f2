/*
 * Runs the PrideRex liveness check and sends the face-compare result to a handler.
 * startLivenessTest reads the token from the H5 JSON into the shared static token and launches the
 * SDK's random-action liveness screen with request code 802. The host must forward the result to
 * the static onActivityResult. On result code 2008 it shows a loading dialog and posts the SDK's
 * best face image with that token to the face-compare endpoint on the shared pool. It then sends
 * errcode, errmsg and body as functionNO 103002 in message 1000.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.uimanager.data.cloudtrade.httputils.HttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.PbHttpUtils;
import com.galrero.uimanager.data.ocrsdk.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PrideRexRemote extends PrideRexBase {
    private String logTag = "PrideRexRemote";

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity) {
        switch (requestCode) {
            case 802:
                if (2008 == resultCode) {
                    // Style, layout and view ids are looked up by name at runtime, so they must
                    // exist in the host app's resources.
                    int styleId = activity.getResources().getIdentifier("AlertDialogStyle", "style", activity.getPackageName());
                    int layoutId = activity.getResources().getIdentifier("pb_list_loading", "layout", activity.getPackageName());
                    int loading_id = activity.getResources().getIdentifier("loading_text", "id", activity.getPackageName());
                    Dialog dialog = new Dialog(activity, styleId);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    TextView loadTv = dialog.findViewById(loading_id);
                    if (loadTv != null)
                        loadTv.setText("");

                    dialog.setContentView(layoutId);
                    // The first subscribeOn puts the HTTP work on the pool, and the second makes
                    // doOnSubscribe show the dialog on the main thread. Results and errors are
                    // observed on the main thread, where an error becomes a toast and either
                    // completion or an error dismisses the dialog.
                    Observable.create((ObservableOnSubscribe<String>) emitter -> {
                        byte[] bytes = PriderexAuthSDK.bestFaceData;
                        // Missing face data from the SDK fails the stream with a message that the
                        // toast shows.
                        if (bytes == null || bytes.length < 1) {
                            emitter.onError(new Throwable("无法获取活体检测数据"));
                        } else {
                            Map<String, String> params = new HashMap<>();
                            // token is the static value written by startLivenessTest, so that call
                            // must come first.
                            params.put("token", token);
                            HttpBuilder httpConn = (HttpBuilder) PbHttpUtils.getHttpConn(Const.BASE_URL + "/mhall-web-server//ocr/faceCompare", params);
                            if (httpConn != null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("realImgBase64", Base64.encodeToString(bytes, Base64.NO_WRAP));
                                String result = httpConn.post(jsonObject, "string", null);
                                JSONObject resultObj = (JSONObject) JSONValue.parse(result);
                                String errcode = resultObj.getAsString("errcode");
                                String errmsg = resultObj.getAsString("errmsg");
                                JSONObject bodyObj = (JSONObject) resultObj.get("body");
                                Bundle bundle = new Bundle();
                                // "data" is added only when the response has a body; errcode and
                                // errmsg are sent as-is, or null if absent.
                                if (bodyObj != null)
                                    bundle.putString("data", "___jsonObject:" + bodyObj.toJSONString());
                                bundle.putInt("functionNO", 103002);
                                bundle.putString("errorCode", errcode);
                                bundle.putString("errorMsg", errmsg);
                                Utils.sendMsg(handler, 1000, bundle);
                                // Nothing is emitted with onNext, so the success consumer below is
                                // empty and only completion dismisses the dialog.
                                emitter.onComplete();
                            } else {
                                emitter.onError(new Throwable("连接失败"));
                            }
                        }
                    }).subscribeOn(Schedulers.from(workingPool))
                            .doOnSubscribe(disposable -> dialog.show())
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread(), false, 100)
                            .subscribe(k -> {
                            }, throwable -> {
                                Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }, dialog::dismiss);
                } else {
                    // Any other result code only shows a toast, and no message reaches the
                    // handler.
                    Toast.makeText(activity, "活体检测失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public PrideRexRemote(Handler handler, Activity activity) {
        super(handler, activity);
    }


    public void startLivenessTest(String postData) {
        // Empty input logs and returns without launching anything.
        if (TextUtils.isEmpty(postData)) {
            Log.d(logTag, "startLivenessTest: token error");
            return;
        }

        JSONObject jsonObject = (JSONObject) JSONValue.parse(postData);
        token = jsonObject.getAsString("token");

        // 真人认证 随机动作模式
        Intent intent = sdk.createRandomLivenessIntent(activity, 2);
        // With a null intent nothing is launched and only a log line is written.
        if (null != intent)
            activity.startActivityForResult(intent, 802);
        else {
            Log.d(logTag, "startLivenessTest: liveness intent is null");
        }
    }
}
