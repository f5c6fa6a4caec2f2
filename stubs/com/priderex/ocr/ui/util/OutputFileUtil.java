/*
 * Stand-in for the Priderex OCR UI library's com.priderex.ocr.ui.util.OutputFileUtil: where the
 * camera screen writes the ID card photo.
 */
package com.priderex.ocr.ui.util;

import android.content.Context;

import java.io.File;

public class OutputFileUtil {

    public static File getOutputFile(Context context) {
        return new File(context.getFilesDir(), "idcard.jpg");
    }
}
