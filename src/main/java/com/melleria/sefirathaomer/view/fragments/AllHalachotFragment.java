/*
 * Builds a tabbed pager of halachot pages: the adapter supplies the pages through the child
 * fragment manager, the pager opens on the third page with a zoom-out transition, and the tab
 * strip follows the pager.
 */
package com.melleria.sefirathaomer.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.view.fragments.halachot.HalachotPagerAdapter;
import com.melleria.sefirathaomer.view.viewpager.transformer.ZoomOutPageTransformer;
import com.google.android.material.tabs.TabLayout;

public class AllHalachotFragment extends Fragment {
    public static final String TAG = "Halachot Fragment Tag";


    public AllHalachotFragment() {
    }

    public static AllHalachotFragment newInstance() {
        return new AllHalachotFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_halachot, container, false);

        ViewPager viewPager = view.findViewById(R.id.view_pager);
        // Pages live inside this fragment, so they belong to the child fragment manager rather
        // than the activity's.
        HalachotPagerAdapter adapter = new HalachotPagerAdapter(getContext(), getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Index 2 is the third page; ViewPager clamps the index if the adapter has fewer pages.
        viewPager.setCurrentItem(2);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        // Must follow setAdapter; the tabs take their labels from the adapter's page titles and
        // stay in sync with swipes.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }
}
