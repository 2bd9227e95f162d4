/*
 * Preference that holds a time of day as a string of hour and minute separated by a colon, both in
 * a field and in persisted storage, and opens the time dialog layout. setTime updates the field
 * and the stored value together. The static getHour and getMinute split such a string and are also
 * used when settings code reads a stored custom time.
 */
package com.melleria.sefirathaomer.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.melleria.sefirathaomer.R;

public class TimePickerPreference extends DialogPreference {

    private String time;

    public TimePickerPreference(final Context context) {
        this(context, null);
    }

    public TimePickerPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public TimePickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPositiveButtonText(context.getString(R.string.DialogPreference_set));
        setNegativeButtonText(context.getString(R.string.DialogPreference_cancel));
    }

    public String getTime() {
        return time;
    }

    public void setTime(final String time) {
        this.time = time;
        persistString(time);
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        // Returns the XML default as a string, or null when the attribute is absent.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(final Object defaultValue) {
        // Loads the persisted string, using the field's current value as the fallback, and writes
        // it back through setTime.
        setTime(getPersistedString(time));
    }

    /**
     * Returns the number before the first colon, so "20:30" gives 20; text there that is not an
     * integer makes parseInt throw NumberFormatException.
     */
    public static int getHour(String time) {
        String[] pieces = time.split(":");
        return (Integer.parseInt(pieces[0]));
    }

    /**
     * Returns the number after the first colon, so "9:5" gives 5; a string with no colon leaves
     * pieces with one element, and indexing [1] then throws ArrayIndexOutOfBoundsException.
     */
    public static int getMinute(String time) {
        String[] pieces = time.split(":");
        return (Integer.parseInt(pieces[1]));
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.pref_dialog_time;
    }
}
