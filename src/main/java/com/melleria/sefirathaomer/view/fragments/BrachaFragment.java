/*
 * A fragment that shows the counting text for one day of the Omer, built as a stack of paragraphs
 * in a LinearLayout according to the nosach chosen in settings. onResume reads settings and sets
 * two days: curDay, which is today's day for the stored location, and curShownDay, the day on
 * screen. It then renders through setBracha. That method is also the one render path used by the
 * next and previous buttons and by the once-per-second timer. The timer resets the view to today
 * when the Omer day changes. Around the text, the fragment offers a "counted" button that records
 * the day's status, a night-mode toggle and a share action.
 */
package com.melleria.sefirathaomer.view.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.melleria.sefirathaomer.DayTimerRunnable;
import com.melleria.sefirathaomer.OmerDay;
import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.model.Status;
import com.melleria.sefirathaomer.preferences.TextSizeSeekBarPreference;
import com.melleria.sefirathaomer.util.SettingsUtil;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BrachaFragment extends Fragment {
    public static final String TAG = "Bracha Fragment Tag";
    private int titleTextColor;
    private int textColor;
    /**
     * Holds the preference default until initColors replaces it with the user's size in
     * onCreateView. Each paragraph size is an offset from this value, such as textSize - 4 up to
     * textSize + 1.
     */
    private int textSize = TextSizeSeekBarPreference.DEFAULT_TEXT_SIZE;
    private int primaryHighlightColor;
    private int secondaryHighlightColor;

    /**
     * Set in onResume from settings. Every later render passes it to setBracha, so a nosach change
     * takes effect on the next resume.
     */
    private SettingsUtil.Nosach curNosach;
    private OmerDay curDay;
    private OmerDay curShownDay;
    /**
     * These three flags are read once per onResume. They decide whether the image or the text form
     * of Lamenazeach is used, and whether Aleinu and Shir Lamaalot are added at all.
     */
    private boolean lamenazeachFlag;
    private boolean aleinuFlag;
    private boolean shirLamaalotFlag;

    private TextView curDayTv;

    private TextView brachaNosachHeaderTv;
    private TextView brachaSummaryHeaderTv;
    private TextView brachaDateHeaderTv;
    private TextView brachaDayTimerHeaderTv;
    private LinearLayout brachaLayout;
    /**
     * Shared layout params for most added views. Ana Bekoach builds its own params with different
     * side margins.
     */
    private LinearLayout.LayoutParams tvParams;
    private Button brachaCountingBtn;
    /**
     * Posts dayTimerRunnable on the main thread. onStop removes it by the same reference, so the
     * runnable must stay this single instance.
     */
    private Handler mHandler;
    private DayTimerRunnable dayTimerRunnable;
    private ImageButton lightBtn;


    /**
     * The 22 Hebrew letters plus the five final forms. The Lamenazeach highlight treats only these
     * as letters, so vowel points and other marks count as non-letters.
     */
    private final Character[] HEB_CHARS = {'א', 'ב', 'ג', 'ד', 'ה', 'ו', 'ז', 'ח', 'ט', 'י', 'כ', 'ל', 'מ', 'נ', 'ס', 'ע', 'פ', 'צ', 'ק', 'ר', 'ש', 'ת', 'ץ', 'ף', 'ך', 'ן', 'ם'};

    public BrachaFragment() {
        // Required empty public constructor
    }

    public static BrachaFragment newInstance() {
        return new BrachaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bracha, container, false);

        // Must run before any setBracha call, because every paragraph reads textColor and
        // textSize.
        initColors(view);

        curDayTv = view.findViewById(R.id.cur_day_tv);

        brachaNosachHeaderTv = view.findViewById(R.id.bracha_nosach_header);
        brachaSummaryHeaderTv = view.findViewById(R.id.bracha_summary_header);
        brachaDateHeaderTv = view.findViewById(R.id.bracha_date_header);
        brachaDayTimerHeaderTv = view.findViewById(R.id.bracha_day_timer_header);
        brachaLayout = view.findViewById(R.id.bracha_linear_layout);
        brachaCountingBtn = view.findViewById(R.id.bracha_counting_btn);
        lightBtn = view.findViewById(R.id.light_btn);
        // The icon shows the mode the button switches to, not the current one.
        if (getResources().getBoolean(R.bool.isNightModeOn)) lightBtn.setImageResource(R.drawable.turn_on_lights_button);
        else lightBtn.setImageResource(R.drawable.turn_off_lights_button);

        brachaCountingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brachaCountedButtonClicked();
            }
        });

        tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(20, 10, 20, 0);

        mHandler = new Handler();
        // Each tick runs the base runnable on the header TextView and reschedules itself 1000 ms
        // later. It then rebuilds today's OmerDay from the current location. When the day number
        // differs from curDay, both curDay and curShownDay jump to the new day and the page is
        // redrawn, which also discards any day the user had browsed to.
        dayTimerRunnable = new DayTimerRunnable(getContext(), brachaDayTimerHeaderTv) {
            @Override
            public void run() {
                super.run();

                mHandler.postDelayed(dayTimerRunnable, 1000);

                SettingsUtil.Location location = SettingsUtil.getCurrentLocation(getContext());
                OmerDay today = new OmerDay(location);
                if (today.omerDay != curDay.omerDay) {
                    curDay = today;
                    curShownDay = new OmerDay(curDay.omerDay);
                    setBracha(curShownDay, curNosach);
                }
            }
        };
        lightBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Writes the opposite mode to both the theme preference and
                                // AppCompatDelegate. For example, night on gives "1", which
                                // AppCompatDelegate reads as MODE_NIGHT_NO. The value is stored as
                                // a string under the theme key, which is how the preference keeps
                                // it.
                                boolean isNightModeOn = getResources().getBoolean(R.bool.isNightModeOn);
                                String nightModeKey = getResources().getString(R.string.theme_key);
                                String nightModeValue = isNightModeOn ? "1" : "2";
                                lightBtn.setSelected(true);
                                SettingsUtil.getPrefs(getContext()).edit().putString(nightModeKey, nightModeValue).apply();
                                AppCompatDelegate.setDefaultNightMode(Integer.parseInt(nightModeValue));
                            }
                        });

        //buttons
        View nextDayBtn = view.findViewById(R.id.next_day_btn);
        nextDayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextDayClicked();
            }
        });

        View prevDayBtn = view.findViewById(R.id.prev_day_btn);
        prevDayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevDayClicked();
            }
        });

        View shareBtn = view.findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBtnClicked();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Settings are re-read on every resume, so changes made in a settings screen show up when
        // the user returns here.
        lamenazeachFlag = SettingsUtil.getIsLamenazeachFlagOn(getContext());
        aleinuFlag = SettingsUtil.getIsAleinuFlagOn(getContext());
        shirLamaalotFlag = SettingsUtil.getIsShirLamaalotFlagOn(getContext());

        curNosach = SettingsUtil.getCurrentNosach(getContext());
        SettingsUtil.Location location = SettingsUtil.getCurrentLocation(getContext());
        // These are two separate instances. curDay stays on today's date, while curShownDay moves
        // with the day buttons.
        curShownDay = new OmerDay(location);
        curDay = new OmerDay(location);

        // The highlight colours must be loaded before setBracha, because the day text, the mida
        // and the Lamenazeach and Ana Bekoach spans all use them.
        primaryHighlightColor = SettingsUtil.getPrimaryHighlightColor(getContext());
        secondaryHighlightColor = SettingsUtil.getSecondaryHighlightColor(getContext());

        setBracha(curShownDay, curNosach);

        // The timer starts only while today's day is below 49. After that no day change needs to
        // be caught.
        if (curDay.omerDay < 49) mHandler.post(dayTimerRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers a stop before onCreateView has created the handler.
        if (mHandler != null) mHandler.removeCallbacks(dayTimerRunnable);
    }

    /**
     * Moves the shown day forward by one and skips zero, so -1 goes straight to 1. No upper limit
     * is applied; days past 49 render with the generic placeholders.
     */
    public void nextDayClicked() {
        int newOmerDay = curShownDay.omerDay + 1;
        if (newOmerDay == 0) newOmerDay++;
        curShownDay = new OmerDay(newOmerDay);
        setBracha(curShownDay, curNosach);
    }

    /**
     * Mirror of nextDayClicked: 1 goes to -1, never to 0.
     */
    public void prevDayClicked() {
        int newOmerDay = curShownDay.omerDay - 1;
        if (newOmerDay == 0) newOmerDay--;
        curShownDay = new OmerDay(newOmerDay);
        setBracha(curShownDay, curNosach);
    }


    /**
     * Refreshes the headers, the counting button and the day number, then clears brachaLayout and
     * appends paragraphs in reading order. Without removeAllViews, every render would stack a
     * second copy under the old one. An unmatched nosach leaves the layout empty.
     */
    public void setBracha(OmerDay day, SettingsUtil.Nosach nosach) {

        initHeaders(nosach, day);

        initCountingButton(day, curDay);

        curDayTv.setText(String.format(Locale.getDefault(), "%d", day.omerDay));

        brachaLayout.removeAllViews();

        switch (nosach) {
            case SEFARD:
                setSefardBracha(day);
                break;
            case ASHKENAZ:
                setAshkenazBracha(day);
                break;
            case EDOT_HAMIZRACH:
                setEdotHamizrachBracha(day);
                break;
            case BALADI:
                setBaladiBracha(day);
                break;
            case SHAMI:
                setShamiBracha(day);
                break;
            case HABAD:
                setHabadBracha(day);
                break;
        }
    }

    /**
     * The summary and date headers appear only for days 1 to 49. For example, day 10 shows "10",
     * the localized "to the Omer" text, a newline and the day's mida. The date header gets the
     * holiday name on a second line when the day is a holiday. Days outside that range hide both
     * headers.
     */
    private void initHeaders(SettingsUtil.Nosach nosach, OmerDay day) {
        brachaNosachHeaderTv.setTextColor(titleTextColor);
        brachaSummaryHeaderTv.setTextColor(titleTextColor);
        brachaDateHeaderTv.setTextColor(titleTextColor);
        brachaDayTimerHeaderTv.setTextColor(titleTextColor);

        brachaNosachHeaderTv.setText(nosach.toString(getContext()));

        if (day.omerDay >= 1 && day.omerDay <= 49) {
            String toOmerString = day.omerDay + " " + getString(R.string.BrachActivity_to_omer) + "\n" + day.mida;
            brachaSummaryHeaderTv.setText(toOmerString);
            brachaSummaryHeaderTv.setVisibility(View.VISIBLE);

            StringBuilder builder = new StringBuilder();
            builder.append(day.hebrewDate);
            if (day.isHoliday) builder.append('\n').append(day.holidayName);
            brachaDateHeaderTv.setText(builder.toString());
            brachaDateHeaderTv.setVisibility(View.VISIBLE);
        } else {
            brachaSummaryHeaderTv.setVisibility(View.GONE);
            brachaDateHeaderTv.setVisibility(View.GONE);
        }

    }

    /**
     * Order: Shir Lamaalot if enabled, leshem yichud, blessing, the day's count, Harachaman,
     * Lamenazeach, Ana Bekoach, the Ribono Shel Olam prayer around the day's mida, then Aleinu if
     * enabled.
     */
    private void setSefardBracha(OmerDay day) {
        addShirLamaalotParagraph();
        addParagraphToLayout(R.string.BRACHA_SEFARD_leshem_yichud, textSize - 1, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addParagraphToLayout(R.string.BRACHA_SEFARD_bracha, textSize + 1, Gravity.CENTER, Typeface.BOLD, textColor);
        addDayBrachaToLayout(day.bracha.sefard, day);
        addParagraphToLayout(R.string.BRACHA_SEFARD_harachaman, textSize, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addLamenazeachParagraph();
        addAnaBekoachParagraph();
        addRibonoShelOlamParagraph(R.string.BRACHA_SEFARD_ribono_shel_olam_before_mida,
                R.string.BRACHA_SEFARD_ribono_shel_olam_after_mida, day);
        addAleinuParagraph(R.string.BRACHA_SEFARD_aleinu, R.string.BRACHA_SEFARD_veal_ken);
    }

    /**
     * Same sequence as Sefard without leshem yichud. It uses the Sefard blessing and day text but
     * its own Ribono Shel Olam strings.
     */
    private void setHabadBracha(OmerDay day) {
        addShirLamaalotParagraph();
        addParagraphToLayout(R.string.BRACHA_SEFARD_bracha, textSize + 1, Gravity.CENTER, Typeface.BOLD, textColor);
        addDayBrachaToLayout(day.bracha.sefard, day);
        addParagraphToLayout(R.string.BRACHA_SEFARD_harachaman, textSize, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addLamenazeachParagraph();
        addAnaBekoachParagraph();
        addRibonoShelOlamParagraph(R.string.BRACHA_HABAD_ribono_shel_olam_before_mida,
                R.string.BRACHA_HABAD_ribono_shel_olam_after_mida, day);
        addAleinuParagraph(R.string.BRACHA_SEFARD_aleinu, R.string.BRACHA_SEFARD_veal_ken);
    }

    private void setAshkenazBracha(OmerDay day) {
        addShirLamaalotParagraph();
        addParagraphToLayout(R.string.BRACHA_ASHKENAZ_leshem_yichud, textSize - 1, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addParagraphToLayout(R.string.BRACHA_ASHKENAZ_bracha, textSize + 1, Gravity.CENTER, Typeface.BOLD, textColor);
        addDayBrachaToLayout(day.bracha.ashkenaz, day);
        addParagraphToLayout(R.string.BRACHA_ASHKENAZ_harachaman, textSize, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addLamenazeachParagraph();
        addAnaBekoachParagraph();
        addRibonoShelOlamParagraph(R.string.BRACHA_ASHKENAZ_ribono_shel_olam_before_mida,
                R.string.BRACHA_ASHKENAZ_ribono_shel_olam_after_mida, day);
        addAleinuParagraph(R.string.BRACHA_ASHKENAZ_aleinu, R.string.BRACHA_ASHKENAZ_veal_ken);
    }

    /**
     * Day 49 adds a red warning paragraph four sizes smaller than the base text, before the rest.
     * This nosach adds a separate pre-blessing paragraph and has no Ribono Shel Olam section.
     */
    private void setEdotHamizrachBracha(OmerDay day) {
        addShirLamaalotParagraph();
        if (day.omerDay == 49) addParagraphToLayout(R.string.BRACHA_EDOT_HAMIZRACH_day49_warning,
                textSize - 4, Gravity.CENTER, Typeface.BOLD, Color.RED);
        addParagraphToLayout(R.string.BRACHA_EDOT_HAMIZRACH_yehi_ratzon, textSize - 1, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addParagraphToLayout(R.string.BRACHA_EDOT_HAMIZRACH_before_bracha, textSize - 3, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addParagraphToLayout(R.string.BRACHA_EDOT_HAMIZRACH_bracha, textSize + 1, Gravity.CENTER, Typeface.BOLD, textColor);
        addDayBrachaToLayout(day.bracha.edotHamizrach, day);
        addParagraphToLayout(R.string.BRACHA_EDOT_HAMIZRACH_harachaman, textSize, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addLamenazeachParagraph();
        addAnaBekoachParagraph();
        addAleinuParagraph(R.string.BRACHA_EDOT_HAMIZRACH_aleinu, R.string.BRACHA_EDOT_HAMIZRACH_veal_ken);

    }

    /**
     * The Baladi order has neither Ana Bekoach nor Ribono Shel Olam. It takes the day text from
     * the teiman field.
     */
    private void setBaladiBracha(OmerDay day) {
        addShirLamaalotParagraph();
        addParagraphToLayout(R.string.BRACHA_BALADI_leshem_yichud, textSize - 1, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addParagraphToLayout(R.string.BRACHA_BALADI_bracha, textSize + 1, Gravity.CENTER, Typeface.BOLD, textColor);
        addDayBrachaToLayout(day.bracha.teiman, day);
        addParagraphToLayout(R.string.BRACHA_BALADI_harachaman, textSize, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addLamenazeachParagraph();
        addAleinuParagraph(R.string.BRACHA_BALADI_aleinu, R.string.BRACHA_BALADI_veal_ken);

    }

    /**
     * Shami takes the day's count from the edotHamizrach field and adds an extra Hashem
     * Behashamayim paragraph after Harachaman.
     */
    private void setShamiBracha(OmerDay day) {
        addShirLamaalotParagraph();
        addParagraphToLayout(R.string.BRACHA_SHAMI_leshem_yichud, textSize - 1, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addParagraphToLayout(R.string.BRACHA_SHAMI_vihi_ratzon, textSize - 1, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addParagraphToLayout(R.string.BRACHA_SHAMI_bracha, textSize + 1, Gravity.CENTER, Typeface.BOLD, textColor);
        addDayBrachaToLayout(day.bracha.edotHamizrach, day);
        addParagraphToLayout(R.string.BRACHA_SHAMI_harachaman, textSize, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addParagraphToLayout(R.string.BRACHA_SHAMI_hashem_behashamyim, textSize, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        addLamenazeachParagraph();
        addAnaBekoachParagraph();
        addRibonoShelOlamParagraph(R.string.BRACHA_SHAMI_ribono_shel_olam_before_mida,
                R.string.BRACHA_SHAMI_ribono_shel_olam_after_mida, day);
        addAleinuParagraph(R.string.BRACHA_SHAMI_aleinu, R.string.BRACHA_SHAMI_veal_ken);

    }

    /**
     * The four overloads reduce to the last one. The resource-id forms resolve the string, and the
     * forms without lineParams use the shared tvParams.
     */
    private void addParagraphToLayout(int stringInt, int fontSize, int gravity, int typeface, int color) {
        addParagraphToLayout(getString(stringInt), fontSize, gravity, typeface, color);
    }

    private void addParagraphToLayout(String paragraph, int fontSize, int gravity, int typeface, int color) {
        addParagraphToLayout(paragraph, fontSize, gravity, typeface, color, tvParams);
    }

    private void addParagraphToLayout(int stringInt, int fontSize, int gravity, int typeface, int color, LinearLayout.LayoutParams lineParams) {
        addParagraphToLayout(getString(stringInt), fontSize, gravity, typeface, color, lineParams);
    }

    /**
     * When punctuation display is off, every match of the escape regex from SettingsUtil is
     * removed before the text is set. Sizes are in sp, so they follow the system font scale.
     */
    private void addParagraphToLayout(String paragraph, int fontSize, int gravity, int typeface, int color, LinearLayout.LayoutParams lineParams) {
        TextView tv = new TextView(getContext());
        tv.setText(SettingsUtil.getIsShowingPunctuation(getContext()) ? paragraph : paragraph.replaceAll(SettingsUtil.getEscapeCharacterRegex(), ""));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tv.setGravity(gravity);
        tv.setTypeface(null, typeface);
        tv.setTextColor(color);
        brachaLayout.addView(tv, lineParams);
    }

    /**
     * Days outside 1 to 49, for example 0, -1 or 50, get a generic placeholder string instead of a
     * count sentence. Valid days show the passed nosach text bold and centred in the primary
     * highlight colour.
     */
    private void addDayBrachaToLayout(String brachaText, OmerDay day) {
        if (day.omerDay <= 0 || day.omerDay >= 50) {
            brachaText = getString(R.string.BrachaActivity_the_day);
        }
        addParagraphToLayout(brachaText, textSize + 1, Gravity.CENTER, Typeface.BOLD, primaryHighlightColor);
    }

    /**
     * In image mode the drawable is picked by day number, or by 0 when highlighting is off, and
     * the method returns before any text is built. In text mode the paragraph is added first, and
     * the spans are then applied to the TextView's own Spannable buffer.
     */
    private void addLamenazeachParagraph() {
        if (lamenazeachFlag) {
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                    SettingsUtil.getLamenazeachDrawableId(SettingsUtil.getShouldHighlightLamenazeach(getContext()) ? curShownDay.omerDay : 0),
                    getContext().getTheme()));
            brachaLayout.addView(iv, tvParams);
            return;
        }

        String lamenazeach = getString(R.string.BRACHA_ALL_lamenazeach);
        if (!SettingsUtil.getIsShowingPunctuation(getContext()))
            lamenazeach = lamenazeach.replaceAll(SettingsUtil.getEscapeCharacterRegex(), "");
        TextView tv = new TextView(getContext());
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast further down
        // depends on.
        tv.setText(lamenazeach, TextView.BufferType.SPANNABLE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setGravity(Gravity.NO_GRAVITY);
        tv.setTypeface(null, Typeface.NORMAL);
        tv.setTextColor(textColor);
        brachaLayout.addView(tv, tvParams);

        // add highlight
        try {
            if (SettingsUtil.getShouldHighlightLamenazeach(getContext()) && curShownDay.omerDay >= 1 && curShownDay.omerDay <= 49) {

                // Word positions count from just after the first ": " in the text. The day's word
                // is the (day-1)-th space-separated word after that point. Its start is the sum of
                // the earlier word lengths plus one per space. For example, on day 3 with words
                // "a", "bc", "def:", the start is base + 2 + 3 = base + 5, and the end is 4 later,
                // minus 1 for the colon.
                int remainsStartIndex = 2 + lamenazeach.indexOf(": ");
                String lamenazeachRemains = lamenazeach.substring(remainsStartIndex);
                String[] lamenazeachSplit = lamenazeachRemains.split(" ");
                int startIndex = remainsStartIndex;
                for (int i = 0; i < curShownDay.omerDay - 1; i++) {
                    startIndex += lamenazeachSplit[i].length() + 1;
                }
                int endIndex = startIndex + lamenazeachSplit[curShownDay.omerDay - 1].length();
                if (lamenazeachSplit[curShownDay.omerDay - 1].contains(":"))
                    endIndex--;

                // Splitting on ':' drops the colons, so the index into the full text adds one per
                // earlier verse. The day's letter is read from the fourth verse, index 3.
                String[] remainsVerses = lamenazeachRemains.split(":");
                String dayLamenazeach = remainsVerses[3];
                int j = 0;

                // count the non-letter characters that precede the day's letter in the fourth verse
                int i = 0;
                List<Character> charsList = Arrays.asList(HEB_CHARS);
                // Walks the verse and counts letters in j and non-letters in i, until the day-th
                // letter is reached. For example, on day 3 in " אב ג" the loop ends with i = 2, so
                // the letter sits at i + (day - 1) = 4 within the verse.
                while (j < curShownDay.omerDay) {
                    char dayLamenazeachCur = dayLamenazeach.charAt(i + j);
                    if (charsList.contains(dayLamenazeachCur)) {
                        j++;
                    } else {
                        i++;
                    }

                }

                int startIndex2 = remainsStartIndex;
                for (int k = 0; k < 3; k++) {
                    startIndex2 += remainsVerses[k].length() + 1;
                }
                startIndex2 += i;
                startIndex2 += (curShownDay.omerDay - 1);
                // The second span starts one past the letter and grows to the next Hebrew letter,
                // space or ':'.
                int endIndex2 = startIndex2 + 1;
                // The span grows past the letter until the next Hebrew letter, a space or a ':'.
                // Any non-letter characters attached after the letter are coloured with it.
                while (true) {
                    if (charsList.contains(lamenazeach.charAt(endIndex2))
                        || lamenazeach.charAt(endIndex2) == ' '
                        || lamenazeach.charAt(endIndex2) == ':') break;

                    endIndex2++;
                }

                // Two spans are applied: the primary colour over the day's word and the secondary
                // colour over the day's letter.
                Spannable wordtoSpan = (Spannable) tv.getText();
                wordtoSpan.setSpan(new ForegroundColorSpan(primaryHighlightColor), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordtoSpan.setSpan(new ForegroundColorSpan(secondaryHighlightColor), startIndex2, endIndex2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Uses its own side margins (5 and 40) instead of tvParams. The highlight covers one word in
     * the secondary colour, and only for days 1 to 49 with the setting on.
     */
    private void addAnaBekoachParagraph() {

        LinearLayout.LayoutParams anaBekoachParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        anaBekoachParams.setMargins(5, 10, 40, 0);


        String anaBekoach = getString(R.string.BRACHA_ALL_ana_bekoach);
        if (!SettingsUtil.getIsShowingPunctuation(getContext()))
            anaBekoach = anaBekoach.replaceAll(SettingsUtil.getEscapeCharacterRegex(), "");
        TextView tv = new TextView(getContext());
        tv.setText(anaBekoach, TextView.BufferType.SPANNABLE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setGravity(Gravity.NO_GRAVITY);
        tv.setTypeface(null, Typeface.NORMAL);
        tv.setTextColor(textColor);
        brachaLayout.addView(tv, anaBekoachParams);

        //add highlight
        if (!SettingsUtil.getShouldHighlightAnaBekoach(getContext()) || curShownDay.omerDay < 1 || curShownDay.omerDay > 49)
            return;

        try {
            String[] anaBekoachSplit = anaBekoach.split("\n");
            int i = 0; //line number
            int startIndex = 0;
            int endIndex = 0;

            //find correct line
            while (i < (curShownDay.omerDay - 1) / 7) {
                startIndex += anaBekoachSplit[i].length() + 1;
                i++;
            }

            String currentLine = anaBekoachSplit[i];
            //find correct word
            if (curShownDay.omerDay % 7 == 0) {
                startIndex += currentLine.indexOf("(") + 1;
                endIndex = startIndex + 9;
            } else {
                String[] currentLineSplit = currentLine.split(" ");
                for (int j = 0; j < (curShownDay.omerDay % 7) - 1; j++) {
                    startIndex += currentLineSplit[j].length() + 1;
                }
                endIndex = startIndex + currentLineSplit[(curShownDay.omerDay % 7) - 1].length();
                if (currentLineSplit[(curShownDay.omerDay % 7) - 1].contains(":"))
                    endIndex--;
            }


            //highlight word
            Spannable wordtoSpan = (Spannable) tv.getText();
            wordtoSpan.setSpan(new ForegroundColorSpan(secondaryHighlightColor), startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {
        }
    }

    /**
     * Adds three paragraphs: the text before, the day's mida centred in bold with the primary
     * highlight colour, and the text after. Days outside 1 to 49 get a generic mida placeholder.
     */
    private void addRibonoShelOlamParagraph(int beforeMidaRes, int afterMidaRes, OmerDay day) {
        addParagraphToLayout(beforeMidaRes, textSize, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        String midaText = (day.omerDay > 0 && day.omerDay < 50) ? day.mida : getString(R.string.BrachaActivity_the_mida);
        addParagraphToLayout(midaText, textSize + 1, Gravity.CENTER, Typeface.BOLD, primaryHighlightColor);
        addParagraphToLayout(afterMidaRes, textSize, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
    }

    private void addAleinuParagraph(int alenuRes, int velakenRes) {
        if (aleinuFlag) {
            // Joined into one TextView with a leading newline and a blank line between the two
            // parts, two sizes below the base text.
            String aleinu = "\n" + getString(alenuRes) + '\n' + '\n' + getString(velakenRes);
            addParagraphToLayout(aleinu, textSize - 2, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        }
    }

    /**
     * Called first in every nosach, so when enabled it always opens the page.
     */
    private void addShirLamaalotParagraph() {
        if (shirLamaalotFlag) {
            String paragraph = getString(R.string.shir_lamaalot);
            addParagraphToLayout(paragraph, textSize - 2, Gravity.NO_GRAVITY, Typeface.NORMAL, textColor);
        }
    }

    /**
     * The button shows only when today is an Omer day (1 to 49), the shown day is today, and
     * today's stored status is not SAID. Every other case hides it, including browsing to another
     * day.
     */
    private void initCountingButton(OmerDay day, OmerDay up2Date) {
        if (up2Date.omerDay >= 1 && up2Date.omerDay <= 49
            && up2Date.omerDay == day.omerDay) {
            if (SettingsUtil.getPrefsForDay(getContext(), up2Date.omerDay) != Status.SAID) {
                brachaCountingBtn.setVisibility(View.VISIBLE);
                return;
            }
        }

        brachaCountingBtn.setVisibility(View.GONE);
    }

    private void brachaCountedButtonClicked() {
        brachaCountingBtn.setVisibility(View.GONE);

        // curShownDay equals curDay here because the button is visible only in that case.
        SettingsUtil.setPrefsForDay(getContext(), curShownDay.omerDay, Status.SAID);

        Toast.makeText(getContext(), R.string.activity_bracha_counted_clicked, Toast.LENGTH_SHORT).show();

        // On days 5, 10 and so on up to 45, an in-app review is requested after counting. Day 49
        // is excluded by the < 49 bound.
        if (curDay.omerDay > 0 && curDay.omerDay < 49 && curDay.omerDay % 5 == 0) {
            final ReviewManager manager = ReviewManagerFactory.create(getContext());
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        // The result arrives asynchronously, so the fragment may be gone by then.
                        // The review is launched, logged and marked in preferences only while the
                        // fragment is still attached to a live activity.
                        if (getContext() != null
                            && getActivity() != null && !getActivity().isFinishing()
                            && !isDetached() && !isRemoving()
                        ) {
                            FirebaseAnalytics.getInstance(getContext()).logEvent("launch_review_flow", new Bundle());
                            manager.launchReviewFlow(getActivity(), reviewInfo);
                            SettingsUtil.getPrefs(getContext()).edit().putBoolean(getString(R.string.rate_app_key), true).apply();

                        }
                    }
                }
            });
        }

    }

    /**
     * Picks the same day field each setX method passes to addDayBrachaToLayout. Habad shares
     * Sefard, Baladi uses teiman, and any other nosach falls back to edotHamizrach.
     */
    private String getBrachaForNosach(SettingsUtil.Nosach nosach, OmerDay.BrachaDay day) {
        switch (nosach) {
            case SEFARD:
            case HABAD:
                return day.sefard;
            case ASHKENAZ:
                return day.ashkenaz;
            case BALADI:
                return day.teiman;
            case SHAMI:
            case EDOT_HAMIZRACH:
            default:
                return day.edotHamizrach;
        }
    }

    private void shareBtnClicked() {
        // The analytics and chooser calls below need both a context and an activity.
        if (getContext() == null || getActivity() == null) return;
        Uri appUri = Uri.parse("https://app-link.example/count");

        StringBuilder msgBuilder = new StringBuilder();
        // The shared text uses today's day (curDay), not the day on screen. Outside days 1 to 49
        // only the fixed message, hashtag and link are sent.
        if (curDay.omerDay >= 1 && curDay.omerDay <= 49) {
            //add today's bracha
            msgBuilder.append(getBrachaForNosach(curNosach, curDay.bracha)).append('\n');
        }
        msgBuilder.append("גם אני ספרתי עם האפליקציה של ספירת העומר!").append('\n')
                .append("#ספירת_העומר").append('\n')
                .append(appUri.toString());

        // A plain-text ACTION_SEND shown through a chooser, so the user picks the target app. A
        // share event is logged before the chooser opens.
        Intent shareAppIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareAppIntent.setType("text/plain");
        shareAppIntent.putExtra(android.content.Intent.EXTRA_TEXT, msgBuilder.toString());

        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "share");
        b.putString(FirebaseAnalytics.Param.ITEM_ID, "https://app-link.example/count");
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SHARE, b);

        getActivity().startActivity(Intent.createChooser(shareAppIntent, "ספירת העומר"));
    }

    /**
     * Reads the title and body colours from resources and the text size from settings. It runs
     * once per view creation, so a size change applies only after the view is rebuilt.
     */
    private void initColors(View view) {
        titleTextColor = ContextCompat.getColor(getContext(), R.color.primaryTextColor);
        textColor = ContextCompat.getColor(getContext(), R.color.secondaryTextColor);
        textSize = SettingsUtil.getTextSize(getContext());
    }

}
