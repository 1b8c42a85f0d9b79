/*
 * Holds one sketch's strokes, erased strokes, images and background, with stroke type defaulting
 * to 2 and edit mode to 1.
 */
package com.rennovex.andisplay.android.mark;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class SketchData {

    public List<Stroke> strokes = new ArrayList<Stroke>();
    public List<BitmapItem> images = new ArrayList<BitmapItem>();
    public List<Stroke> erasedStrokes = new ArrayList<Stroke>();
    public Bitmap background = null;
    public int strokeType = 2;
    public int editMode = 1;

}
