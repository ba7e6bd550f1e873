// Stand-in for the barcode scanner screen of the customised ZXing Android client module
// (intent action com.google.zxing.activity.CaptureActivity), which no registry serves.
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * The camera is a device, so this scanner's "camera" is an image file: CAMERA_FILE in the app's
 * external files dir (getExternalFilesDir(null)/capture.png, any format BitmapFactory reads). The
 * picture is decoded with ZXing core (all formats, try harder; once more turned a quarter when
 * nothing is found). A found code goes out as the
 * broadcast com.mivonia.base.scan.continuous (categories DEFAULT + package name, extras "result"
 * and "isContinuousScanning" = false, one code per start) and as the "result" extra of the activity
 * result; then the screen closes. No file or no code: a short toast and RESULT_CANCELED.
 * The int extra "isConnection" (0 or 8) chooses a scan mode of the real scanner; every code is
 * read here whatever it holds.
 */
public class CaptureActivity extends Activity {
    public static final String CAMERA_FILE = "capture.png";
    public static final String CONTINUOUS_SCANNING = "com.mivonia.base.scan.continuous";
    /**
     * Larger pictures are decoded at a power-of-two reduction below this size.
     */
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getExternalFilesDir(null), CAMERA_FILE);
        String text = decode(file);
        if (text == null) {
            Toast.makeText(this, "No barcode found", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        } else {
            Intent broadcast = new Intent(CONTINUOUS_SCANNING);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.addCategory(getPackageName());
            broadcast.setPackage(getPackageName());
            broadcast.putExtra("result", text);
            broadcast.putExtra("isContinuousScanning", false);
            sendBroadcast(broadcast);
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        }
        finish();
    }

    /**
     * @return the text of the code in the picture, or null when there is no picture or no code
     */
    private String decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        BinaryBitmap picture = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(picture, hints).getText();
        } catch (NotFoundException e) {
            // a camera sees the code at every angle; some symbols are only found turned a quarter
            try {
                return new MultiFormatReader().decode(picture.rotateCounterClockwise(), hints).getText();
            } catch (NotFoundException again) {
                return null;
            }
        }
    }
}
