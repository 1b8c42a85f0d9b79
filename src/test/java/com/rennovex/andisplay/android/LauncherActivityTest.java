/*
 * Checks that LauncherActivity's three buttons, taken in layout order, start the PIN keypad, the
 * QR scanner and the home screen respectively.
 */
package com.rennovex.andisplay.android;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.rennovex.andisplay.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void buttonsOpenPinScanAndSearchScreens() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The buttons are the children of the first view inside the content frame, so index i in
        // opened must follow their order on screen.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Class<?>[] opened = {CastSearchActivity.class, ScanActivity.class, MainActivity.class};
        for (int i = 0; i < opened.length; i++) {
            buttons.getChildAt(i).performClick();
            assertEquals(opened[i].getName(), Host.nextStarted().getComponent().getClassName());
        }
    }
}
