/*
 * Turns touches into strokes held in the current SketchData and paints that stroke list in order.
 * In draw mode a down starts a stroke and adds it to the list at once, moves extend its path and
 * bounds, and any other action ends it. The eraser works on every event of a gesture. The listener
 * is told when a stroke begins and when strokes are erased, not on each move.
 */
package com.rennovex.andisplay.android.mark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Iterator;

/**
 * The marking board. In edit mode 1 (draw) a finger draws a marker stroke (type 2) in the stroke
 * color; as eraser (type 1) it removes each stroke whose bounds it touches.
 */
public class SketchView extends View {

    public interface OnDrawChangedListener {
        void onDrawChanged();
    }

    static final int MARKER_WIDTH = 8;
    static final int ERASER_RADIUS = 20;

    private SketchData sketchData = new SketchData();
    private int strokeColor = Color.RED;
    private Stroke current;
    private OnDrawChangedListener listener;

    public SketchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The data is replaced as a whole, and edit mode and stroke type live in it, so they change
     * with it.
     */
    public void setSketchData(SketchData data) {
        sketchData = data;
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    /**
     * Stored on the data object, so a later setSketchData discards it.
     */
    public void setStrokeType(int type) {
        sketchData.strokeType = type;
    }

    public void setEditMode(int mode) {
        sketchData.editMode = mode;
    }

    public void setOnDrawChangedListener(OnDrawChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the drawing, erased strokes included.
     */
    public void clear() {
        sketchData.strokes.clear();
        sketchData.erasedStrokes.clear();
        current = null;
        invalidate();
    }

    /**
     * Back to the defaults: red marker.
     */
    public void reset() {
        // Edit mode and the existing strokes are left as they are.
        sketchData.strokeType = 2;
        strokeColor = Color.RED;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sketchData.editMode != 1) {
            // Returning false outside draw mode means this view does not take the gesture.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Erasing runs for down, move and up alike and never starts a stroke.
        if (sketchData.strokeType == 1) {
            erase(x, y);
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(2);
                current.color = strokeColor;
                current.strokeWidth = MARKER_WIDTH;
                current.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                current.paint.setStyle(Paint.Style.STROKE);
                current.paint.setStrokeCap(Paint.Cap.ROUND);
                current.paint.setStrokeJoin(Paint.Join.ROUND);
                current.paint.setStrokeWidth(MARKER_WIDTH);
                current.paint.setColor(strokeColor);
                current.path = new Path();
                current.path.moveTo(x, y);
                current.bounds = new RectF(x, y, x, y);
                // The stroke is listed from the first touch, so a tap leaves a stroke whose path
                // is only a start point.
                sketchData.strokes.add(current);
                notifyChanged();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(x, y);
                    // The bounds grow to cover every point, and erase tests against them.
                    current.bounds.union(x, y);
                }
                break;
            // Up, cancel and pointer events end the stroke. Later moves are ignored until the next
            // down.
            default:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    private void erase(float x, float y) {
        boolean erased = false;
        for (Iterator<Stroke> it = sketchData.strokes.iterator(); it.hasNext(); ) {
            Stroke stroke = it.next();
            // Copied so that inset does not enlarge the stored bounds.
            RectF area = new RectF(stroke.bounds);
            // A negative inset grows the area by 20 on each side. Bounds (100,100,150,100) become
            // (80,80,170,120), so a touch at (160,110) erases that stroke.
            area.inset(-ERASER_RADIUS, -ERASER_RADIUS);
            if (area.contains(x, y)) {
                // Removing through the iterator lets the loop go on over the same list. Every
                // stroke under the point goes, not only the first.
                it.remove();
                sketchData.erasedStrokes.add(stroke);
                erased = true;
            }
        }
        if (erased) {
            invalidate();
            notifyChanged();
        }
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onDrawChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each stroke is drawn with its own paint, so colour changes affect only new strokes.
        for (Stroke stroke : sketchData.strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }
}
