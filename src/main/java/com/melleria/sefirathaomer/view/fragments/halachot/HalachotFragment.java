/*
 * Builds one page of halacha text at runtime by adding TextViews to the LinearLayout inflated from
 * fragment_halachot, choosing one of three content sets by the page index passed in the arguments.
 * newInstance stores that index; onCreate reads it back and calls initParams, which fills the
 * text-size and layout-parameter fields that every builder reads, so initParams has to run before
 * onCreateView. onCreateView dispatches on the index to a builder that adds a centred bold title
 * and subtitle, then passes parallel lists of header and body string resource ids to setHalachot,
 * which renders each pair as an underlined bold header over a body paragraph. When the punctuation
 * setting is off, headers, bodies, middle titles and two of the three subtitles have every match
 * of the SettingsUtil regex removed before display.
 */
package com.melleria.sefirathaomer.view.fragments.halachot;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.util.SettingsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are added to the layout in the order the builder methods call addView, so the reading
 * order on screen is the call order in each builder.
 */
public class HalachotFragment extends Fragment {

    /**
     * Bundle key written by newInstance and read by onCreate; the values 0, 1 and 2 select a
     * builder in onCreateView, and any other value leaves the inflated layout with no added views.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;

    /**
     * Plain numbers that setTextSize reads as sp, derived from dp dimensions in initParams; they
     * are read only after onCreate has filled them.
     */
    private float titleTextSize;
    private float secondaryTitleTextSize;
    private float bodyTextSize;
    private float headerTextSize;

    /**
     * One instance of each kind is passed to every addView of that kind, so a change to any of
     * these objects affects all the views that share it.
     */
    private LinearLayout.LayoutParams titleParams;
    private LinearLayout.LayoutParams headerTvParams;
    private LinearLayout.LayoutParams bodyTvParams;

    /**
     * The page index travels in the argument bundle rather than a constructor parameter, so the
     * fragment manager can recreate the fragment with the same index from its saved arguments.
     */
    public static HalachotFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        HalachotFragment fragment = new HalachotFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when no bundle was set, so a fragment built with the bare
        // constructor and without newInstance fails here.
        mPage = getArguments().getInt(ARG_PAGE);
        // Runs in onCreate, where the fragment is attached and getResources is available, and
        // before onCreateView reads the fields this call fills.
        initParams();
    }

    /**
     * Pixel dimensions are divided by density to get the plain number back. setTextSize(float)
     * reads that number as sp. Example: a 20dp size at density 2.0 is 40px from getDimension, 40 /
     * 2 = 20, and this renders as 20sp. Margins stay in pixels, as setMargins takes them.
     */
    private void initParams() {
        final float scale = getResources().getDisplayMetrics().density;

        titleTextSize = getResources().getDimension(R.dimen.HalachotFragment_title_text_size) / scale;
        secondaryTitleTextSize = getResources().getDimension(R.dimen.HalachotFragment_secondary_title_text_size) / scale;
        bodyTextSize = getResources().getDimension(R.dimen.HalachotFragment_text_size) / scale;
        headerTextSize = getResources().getDimension(R.dimen.HalachotFragment_paragraph_header_text_size) / scale;

        // These stay in pixels; the int casts below truncate, so a 10.5px margin becomes 10px.
        final float marginTop = getResources().getDimension(R.dimen.HalachotFragment_textviews_margin_top);
        final float headerMarginRight = getResources().getDimension(R.dimen.HalachotFragment_headers_margin_right);
        final float bodyMarginRight = getResources().getDimension(R.dimen.HalachotFragment_textviews_body_margin_right);

        titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // layout gravity positions the title view itself inside the LinearLayout, while setGravity
        // in the builders centres the text inside that view.
        titleParams.setMargins(0, (int) marginTop, 0, 0);
        titleParams.gravity = Gravity.CENTER;
        headerTvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Headers and bodies share the top margin but use separate right margins, so body
        // paragraphs can be indented differently from their headers.
        headerTvParams.setMargins(0, (int) marginTop, (int) headerMarginRight, 0);
        // RIGHT rather than END keeps headers and bodies on the right edge whatever the layout
        // direction.
        headerTvParams.gravity = Gravity.RIGHT;
        bodyTvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyTvParams.setMargins(0, (int) marginTop, (int) bodyMarginRight, 0);
        bodyTvParams.gravity = Gravity.RIGHT;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_halachot, container, false);

        LinearLayout layout = view.findViewById(R.id.halachot_layout);

        // mPage is fixed for the fragment's life, so each recreation of the view runs the same
        // builder again on the newly inflated layout.
        switch (mPage) {
            case 0:
                setGantzfriedHalachot(layout);
                break;
            case 1:
                setMakorChaimHalachot(layout);
                break;
            case 2:
                setYalkutYosefHalachot(layout);
                break;
        }

        return view;
    }

    /**
     * Adds the title and subtitle, then eleven header and body pairs numbered 1 to 11, all
     * rendered in one setHalachot call.
     */
    private void setGantzfriedHalachot(LinearLayout layout) {

        TextView titleTv = new TextView(getActivity());
        titleTv.setText(getActivity().getString(R.string.HALACHA_GANTZFRIED_title));
        titleTv.setTextSize(titleTextSize);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.primaryTextColor));
        // With a null typeface, the two-argument setTypeface picks the default family in its bold
        // style.
        titleTv.setTypeface(null, Typeface.BOLD);
        layout.addView(titleTv, titleParams);

        TextView secondaryTitleTv = new TextView(getActivity());
        String secondaryTitle = getActivity().getString(R.string.HALACHA_GANTZFRIED_secondary_title);
        // When the setting is off, every match of the regex is replaced with an empty string; the
        // main title above is shown as it is in either case.
        secondaryTitle = SettingsUtil.getIsShowingPunctuation(getActivity()) ? secondaryTitle : secondaryTitle.replaceAll(SettingsUtil.getEscapeCharacterRegex(), "");
        secondaryTitleTv.setText(secondaryTitle);
        secondaryTitleTv.setTextSize(secondaryTitleTextSize);
        secondaryTitleTv.setGravity(Gravity.CENTER);
        secondaryTitleTv.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.primaryTextColor));
        secondaryTitleTv.setTypeface(null, Typeface.BOLD);
        layout.addView(secondaryTitleTv, titleParams);

        // Parallel lists: index i of the headers goes with index i of the bodies, and setHalachot
        // loops over the header count, so the bodies list has to be at least as long.
        List<Integer> listHeaders = new ArrayList<>();
        List<Integer> listBodies = new ArrayList<>();

        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_1);
        listBodies.add(R.string.HALACHA_GANTZFRIED_1);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_2);
        listBodies.add(R.string.HALACHA_GANTZFRIED_2);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_3);
        listBodies.add(R.string.HALACHA_GANTZFRIED_3);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_4);
        listBodies.add(R.string.HALACHA_GANTZFRIED_4);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_5);
        listBodies.add(R.string.HALACHA_GANTZFRIED_5);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_6);
        listBodies.add(R.string.HALACHA_GANTZFRIED_6);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_7);
        listBodies.add(R.string.HALACHA_GANTZFRIED_7);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_8);
        listBodies.add(R.string.HALACHA_GANTZFRIED_8);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_9);
        listBodies.add(R.string.HALACHA_GANTZFRIED_9);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_10);
        listBodies.add(R.string.HALACHA_GANTZFRIED_10);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_11);
        listBodies.add(R.string.HALACHA_GANTZFRIED_11);

        setHalachot(layout, listHeaders, listBodies);
    }

    /**
     * Lays out four sections, each a middle title followed by its own batch of pairs; the
     * numbering starts at paragraph 3 and runs to 12 across the batches (3 to 7, 8 and 9, 10 and
     * 11, then 12).
     */
    private void setMakorChaimHalachot(LinearLayout layout) {

        TextView titleTv = new TextView(getActivity());
        titleTv.setText(getActivity().getString(R.string.HALACHA_MAKOR_CHAIM_title));
        titleTv.setTextSize(titleTextSize);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.primaryTextColor));
        titleTv.setTypeface(null, Typeface.BOLD);
        layout.addView(titleTv, titleParams);

        TextView secondaryTitleTv = new TextView(getActivity());
        String secondaryTitle = getActivity().getString(R.string.HALACHA_MAKOR_CHAIM_secondary_title);
        secondaryTitle = SettingsUtil.getIsShowingPunctuation(getActivity()) ? secondaryTitle : secondaryTitle.replaceAll(SettingsUtil.getEscapeCharacterRegex(), "");
        secondaryTitleTv.setText(secondaryTitle);
        secondaryTitleTv.setTextSize(secondaryTitleTextSize);
        secondaryTitleTv.setGravity(Gravity.CENTER);
        secondaryTitleTv.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.primaryTextColor));
        secondaryTitleTv.setTypeface(null, Typeface.BOLD);
        layout.addView(secondaryTitleTv, titleParams);

        List<Integer> listHeaders = new ArrayList<>();
        List<Integer> listBodies = new ArrayList<>();

        // The middle title is appended before its batch is rendered, which is what places it above
        // those paragraphs.
        setMiddleTitle(layout, R.string.HALACHA_MAKOR_CHAIM_mid_title_1);

        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_3);
        listBodies.add(R.string.HALACHA_MAKOR_CHAIM_3);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_4);
        listBodies.add(R.string.HALACHA_MAKOR_CHAIM_4);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_5);
        listBodies.add(R.string.HALACHA_MAKOR_CHAIM_5);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_6);
        listBodies.add(R.string.HALACHA_MAKOR_CHAIM_6);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_7);
        listBodies.add(R.string.HALACHA_MAKOR_CHAIM_7);

        setHalachot(layout, listHeaders, listBodies);

        // The lists are reused between batches; without clearing them, the next setHalachot call
        // would render the earlier pairs a second time.
        listHeaders.clear();
        listBodies.clear();

        setMiddleTitle(layout, R.string.HALACHA_MAKOR_CHAIM_mid_title_2);

        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_8);
        listBodies.add(R.string.HALACHA_MAKOR_CHAIM_8);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_9);
        listBodies.add(R.string.HALACHA_MAKOR_CHAIM_9);

        setHalachot(layout, listHeaders, listBodies);

        listHeaders.clear();
        listBodies.clear();

        setMiddleTitle(layout, R.string.HALACHA_MAKOR_CHAIM_mid_title_3);

        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_10);
        listBodies.add(R.string.HALACHA_MAKOR_CHAIM_10);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_11);
        listBodies.add(R.string.HALACHA_MAKOR_CHAIM_11);

        setHalachot(layout, listHeaders, listBodies);

        listHeaders.clear();
        listBodies.clear();

        setMiddleTitle(layout, R.string.HALACHA_MAKOR_CHAIM_mid_title_4);

        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_12);
        listBodies.add(R.string.HALACHA_MAKOR_CHAIM_12);

        setHalachot(layout, listHeaders, listBodies);
    }

    /**
     * Adds a centred, non-bold section heading with the same punctuation stripping as the
     * paragraphs, using titleParams so it gets the shared top margin and centre layout gravity.
     */
    private void setMiddleTitle(LinearLayout layout, int strResId) {
        TextView titleTv = new TextView(getActivity());
        String title = getString(strResId);
        title = SettingsUtil.getIsShowingPunctuation(getActivity()) ? title : title.replaceAll(SettingsUtil.getEscapeCharacterRegex(), "");
        titleTv.setText(title);
        // One sp smaller than the body text, for example a body size of 16 gives a heading size of
        // 15.
        titleTv.setTextSize(bodyTextSize - 1);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.primaryTextColor));
        // The padding is in raw pixels and is not scaled by density, so 10px is 5dp on a density
        // 2.0 screen and 3.33dp at density 3.0.
        titleTv.setPadding(0, 10, 0, 0);
        layout.addView(titleTv, titleParams);
    }

    /**
     * Adds the title and subtitle, then forty-three header and body pairs numbered 1 to 43, all
     * rendered in one setHalachot call.
     */
    private void setYalkutYosefHalachot(LinearLayout layout) {

        TextView titleTv = new TextView(getActivity());
        titleTv.setText(getActivity().getString(R.string.HALACHA_YALKUT_YOSEF_title));
        titleTv.setTextSize(titleTextSize);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.primaryTextColor));
        titleTv.setTypeface(null, Typeface.BOLD);
        layout.addView(titleTv, titleParams);

        TextView secondaryTitleTv = new TextView(getActivity());
        // This subtitle is set as it is, without the punctuation stripping applied to the
        // subtitles of the other two pages.
        secondaryTitleTv.setText(getActivity().getString(R.string.HALACHA_YALKUT_YOSEF_secondary_title));
        secondaryTitleTv.setTextSize(secondaryTitleTextSize);
        secondaryTitleTv.setGravity(Gravity.CENTER);
        secondaryTitleTv.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.primaryTextColor));
        secondaryTitleTv.setTypeface(null, Typeface.BOLD);
        layout.addView(secondaryTitleTv, titleParams);

        List<Integer> listHeaders = new ArrayList<>();
        List<Integer> listBodies = new ArrayList<>();

        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_1);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_1);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_2);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_2);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_3);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_3);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_4);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_4);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_5);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_5);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_6);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_6);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_7);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_7);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_8);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_8);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_9);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_9);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_10);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_10);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_11);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_11);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_12);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_12);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_13);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_13);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_14);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_14);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_15);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_15);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_16);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_16);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_17);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_17);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_18);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_18);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_19);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_19);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_20);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_20);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_21);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_21);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_22);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_22);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_23);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_23);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_24);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_24);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_25);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_25);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_26);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_26);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_27);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_27);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_28);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_28);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_29);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_29);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_30);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_30);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_31);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_31);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_32);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_32);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_33);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_33);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_34);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_34);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_35);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_35);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_36);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_36);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_37);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_37);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_38);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_38);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_39);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_39);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_40);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_40);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_41);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_41);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_42);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_42);
        listHeaders.add(R.string.HALACHA_ALL_PARAGRAPH_43);
        listBodies.add(R.string.HALACHA_YALKUT_YOSEF_43);

        setHalachot(layout, listHeaders, listBodies);
    }

    /**
     * For each index, looks up the header and body strings, strips them when punctuation is
     * hidden, and appends the header view and then the body view, so every header sits directly
     * above its own paragraph.
     */
    private void setHalachot(LinearLayout layout, List<Integer> listHeaders, List<Integer> listBodies) {
        for (int i = 0; i < listHeaders.size(); i++) {
            String strHeader = getActivity().getString(listHeaders.get(i));
            String strParagraph = getActivity().getString(listBodies.get(i));

            // The setting is read again on each pass of the loop, and the header and the body are
            // always stripped together.
            if (!SettingsUtil.getIsShowingPunctuation(getActivity())) {
                strHeader = strHeader.replaceAll(SettingsUtil.getEscapeCharacterRegex(), "");
                strParagraph = strParagraph.replaceAll(SettingsUtil.getEscapeCharacterRegex(), "");
            }

            TextView tvHeader = new TextView(getActivity());
            tvHeader.setText(strHeader);
            tvHeader.setGravity(Gravity.RIGHT);
            tvHeader.setTextSize(headerTextSize);
            tvHeader.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.primaryTextColor));
            tvHeader.setTypeface(null, Typeface.BOLD);
            // OR-ing the flag keeps the paint flags the TextView already has and only adds the
            // underline.
            tvHeader.setPaintFlags(tvHeader.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            layout.addView(tvHeader, headerTvParams);

            TextView tvParagraph = new TextView(getActivity());
            tvParagraph.setText(strParagraph);
            tvParagraph.setGravity(Gravity.RIGHT);
            // Bodies use secondaryTextColor while headers and titles use primaryTextColor, which
            // sets them apart visually.
            tvParagraph.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.secondaryTextColor));
            tvParagraph.setTextSize(bodyTextSize);
            layout.addView(tvParagraph, bodyTvParams);
        }
    }
}
