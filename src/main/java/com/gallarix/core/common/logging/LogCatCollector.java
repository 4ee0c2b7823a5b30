/*
 * Runs shell commands through Runtime.exec and returns their standard output and error text as one
 * labelled string. It is used to capture the process list and recent logcat warnings. Both public
 * methods go through runCommand, which logs the command, reads each stream to the end, and
 * destroys the process afterwards.
 */
package com.gallarix.core.common.logging;

public class LogCatCollector {

    private String runCommand(String cmd, String tag) {
        LogFacade.logVerbose(tag, "Logcat cmd:", cmd);
        StringBuilder buffer = new StringBuilder();

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            buffer.append("Output stream:").append("\n");
            // The output stream is read fully before the error stream is read. If any step throws,
            // the text gathered so far is still returned.
            buffer.append(org.apache.commons.io.IOUtils.toString(process.getInputStream(), "UTF-8"));
            buffer.append("Error stream:").append("\n");
            buffer.append(org.apache.commons.io.IOUtils.toString(process.getErrorStream(), "UTF-8"));
        } catch (Exception e) {
            LogFacade.logError(tag + " could not retrieve data.", e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return buffer.toString();
    }


    public String getProcessList() {
        return runCommand("ps", "collectProcessList");
    }

    private final static String LOGCAT_TAIL = "8000";

    public String getLogCatWarnings() {
        // -t keeps only the last LOGCAT_TAIL lines, and *:W filters to warning level and above.
        return runCommand(String.format("logcat -t %s -v threadtime *:W", LOGCAT_TAIL), "collectLogCatWarnings");
    }
}
