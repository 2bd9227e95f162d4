package com.melleria.sefirathaomer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

/**
 * Sets the wall clock of this JVM, which surefire runs under libfaketime reading the file named by
 * the faketime.file property. "when" is "yyyy-MM-dd HH:mm:ss" in Israel time.
 */
public final class FakeClock {
    private FakeClock() {
    }

    public static void set(String when) throws Exception {
        File file = new File(System.getProperty("faketime.file", "target/faketime"));
        String line = "@" + when + "\n";
        // libfaketime restarts the clock only when the time in the file changes: move it away first
        if (file.exists() && new String(Files.readAllBytes(file.toPath()), "UTF-8").equals(line)) {
            set("2000-01-01 00:00:00");
        }
        Files.write(file.toPath(), line.getBytes("UTF-8"));
        long target = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(when).getTime();
        for (int i = 0; i < 50 && Math.abs(System.currentTimeMillis() - target) > 3000; i++) {
            Thread.sleep(100);
        }
        if (Math.abs(System.currentTimeMillis() - target) > 3000) {
            throw new IllegalStateException("the clock did not move to " + when + ": is libfaketime installed?");
        }
    }
}
