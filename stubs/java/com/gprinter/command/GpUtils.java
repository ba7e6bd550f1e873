// Stand-in for com.gprinter.command.GpUtils of the Gprinter printer SDK (a vendor jar that no
// registry serves): the image helper this app calls.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GpUtils {

    /**
     * A grey copy of the bitmap (luminance 0.299 R + 0.587 G + 0.114 B), alpha kept, so a preview
     * looks like the thermal print.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            pixels[i] = Color.argb(Color.alpha(c), gray, gray, gray);
        }
        Bitmap gray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        gray.setPixels(pixels, 0, width, 0, 0, width, height);
        return gray;
    }
}
