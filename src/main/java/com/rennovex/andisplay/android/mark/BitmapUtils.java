/*
 * Decodes images at reduced memory cost and rescales existing bitmaps. loadScaledBitmap reads only
 * the file's dimensions first, caps the target size, and hands the options to applySampleOptions.
 * That method sets a power-of-two inSampleSize from calculateInSampleSize plus a density ratio
 * that shrinks the rest of the way, and selects RGB_565; the second decode then yields the bitmap.
 */
package com.rennovex.andisplay.android.mark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public static Bitmap loadScaledBitmap(Context context, String filePath, float zoom) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight; the returned
        // bitmap is null and is overwritten below.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        int newWidth = (int) (options.outWidth * zoom);
        int newHeight = (int) (options.outHeight * zoom);
        // Each axis takes the smaller of screen and zoomed image, e.g. a 1080x1920 screen and a
        // 4000x3000 image at zoom 0.5 give 1080x1500.
        width = Math.min(width, newWidth);
        height = Math.min(height, newHeight);

        applySampleOptions(context, options, width, height);

        bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap != null) {
            Log.e("xxx", "" + bitmap.getByteCount());
        }
        return bitmap;
    }

    /**
     * Takes height before width. The smaller ratio wins so the result fits inside the box: 400x200
     * into 100x100 scales by 0.25 to 100x50.
     */
    public static Bitmap scaleBitmap(Bitmap src, boolean recycle, int newHeight, int newWidth) {

        int width = src.getWidth();
        int height = src.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        float scale = Math.min(scaleWidth, scaleHeight);

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the Bitmap
        matrix.postScale(scale, scale);

        Bitmap dst = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        // At scale 1 an immutable src comes back as dst itself, so it must not be recycled.
        if (recycle && dst != src) {
            src.recycle();
        }
        return dst;
    }

    public static Options applySampleOptions(Context context, Options options, int newWidth, int newHeight) {
        DisplayMetrics dis = context.getResources().getDisplayMetrics();
        int screenDensity = dis.densityDpi;

        options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight);
        double scaleX = (double) options.outWidth / newWidth;
        double scaleY = (double) options.outHeight / newHeight;

        // The larger of the two ratios is chosen, so the axis that must shrink most sets the
        // scale.
        boolean scaleByHeight = (scaleX > scaleY);
        double scale = scaleByHeight ? scaleX : scaleY;
        options.inScaled = true;
        // Sampling already divides by inSampleSize, so density scaling does only the rest.
        options.inDensity = (int) (screenDensity * scale / options.inSampleSize);
        options.inTargetDensity = screenDensity;
        options.inJustDecodeBounds = false;

        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /**
     * 根据图片的大小压缩比例，提高加载速度
     */
    public static int calculateInSampleSize(Options options, int maxImageWidth, int maxImageHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;// 默认为不压缩

        // Doubles while both halved sides still exceed their targets, so each sampled side stays
        // at or above its target; 4000x3000 against 1000x1000 stops at 2.
        if (height > maxImageHeight || width > maxImageWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 计算出实际宽高和目标宽高的比率
            // 以保证最终解码出来的bitmap大小，跟我们理想的大小差不多
            while ((halfHeight / inSampleSize) > maxImageHeight && (halfWidth / inSampleSize) > maxImageWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 加载 asssets 文件下的图片资源
     *
     * @param path    文件路径
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            Options options = new Options();
            // A fresh Options has zero outWidth and outHeight, so here the sample size comes out
            // as 1 and inDensity as 0.
            BitmapUtils.applySampleOptions(context, options, 10, 10);
            return BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
