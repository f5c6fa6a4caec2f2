/*
 * Launches the ID-card OCR activity set through setOcrActivity with request code 101 and turns its
 * result into a handler message. The host must forward activity results to the static
 * onActivityResult. That method builds a Bundle with functionNO 103001 on the shared pool and
 * sends it as message 1000. The errorCode is "0" with the card fields and images as
 * "___jsonObject:"-prefixed JSON, "-100001" when the name or card number is missing, or "-100000"
 * when the activity did not return OK with data.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.uimanager.data.ocrsdk.Utils;

import net.minidev.json.JSONObject;

public class PrideRexOcr extends PrideRexBase {
    private static Class<Activity> ocrActivityClass;

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity) {
        // With no handler, the result is dropped without a toast or a message.
        if (handler == null)
            return;
        switch (requestCode) {
            case 101:
                if (Activity.RESULT_OK == resultCode && data != null) {
                    PrideRexOcr.workingPool.execute(() -> {
                        Bundle bundle = new Bundle();
                        bundle.putInt("functionNO", 103001);

                        String name = data.getStringExtra("name");
                        String cardId = data.getStringExtra("cardId");
                        // Both name and card number are required; the other fields may be absent.
                        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cardId)) {
                            bundle.putString("errorCode", "-100001");
                            Utils.sendMsg(handler, 1000, bundle);
                            return;
                        }

                        bundle.putString("errorCode", "0");
                        JSONObject infoObj = new JSONObject();
                        putExtraToJson("name", data, infoObj);
                        putExtraToJson("cardId", data, infoObj);
                        putExtraToJson("address", data, infoObj);
                        putExtraToJson("authority", data, infoObj);
                        putExtraToJson("birthday", data, infoObj);
                        putExtraToJson("folk", data, infoObj);
                        putExtraToJson("sex", data, infoObj);
                        putExtraToJson("validateFrom", data, infoObj);
                        putExtraToJson("validateTo", data, infoObj);

                        // Images are copied from the SDK's static fields only when present; those
                        // fields are then cleared so a later result does not carry this scan's
                        // images.
                        if (!Utils.isEmpty(PriderexAuthSDK.idCardFrontData)) {
                            infoObj.put("idCardFrontImg", Base64.encodeToString(PriderexAuthSDK.idCardFrontData, Base64.NO_WRAP));
                        }

                        if (!Utils.isEmpty(PriderexAuthSDK.idCardBackData)) {
                            infoObj.put("idCardBackImg", Base64.encodeToString(PriderexAuthSDK.idCardBackData, Base64.NO_WRAP));
                        }

                        PriderexAuthSDK.idCardFrontData = null;
                        PriderexAuthSDK.idCardBackData = null;
                        bundle.putString("data", "___jsonObject:" + infoObj.toJSONString());
                        Utils.sendMsg(handler, 1000, bundle);
                    });
                } else {
                    // The toast runs on the calling thread; only the message send goes to the
                    // pool.
                    Toast.makeText(activity, "身份证识别失败", Toast.LENGTH_SHORT).show();
                    PrideRexOcr.workingPool.execute(() -> {
                        Bundle bundle = new Bundle();
                        bundle.putInt("functionNO", 103001);
                        bundle.putString("errorCode", "-100000");
                        Utils.sendMsg(handler, 1000, bundle);
                    });
                }
                break;
        }
    }

    /**
     * Takes a raw Class, so the value is not checked; startOcr launches it as an activity.
     */
    public static void setOcrActivity(Class clazz) {
        ocrActivityClass = clazz;
    }

    public PrideRexOcr(Handler handler, Activity activity) {
        super(handler, activity);
    }

    public void startOcr() {
        // Does nothing until setOcrActivity has been called.
        if (ocrActivityClass == null)
            return;
        Intent intent = new Intent();
        intent.setClass(this.activity, ocrActivityClass);
        activity.startActivityForResult(intent, 101);
    }

    private static void putExtraToJson(String key, Intent intent, JSONObject json) {
        // Absent extras are stored with a null value rather than skipped.
        json.put(key, intent.getStringExtra(key));
    }
}
