/*
 * Keeps one long-duration Toast, created on the first getInstance call from the global context.
 * Each show call replaces its text and shows it again, so quick repeated messages update one toast
 * instead of queuing many.
 */
package com.galrero.pbmobile.utils;

import android.widget.Toast;

import com.galrero.uimanager.data.PbGlobalData;

public class PbSingleToast {
    private static Toast toast;
    private static PbSingleToast instance;

    private PbSingleToast() {
        toast = Toast.makeText(PbGlobalData.getInstance().getContext(), "", Toast.LENGTH_LONG);
    }

    public static PbSingleToast getInstance() {
        if (instance == null) {
            instance = new PbSingleToast();
        }
        return instance;
    }

    public void show(String msg) {
        toast.setText(msg);
        toast.show();
    }
}
