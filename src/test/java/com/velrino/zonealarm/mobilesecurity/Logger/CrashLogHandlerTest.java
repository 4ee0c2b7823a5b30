package com.velrino.zonealarm.mobilesecurity.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's log file: a crash on any thread is written to it; it rotates past 1 MiB. In a process of its own, as
 * the app's logger is set up once a process.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File logDir = new File(app.getFilesDir(), "AppLog");

    private String log(String name) throws Exception {
        return new String(Files.readAllBytes(new File(logDir, name).toPath()));
    }

    @Test
    public void aCrashOnAnyThreadIsWrittenToTheRotatingAppLog() throws Exception {
        // the handler the app installed at its start
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogHandler);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("the worker broke");
        });
        worker.start();
        worker.join();
        assertTrue(log("logfile1.txt").contains("uncaughtException::thrown: java.lang.IllegalStateException: the worker broke"));

        // past 1 MiB the log moves to a second file and a new one is begun
        byte[] full = new byte[1048577];
        Files.write(new File(logDir, "logfile1.txt").toPath(), full);
        AppLogger.appendToLogFile("after rotation");
        assertEquals(full.length, new File(logDir, "logfile2.txt").length());
        assertTrue(log("logfile1.txt").startsWith("after rotation"));
    }
}
