/*
 * Adapter for a fixed Omer calendar grid: positions 0–6 are weekday headers, 7 is a divider, then
 * NUM_OF_DAYS_IN_WEEK_BEFORE_FIRST_DAY blank cells, then one cell per Omer day 1–49.
 * getItemViewType, onBindViewHolder and onItemClicked each derive the item kind from the position
 * with the same ranges. Day cells show the day number, the Hebrew date, a highlight for the
 * current day and a status icon read from SettingsUtil. onItemClicked cycles a day's stored
 * status, saves it, and rebinds that one cell.
 */
package com.melleria.sefirathaomer.view.recyclerview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melleria.sefirathaomer.OmerDay;
import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.model.Status;
import com.melleria.sefirathaomer.util.SettingsUtil;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Blank cells before day 1; at 0 no TYPE_EMPTY item exists, and raising it shifts every day
     * position and the item count.
     */
    private static final int NUM_OF_DAYS_IN_WEEK_BEFORE_FIRST_DAY = 0;
    private static final int TYPE_DAY_IN_WEEK = 0;
    private static final int TYPE_DIVIDER = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_CALENDAR_DAY = 3;

    private Context context;
    /**
     * Computed once from the stored location, so the highlight and the click limit reflect the day
     * at construction time.
     */
    private OmerDay curDay;

    public CalendarAdapter(Context context) {
        this.context = context;
        curDay = new OmerDay(SettingsUtil.getCurrentLocation(context));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DAY_IN_WEEK: {
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_calendar_day_in_week, parent, false);
                return new DayInWeekViewHolder(view);
            }
            case TYPE_DIVIDER: {
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_calendar_divider, parent, false);
                // The divider has nothing to bind, so a bare anonymous holder is enough.
                return new RecyclerView.ViewHolder(view) {};
            }
            case TYPE_EMPTY: {
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_calendar_empty, parent, false);
                return new EmptyViewHolder(view);
            }
            case TYPE_CALENDAR_DAY: {
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_calendar_day, parent, false);
                return new CalendarDayViewHolder(view);
            }

            default:
                throw new RuntimeException("Invalid view type");
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The divider and blank cells fall through unbound; with offset 0, position 8 becomes
        // OmerDay(1) and position 56 becomes OmerDay(49).
        if (position >= 0 && position < 7) {
            ((DayInWeekViewHolder) holder).setDay(position);
        } else if (position >= 7 + NUM_OF_DAYS_IN_WEEK_BEFORE_FIRST_DAY + 1) {
            ((CalendarDayViewHolder) holder).setDay(
                    new OmerDay(position - 7 - NUM_OF_DAYS_IN_WEEK_BEFORE_FIRST_DAY),
                    curDay);
        }
    }

    /**
     * Headers, divider and blank cells ignore clicks; position 8 maps to day 1.
     */
    public void onItemClicked(int position) {
        if (position >= 7 + NUM_OF_DAYS_IN_WEEK_BEFORE_FIRST_DAY + 1) {
            int day = position - 7 - NUM_OF_DAYS_IN_WEEK_BEFORE_FIRST_DAY;

            if (day <= curDay.omerDay) { // Allow clicking only for days up to omer day
                // Status cycles NOT_YET → SAID → MISSED → NOT_YET; any other value also resets to
                // NOT_YET.
                Status status = SettingsUtil.getPrefsForDay(context, day);

                if (status == Status.NOT_YET) {
                    status = Status.SAID;
                } else if (status == Status.SAID) {
                    status = Status.MISSED;
                } else {
                    status = Status.NOT_YET;
                }

                // Saving before notifyItemChanged matters because the rebind reads the status back
                // from preferences.
                SettingsUtil.setPrefsForDay(context, day, status);
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // 7 headers + 1 divider + 0 blanks + 49 days = 57 items.
        return 7 + 1 + NUM_OF_DAYS_IN_WEEK_BEFORE_FIRST_DAY + 49;
    }

    /**
     * These ranges must match onBindViewHolder, which casts the holder by position; a mismatch
     * throws ClassCastException.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < 7) {
            return TYPE_DAY_IN_WEEK;
        } else if (position == 7) {
            return TYPE_DIVIDER;
        } else if (position >= 7 + 1 && position < 7 + 1 + NUM_OF_DAYS_IN_WEEK_BEFORE_FIRST_DAY) {
            return TYPE_EMPTY;
        } else {
            return TYPE_CALENDAR_DAY;
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View view) {
            super(view);
        }
    }

    static class CalendarDayViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup layout;
        private TextView dayTv;
        private TextView dateTv;
        private ImageView statusIv;

        CalendarDayViewHolder(View view) {
            super(view);

            layout = view.findViewById(R.id.layout);
            dayTv = view.findViewById(R.id.day_tv);
            dateTv = view.findViewById(R.id.date_tv);
            statusIv = view.findViewById(R.id.status_iv);
        }

        /**
         * The date string is split so the month name moves onto a second line for each of the
         * three month spellings handled.
         */
        void setDay(OmerDay day, @NonNull OmerDay curDay) {
            String date = itemView.getContext().getString(R.string.str, day.hebrewDate)
                    .replace(" בניסן", "\nניסן")
                    .replace(" באייר", "\nאייר")
                    .replace(" בסיוון", "\nסיוון");

            dayTv.setText(itemView.getContext().getString(R.string.num, day.omerDay));
            dateTv.setText(date);
            // The else branch resets the background, since a recycled holder may still carry the
            // highlight.
            if (day.omerDay == curDay.omerDay) {
                layout.setBackgroundResource(R.drawable.calendar_day_background_highlighted);
            } else {
                layout.setBackgroundResource(R.drawable.calendar_day_background);
            }
            // Status is read from preferences on every bind rather than cached in the holder.
            setStatus(SettingsUtil.getPrefsForDay(itemView.getContext(), day.omerDay));
        }

        /**
         * NOT_YET uses INVISIBLE, not GONE, so the icon keeps its space and the cell size stays
         * the same.
         */
        private void setStatus(@NonNull Status status) {
            switch (status) {
                case SAID: {
                    statusIv.setImageResource(R.drawable.vi_sign);
                    statusIv.setVisibility(View.VISIBLE);
                    break;
                }
                case MISSED: {
                    statusIv.setImageResource(R.drawable.x_sign);
                    statusIv.setVisibility(View.VISIBLE);
                    break;
                }
                case NOT_YET: {
                    statusIv.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    }

    static class DayInWeekViewHolder extends RecyclerView.ViewHolder {
        /**
         * Indexed by bind positions 0–6, one letter per weekday.
         */
        private static final String[] daysInWeek = new String[]{"א", "ב", "ג", "ד", "ה", "ו", "ש"};

        private TextView dayTv;
        private View divider;

        DayInWeekViewHolder(View view) {
            super(view);

            dayTv = view.findViewById(R.id.day_tv);
            divider = view.findViewById(R.id.divider);
        }

        void setDay(int weekDay) {
            dayTv.setText(daysInWeek[weekDay]);
            // Only the last header hides its divider; the else branch restores it for recycled
            // holders.
            if (weekDay == daysInWeek.length - 1) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }
}
