/*
 * Builds the settings screen from the preferences XML and fills each entry's value and summary
 * from AppSettings. Each entry gets a change listener that writes the new value back to
 * AppSettings and refreshes the summary. Text and switch listeners return true, so the framework
 * also stores the value; the list listeners return false and apply the chosen index themselves.
 * The share-screen mode also enables or disables the frame-rate list, and the admin-mode switch
 * stays only when the fragment arguments set key_admin_mode to true.
 */
package com.rennovex.andisplay.android;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;

import com.rennovex.andisplay.android.network2.AppSettings;
import com.rennovex.quickshare.R;
import com.tencent.bugly.beta.Beta;

import ru.noties.debug.Debug;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Kept as a field so the share-screen listener can enable or disable it after onCreate
     * returns.
     */
    private ListPreference frameRatePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        // Defaults to false, so a fragment created without arguments removes the admin-mode
        // switch.
        boolean isAdminMode =false;
        Bundle bundle = getArguments();
        if(bundle!=null){
            isAdminMode = bundle.getBoolean("key_admin_mode");
        }



        // If reading the version name throws, the exception is printed and the summary stays as
        // declared in the XML; the click handler is still attached.
        Preference versionPref = findPreference(getString(R.string.version_key));
        try {
            String versionName = AppSettings.getVersionName();
            versionPref.setSummary(versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        versionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // 手动检查更新
                Beta.checkUpgrade();
                // Returning false leaves the click unconsumed, so the preference's default
                // handling still runs after the upgrade check starts.
                return false;
            }
        });

        final EditTextPreference deviceNamePref = (EditTextPreference) findPreference(getString(R.string.device_name));
        // Summary and edit text start from the same stored name, so the dialog opens on the
        // current value.
        deviceNamePref.setSummary(AppSettings.getSenderDeviceName());
        deviceNamePref.setText(AppSettings.getSenderDeviceName());
        deviceNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d("Quinn", "Pref " + preference.getKey() + " changed to " + newValue.toString());
                // The name is saved to AppSettings here; returning true lets the framework store
                // it as well.
                AppSettings.setSenderDeviceName(newValue.toString());
                deviceNamePref.setSummary(newValue.toString());
                return true;
            }
        });

        final EditTextPreference castIpPref = (EditTextPreference) findPreference(getString(R.string.cast_ip_key));
        castIpPref.setSummary(AppSettings.getConfigCastIp());
        castIpPref.setText(AppSettings.getConfigCastIp());
        castIpPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d("Quinn", "Pref " + preference.getKey() + " changed to " + newValue.toString());
                AppSettings.setConfigCastIp(newValue.toString());
                castIpPref.setSummary(newValue.toString());
                return true;
            }
        });

        final EditTextPreference castPortPref = (EditTextPreference) findPreference(getString(R.string.cast_port_key));
        // The port is stored as an int, so it is made into a string for the summary and edit text.
        castPortPref.setSummary(AppSettings.getConfigCastPort() + "");
        castPortPref.setText(AppSettings.getConfigCastPort() + "");
        castPortPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d("Quinn", "Pref " + preference.getKey() + " changed to " + newValue.toString());
                // Input that is not an integer, such as 80a or an empty string, is rejected by
                // returning false: nothing is saved and the summary keeps the old port. Input of
                // 8080 is saved and shown.
                try {
                    AppSettings.setConfigCastPort(Integer.parseInt(newValue.toString()));
                } catch (NumberFormatException e) {
                    return false;
                }
                castPortPref.setSummary(newValue.toString());
                return true;
            }
        });



        ListPreference shareScreenPref = (ListPreference) findPreference(getString(R.string.share_screen_mode_key));
        frameRatePref = (ListPreference) findPreference(getString(R.string.frame_rate_key));

        Log.d("Quinn", "PrefUtils.getSolutionMode() :" + AppSettings.getFrameMate());
        Log.d("Quinn", "PrefUtils.getShareScreenMode() :" + AppSettings.getShareScreenMode());

        CharSequence[] shareScreenModeOptions = getResources().getStringArray(R.array.share_screen_mode_options);
        // Modes 1 and 2 select entries 0 and 1 of share_screen_mode_options; mode 1 disables the
        // frame-rate list and mode 2 enables it. Any other stored mode leaves both lists as loaded
        // from XML.
        if (AppSettings.getShareScreenMode() == 1) {
            Log.d("Quinn", "PrefUtils.getShareScreenMode(): " + shareScreenModeOptions[0]);
            shareScreenPref.setSummary(shareScreenModeOptions[0]);
            shareScreenPref.setValueIndex(0);
            frameRatePref.setEnabled(false);

        } else if (AppSettings.getShareScreenMode() == 2) {
            Log.d("Quinn", "PrefUtils.getShareScreenMode(): " + shareScreenModeOptions[1]);
            shareScreenPref.setSummary(shareScreenModeOptions[1]);
            shareScreenPref.setValueIndex(1);

            frameRatePref.setEnabled(true);
        }

        shareScreenPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d("Quinn", "Pref " + preference.getKey() + " changed to " + newValue.toString());
                if (preference instanceof ListPreference) {
                    ListPreference listPref = (ListPreference) preference;
                    CharSequence[] values = listPref.getEntries();
                    // newValue is the entry value string; it is used both to find the entry's
                    // position and, parsed, as the mode number, while the summary shows the entry
                    // label at that position.
                    int index = listPref.findIndexOfValue((String) newValue);
                    int currentMode = Integer.parseInt(newValue.toString());
                    AppSettings.setShareScreenMode(currentMode);

                    preference.setSummary(values[index]);
                    listPref.setValueIndex(index);

                    if (currentMode == 1) {
                        frameRatePref.setEnabled(false);
                    } else if (currentMode == 2) {
                        frameRatePref.setEnabled(true);
                    }


                }
                // Returning false stops the framework from storing the value; setValueIndex above
                // has already applied it, and AppSettings holds the setting.
                return false;
            }
        });

        ListPreference solutionPref = (ListPreference) findPreference(getString(R.string.solution_key));

        Log.d("Quinn", "PrefUtils.getSolutionMode() :" + AppSettings.getSolutionMode());

        // Maps the stored resolution to list positions: 1080 to 0, 720 to 1 and 1 (full screen) to
        // 2. Any other value keeps the XML defaults.
        if (AppSettings.getSolutionMode() == 1080) {
            solutionPref.setSummary("1080P");
            solutionPref.setValueIndex(0);
        } else if (AppSettings.getSolutionMode() == 720) {
            solutionPref.setSummary("720P");
            solutionPref.setValueIndex(1);
        } else if (AppSettings.getSolutionMode() == 1) {
            solutionPref.setSummary(getString(R.string.title_options_full));
            solutionPref.setValueIndex(2);
        }
        solutionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d("Quinn", "Pref " + preference.getKey() + " changed to " + newValue.toString());
                if (preference instanceof ListPreference) {
                    ListPreference listPref = (ListPreference) preference;
                    CharSequence[] values = listPref.getEntries();
                    int index = listPref.findIndexOfValue((String) newValue);

                    // The entry value is stored as a number, so choosing 720 saves 720, which the
                    // checks above map back to position 1.
                    AppSettings.setSolutionMode(Integer.parseInt(newValue.toString()));

                    preference.setSummary(values[index]);
                    listPref.setValueIndex(index);
                }
                return false;
            }
        });

        // Frame rates 30, 20 and 10 map to positions 0, 1 and 2; any other stored rate keeps the
        // XML defaults.
        if (AppSettings.getFrameMate() == 30) {
            frameRatePref.setSummary("30fps");
            frameRatePref.setValueIndex(0);
        } else if (AppSettings.getFrameMate() == 20) {
            frameRatePref.setSummary("20fps");
            frameRatePref.setValueIndex(1);
        } else if (AppSettings.getFrameMate() == 10) {
            frameRatePref.setSummary("10fps");
            frameRatePref.setValueIndex(2);
        }

        frameRatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d("Quinn", "Pref " + preference.getKey() + " changed to " + newValue.toString());
                if (preference instanceof ListPreference) {
                    ListPreference listPref = (ListPreference) preference;
                    CharSequence[] values = listPref.getEntries();
                    int index = listPref.findIndexOfValue((String) newValue);

                    // Stored the same way as the resolution: the entry value parsed to an int, for
                    // example 20 for 20fps.
                    AppSettings.setFrameMate(Integer.parseInt(newValue.toString()));

                    preference.setSummary(values[index]);
                    listPref.setValueIndex(index);

                }
                return false;
            }
        });

        final SwitchPreference autoBluetoothPreference = (SwitchPreference) findPreference(getString(R.string.bluetooth_auto_discovery_key));
        Log.d("Quinn", "PrefUtils.getAutoBluetoothDiscovery() :" + AppSettings.isAutoBluetoothDiscoverySwitch());
        // Set from AppSettings so the switch shows the stored value instead of whatever the
        // framework itself kept.
        if (AppSettings.isAutoBluetoothDiscoverySwitch()) {
            autoBluetoothPreference.setChecked(true);
        } else
            autoBluetoothPreference.setChecked(false);

        autoBluetoothPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Debug.d("Pref " + preference.getKey() + " changed to " + newValue.toString());
                // Switch preferences deliver a Boolean, which this cast unboxes; returning true
                // lets the framework apply the change too.
                boolean isChecked = (boolean) newValue;
                Debug.d("Pref " + preference.getKey() + ",isChecked:" + isChecked);
                autoBluetoothPreference.setChecked(isChecked);
                AppSettings.setAutoBluetoothDiscoverySwitch(isChecked);

                return true;
            }
        });

        final SwitchPreference fillHeightPreference = (SwitchPreference) findPreference(getString(R.string.fill_height_key));
        Log.d("Quinn", "PrefUtils.fillHeightPreference() :" + AppSettings.isFillHeightSwitch());
        // Same pattern as the discovery switch: stored state shown on load, and every toggle
        // written back to AppSettings.
        if (AppSettings.isFillHeightSwitch()) {
            fillHeightPreference.setChecked(true);
        } else
            fillHeightPreference.setChecked(false);

        fillHeightPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Debug.d("Pref " + preference.getKey() + " changed to " + newValue.toString());
                boolean isChecked = (boolean) newValue;
                Debug.d("Pref " + preference.getKey() + ",isChecked:" + isChecked);
                fillHeightPreference.setChecked(isChecked);
                AppSettings.setFillHeightSwitch(isChecked);

                return true;
            }
        });

        final SwitchPreference adminModePreference = (SwitchPreference) findPreference(getString(R.string.admin_mode_key));
        Log.d("Quinn", "PrefUtils.adminModePreference() :" + AppSettings.isAdminModeSwitch());
        // The switch shows the stored admin state even when it is about to be removed below.
        if (AppSettings.isAdminModeSwitch()) {
            adminModePreference.setChecked(true);
        } else
            adminModePreference.setChecked(false);

        Log.d("Quinn","AdminMode:"+ isAdminMode);
        // Outside admin mode the switch is disabled and removed from category_key_admin_mode, so
        // it does not appear; the listener below is still attached to the removed preference.
        if (!isAdminMode){
            adminModePreference.setEnabled(false);
            PreferenceCategory adminCategory = (PreferenceCategory) findPreference("category_key_admin_mode");
            adminCategory.removePreference(adminModePreference);
        }else
            adminModePreference.setEnabled(true);



        adminModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Debug.d("Pref " + preference.getKey() + " changed to " + newValue.toString());
                boolean isChecked = (boolean) newValue;
                Debug.d("Pref " + preference.getKey() + ",isChecked:" + isChecked);
                adminModePreference.setChecked(isChecked);
                // Only reachable while the switch is shown, which needs key_admin_mode set in the
                // fragment arguments.
                AppSettings.setAdminModeSwitch(isChecked);

                return true;
            }
        });

    }

}
