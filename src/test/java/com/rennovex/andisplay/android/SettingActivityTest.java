/*
 * Opens the settings screen with the admin-mode extra and feeds values to the relay address and
 * port preferences through their change listeners. It then checks what AppSettings reads back, the
 * summary shown, that an empty port keeps the last value, and the version summary.
 */
package com.rennovex.andisplay.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import com.rennovex.andisplay.android.network2.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsVersionAndReadsBackChangedRelayAddress() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent().putExtra("key_admin_mode", true)).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);

        EditTextPreference ip = (EditTextPreference) fragment.findPreference("cast_ip_key");
        EditTextPreference port = (EditTextPreference) fragment.findPreference("cast_port_key");
        // The listeners are called directly rather than through a dialog, so only what they store
        // in AppSettings and show as summary is checked, not the preference's own saved value.
        ip.getOnPreferenceChangeListener().onPreferenceChange(ip, "127.0.0.1");
        port.getOnPreferenceChangeListener().onPreferenceChange(port, "10033");

        assertEquals("127.0.0.1", AppSettings.getConfigCastIp());
        assertEquals(10033, AppSettings.getConfigCastPort());
        assertEquals("127.0.0.1", ip.getSummary());
        // A cleared port field is not taken.
        port.getOnPreferenceChangeListener().onPreferenceChange(port, "");
        assertEquals(10033, AppSettings.getConfigCastPort());
        assertEquals("1.0", fragment.findPreference("version_key").getSummary());
    }
}
