// Stand-in for com.gprinter.command.EscCommand of the Gprinter printer SDK (a vendor jar that no
// registry serves). It builds the ESC/POS bytes of the commands this app calls.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * An ESC/POS command buffer: each add... call appends the bytes of one command, getCommand()
 * returns everything added so far. Text is sent in GBK.
 */
public class EscCommand {

    private static final Charset GBK = Charset.forName("GBK");

    private final Vector<Byte> command = new Vector<Byte>();

    public enum ENABLE {
        OFF(0), ON(1);

        private final int value;

        ENABLE(int value) {
            this.value = value;
        }
    }

    public enum FONT {
        FONTA(0);

        private final int value;

        FONT(int value) {
            this.value = value;
        }
    }

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1);

        private final int value;

        JUSTIFICATION(int value) {
            this.value = value;
        }
    }

    public enum HRI_POSITION {
        BELOW(2);

        private final int value;

        HRI_POSITION(int value) {
            this.value = value;
        }
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    public void addUserCommand(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    public void addText(String text) {
        addUserCommand(text.getBytes(GBK));
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1B, 0x61, justification.value);
    }

    /** ESC ! n: bit 0 font, bit 3 emphasized, bit 4 double height, bit 5 double width, bit 7 underline. */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        add(0x1B, 0x21, font.value | emphasized.value << 3 | doubleHeight.value << 4 | doubleWidth.value << 5 | underline.value << 7);
    }

    /** ESC $ nL nH: the next text starts position dots from the line start. */
    public void addSetAbsolutePrintPosition(short position) {
        add(0x1B, 0x24, position & 0xFF, (position >> 8) & 0xFF);
    }

    /** GS H n */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1D, 0x48, position.value);
    }

    /** GS h n, in dots */
    public void addSetBarcodeHeight(byte height) {
        add(0x1D, 0x68, height & 0xFF);
    }

    /**
     * The data of a CODE128 barcode for addCODE128: code set B ("{B") and the text, a "{" in the
     * text written as "{{".
     */
    public byte[] genCode128(String content) {
        return ("{B" + content.replace("{", "{{")).getBytes(GBK);
    }

    /** GS k 73 n data */
    public void addCODE128(byte[] data) {
        add(0x1D, 0x6B, 73, data.length);
        addUserCommand(data);
    }

    /**
     * GS v 0 m xL xH yL yH data: the bitmap as a raster of black dots, scaled to width dots (height
     * in proportion). A pixel prints when it is darker than mid grey; transparent pixels do not.
     * @param mode m: 0 normal, 1 double width, 2 double height, 3 both
     */
    public void addRastBitImage(Bitmap bitmap, int width, int mode) {
        if (bitmap.getWidth() != width) {
            int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        add(0x1D, 0x76, 0x30, mode, rowBytes & 0xFF, (rowBytes >> 8) & 0xFF, height & 0xFF, (height >> 8) & 0xFF);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int i = 0; i < rowBytes; i++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = i * 8 + bit;
                    if (x < width && isDark(row[x])) {
                        b |= 0x80 >> bit;
                    }
                }
                add(b);
            }
        }
    }

    private static boolean isDark(int color) {
        int gray = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return Color.alpha(color) >= 128 && gray < 128;
    }
}
