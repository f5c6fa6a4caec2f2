/*
 * Stand-in for the Priderex OCR UI library's com.priderex.ocr.ui.util.CaptureFileHelper: where the
 * camera screen writes the bank card photo.
 */
package com.priderex.ocr.ui.util;

import android.content.Context;

import java.io.File;

public class CaptureFileHelper {

    public static File getOutputFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
