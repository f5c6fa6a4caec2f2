/*
 * Static helpers for the eligibility pages: closing a dialog of either the platform or the custom
 * type, reading "1" flags, and testing collections or maps for emptiness.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Dialog;
import android.text.TextUtils;

import com.galrero.pbmobile.customui.PbAlertDialog;

import java.util.Collection;
import java.util.Map;

public class Utils {
    private Utils() {
    }

    /**
     * 取消弹窗的显示
     */
    public static void dismissDialog(Object dialog) {
        if (dialog == null) return;
        // A platform Dialog is dismissed only while showing, and a PbAlertDialog is dismissed
        // without that check. Null and other types are ignored.
        if (dialog instanceof Dialog) {
            Dialog realDialog = (Dialog) dialog;
            if (!realDialog.isShowing()) return;
            realDialog.dismiss();
        } else if (dialog instanceof PbAlertDialog) {
            PbAlertDialog pbAlertDialog = (PbAlertDialog) dialog;
            pbAlertDialog.dismiss();
        }
    }


    /**
     * 是否强制退出，值为"1"时返回true
     */
    public static boolean forceQuit(String fvalue) {
        // Only the exact string "1" returns true; null, empty and any other text return false.
        if(TextUtils.isEmpty(fvalue))return false;
        return fvalue.equals("1");
    }

    /**
     * 是否跳过投资协议确认，值为"1"时返回true
     */
    public static boolean requireBypassInvestAgreement(String fvalue) {
        // True only for exactly "1", the same as forceQuit.
        return !TextUtils.isEmpty(fvalue) && !"0".equals(fvalue) && "1".equals(fvalue);
    }


    /** 是否为空
     * 判断一组数据是否为空
     * @return true 空
     *         false 非空
     */
    public static boolean isEmpty(Object object){
        if(object == null) return true;

        if(object instanceof Collection){
            Collection collection = (Collection) object;
            return collection.size() < 1;
        }

        if(object instanceof Map){
            Map map = (Map) object;
            return map.size() < 1;
        }

        // Any object that is neither a Collection nor a Map counts as empty. A minidev JSONArray
        // or JSONObject is a List or Map, so it goes through the size checks.
        return true;
    }



}
