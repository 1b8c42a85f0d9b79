/*
 * Shows a draggable, animated icon in a separate overlay window. The constructor creates a
 * WRAP_CONTENT LinearLayout, adds it through WindowManager at the top-left corner and puts a 50x50
 * ImageView inside. ACTION_MOVE touches on the icon update lastX and lastY, and updatePosition
 * moves the window so the icon is centred on that point. The window starts hidden, and show and
 * hide only toggle the container's visibility.
 */
package com.rennovex.andisplay.android;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennovex.quickshare.R;

public class FloatBox extends View {

    String TAG = "FloatBox";
    WindowManager windowManager;
    WindowManager.LayoutParams params;
    LinearLayout container;
    ImageView icon;
    /**
     * The last accepted raw screen coordinates of the drag. Both start at 0.
     */
    float lastX = 0, lastY = 0;

    public FloatBox(Context context) {
        super(context);
        init(context);
    }

    private void createWindow(final Context context) {

        params = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From API 26 on, an app overlay must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不能抢占聚焦点

        // With LEFT|TOP gravity, params.x and params.y are offsets from the top-left corner, which
        // updatePosition relies on.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        params.x = 0;
        params.y = 0;

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        container = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.VERTICAL);
        windowManager.addView(container, params);

        icon = new ImageView(context);
        // LinearLayout.LayoutParams takes pixel sizes, so the icon is 50x50 px whatever the screen
        // density.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(50, 50);
        icon.setBackgroundResource(R.drawable.share_float);
        // The cast only succeeds if share_float is an animation drawable, otherwise it throws
        // ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) icon.getBackground();
        anim.start();

        icon.setLayoutParams(iconParams);
        container.addView(icon);
        // Measuring with UNSPECIFIED specs fills the icon's measured size before any layout pass;
        // updatePosition uses it for centring.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(w, h);

        Log.i(TAG, "Width/2--->" + icon.getMeasuredWidth() / 2);
        Log.i(TAG, "Height/2--->" + icon.getMeasuredHeight() / 2);
        icon.setOnTouchListener(new OnTouchListener() {

            @Override public boolean onTouch(View view, MotionEvent event) {
                System.out.println("onTouch ");
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // An axis is updated only when the finger is more than 30 px from the last
                    // stored value. For example, with lastX 100 a raw x of 120 keeps 100, while
                    // 140 stores 140.
                    if (Math.abs(event.getRawX() - lastX) > 30) {
                        lastX = event.getRawX();
                    }
                    if (Math.abs(event.getRawY() - lastY) > 30) {
                        lastY = event.getRawY();
                    }
                    updatePosition();
                }
                // Returning true consumes every touch event, which keeps the ACTION_MOVE events
                // coming to this listener.
                return true;
            }
        });

        container.setVisibility(View.GONE);
    }

    private void updatePosition() {

        // Subtracts half the measured size to centre the icon on the point. For example, lastX 300
        // with a 50 px width gives x = 275.
        params.x = (int) (lastX - icon.getMeasuredWidth() / 2);
        params.y = (int) (lastY - icon.getMeasuredHeight() / 2);
        Log.i(TAG, "x--->" + params.x);
        Log.i(TAG, "y--->" + params.y);
        windowManager.updateViewLayout(container, params);
    }

    protected void init(final Context context) {

        createWindow(context);
    }

    public void hide() {
        container.setVisibility(GONE);
    }
    public void show(){
        container.setVisibility(VISIBLE);
    }
}
