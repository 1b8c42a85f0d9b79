/*
 * Turns touches on a pad, two scroll strips and two mouse buttons into pointer commands sent with
 * the shared ConnectionManager's sendTouchEvent(x, y, action). Pad drags send relative moves
 * scaled by 3/2, a quick tap sends a left click, and the strips send scroll start, step and end
 * commands, each step standing for 3 pixels. The buttons send press and release commands at the
 * last pad position, plus a click when let go quickly. lastX and lastY are the state the pad and
 * the buttons share.
 */
package com.rennovex.andisplay.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.rennovex.andisplay.android.network.ConnectionManager;
import com.rennovex.quickshare.R;

import ru.noties.debug.Debug;

public class TouchpadFragment extends Fragment {
    private ConnectionManager inputSender;
    View rootView;
    /**
     * The action codes go out as the third argument of every sendTouchEvent call; move is left at
     * its default of 0.
     */
    private static int ACTION_MOVE;
    private static int ACTION_LEFT_CLICK = 1;
    private static int ACTION_RIGHT_CLICK = 2;
    private static int ACTION_HSCROLL_START = 3;
    private static int ACTION_HSCROLL = 4;
    private static int ACTION_HSCROLL_END = 5;
    private static int ACTION_VSCROLL_START = 6;
    private static int ACTION_VSCROLL = 7;
    private static int ACTION_VSCROLL_END = 8;
    private static int ACTION_LMB_DOWN = 11;
    private static int ACTION_LMB_UP = 12;
    /**
     * Last pad position in view pixels, reset to 0 on each onCreateView and also sent as the
     * coordinates of button press and release commands.
     */
    private int lastX;
    private int lastY;
    /**
     * Scroll anchors, advanced only by the whole 3-pixel steps already sent.
     */
    private int scrollLastX;
    private int scrollLastY;
    /**
     * Millisecond times from System.currentTimeMillis, taken at pad and button touch-down to tell
     * a tap from a hold.
     */
    long touchDownTime = 0;
    long buttonPressTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.touchpad_fragment, container, false);

        lastX = 0;
        lastY = 0;

        rootView.findViewById(R.id.touchPad).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchPadEvent(event);
            }
        });

        rootView.findViewById(R.id.viewTouchpadScrollVertical).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onVerticalScroll(event);
            }
        });

        rootView.findViewById(R.id.viewTouchpadScrollHorizontal).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onHorizontalScroll(event);
            }
        });

        // button type 0 is the left mouse button, 1 the right one
        Button mouseButton = (Button) rootView.findViewById(R.id.buttonTouchpadLMB);
        mouseButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onMouseButtonTouch(R.id.buttonTouchpadLMB, event, (byte) 0);
            }
        });

        mouseButton = (Button) rootView.findViewById(R.id.buttonTouchpadRMB);
        mouseButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onMouseButtonTouch(R.id.buttonTouchpadRMB, event, (byte) 1);
            }
        });
        // Listeners are installed before inputSender is set, but no touch can reach them until the
        // view is shown after this method returns.
        inputSender = ConnectionManager.getInstance();
        return rootView;
    }

    private boolean onHorizontalScroll(MotionEvent event) {

        // getAction is not masked here, so an event carrying a pointer index, such as a second
        // finger, matches no case and is still consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollLastX = Math.round(event.getX());
                inputSender.sendTouchEvent(0, 0, ACTION_HSCROLL_START);
                return true;
            case MotionEvent.ACTION_UP:
                inputSender.sendTouchEvent(0, 0, ACTION_HSCROLL_END);
                return true;
            case MotionEvent.ACTION_MOVE:
                int xx = Math.round(event.getX());
                int deltaX = xx - scrollLastX;
                // deltaX / 3 is integer division done before Math.round. So 8 px gives 2 and -8
                // gives -2; scrollLastX advances only by the pixels sent, so slow moves under 3 px
                // per event add up.
                int xi = Math.round(deltaX / 3);
                inputSender.sendTouchEvent(xi, 0, ACTION_HSCROLL);
                scrollLastX += xi * 3;
                return true;
        }
        return true;
    }

    private boolean onVerticalScroll(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollLastY = Math.round(event.getY());
                inputSender.sendTouchEvent(0, 0, ACTION_VSCROLL_START);
                return true;
            case MotionEvent.ACTION_UP:
                inputSender.sendTouchEvent(0, 0, ACTION_VSCROLL_END);
                return true;
            case MotionEvent.ACTION_MOVE:
                int yy = Math.round(event.getY());
                int deltaY =yy - scrollLastY;
                // The sign is inverted, so dragging down sends a negative vertical scroll. As for
                // horizontal scrolls, the pixels not sent are kept for the next move.
                int yi =  - Math.round(deltaY / 3);
                inputSender.sendTouchEvent(0, yi, ACTION_VSCROLL);
                // yi is negated, so subtracting yi * 3 moves the anchor with the finger: dragging
                // down 7 px sends -2 and moves scrollLastY down 6, keeping 1 px for the next
                // event.
                scrollLastY -= yi * 3;
                return true;
        }
        return true;
    }

    private boolean onTouchPadEvent(MotionEvent event) {
        int eventAction = event.getAction();
        // The masked action puts secondary-finger down and up events in none of the cases, so they
        // are ignored while still consumed.
        switch (eventAction & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Touch-down only records the time and position; nothing is sent until the finger
                // moves or lifts.
                touchDownTime = System.currentTimeMillis();
                lastX = Math.round(event.getX());
                lastY = Math.round(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                int newX = Math.round(event.getX());
                int newY = Math.round(event.getY());
                int xValue = newX - lastX;
                int yValue = newY - lastY;
                // Scaled in integer arithmetic, which truncates toward zero: 5 px gives 7, -5
                // gives -7 and 1 gives 1.
                xValue = Math.round(xValue * 3 / 2);
                yValue = Math.round(yValue * 3 / 2);
                Debug.v("Xvalue->" + xValue + ",Yvalue:" + yValue);
                inputSender.sendTouchEvent(xValue, yValue, ACTION_MOVE);
                // The anchor jumps to the full new position, unlike the scroll strips, so the part
                // lost to truncation is not carried over.
                lastX = Math.round(event.getX());
                lastY = Math.round(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                long pressTime = System.currentTimeMillis();
                // A lift within 200 ms of touch-down counts as a tap and sends a left click,
                // however far the finger moved in between.
                if ((pressTime - touchDownTime) < 200) {
                    inputSender.sendTouchEvent(0, 0, ACTION_LEFT_CLICK);
                }
                break;
        }
        return true;
    }

    private boolean onMouseButtonTouch(int id, MotionEvent event, byte buttonType) {
        // Looked up on each event so its pressed state can be set by hand, because this listener
        // consumes the touch before the button handles it.
        View button = rootView.findViewById(id);
        int eventAction = event.getAction();
        switch (eventAction & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                button.setPressed(true);
                buttonPressTime = System.currentTimeMillis();
                // Only the left button sends a press command, at the last pad position.
                if (buttonType == 0) {
                    inputSender.sendTouchEvent(lastX,lastY,ACTION_LMB_DOWN);
                }
                break;
            case MotionEvent.ACTION_UP:
                long pressTime = System.currentTimeMillis();
                // The release command is sent for either button, at the last pad position.
                inputSender.sendTouchEvent(lastX, lastY, ACTION_LMB_UP);
                // A release within 300 ms also sends a click, left for type 0 and right for type
                // 1; a longer hold sends only press and release, so the right button acts only on
                // short presses.
                if ((pressTime - buttonPressTime) < 300) {
                    if (buttonType == 0) {
                        inputSender.sendTouchEvent(0, 0, ACTION_LEFT_CLICK);
                    }else if(buttonType == 1){
                        inputSender.sendTouchEvent(0, 0, ACTION_RIGHT_CLICK);
                    }

                }
                button.setPressed(false);
                break;
        }
        return true;
    }
}
