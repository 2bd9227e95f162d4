/*
 * Supplies three tabs, one per halacha page, with titles read from string resources in the
 * constructor. Each position is passed unchanged to HalachotFragment.newInstance, so tab 0, 1 or 2
 * selects the matching builder.
 */
package com.melleria.sefirathaomer.view.fragments.halachot;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melleria.sefirathaomer.R;

import java.util.ArrayList;
import java.util.List;

public class HalachotPagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount is this list's size, so a title added here without a matching fragment case would
     * show an empty page.
     */
    private List<String> tabTitles = new ArrayList<>();

    public HalachotPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        tabTitles.add(context.getString(R.string.HALACHA_GANTZFRIED_tab_title));
        tabTitles.add(context.getString(R.string.HALACHA_MAKOR_CHAIM_tab_title));
        tabTitles.add(context.getString(R.string.HALACHA_YALKUT_YOSEF_tab_title));
    }

    @Override
    public Fragment getItem(int position) {
        return HalachotFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }
}
