/*
 * Runs an on-screen annotation overlay from two WindowManager windows, a full-screen board holding
 * a SketchView and a small draggable control panel, both added hidden at construction. The start
 * button shows the board and sets marking. Exit and hideControlPanel go through stopMarking,
 * which, only while marking, clears and hides the board and returns the panel to its red,
 * collapsed state. The colour group and palette button toggle each other's visibility, and drawing
 * on the board collapses the group again.
 */
package com.rennovex.andisplay.android.mark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.rennovex.quickshare.R;

import java.util.ArrayList;

public class FloatMark extends View implements SketchView.OnDrawChangedListener {

    static final int BLUE_STROKE_COLOR = Color.parseColor("#ff33b5e5");

    WindowManager windowManager;

    LinearLayout controlContainer;

    WindowManager.LayoutParams boardParams;
    WindowManager.LayoutParams controlParams;

    View boardView;

    private SketchView sketchView;

    private LinearLayout controlLayout;
    private View markOnView;
    private Button startButton;
    private Button exitButton;
    private Button paletteButton;
    private View paletteContainer;
    private RadioGroup strokeColorGroup;

    /**
     * Set by the start button; stopMarking does nothing while it is false, so it must still be
     * true when the exit handler calls stopMarking.
     */
    private boolean marking = false;

    public void setStrokeColor(int color) {
        sketchView.setStrokeColor(color);
    }

    private void createControlPanel(Context ctx) {
        controlParams = new WindowManager.LayoutParams();

        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            controlParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            controlParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        controlParams.format = PixelFormat.RGBA_8888;
        controlParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With right-top gravity, x and y of 0 pin the panel to the top-right corner until the
        // first drag switches gravity.
        controlParams.gravity = Gravity.RIGHT | Gravity.TOP;
        controlParams.x = 0;
        controlParams.y = 0;
        controlParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        controlParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        controlContainer = new LinearLayout(ctx);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        controlContainer.setLayoutParams(params);
        controlContainer.setOrientation(LinearLayout.VERTICAL);

        // The container window is added empty; the inflated controls are attached at the end and
        // the container is hidden until showControlPanel.
        windowManager.addView(controlContainer, controlParams);

        LayoutInflater li = LayoutInflater.from(ctx);
        controlLayout = (LinearLayout) li.inflate(R.layout.float_mark_control_layout, null, false);

        markOnView = controlLayout.findViewById(R.id.mark_on_layout);
        startButton = controlLayout.findViewById(R.id.mark_start);
        exitButton = controlLayout.findViewById(R.id.exit_btn);
        paletteButton = controlLayout.findViewById(R.id.palette_btn);
        paletteContainer = controlLayout.findViewById(R.id.palette_container);
        strokeColorGroup = controlLayout.findViewById(R.id.stroke_color_radio_group);

        // Every choice first sets the marker type, so picking a colour after the eraser leaves
        // eraser mode. color starts as red and only the green and blue branches change it, so red
        // and the eraser both pass red to setStrokeColor. The group then collapses back to the
        // palette button.
        strokeColorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 2: marker stroke
                sketchView.setStrokeType(2);

                int color = Color.RED;
                if (checkedId == R.id.stroke_color_red) {
                    paletteButton.setBackgroundResource(R.drawable.mark_red);
                } else if (checkedId == R.id.stroke_color_green) {
                    color = Color.GREEN;
                    paletteButton.setBackgroundResource(R.drawable.mark_green);
                } else if (checkedId == R.id.stroke_color_blue) {
                    color = BLUE_STROKE_COLOR;
                    paletteButton.setBackgroundResource(R.drawable.mark_blue);
                } else if (checkedId == R.id.eraser_btn) {
                    // 1: eraser stroke
                    sketchView.setStrokeType(1);
                    paletteButton.setBackgroundResource(R.drawable.mark_eraser);
                }

                sketchView.setStrokeColor(color);

                paletteContainer.setVisibility(View.VISIBLE);
                strokeColorGroup.setVisibility(View.GONE);
            }
        });

        startButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startButton.setVisibility(View.GONE);
                markOnView.setVisibility(View.VISIBLE);
                showBoard();

                marking = true;
            }
        });

        exitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // stopMarking runs while marking is still true; clearing the flag first would skip
                // the cleanup.
                stopMarking();
                marking = false;
            }
        });

        paletteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                paletteContainer.setVisibility(View.GONE);
                strokeColorGroup.setVisibility(View.VISIBLE);
            }
        });

        // All controls share one drag listener; since it returns false, buttons still receive
        // their own clicks.
        controlLayout.setOnTouchListener(dragListener);
        startButton.setOnTouchListener(dragListener);
        exitButton.setOnTouchListener(dragListener);
        markOnView.setOnTouchListener(dragListener);
        paletteButton.setOnTouchListener(dragListener);

        controlContainer.addView(controlLayout);
        controlContainer.setVisibility(View.GONE);
    }

    /**
     * Gives sketchView a new empty SketchData, whose defaults are stroke type 2 and edit mode 1.
     */
    private void resetSketch() {
        SketchData data = new SketchData();
        ArrayList<SketchData> sketchDataItems = new ArrayList<SketchData>();
        sketchDataItems.add(data);
        sketchView.setSketchData(data);
    }

    private void stopMarking() {
        if (marking && boardView != null) {
            boardView.setVisibility(View.GONE);

            if (sketchView != null) {
                sketchView.clear();
                sketchView.reset();
            }

            // The board window stays attached and is only hidden, so showBoard can show it again
            // with the same params.
            windowManager.updateViewLayout(boardView, boardParams);

            startButton.setVisibility(View.VISIBLE);
            paletteButton.setBackgroundResource(R.drawable.mark_red);
            paletteContainer.setVisibility(View.VISIBLE);
            strokeColorGroup.setVisibility(View.GONE);
            markOnView.setVisibility(View.GONE);
            // Checking red last resets the selection; when the checked button actually changes,
            // the group listener also sets the marker type and red colour.
            strokeColorGroup.check(R.id.stroke_color_red);
        }
    }

    /**
     * Moves the control window with the finger: on down it stores the raw touch point and the
     * container's screen position, and each move places the window at that position plus the
     * finger's offset. Starting at (900, 40) with the finger going from (950, 60) to (800, 100)
     * gives x 750, y 80.
     */
    private View.OnTouchListener dragListener = new View.OnTouchListener() {

        float startRawX;
        float startRawY;
        int[] location = new int[2];

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startRawX = event.getRawX();
                    startRawY = event.getRawY();
                    controlContainer.getLocationOnScreen(location);
                    break;
                case MotionEvent.ACTION_MOVE:
                    controlParams.x = (int) (location[0] + (event.getRawX() - startRawX));
                    controlParams.y = (int) (location[1] + (event.getRawY() - startRawY));
                    // Screen locations count from the left and top, so gravity switches from
                    // right-top to left-top for x and y to mean the same thing.
                    controlParams.gravity = Gravity.LEFT | Gravity.TOP;
                    windowManager.updateViewLayout(controlContainer, controlParams);
                    break;
            }
            return false;
        }
    };

    public FloatMark(Context ctx) {
        super(ctx);
        setupWindows(ctx);
    }

    /**
     * The board is built first, so sketchView exists before the panel's colour listener or
     * stopMarking can call it.
     */
    protected void setupWindows(Context ctx) {
        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        createBoardWindow(ctx);
        createControlPanel(ctx);
    }

    /**
     * updateViewLayout re-applies the unchanged params after the visibility change.
     */
    public void showBoard() {
        boardView.setVisibility(View.VISIBLE);
        windowManager.updateViewLayout(boardView, boardParams);
    }

    public void createBoardWindow(Context ctx) {
        LayoutInflater li = LayoutInflater.from(ctx);
        boardView = li.inflate(R.layout.mark_board_layout, null, false);

        sketchView = boardView.findViewById(R.id.sketch_view);
        resetSketch();

        // 1: draw mode
        sketchView.setEditMode(1);
        // Drawing on the board calls onDrawChanged below, which closes an open colour picker.
        sketchView.setOnDrawChangedListener(this);

        boardParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boardParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            boardParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        boardParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window behind, FLAG_LAYOUT_NO_LIMITS
        // lets the board extend beyond the screen, and FLAG_SPLIT_TOUCH lets touches be split
        // across windows.
        boardParams.flags = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        boardParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        boardParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        boardParams.x = 0;
        boardParams.y = 0;
        boardParams.gravity = Gravity.LEFT | Gravity.TOP;

        boardView.setVisibility(GONE);
        windowManager.addView(boardView, boardParams);
    }

    /**
     * Hides the panel and, if marking, also clears and hides the board.
     */
    public void hideControlPanel() {
        controlContainer.setVisibility(View.GONE);
        stopMarking();
    }

    @Override
    public void onDrawChanged() {
        // Only acts while the colour group is open, putting the palette button back in its place.
        if (strokeColorGroup.getVisibility() == VISIBLE) {
            paletteContainer.setVisibility(VISIBLE);
            strokeColorGroup.setVisibility(GONE);
        }
    }

    public void showControlPanel() {
        controlContainer.setVisibility(View.VISIBLE);
    }

}
