/*
 * Puts SettingsFragment in as the whole content view and copies the boolean extra key_admin_mode
 * into its arguments, false when the extra is absent.
 */
package com.rennovex.andisplay.android;

import android.os.Bundle;

/**
 * Hosts SettingsFragment; the extra key_admin_mode decides whether the admin switch is offered.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            Bundle args = new Bundle();
            args.putBoolean("key_admin_mode", getIntent().getBooleanExtra("key_admin_mode", false));
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
