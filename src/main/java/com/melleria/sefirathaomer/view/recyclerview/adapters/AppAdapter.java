/*
 * Adapter that shows a list of apps, each row with an image, a name and a description inflated
 * from adapter_apps. getApps builds a new fixed list of three AppModel entries, in the order they
 * are added, which a caller passes to the constructor. The adapter keeps that list reference, so
 * binding, getItemCount and getApp all read the same list. getApp maps a clicked position back to
 * its model, giving access to appPackageName, which is not shown in the row.
 */
package com.melleria.sefirathaomer.view.recyclerview.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.model.AppModel;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

    private List<AppModel> apps;

    /**
     * Each call allocates fresh models and a fresh list, so callers never share instances between
     * calls.
     */
    public static List<AppModel> getApps() {

        List<AppModel> result = new ArrayList<>();

        AppModel crosswords = new AppModel();
        crosswords.name = "התשחץ שלי";
        crosswords.desc = "אפליקציית התשחצים המובילה בישראל!";
        crosswords.imgResId = R.drawable.crosswords_heb;
        crosswords.appPackageName = "com.example.crosswordsheb";

        AppModel crosswordsKids = new AppModel();
        crosswordsKids.name = "התשחץ שלי לילדים";
        crosswordsKids.desc = "אפליקציית תשחצים לילדים";
        crosswordsKids.imgResId = R.drawable.crosswords_heb_kids;
        crosswordsKids.appPackageName = "com.example.crosswordsheb.kids";

        AppModel arrowords = new AppModel();
        arrowords.name = "My Arrowords";
        arrowords.desc = "אפליקציית תשחצים באנגלית";
        arrowords.imgResId = R.drawable.arrowords;
        arrowords.appPackageName = "com.example.arrowords";

        result.add(crosswords);
        result.add(crosswordsKids);
        result.add(arrowords);

        return result;
    }

    public AppAdapter(List<AppModel> apps) {
        this.apps = apps;
    }

    /**
     * Position must be within 0..size-1, or List.get throws IndexOutOfBoundsException.
     */
    public AppModel getApp(int position) {
        return apps.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_apps, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppModel app = apps.get(position);

        holder.img.setImageResource(app.imgResId);
        holder.name.setText(app.name);
        holder.desc.setText(app.desc);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Holds the three views found once per inflated row, so rebinding a recycled row skips the
     * view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView name;
        TextView desc;

        ViewHolder(View view) {
            super(view);

            img = view.findViewById(R.id.img);
            name = view.findViewById(R.id.name);
            desc = view.findViewById(R.id.desc);
        }
    }
}
