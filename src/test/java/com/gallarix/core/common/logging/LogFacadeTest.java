package com.gallarix.core.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarix.sdk.logging.AndroidLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The SDK's log calls, through LogFacade and the SDK's logger, to the host app's log callback. */
@RunWith(RobolectricTestRunner.class)
public class LogFacadeTest {
    private final List<String> lines = new ArrayList<>();
    private final ILoggerCallback callback = new ILoggerCallback() {
        @Override
        public void info(String message) {
            lines.add("I " + message);
        }

        @Override
        public void warning(String message) {
            lines.add("W " + message);
        }

        @Override
        public void error(String message) {
            lines.add("E " + message);
        }
    };

    @After
    public void removeBackend() {
        LogFacade.setBackend(null);
    }

    @Test
    public void logLinesReachTheHostCallback() {
        LogFacade.setBackend(new AndroidLogger("SBM"));
        LogFacade.setLogCallback(false, callback);

        LogFacade.logInfo("policy downloaded");
        LogFacade.logError("upload failed", new IOException("no route"));
        LogFacade.logWarningWithThrowable("retrying", null);

        assertEquals(3, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("I ") && lines.get(0).endsWith("policy downloaded"));
        assertTrue(lines.get(1), lines.get(1).startsWith("E ") && lines.get(1).contains("upload failed : java.io.IOException: no route"));
        assertTrue(lines.get(2), lines.get(2).startsWith("W ") && lines.get(2).endsWith("retrying"));
    }

    @Test
    public void nothingIsLoggedBeforeTheHostConfiguresLogging() {
        LogFacade.logInfo("no backend yet");
        LogFacade.setBackend(new AndroidLogger("SBM"));
        LogFacade.logInfo("not configured yet");
        LogFacade.setLogCallback(false, null);
        LogFacade.logError("not verbose, no callback", new IOException());

        assertTrue(lines.toString(), lines.isEmpty());
    }
}
