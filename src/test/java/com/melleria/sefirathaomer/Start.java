/*
 * Renders the app's start screen in Robolectric at a chosen wall clock. It sets or clears the
 * clock file, builds MainActivity through its lifecycle, and lays the window out at 540 by 1600
 * pixels. It then draws the window into a PNG and prints the current time and every visible
 * non-empty text.
 */
package com.melleria.sefirathaomer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melleria.sefirathaomer.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: Robolectric plays the host. It builds MainActivity (the application class comes from
 * the manifest), writes target/start.png and prints the texts on the screen. Run with
 * mvn -q -Pstart test [-Ddate="2022-04-26 21:00:00"].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String date = System.getProperty("date", "");
        // An empty date, or one starting with "$", deletes the clock file instead of setting a
        // time.
        if (date.isEmpty() || date.startsWith("$")) {
            new File(System.getProperty("faketime.file", "target/faketime")).delete();
        } else {
            FakeClock.set(date);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during setup before the screen is drawn.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at a fixed size, so the image has the
        // same size on every run.
        decor.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 540, 1600);
        Bitmap bitmap = Bitmap.createBitmap(540, 1600, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("now: " + new java.util.Date());
        printTexts(decor);
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses print too. Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
