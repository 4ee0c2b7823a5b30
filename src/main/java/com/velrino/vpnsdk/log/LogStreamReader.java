/*
 * Pumps a text log stream into UrlReputationSdk logging on a dedicated background thread.
 * startReading wraps the stream in a LogStreamTask, whose run calls readLogStream. That method
 * decodes UTF-8 one character at a time, splits the text on newlines and picks each line's log
 * level from its first character. The thread ends at end of stream or on the first IOException.
 */
package com.velrino.vpnsdk.log;

import com.velrino.urlrsdk.UrlReputationSdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LogStreamReader {

    public static void startReading(InputStream logstream) {
        // Each call starts its own thread and returns at once without waiting for any reading.
        Thread logthread = new Thread(new LogStreamTask(logstream));
        logthread.setName("NemoLogHandler");
        logthread.start();

    }

    private static void readLogStream(InputStream logstream) {
        // Holds the current line without its newline and is cleared after every line.
        StringBuilder sb = new StringBuilder();
        try {
            InputStreamReader reader = new InputStreamReader(logstream, "UTF8");
            while (true) {
                // Reads one char per call; -1 means end of stream and ends the thread after a
                // debug line.
                int i = reader.read();
                if (i < 0) {
                    UrlReputationSdk.LogD("nemo", "EOF on log stream");
                    return;
                }
                if (i != '\n') {
                    sb.append((char) i);
                    continue;
                }

                // Lines under two characters, such as an empty line or a lone "V", are dropped
                // without logging.
                if (sb.length() < 2) {
                    sb.setLength(0);
                    continue;
                }

                // First character picks the level: 'V' gives verbose, 'D' debug, and 'E' or any
                // other character error; the whole line, letter included, is logged under tag
                // nemo.
                switch (sb.charAt(0)) {
                    case 'V':
                        UrlReputationSdk.LogV("nemo", sb.toString());
                        break;
                    case 'D':
                        UrlReputationSdk.LogD("nemo", sb.toString());
                        break;
                    case 'E':
                        UrlReputationSdk.LogE("nemo", sb.toString());
                        break;
                    default:
                        UrlReputationSdk.LogE("nemo", sb.toString());
                        break;
                }
                // Clears the buffer so the next line starts empty.
                sb.setLength(0);
            }
        } catch (IOException e) {
            // Any read failure ends the loop after one error line.
            UrlReputationSdk.LogE("nemo", "Debug IO exception " + e.getMessage());
        }
    }

    /**
     * Runnable that keeps the stream so the new thread can pass it to readLogStream.
     */
    static class LogStreamTask implements Runnable {

        private final InputStream stream;

        LogStreamTask(InputStream stream) {
            this.stream = stream;
        }

        @Override
        public void run() {
            readLogStream(this.stream);
        }

    }
}
