/*
 * Groups a bitmap with its bounds, a transform matrix and a scale starting at 3.
 */
package com.rennovex.andisplay.android.mark;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class BitmapItem {

    public RectF bounds = new RectF();
    public Bitmap bitmap;
    public Matrix matrix;
    public float scale = 3;
}
