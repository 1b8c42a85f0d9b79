/*
 * Drives an on-screen numeric keyboard for one EditText in place of the system soft keyboard.
 * attachEditText must run first: it stores the target field, suppresses the system soft input for
 * it, and calls setupKeyboardView, which loads the layout into the view (after shuffling the digit
 * keys when requested) and installs keyListener. keyListener then edits the field's text at the
 * cursor for digit and delete keys, and it routes the close and done codes to hideKeyboard and the
 * optional listeners. Because keyListener reads editText on every key, no key event may arrive
 * before attachEditText has set it.
 */
package com.rennovex.andisplay.android.cast.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rennovex.quickshare.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class RandomNumberKeyboard {

    // === VARIABLES ===
    private MyKeyBoardView keyboardView;

    private Activity activity;
    private Keyboard keyboard;
    private boolean shuffled;
    private EditText editText;


    // === CONSTRUCTOR ===
    public RandomNumberKeyboard(Activity ownerActivity, boolean shuffled) {
        this.activity = ownerActivity;
        this.shuffled = shuffled;
        this.keyboard = new Keyboard(this.activity, R.xml.keyboardnumber);
        // The view is looked up in the activity's current layout, so the content view must already
        // be set, and the view under this id must be a MyKeyBoardView for the cast to succeed.
        this.keyboardView = (MyKeyBoardView) ownerActivity.findViewById(R.id.keyboard_view);
    }

    /**
     * Takes the keyboard view directly instead of searching the activity for R.id.keyboard_view.
     */
    public RandomNumberKeyboard(Activity ownerActivity, boolean isShuffled, MyKeyBoardView keyboardView) {
        this.activity = ownerActivity;
        this.shuffled = isShuffled;
        this.keyboard = new Keyboard(this.activity, R.xml.keyboardnumber);
        this.keyboardView = keyboardView;
    }

    // === METHODS ===

    public interface OnDoneListener {
        void onDone();
    }

    /**
     * Public and null by default; while it is null, the done key does nothing.
     */
    public OnDoneListener doneListener = null;

    /**
     * Sets the function to call when the "done" key is clicked
     */
    public void setDoneListener(OnDoneListener listener) {
        this.doneListener = listener;
    }


    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Has no setter and is assigned directly; it is called only after the keyboard has been
     * hidden.
     */
    public OnCloseListener closeListener;

    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            // Only the selection start is used, so with a range selected, digits are inserted
            // before it and the selected text stays in place.
            int start = editText.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // The start > 0 check prevents deleting before the first character, and it also
                // skips the case where there is no cursor. For example, with text "123" and the
                // cursor at 2, delete(1, 2) removes "2" and leaves "13".
                if (editable != null && editable.length() > 0 && start > 0) {
                    editable.delete(start - 1,start);
                }
            } else if (primaryCode == -3) { // -3 : close keyboard

                // The view is hidden before the close listener runs, so the listener already sees
                // it gone.
                hideKeyboard();

                OnCloseListener listener = closeListener;

                if (listener != null) {
                    listener.onClose();
                }

            } else if (primaryCode == -4) { // -4 : done
                OnDoneListener listener = doneListener;

                if (listener != null) {
                    listener.onDone();
                }
            } else {
                // Any other code is treated as a character code. For example, 55 inserts "7" at
                // the cursor, which is the code shuffleKeys assigns to the key labelled "7".
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onPress(int i) {

        }

        @Override
        public void onRelease(int i) {
            // do nothing here
        }

        @Override
        public void onText(CharSequence text) {
            // do nothing here
        }

        @Override
        public void swipeLeft() {
            // do nothing here
        }

        @Override
        public void swipeRight() {
            // do nothing here
        }

        @Override
        public void swipeDown() {
            // do nothing here
        }

        @Override
        public void swipeUp() {
            // do nothing here
        }
    };


    /**
     * Returns whether a String is a number
     * @param num
     * @return true is the input is a number, false otherwise
     */
    private boolean isNumericKey(String num) {
        // Uses substring containment, so a label counts as numeric when it appears anywhere in
        // "0123456789": "7" passes, and so does a run such as "45", while "a" fails.
        return "0123456789".contains(num);
    }

    /**
     * Shuffles the key entries on the keyboard
     */
    private void shuffleKeys() {
        // Collects the keys whose label is a digit, in layout order; keys with no label (such as
        // icon keys) are skipped.
        List<Key> keyList = this.keyboard.getKeys();
        List<Key> numericKeyList = new ArrayList<Key>();

        for (int i = 0; i < keyList.size(); i++) {
            if(keyList.get(i).label != null) {
                if (isNumericKey(keyList.get(i).label.toString())) {
                    numericKeyList.add(keyList.get(i));
                }
            }
        }

        int numOfNumericKeys = numericKeyList.size();

        List<KeyEntry> shuffledKeyNumbers = new ArrayList<KeyEntry>();
        List<KeyEntry> keyNumbers = new LinkedList<KeyEntry>();

        // initialize list with available numbers (0 - 9)
        for(int i = 0; i < numOfNumericKeys; i++) {
            // 48 + i is the character code of digit i, so i = 7 gives code 55 and label "7". With
            // ten digit keys, this fills the list with 0 through 9.
            keyNumbers.add(new KeyEntry(48 + i, "" + i)); // 48 is the ASCII code for 0
        }

        // shuffle list by retrieving random index from list of available keys(numbers)
        Random random = new Random();

        for (int i = 0; i < numOfNumericKeys; i++) {
            // Draws without replacement: step i picks uniformly among the n - i entries still left
            // and removes the one picked, so every ordering is equally likely. For n = 3, picking
            // index 1 from [0,1,2] takes 1 and leaves [0,2] for the next draw.
            int nextInt = random.nextInt(numOfNumericKeys - i);

            shuffledKeyNumbers.add(new KeyEntry(keyNumbers.get(nextInt).getCode(), keyNumbers.get(nextInt).getLabel()));
            keyNumbers.remove(nextInt);
        }

        // assign shuffled numbers to numeric key list
        for(int i = 0; i < numericKeyList.size(); i++) {
            // Overwrites the label and the first code of each digit key in place on the shared
            // Keyboard object, so each later call reshuffles the same keys again.
            numericKeyList.get(i).label = shuffledKeyNumbers.get(i).getLabel();
            numericKeyList.get(i).codes[0] = shuffledKeyNumbers.get(i).getCode();
        }

        // finally, update keyboardView with shuffled keys
        this.keyboardView.setKeyboard(keyboard);
    }

    /**
     * Sets up keyboardView.
     */
    public void setupKeyboardView() {
        // These checks let setupKeyboardView run even if either object is missing, re-creating the
        // keyboard from the layout or looking the view up in the activity.
        if (this.keyboard == null) {
            this.keyboard = new Keyboard(this.activity, R.xml.keyboardnumber);
        }
        if (this.keyboardView == null) {
            this.keyboardView = (MyKeyBoardView) this.activity.findViewById(R.id.keyboard_view);
        }

        // Runs on every setup, so when shuffled is set, each attachEditText produces a fresh digit
        // order.
        if (shuffled) {
            shuffleKeys();
        } else {
            keyboardView.setKeyboard(this.keyboard);
        }

        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setVisibility(View.VISIBLE);
        // The listener is installed last, after the keyboard and visibility are in place.
        keyboardView.setOnKeyboardActionListener(keyListener);
    }

    public void attachEditText(EditText editText) {
        this.editText = editText;
        // The application context is used only to obtain the InputMethodManager.
        disableSoftInput(this.activity.getApplicationContext(), editText);
        this.setupKeyboardView();
    }

    public void hideKeyboard() {
        // Only hides the keyboard; setupKeyboardView is what makes it visible again.
        if (keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.GONE);
        }
    }

    public static void disableSoftInput(Context context, EditText editText) {
        // From HONEYCOMB on, setShowSoftInputOnFocus(false) is invoked by reflection so that
        // focusing the field does not bring up the system keyboard. Any failure is printed and
        // then ignored, and the method goes on to hide the soft input anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // On older releases, TYPE_NULL turns off the field's input type instead.
            editText.setInputType(InputType.TYPE_NULL);
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard already shown for the field's window.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
