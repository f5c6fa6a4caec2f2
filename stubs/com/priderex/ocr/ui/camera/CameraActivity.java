/*
 * Stand-in for the Priderex OCR UI library's com.priderex.ocr.ui.camera.CameraActivity: the card
 * camera screen. It is started with extras "outputFilePath" and "contentType" (IDCardFront,
 * IDCardBack, bankCard), writes the photo to outputFilePath and answers RESULT_OK with extra
 * "imagePath".
 *
 * The vendor's camera screen (card frame overlay, native quality check) can't be had. The stand-in
 * takes the photo with the device's own camera app (ACTION_IMAGE_CAPTURE) and stores what it
 * returns; with no camera app it tells the user so and answers RESULT_CANCELED.
 */
package com.priderex.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.FileOutputStream;

public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    private String outputFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        outputFilePath = getIntent().getStringExtra("outputFilePath");

        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (outputFilePath == null || capture.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机，无法拍摄证件", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (savedInstanceState == null) {
            startActivityForResult(capture, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        Bitmap photo = (resultCode == RESULT_OK && data != null && data.getExtras() != null)
                ? (Bitmap) data.getExtras().get("data") : null;
        if (photo != null && save(photo)) {
            Intent result = new Intent();
            result.putExtra("imagePath", outputFilePath);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private boolean save(Bitmap photo) {
        try (FileOutputStream out = new FileOutputStream(outputFilePath)) {
            return photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            return false;
        }
    }
}
