package com.melleria.sefirathaomer.view.viewpager.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks and fades a page as it moves away from the centre. A page is scaled around its edge
 * that faces the centre, so neighbouring pages stay side by side.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    // Size and opacity of a page that is one full page away from the centre.
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    /**
     * Position is 0 for the centred page, -1 one page to the left and 1 one page to the right.
     */
    @Override
    public void transformPage(@NonNull View page, float position) {
        // Pages further than one page away are off screen and keep the one-page look.
        float distance = Math.min(1, Math.abs(position));
        float scale = 1 - distance * (1 - MIN_SCALE);
        float alpha = 1 - distance * (1 - MIN_ALPHA);

        // A page left of the centre keeps its right edge in place, one to the right its left edge.
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight() / 2f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(alpha);
    }
}
