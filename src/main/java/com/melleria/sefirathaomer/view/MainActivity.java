/*
 * Hosts the app's main screen: a bottom navigation bar swaps one fragment at a time into the main
 * container, reusing a fragment already held under its tag or creating a new one. onCreate
 * rewrites one stored notification-time value, selects the bracha tab on a fresh start, asks for
 * the alarm permission, and offers to open the notification settings when notifications are off.
 * onResume reschedules the notification and widget alarms each time the screen returns. Theme
 * changes in the default preferences are applied through the preference listener, which is
 * registered in onCreate and removed in onDestroy.
 */
package com.melleria.sefirathaomer.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.util.SettingsUtil;
import com.melleria.sefirathaomer.view.fragments.AllHalachotFragment;
import com.melleria.sefirathaomer.view.fragments.BrachaFragment;
import com.melleria.sefirathaomer.view.fragments.InfoFragment;
import com.melleria.sefirathaomer.view.fragments.SettingsFragment;
import com.melleria.sefirathaomer.view.fragments.TimesFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Listens for preference changes so a theme change applies at once; the registration in onCreate
 * must be matched by the removal in onDestroy.
 */
public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Boolean intent extra; when onNewIntent sees it set, the bracha tab is shown.
     */
    public static final String NOTIFICATION_EXTRA = "notify_extra";
    private BottomNavigationView bottomNavigationView;

    /**
     * Request code that ties the permission request in onCreate to its answer in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_REQUEST_SET_ALARM = 1532616;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        // Keeps the display on for as long as this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        SharedPreferences sharedPref = SettingsUtil.getPrefs(this);
        // Reads with AFTER5MIN as the default; only a stored "ATOUTOFSTARS" is rewritten to
        // "AFTER5MIN", and any other value is left unchanged.
        String currOption = sharedPref.getString(getString(R.string.notification_time_settings), SettingsUtil.NotificationTime.AFTER5MIN.toString());
        if(currOption.equals("ATOUTOFSTARS")) {
            SettingsUtil.getPrefs(this).edit().putString(getString(R.string.notification_time_settings), "AFTER5MIN").apply();
        }

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomItemSelectedListener());

        // Selecting the item fires BottomItemSelectedListener, which commits the fragment; after a
        // recreation the fragment manager restores the shown fragment, so this step is skipped.
        if(savedInstanceState == null) {
            // select the default tab
            bottomNavigationView.setSelectedItemId(R.id.action_bracha);
        }

        // Only asks when the permission is missing; the outcome arrives in
        // onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.SET_ALARM) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SET_ALARM}, MY_PERMISSION_REQUEST_SET_ALARM);
        }

        // Runs on every onCreate, so the dialog shows again after each recreation while
        // notifications stay off.
        if(!NotificationManagerCompat.from(this).areNotificationsEnabled()) {

            // One listener serves both buttons; only the positive button opens settings, and the
            // negative one just lets the dialog close.
            DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent();
                    // Both the app_package/app_uid pair and the EXTRA_APP_PACKAGE key are
                    // supplied, so the settings screen can identify this app whichever extras it
                    // reads.
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", MainActivity.this.getPackageName());
                    intent.putExtra("app_uid", MainActivity.this.getApplicationInfo().uid);
                    intent.putExtra("android.provider.extra.APP_PACKAGE", MainActivity.this.getPackageName());
                    MainActivity.this.startActivity(intent);
                }
            };

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(R.string.notification_dialog_title)
                   .setMessage(R.string.notification_dialog_body)
                   .setPositiveButton(R.string.notification_dialog_ok, onClickListener)
                   .setNegativeButton(R.string.notification_dialog_cancel, onClickListener)
                   .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reschedules both alarms on every return to the foreground, so they follow any settings
        // changed meanwhile.
        SettingsUtil.scheduleNotificationAlarm(this);
        SettingsUtil.scheduleWidgetAlarm(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents delivered to the running instance land here; a missing extra reads as false and
        // leaves the current tab alone.
        if(intent.getBooleanExtra(NOTIFICATION_EXTRA, false)) {
            bottomNavigationView.setSelectedItemId(R.id.action_bracha);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only this activity's own request code is handled; a cancelled request gives an empty
        // grantResults, which counts as a denial and shows the toast.
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_SET_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.set_alarm_permission_denied, Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The stored theme value must be a numeric string holding a night-mode constant; when
        // absent, the default from resources is parsed.
        if (key.equals(getString(R.string.theme_key))) {
            AppCompatDelegate.setDefaultNightMode(Integer.parseInt(sharedPreferences.getString(key, getResources().getString(R.string.theme_default_value))));
        }
    }

    /**
     * Performs the tab switch: picks the slide direction, finds or creates the fragment for the
     * tapped item, and commits a replace into the main container.
     */
    private class BottomItemSelectedListener implements BottomNavigationView.OnNavigationItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Reselecting the current tab does nothing, except bracha when no BrachaFragment
            // exists yet, so the selection in onCreate still loads the first fragment even if
            // bracha is already the selected item.
            if(item.getItemId() == bottomNavigationView.getSelectedItemId()) {
                if(item.getItemId() != R.id.action_bracha || getSupportFragmentManager().findFragmentByTag(BrachaFragment.TAG) != null)
                    return true;
            }

            Fragment fragment = null;

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // The listener runs before the selection changes, so getSelectedItemId is still the
            // old tab; e.g. moving from order 0 to order 2 uses the slide_in_left set, and moving
            // back uses slide_in_right.
            if(item.getOrder() > bottomNavigationView.getMenu().findItem(bottomNavigationView.getSelectedItemId()).getOrder()) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
            }

            // Each branch reuses the fragment already held under its tag or makes a new one, and
            // replaces with that same tag so the next lookup finds it.
            if(item.getItemId() == R.id.action_bracha) {
                fragment = getSupportFragmentManager().findFragmentByTag(BrachaFragment.TAG);
                if(fragment == null)
                    fragment = BrachaFragment.newInstance();

                fragmentTransaction.replace(R.id.main_fragment, fragment, BrachaFragment.TAG);

            } else if (item.getItemId() == R.id.action_halacha) {
                fragment = getSupportFragmentManager().findFragmentByTag(AllHalachotFragment.TAG);
                if(fragment == null)
                    fragment = AllHalachotFragment.newInstance();

                fragmentTransaction.replace(R.id.main_fragment, fragment, AllHalachotFragment.TAG);

            } else if (item.getItemId() == R.id.action_calendar) {
                fragment = getSupportFragmentManager().findFragmentByTag(TimesFragment.TAG);
                if(fragment == null)
                    fragment = TimesFragment.newInstance();

                fragmentTransaction.replace(R.id.main_fragment, fragment, TimesFragment.TAG);

            } else if (item.getItemId() == R.id.action_settings) {
                // The settings tag is a literal that must match the one used in the replace below,
                // or a new fragment is built every time.
                fragment = getSupportFragmentManager().findFragmentByTag("Settings Fragment Tag");
                if(fragment == null)
                    fragment = SettingsFragment.newInstance();

                fragmentTransaction.replace(R.id.main_fragment, fragment, "Settings Fragment Tag");

            } else if (item.getItemId() == R.id.action_info) {
                fragment = getSupportFragmentManager().findFragmentByTag(InfoFragment.TAG);
                if(fragment == null)
                    fragment = InfoFragment.newInstance();

                fragmentTransaction.replace(R.id.main_fragment, fragment, InfoFragment.TAG);

            }

            // An unknown item leaves fragment null; the transaction is then never committed and
            // false keeps the old selection.
            if(fragment != null) {
                // commitAllowingStateLoss lets a switch from onNewIntent run after the state was
                // saved without throwing, at the risk that this change is not restored.
                fragmentTransaction.setReorderingAllowed(true).commitAllowingStateLoss();
                return true;
            }

            return false;
        }
    }
}
