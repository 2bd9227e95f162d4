/*
 * Builds the settings screen from the settings XML and opens a dialog for each dialog preference
 * that is tapped. The project's time picker and text size seek bar preferences get the project's
 * own dialogs, and every other preference gets the dialog of the base class. Both project dialogs
 * are shown under one tag, which is checked first, so only one of them is open at a time.
 */
package com.melleria.sefirathaomer.view.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.preferences.TextSizeSeekBarDialog;
import com.melleria.sefirathaomer.preferences.TextSizeSeekBarPreference;
import com.melleria.sefirathaomer.preferences.TimePickerDialog;
import com.melleria.sefirathaomer.preferences.TimePickerPreference;

/**
 * Shows the settings screen. The project's own dialog preferences get their own dialogs here.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Used by both project dialogs. The duplicate check looks up only this tag.
     */
    private static final String DIALOG_TAG = "Settings Dialog Tag";

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A null rootKey loads the whole hierarchy of the resource.
        setPreferencesFromResource(R.xml.settings, rootKey);
    }

    @Override
    public void onDisplayPreferenceDialog(@NonNull Preference preference) {
        // A second tap while a dialog is showing opens no second dialog.
        if (getParentFragmentManager().findFragmentByTag(DIALOG_TAG) != null)
            return;

        // Stays null for a preference of neither project type, which then goes to the base class
        // below.
        DialogFragment dialogFragment = null;
        if (preference instanceof TimePickerPreference) {
            dialogFragment = TimePickerDialog.newInstance(preference.getKey());
        } else if (preference instanceof TextSizeSeekBarPreference) {
            dialogFragment = TextSizeSeekBarDialog.newInstance(preference.getKey());
        }

        if (dialogFragment != null) {
            // The dialogs find their preference by key through their target fragment.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), DIALOG_TAG);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
