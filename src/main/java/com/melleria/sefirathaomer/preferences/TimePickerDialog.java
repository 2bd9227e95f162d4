/*
 * Dialog fragment that shows a TimePicker for a TimePickerPreference and writes the picked time
 * back as an hour and minute joined by a colon. onBindDialogView loads the stored time into the
 * picker and follows the device's 12- or 24-hour setting. onDialogClosed builds the string from
 * the picker and saves it through the preference, only on the positive button and only if the
 * change listener accepts it.
 */
package com.melleria.sefirathaomer.preferences;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.melleria.sefirathaomer.R;

public class TimePickerDialog extends PreferenceDialogFragmentCompat {

    private TimePicker picker = null;

    /**
     * The "key" argument lets the base fragment find the preference this dialog edits.
     */
    public static TimePickerDialog newInstance(final String key) {
        TimePickerDialog fragment = new TimePickerDialog();

        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onBindDialogView(@NonNull final View view) {
        super.onBindDialogView(view);
        picker = view.findViewById(R.id.time_picker);
        final DialogPreference preference = getPreference();
        String time = null;
        if(preference instanceof TimePickerPreference) {
            time = ((TimePickerPreference) preference).getTime();
        }
        // With no stored time, the picker keeps its own starting time and hour mode.
        if(time != null) {
            picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
            picker.setCurrentHour(TimePickerPreference.getHour(time));
            picker.setCurrentMinute(TimePickerPreference.getMinute(time));
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Hour (0 to 23) and minute are joined without padding, so 9:05 becomes "9:5"; getHour
            // and getMinute parse that form back with parseInt.
            final String time = picker.getCurrentHour() + ":" + picker.getCurrentMinute();
            final DialogPreference preference = getPreference();
            if (preference instanceof TimePickerPreference) {
                final TimePickerPreference timePickerPreference = ((TimePickerPreference) preference);
                if (timePickerPreference.callChangeListener(time)) {
                    timePickerPreference.setTime(time);
                }
            }
        }
    }
}
