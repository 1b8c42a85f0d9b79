package com.rennovex.andisplay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;

/**
 * Base of the tests that run the app in its host. After each test's own clean-up, the main looper
 * runs what is still posted to it: the host drops it otherwise, and EventBus (one per process)
 * would then wait for that delivery forever and deliver nothing to the main thread in later tests;
 * ButterKnife's click debouncing likewise re-enables clicks there.
 */
public abstract class HostTest {

    @After
    public void runPendingMainThreadWork() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
