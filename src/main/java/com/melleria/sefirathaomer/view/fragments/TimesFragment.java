/*
 * Shows the current omer day's Hebrew date, count, holiday and the dawn, sunset and stars-out
 * times for the chosen location, above a seven-column calendar grid. onResume reads the location,
 * builds an OmerDay and fills the card; it then starts a one-second loop on a Handler that
 * rebuilds OmerDay and redraws the card whenever the day number changes. onPause removes the loop.
 * The omerDay and curLoc fields are shared by onResume, the loop and initDayTimesLayout, so both
 * must be set before initDayTimesLayout runs.
 */
package com.melleria.sefirathaomer.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melleria.sefirathaomer.DayTimerRunnable;
import com.melleria.sefirathaomer.OmerDay;
import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.util.ItemClickSupport;
import com.melleria.sefirathaomer.util.SettingsUtil;
import com.melleria.sefirathaomer.view.recyclerview.adapters.CalendarAdapter;
import com.melleria.sefirathaomer.view.recyclerview.itemdecorations.CalendarGridSpacingItemDecoration;

import java.util.Calendar;
import java.util.TimeZone;

public class TimesFragment extends Fragment {

    public static final String TAG = "Times Fragment Tag";

    private View cardView;
    private ViewGroup daytimesLayout;
    private TextView dateTv, holidayTv, todayCountTv, nextDayCountTv, dawnTv, sunsetTimeTv, outOfStarsTv;
    private RecyclerView calendarGrid;

    private Handler mHandler;
    private DayTimerRunnable dayTimerRunnable;
    private OmerDay omerDay;
    /**
     * Read from preferences in onResume; its ordinal indexes OmerDay.times.
     */
    private SettingsUtil.Location curLoc;

    public TimesFragment() {
    }

    public static TimesFragment newInstance() {
        return new TimesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_times, container, false);

        cardView = view.findViewById(R.id.daytimes_card);
        daytimesLayout = view.findViewById(R.id.daytimes_layout);
        dateTv = view.findViewById(R.id.date_tv);
        holidayTv = view.findViewById(R.id.holiday_tv);
        todayCountTv = view.findViewById(R.id.today_count_tv);
        nextDayCountTv = view.findViewById(R.id.next_day_count_tv);
        dawnTv = view.findViewById(R.id.dawn_time_tv);
        sunsetTimeTv = view.findViewById(R.id.sunset_time_tv);
        outOfStarsTv = view.findViewById(R.id.out_of_stars_time_tv);

        calendarGrid = view.findViewById(R.id.calendar_grid);
        // Seven columns: positions 0 to 6 fill the first row, position 7 spans a whole row alone,
        // and 8 to 14 make the next row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 7);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(position == 7) {
                    return 7;
                } else {
                    return 1;
                }
            }
        });
        calendarGrid.setAdapter(new CalendarAdapter(getContext()));
        calendarGrid.setLayoutManager(gridLayoutManager);
        // Spacing uses the same column count of 7 as the layout manager.
        calendarGrid.addItemDecoration(new CalendarGridSpacingItemDecoration(7, 5, false));
        ItemClickSupport.addTo(calendarGrid).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                if(recyclerView.getAdapter() instanceof CalendarAdapter) {
                    ((CalendarAdapter) recyclerView.getAdapter()).onItemClicked(position);
                }
            }
        });

        // Created on the UI thread, so every posted run touches the views on that thread.
        mHandler = new Handler();
        // Each run calls the base run, reposts itself 1000 ms later, and rebuilds OmerDay from
        // SettingsUtil.getCurrentLocation to detect a change of day.
        dayTimerRunnable = new DayTimerRunnable(getContext(), nextDayCountTv) {
            @Override
            public void run() {
                super.run();

                // A detached fragment has no context; returning before the repost ends the loop.
                if(TimesFragment.this.getContext() == null)
                    return;

                TimesFragment.this.mHandler.postDelayed(TimesFragment.this.dayTimerRunnable, 1000);

                SettingsUtil.Location curLoc = SettingsUtil.getCurrentLocation(TimesFragment.this.getContext());
                OmerDay omerDay = new OmerDay(curLoc);

                // The field was set in onResume before the first post; the card is redrawn only
                // when the day number differs, e.g. 12 becoming 13.
                if(omerDay.omerDay != TimesFragment.this.omerDay.omerDay) {
                    // at the next omer day
                    TimesFragment.this.omerDay = omerDay;

                    // refresh layout
                    TimesFragment.this.initDayTimesLayout();
                }
            }
        };

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored string must be a Location constant name for valueOf; when nothing is stored,
        // JERUSALEM is used.
        curLoc = SettingsUtil.Location.valueOf(SettingsUtil.getPrefs(getContext()).getString(getResources().getString(R.string.location_settings), SettingsUtil.Location.JERUSALEM.toString()));
        omerDay = new OmerDay(curLoc);

        initDayTimesLayout();

        // run the timer only while a next omer day is still ahead
        if(omerDay.omerDay < 49)
            mHandler.post(dayTimerRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the callback cancels the pending repost, so the loop stops while the fragment
        // is paused.
        if(mHandler != null)
            mHandler.removeCallbacks(dayTimerRunnable);
    }

    /**
     * Three cases by day number: above 49 hides the card; below 1 shows only the next-day count; 1
     * to 49 shows every row and fills it. E.g. day 0 leaves only next_day_count_tv visible.
     */
    public void initDayTimesLayout() {
        if(omerDay.omerDay > 49) {
            cardView.setVisibility(View.GONE);
        } else {
            if (omerDay.omerDay < 1) {
                cardView.setVisibility(View.VISIBLE);

                for (int i = 0; i < daytimesLayout.getChildCount(); i++) {
                    View childView = daytimesLayout.getChildAt(i);
                    if (childView.getId() == R.id.next_day_count_tv)
                        childView.setVisibility(View.VISIBLE);
                    else
                        childView.setVisibility(View.GONE);
                }
            } else {
                cardView.setVisibility(View.VISIBLE);

                // This loop also makes holidayTv visible, so the holiday check below must run
                // after it to hide that row on ordinary days.
                for (int i = 0; i < daytimesLayout.getChildCount(); i++) {
                    daytimesLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }

                dateTv.setText(omerDay.hebrewDate);

                if (omerDay.isHoliday) {
                    holidayTv.setVisibility(View.VISIBLE);
                    holidayTv.setText(omerDay.holidayName);
                } else {
                    holidayTv.setVisibility(View.GONE);
                }

                todayCountTv.setText(getString(R.string.MainActivity_to_omer, omerDay.omerDay));

                Calendar cal = Calendar.getInstance(TimeZone.getDefault());

                // The times array is indexed by the Location ordinal, so its order must match the
                // enum's; the Calendar turns each Date into hour and minute in the default time
                // zone.
                cal.setTime(omerDay.times[curLoc.ordinal()].dawnTime);
                dawnTv.setText(getTime(cal));

                cal.setTime(omerDay.times[curLoc.ordinal()].sunsetTime);
                sunsetTimeTv.setText(getTime(cal));

                cal.setTime(omerDay.times[curLoc.ordinal()].outOfStars);
                outOfStarsTv.setText(getTime(cal));
            }
        }
    }

    /**
     * Formats as 24-hour HH:mm; e.g. 7:05 in the evening gives "19:05" and 7:05 in the morning
     * gives "07:05".
     */
    private String getTime(Calendar cal) {
        StringBuilder builder = new StringBuilder().append(getTimeString(cal.get(Calendar.HOUR_OF_DAY))).append(":")
                .append(getTimeString(cal.get(Calendar.MINUTE)));
        return builder.toString();
    }

    /**
     * Values 0 to 9 give t / 10 == 0 and get a leading zero, so 5 becomes "05"; 12 stays "12".
     */
    private static String getTimeString(int t) {
        StringBuilder sb = new StringBuilder();
        if(t / 10 == 0)
            sb.append("0").append(t);
        else
            sb.append(t);
        return sb.toString();
    }

}
