package com.wuxibxg.mhdxh;

import android.app.Application;

import com.galrero.pbmobile.PbMobileApplication;

/**
 * The host app's Application: it hands itself to the trading module and starts it.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate so the module receives a fully created application.
        new PbMobileApplication(this).init();
    }
}
