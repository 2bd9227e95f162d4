package com.melleria.sefirathaomer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sets the wall clock of this JVM, which surefire runs under libfaketime reading the file named by
 * the faketime.file property. "when" is "yyyy-MM-dd HH:mm:ss" in Israel time.
 */
public final class FakeClock {
    private FakeClock() {
    }

    public static void set(String when) throws Exception {
        File file = new File(System.getProperty("faketime.file", "target/faketime"));
        Files.write(file.toPath(), ("@" + when + "\n").getBytes("UTF-8"));
        String day = when.substring(0, 10);
        // libfaketime re-reads the file every second
        for (int i = 0; i < 40 && !new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(day); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1100);
        if (!new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(day)) {
            throw new IllegalStateException("the clock did not move to " + when + ": is libfaketime installed?");
        }
    }
}
