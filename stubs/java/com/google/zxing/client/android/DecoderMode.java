// Stand-in for DecoderMode of the customised ZXing Android client module, which no registry serves.
package com.google.zxing.client.android;

/**
 * Decoder choice stored by name in the preference "preferences_decoder". The scanner stand-in
 * (com.google.zxing.activity.CaptureActivity) always decodes with ZXing core, whatever is stored.
 */
public enum DecoderMode {
    Zbar
}
