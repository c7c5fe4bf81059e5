/*
 * Stand-in for libzxing's camera scanner com.xys.libzxing.zxing.activity.CaptureActivity. There is no
 * camera here: the activity decodes a QR code from an image file with the served ZXing core and returns
 * like the scanner does: RESULT_OK with the text in the "result" extra, or RESULT_CANCELED when nothing
 * could be read.
 * Setting: the image file is the intent extra "stub.capture.image" if the starter put one, else the
 * system property "stub.capture.image" (set by the start command or a test), e.g.
 * -Dstub.capture.image=/path/to/qr.png.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

    public static final String IMAGE_SETTING = "stub.capture.image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String file = getIntent().getStringExtra(IMAGE_SETTING);
        if (file == null) {
            file = System.getProperty(IMAGE_SETTING);
        }
        String text = file == null ? null : decode(file);
        if (text != null) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", text);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static String decode(String file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        if (bitmap == null) {
            Log.w("CaptureActivity", "no image at " + file);
            return null;
        }
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, java.util.Collections.singletonList(BarcodeFormat.QR_CODE));
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            Log.w("CaptureActivity", "no QR code in " + file, e);
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
