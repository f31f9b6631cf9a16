/*
 * Plays the script file named by the calls system property through one echoing DartSide, skipping
 * blank lines and lines starting with #, then waits for the calls' threads and prints the calls
 * left unanswered.
 */
package com.brilevio.igarcom;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the script named by -Dcalls against the app (README). Its name keeps it out of
 * `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class DartDriver {
    @Test
    public void play() throws Exception {
        DartSide dart = new DartSide(true);
        for (String line : Files.readAllLines(Path.of(System.getProperty("calls")))) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                dart.run(line);
            }
        }
        dart.finish();
    }
}
