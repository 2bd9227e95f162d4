package com.melleria.sefirathaomer;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.melleria.sefirathaomer.billing.BillingDataSource;
import com.melleria.sefirathaomer.util.SettingsUtil;

/**
 * The application object named in the manifest. It holds the app's one BillingDataSource and
 * applies the stored theme at every start.
 */
public class MyApplication extends Application {
    /**
     * Read by InfoFragment through the application context. Set in onCreate, so it is in place
     * before any activity or fragment is created.
     */
    public BillingDataSource billingDataSource;

    @Override
    public void onCreate() {
        super.onCreate();

        billingDataSource = new BillingDataSource(this);

        // MainActivity applies the theme only when the setting changes, so the stored choice is
        // applied here, before the first activity is created.
        AppCompatDelegate.setDefaultNightMode(Integer.parseInt(SettingsUtil.getPrefs(this).getString(
                getString(R.string.theme_key), getString(R.string.theme_default_value))));
    }
}
