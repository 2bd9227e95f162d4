/*
 * RecyclerView that accepts only a GridLayoutManager and gives each child grid layout-animation
 * parameters (row, column, row and column counts), so a GridLayoutAnimationController can stagger
 * items across the grid instead of by plain index. setLayoutManager enforces the manager type, and
 * attachLayoutAnimationParameters reads its span count each time children are laid out with a
 * layout animation.
 */
package com.melleria.sefirathaomer.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridRecyclerView extends RecyclerView {

    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Anything else, including null (instanceof is false for null), is rejected before
        // reaching the base class.
        if (!(layout instanceof GridLayoutManager)) {
            throw new ClassCastException("You should only use a GridLayoutManager with GridRecyclerView.");
        }
        super.setLayoutManager(layout);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {

        // Without an adapter or a grid manager, the base class supplies its default per-index
        // parameters.
        if (getAdapter() != null && getLayoutManager() instanceof GridLayoutManager) {

            GridLayoutAnimationController.AnimationParameters animationParams =
                    (GridLayoutAnimationController.AnimationParameters)params.layoutAnimationParameters;

            // Parameters are reused from the LayoutParams when present, so only the first pass
            // allocates them.
            if (animationParams == null) {
                // If there are no animation parameters, create new once and assign them to
                // the LayoutParams
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }

            int columns = ((GridLayoutManager) getLayoutManager()).getSpanCount();

            // Set up the animation parameters
            animationParams.count = count;
            animationParams.index = index;
            animationParams.columnsCount = columns;
            // Ceiling division: 10 children in 3 columns give (10 + 2) / 3 = 4 rows.
            animationParams.rowsCount = (count + columns - 1) / columns;

            // Cells are counted back from the last child, so the last child sits bottom-right and
            // any short row is the top one, right-aligned; with count 10 and 3 columns, index 0
            // gives inverted 9, column 2, row 0, and index 1 gives column 0, row 1.
            final int invertedIndex = count - 1 - index;
            animationParams.column = columns - 1 - (invertedIndex % columns);
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columns;

        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }
}
