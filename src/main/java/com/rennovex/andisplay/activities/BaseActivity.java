package com.rennovex.andisplay.activities;

/**
 * The same superclass as android.BaseActivity, under the name the receiver-side screens use.
 */
public class BaseActivity extends com.rennovex.andisplay.android.BaseActivity {
}
