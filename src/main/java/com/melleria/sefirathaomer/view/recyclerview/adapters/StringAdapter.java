/*
 * Binds a list of strings to rows of the platform's one-line list item layout, one row per entry.
 * The list is read again at every bind and count.
 */
package com.melleria.sefirathaomer.view.recyclerview.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows each string of a list as one text row. A null entry shows an empty row.
 */
public class StringAdapter extends RecyclerView.Adapter<StringAdapter.ViewHolder> {

    private List<String> strings;

    /**
     * The list is kept as passed, not copied.
     */
    public StringAdapter(List<String> strings) {
        this.strings = strings;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The list is read at bind time, so a change to it shows only in rows bound after the
        // adapter is notified.
        holder.text.setText(strings.get(position));
    }

    @Override
    public int getItemCount() {
        return strings.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView text;

        ViewHolder(View view) {
            super(view);

            // text1 is the TextView of simple_list_item_1. It is looked up once per holder and
            // reused on every bind.
            text = view.findViewById(android.R.id.text1);
        }
    }
}
