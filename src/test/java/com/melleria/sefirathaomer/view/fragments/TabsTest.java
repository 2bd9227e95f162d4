/*
 * Opens each bottom-navigation tab of MainActivity on the evening of day 11 and checks its
 * content. It covers the halachot pager, the calendar card and grid, the settings preferences with
 * their dialogs and theme, and the info page's lists, donation and app links. open() builds the
 * activity and clicks one navigation item. idle() lets 100 ms of main-looper time pass after each
 * action, so delayed UI work runs. Night mode is process-wide in AppCompatDelegate, so it is reset
 * after every test.
 */
package com.melleria.sefirathaomer.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.tabs.TabLayout;
import com.melleria.sefirathaomer.FakeClock;
import com.melleria.sefirathaomer.MyApplication;
import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.model.Status;
import com.melleria.sefirathaomer.preferences.TextSizeSeekBarDialog;
import com.melleria.sefirathaomer.preferences.TimePickerDialog;
import com.melleria.sefirathaomer.util.SettingsUtil;
import com.melleria.sefirathaomer.view.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class TabsTest {

    @BeforeClass
    public static void clock() throws Exception {
        FakeClock.set("2022-04-26 21:00:00");
    }

    @After
    public void resetTheme() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static MainActivity open(int item) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(item).performClick();
        idle();
        return a;
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of fake time, advancing the clock
        // by that much.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Depth-first joins every TextView's text, each followed by "|". A group holding texts A and B
     * gives "A|B|"; views without text add nothing.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void halachotOpensOnTheThirdOfThreeTitledPages() {
        MainActivity a = open(R.id.action_halacha);
        TabLayout tabs = a.findViewById(R.id.tabs);
        ViewPager pager = a.findViewById(R.id.view_pager);
        assertEquals(3, tabs.getTabCount());
        // The pager starts on the last of its three pages, index 2.
        assertEquals(2, pager.getCurrentItem());
        FragmentManager fm = a.getSupportFragmentManager().findFragmentByTag(AllHalachotFragment.TAG).getChildFragmentManager();
        int[] titles = {R.string.HALACHA_GANTZFRIED_title, R.string.HALACHA_MAKOR_CHAIM_title, R.string.HALACHA_YALKUT_YOSEF_title};
        // Walks the tabs from last to first, selecting each so its page fragment exists.
        for (int i = 2; i >= 0; i--) {
            tabs.getTabAt(i).select();
            idle();
            // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
            // page fragments. It is looked up in the halachot fragment's child fragment manager.
            ViewGroup list = fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + i).getView().findViewById(R.id.halachot_layout);
            assertEquals(a.getString(titles[i]), ((TextView) list.getChildAt(0)).getText().toString());
            // The first child is the page title, and each list must hold more than ten rows.
            assertTrue(list.getChildCount() > 10);
        }
    }

    @Test
    public void calendarTabShowsTodayAtTheChosenLocationAndATapMarksIt() {
        // The location is stored before the activity is built, so the card shows that location's
        // times.
        SettingsUtil.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("location_settings", "EILAT").commit();
        MainActivity a = open(R.id.action_calendar);
        View card = a.findViewById(R.id.daytimes_card);
        int[] ids = {R.id.date_tv, R.id.today_count_tv, R.id.dawn_time_tv, R.id.sunset_time_tv, R.id.out_of_stars_time_tv};
        String[] eilat = {"כ״ו בניסן", "11 לעומר", "04:48", "19:14", "19:39"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(eilat[i], ((TextView) card.findViewById(ids[i])).getText().toString());
        RecyclerView grid = a.findViewById(R.id.calendar_grid);
        // Position 7 + d is day d, so 57 cells are seven leading cells plus days 0 to 49. 7 + 11
        // is today's cell.
        assertEquals(57, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(7 + 11).itemView.performClick();
        idle();
        // A tap on today's cell stores SAID for day 11 and shows its status icon.
        assertEquals(Status.SAID, SettingsUtil.getPrefsForDay(a, 11));
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(7 + 11).itemView.findViewById(R.id.status_iv).getVisibility());
    }

    @Test
    public void settingsTabOpensItsOwnDialogsAndAppliesTheThemeAtOnceAndAtStart() {
        MainActivity a = open(R.id.action_settings);
        SettingsFragment f = (SettingsFragment) a.getSupportFragmentManager().findFragmentByTag("Settings Fragment Tag");
        // The default text size is 16.
        assertEquals(16, SettingsUtil.getTextSize(a));
        f.findPreference(a.getString(R.string.notification_time_settings_string)).performClick();
        idle();
        f.findPreference(a.getString(R.string.text_size_settings)).performClick();
        idle();
        FragmentManager fm = a.getSupportFragmentManager();
        // Still the time picker: the text size click made while it was open did not replace it
        // under the shared dialog tag.
        assertTrue(fm.findFragmentByTag("Settings Dialog Tag") instanceof TimePickerDialog);
        ((DialogFragment) fm.findFragmentByTag("Settings Dialog Tag")).dismiss();
        idle();
        // After the dismiss, clicking text size again puts its own dialog under that tag.
        f.findPreference(a.getString(R.string.text_size_settings)).performClick();
        idle();
        assertTrue(fm.findFragmentByTag("Settings Dialog Tag") instanceof TextSizeSeekBarDialog);

        ((ListPreference) f.findPreference(a.getString(R.string.theme_key))).setValue("2");
        // Setting the theme list to "2" applies night mode at once.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        MyApplication app = (MyApplication) a.getApplication();
        SettingsUtil.getPrefs(app).edit().putString(a.getString(R.string.theme_key), "1").commit();
        // Resets the mode and reruns the application's onCreate, which must apply the stored "1"
        // at start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void infoTabShowsNamesAppsAndPricesAndTheDonationEndsUnpaid() {
        MainActivity a = open(R.id.action_info);
        assertEquals("יוסף בן שרה|רחל בת לאה|", texts(a.findViewById(R.id.imf_list)));
        Spinner spinner = a.findViewById(R.id.spinner);
        StringBuilder prices = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++)
            prices.append(spinner.getItemAtPosition(i)).append(' ');
        // Five price entries in spinner order, each followed by a space.
        assertEquals("₪10.00 ₪18.00 ₪36.00 ₪50.00 ₪100.00 ", prices.toString());

        a.findViewById(R.id.donate_btn).performClick();
        // The donation flow is expected to log a cancel under BillingDataSource and consume no
        // purchase token.
        assertTrue(ShadowLog.getLogsForTag("BillingDataSource").stream().anyMatch(l -> l.msg.contains("canceled")));
        assertTrue(BillingClient.getLastBuilt().getConsumedPurchaseTokens().isEmpty());

        RecyclerView apps = a.findViewById(R.id.apps_list);
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Without activity checks, the first app's tap starts its market URI.
        assertEquals("market://details?id=com.example.crosswordsheb", shadowOf(a).getNextStartedActivity().getDataString());
        String web = "https://play.google.com/store/apps/details?id=com.example.crosswordsheb";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "b";
        browser.activityInfo.name = "b.B";
        // Registers a handler only for the web page. With checkActivities on, starting an intent
        // that nothing resolves throws, so the tap must end up opening the web URL.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(a.getApplication()).checkActivities(true);
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(web, shadowOf(a).getNextStartedActivity().getDataString());
    }
}
