/*
 * Scales a bitmap to the given size with filtering. Fractions of a pixel are dropped, so 99.9
 * becomes 99.
 */
package jp.gartador.awajiyamamoto.common.method;

import android.graphics.Bitmap;

/**
 * Scales pictures to the screen.
 */
public class BitmapScaler {
    public static Bitmap resize(Bitmap bitmap, float width, float height) {
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }
}
