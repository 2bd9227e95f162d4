/*
 * Preference that holds an integer text size in a field and in persisted storage, and opens the
 * text-size dialog layout with positive and negative button texts taken from string resources.
 * setValue updates the field and the stored value together. The initial value comes from the
 * stored int, falling back to the XML default or to 16.
 */
package com.melleria.sefirathaomer.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.melleria.sefirathaomer.R;

public class TextSizeSeekBarPreference extends DialogPreference {
    /**
     * Default size in sp, also used by the dialog when the stored value is 0 and by other code
     * that reads the text size setting.
     */
    public static final int DEFAULT_TEXT_SIZE = 16;

    /**
     * In-memory copy of the stored size, read by the dialog through getValue.
     */
    private int value;

    public TextSizeSeekBarPreference(final Context context) {
        this(context, null);
    }

    public TextSizeSeekBarPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public TextSizeSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPositiveButtonText(context.getString(R.string.DialogPreference_set));
        setNegativeButtonText(context.getString(R.string.DialogPreference_cancel));
    }

    public int getValue() {
        return value;
    }

    /**
     * Keeps the field and persisted storage in step, so every later getValue matches what was
     * saved.
     */
    public void setValue(final int value) {
        this.value = value;
        persistInt(value);
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        // Reads the XML default as an int and uses 16 when the attribute gives no value.
        return a.getInt(index, DEFAULT_TEXT_SIZE);
    }

    @Override
    protected void onSetInitialValue(final Object defaultValue) {
        // With nothing persisted, defaultValue (the XML default) is stored; otherwise it is null
        // and the persisted size is kept.
        setValue(getPersistedInt(defaultValue == null ? DEFAULT_TEXT_SIZE : (Integer) defaultValue));
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.pref_dialog_text_size;
    }
}
