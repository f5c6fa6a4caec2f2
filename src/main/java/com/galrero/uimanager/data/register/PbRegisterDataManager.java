/*
 * Reports whether the app is in visitor mode by checking if the global data holds a cloud
 * certification token, through one lazily created shared instance.
 */
package com.galrero.uimanager.data.register;

import android.text.TextUtils;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * 云认证登录管理
 */

public class PbRegisterDataManager {

    /**
     * Marked volatile so that the double-checked creation in getInstance hands other threads a
     * fully constructed object.
     */
    private static volatile PbRegisterDataManager instance;

    private PbRegisterDataManager(){

    }

    public static PbRegisterDataManager getInstance(){
        if (instance == null) {
            synchronized (PbRegisterDataManager.class) {
                if (instance == null) {
                    instance = new PbRegisterDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否处于游客状态
     */
    public boolean isVisitorWithoutToken() {

        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        // A null token and an empty token both count as visitor.
        return TextUtils.isEmpty(token);
    }

}
