/*
 * Shows a preview text and a seek bar for picking a text size, and writes the chosen size back to
 * a TextSizeSeekBarPreference. newInstance puts the preference key into the fragment arguments.
 * onBindDialogView loads the current size into both views and resizes the preview as the user
 * drags. onDialogClosed stores the bar's value, but only when the positive button closed the
 * dialog. The bar's progress is the size in sp minus 10, and the code applies that offset in both
 * directions.
 */
package com.melleria.sefirathaomer.preferences;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.melleria.sefirathaomer.R;

/**
 *
 * @see TextSizeSeekBarPreference
 */
public class TextSizeSeekBarDialog extends PreferenceDialogFragmentCompat {

    private TextView textView;
    private SeekBar seekBar;

    /**
     * Stores the key under "key" in a one-entry Bundle; the base fragment reads that argument to
     * find the preference that getPreference returns.
     */
    public static TextSizeSeekBarDialog newInstance(final String key) {
        final TextSizeSeekBarDialog fragment = new TextSizeSeekBarDialog();

        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onBindDialogView(@NonNull final View view) {
        super.onBindDialogView(view);
        textView = view.findViewById(R.id.text_view);
        seekBar = view.findViewById(R.id.seek_bar);
        final DialogPreference preference = getPreference();
        if (preference instanceof TextSizeSeekBarPreference) {
            int currTextSize = ((TextSizeSeekBarPreference) preference).getValue();
            // A stored size of 0 counts as unset and is replaced with the default, so the bar then
            // starts at 16 - 10 = 6.
            if (currTextSize==0) {
                currTextSize = TextSizeSeekBarPreference.DEFAULT_TEXT_SIZE;
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currTextSize);
            // the seek bar starts at text size 10
            seekBar.setProgress(currTextSize-10);
        }
        // The listener is attached after the initial setProgress, so loading the stored size does
        // not go through it.
        seekBar.setOnSeekBarChangeListener(
              new SeekBar.OnSeekBarChangeListener() {

                @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user resize the preview; progress p previews at p + 10
                // sp, so 8 shows 18 sp.
                if (fromUser) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress + 10);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    @Override
    public void onDialogClosed(final boolean positiveResult) {
        if (positiveResult) {
            final DialogPreference preference = getPreference();
            if (preference instanceof TextSizeSeekBarPreference) {
                final TextSizeSeekBarPreference textSizePreference = ((TextSizeSeekBarPreference) preference);
                // Reverses the offset used when binding: progress 6 saves 16.
                final int textSize = seekBar.getProgress() + 10;
                // The size is saved only if the preference's change listener accepts it; otherwise
                // the stored value stays as it was.
                if (textSizePreference.callChangeListener(textSize)) {
                    textSizePreference.setValue(textSize);
                }
            }
        }
    }
}
