/*
 * Plain data for one drawn item: paint and path, bounds, optional text with its own paint and font
 * size, colour, width, and the type given at construction.
 */
package com.rennovex.andisplay.android.mark;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

public class Stroke {

    public Paint paint;
    public RectF bounds;
    public String text;
    public TextPaint textPaint;
    public int type;
    public int fontSize;
    public int color;
    public int strokeWidth;
    public Stroke(int t) {
        type = t;
    }
    public Path path;
}
