/*
 * Item decoration that spaces a grid evenly by giving each column a share of the horizontal
 * spacing, so every column loses the same width. The column is taken from the adapter position,
 * but from spanCount onward it is computed as if one earlier item took no column. With includeEdge
 * the outer edges and every row bottom get spacing; without it, only gaps between items do.
 */
package com.melleria.sefirathaomer.view.recyclerview.itemdecorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CalendarGridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public CalendarGridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column;
        if (position < spanCount) {
            column = position % spanCount;
        } else {
            // With spanCount 7, position 7 gives column 6 and position 8 gives column 0.
            column = (position - 1) % spanCount; // item column
        }

        if (includeEdge) {
            // With spacing 14 and spanCount 7, column 0 gets left 14, right 2, and column 6 gets
            // left 2, right 14; integer division can round shares down.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // With spacing 14 and spanCount 7, column 0 gets left 0, right 12, and column 6 gets
            // left 12, right 0.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // The first row gets no top gap, leaving spacing only between rows.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
