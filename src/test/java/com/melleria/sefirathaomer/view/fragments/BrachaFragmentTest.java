/*
 * Checks the bracha text list that MainActivity fills into R.id.bracha_linear_layout. It covers
 * which words are colored for the shown day, how the niqqud setting strips marks, which extra
 * readings the flags add, and which count sentence each nosach shows and shares. start() sets the
 * fake clock and both highlight colors before the activity is built. Later changes are applied
 * through pause and resume while the tests keep reading the same layout object, so the list must
 * be refilled in that view.
 */
package com.melleria.sefirathaomer.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melleria.sefirathaomer.FakeClock;
import com.melleria.sefirathaomer.OmerDay;
import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.util.SettingsUtil;
import com.melleria.sefirathaomer.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrachaFragmentTest {
    /**
     * Two distinct opaque colors, stored as the primary and secondary highlight preferences, so
     * each span's color tells which role it had.
     */
    private static final int P = 0xFF00AA00, S = 0xFFAA0000;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = SettingsUtil.getPrefs(ctx);
    private ActivityController<MainActivity> controller;

    /**
     * Returns the layout of the activity built here; controller keeps that activity for later
     * lifecycle calls.
     */
    private LinearLayout start(String now) throws Exception {
        FakeClock.set(now);
        prefs.edit().putInt("primary_highlight_color_key", P).putInt("secondary_highlight_color_key", S).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get().findViewById(R.id.bracha_linear_layout);
    }

    private static List<View> children(LinearLayout layout) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) views.add(layout.getChildAt(i));
        return views;
    }

    private static List<String> texts(LinearLayout layout) {
        List<String> texts = new ArrayList<>();
        for (View v : children(layout)) if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    /**
     * Lists every ForegroundColorSpan of every Spanned text child as covered text, "@" and hex
     * color, in child and span order. Plain strings and non-text views add nothing.
     */
    private static List<String> highlights(LinearLayout layout) {
        List<String> found = new ArrayList<>();
        for (View v : children(layout)) {
            if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof Spanned)) continue;
            Spanned text = (Spanned) ((TextView) v).getText();
            for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
                found.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)) + "@" + Integer.toHexString(span.getForegroundColor()));
            }
        }
        return found;
    }

    /**
     * Takes word and color pairs, so the argument count must be even and each color an Integer.
     * For example, ("x", P) gives "x@ff00aa00", the same format highlights() produces.
     */
    private static List<String> expected(Object... wordAndColor) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < wordAndColor.length; i += 2) list.add(wordAndColor[i] + "@" + Integer.toHexString((Integer) wordAndColor[i + 1]));
        return list;
    }

    @Test
    public void lamenazeachAndAnaBekoachHighlightTheShownDay() throws Exception {
        LinearLayout layout = start("2022-04-17 12:00:00");
        // On the first count day, one word takes the primary color and two fragments the secondary
        // one, in this order.
        assertEquals(expected("אֱלֹהִים", P, "יִ", S, "אָנָּא", S), highlights(layout));
        assertFalse(texts(layout).contains(ctx.getString(R.string.shir_lamaalot)));
        FakeClock.set("2022-06-04 12:00:00");
        // Pause and resume make the screen reread the moved clock without building a new activity.
        controller.pause().resume();
        assertEquals(expected("אָרֶץ", P, "ה", S, "שק\"ו צי\"ת", S), highlights(layout));
        controller.get().findViewById(R.id.next_day_btn).performClick();
        // Stepping past the last day leaves nothing highlighted.
        assertEquals(List.of(), highlights(layout));
    }

    @Test
    public void withoutNiqqudTheMarksAreStrippedAndHighlightsStayOnTheDay() throws Exception {
        // Set before start, so the first build already uses the unpointed texts.
        prefs.edit().putBoolean("punctuation_key", false).commit();
        LinearLayout layout = start("2022-04-23 12:00:00");
        assertEquals(expected("סלה", P, "י", S, "אב\"ג ית\"ץ", S), highlights(layout));
        // (?s) lets . cross line breaks. The class covers the Hebrew accent and point range U+0591
        // to U+05C7 except U+05BE. Any remaining mark fails with that text as the message.
        for (String text : texts(layout)) assertFalse(text, text.matches("(?s).*[\u0591-\u05BD\u05BF-\u05C7].*"));
    }

    @Test
    public void readingFlagsAddShirLamaalotAleinuAndLamenazeachImage() throws Exception {
        // All three reading flags are on and the text size is 20 before the activity is built.
        prefs.edit().putBoolean("lamenazeach_settings_flag", true).putBoolean("aleinu_settings_flag", true)
                .putBoolean("shir_lamaalot_key", true).putInt("text_size_settings", 20).commit();
        LinearLayout layout = start("2022-04-26 21:00:00");
        List<String> texts = texts(layout);
        // Shir lamaalot opens the list and aleinu is part of the last text.
        assertEquals(ctx.getString(R.string.shir_lamaalot), texts.get(0));
        assertTrue(texts.get(texts.size() - 1).contains(ctx.getString(R.string.BRACHA_SEFARD_aleinu)));
        // With the lamenazeach flag, the text gives way to the day's image: lamenazeach11 for day
        // 11.
        assertFalse(texts.contains(ctx.getString(R.string.BRACHA_ALL_lamenazeach)));
        ImageView image = (ImageView) children(layout).stream().filter(v -> v instanceof ImageView).findFirst().get();
        assertEquals(R.drawable.lamenazeach11, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The index comes from the text-only list but is used on all children. It matches only
        // while no non-text view comes before the count line.
        TextView count = (TextView) children(layout).get(texts.indexOf("היום אחד עשר יום שהם שבוע אחד וארבעה ימים לעומר."));
        // The count line is expected at 21, one above the stored size of 20.
        assertEquals(21f, count.getTextSize(), 0.01f);
    }

    @Test
    public void eachNosachShowsAndSharesItsOwnCountText() throws Exception {
        LinearLayout layout = start("2022-04-26 21:00:00");
        OmerDay.BrachaDay day = new OmerDay(11).bracha;
        // Indexed by Nosach ordinal in declaration order. The fifth entry reuses the edotHamizrach
        // text and the sixth the sefard one.
        String[] byNosach = {day.sefard, day.ashkenaz, day.edotHamizrach, day.teiman, day.edotHamizrach, day.sefard};
        for (SettingsUtil.Nosach nosach : SettingsUtil.Nosach.values()) {
            prefs.edit().putString("nosach_settings", nosach.name()).commit();
            // Pause and resume apply the nosach just stored.
            controller.pause().resume();
            assertEquals(nosach.toString(ctx), ((TextView) controller.get().findViewById(R.id.bracha_nosach_header)).getText().toString());
            assertTrue(nosach.name(), texts(layout).contains(byNosach[nosach.ordinal()]));
            // Clears earlier starts, so the chooser read next is this round's.
            shadowOf(controller.get()).clearNextStartedActivities();
            controller.get().findViewById(R.id.share_btn).performClick();
            Intent send = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(nosach.name(), send.getStringExtra(Intent.EXTRA_TEXT).startsWith(byNosach[nosach.ordinal()] + "\n"));
        }
    }
}
