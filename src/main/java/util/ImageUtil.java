package util;

import android.graphics.Bitmap;

public class ImageUtil {

    /**
     * Box blur of the given radius in pixels, run over rows then columns. Alpha is kept and edges
     * are clamped. A radius below 1 gives the picture unblurred. Unless
     * canReuseInBitmap is true and the source is mutable, a copy is blurred and the source is left
     * as it was.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, h, w, w, 1, radius);
        blurLines(pixels, w, 1, h, w, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs each of the lines lines of length pixels, line l starting at l * lineStep with its
     * pixels step apart, keeping a running sum of each colour over the window.
     */
    private static void blurLines(int[] pixels, int lines, int lineStep, int length, int step, int radius) {
        int[] line = new int[length];
        int[] sum = new int[3];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            java.util.Arrays.fill(sum, 0);
            for (int i = -radius; i <= radius; i++) {
                addPixel(sum, line[Math.min(Math.max(i, 0), length - 1)], 1);
            }
            for (int i = 0; i < length; i++) {
                int pixel = line[i] & 0xFF000000;
                for (int c = 0; c < 3; c++) {
                    pixel |= sum[c] / (2 * radius + 1) << (c * 8);
                }
                pixels[start + i * step] = pixel;
                addPixel(sum, line[Math.min(i + radius + 1, length - 1)], 1);
                addPixel(sum, line[Math.max(i - radius, 0)], -1);
            }
        }
    }

    private static void addPixel(int[] sum, int pixel, int sign) {
        for (int c = 0; c < 3; c++) {
            sum[c] += sign * ((pixel >>> (c * 8)) & 255);
        }
    }
}
