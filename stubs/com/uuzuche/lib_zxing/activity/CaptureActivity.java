/*
 * Stand-in for the QR scanner screen of the lib_zxing library, which no registry serves.
 * The camera is a device: this stand-in "sees" the picture file camera.png in the external
 * storage folder (Environment.getExternalStorageDirectory()), decodes the QR code in it with
 * zxing core (a bare code on a white ground, as the stand-in receiver writes it) and returns
 * what its callers read: int result_type (1 decoded, 2 failed) and String result_string.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.Collections;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            File picture = new File(Environment.getExternalStorageDirectory(), "camera.png");
            Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            // Locating the code by its finder patterns misreads some of the receiver's pictures;
            // a bare code is read directly.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            result.putExtra("result_type", 1);
            result.putExtra("result_string", text);
        } catch (Exception e) {
            result.putExtra("result_type", 2);
            result.putExtra("result_string", "");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
