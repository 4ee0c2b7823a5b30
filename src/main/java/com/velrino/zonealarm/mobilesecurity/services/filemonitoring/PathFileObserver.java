/*
 * Watches one directory for the given event mask and forwards MOVED_TO events to a
 * FileEventListener as a File built from the watched path and the reported name; other events are
 * only logged.
 */
package com.velrino.zonealarm.mobilesecurity.services.filemonitoring;

import android.os.FileObserver;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.callbacks.FileEventListener;

import java.io.File;

public class PathFileObserver extends FileObserver {
    private final String path;
    private final int mask;
    private final FileEventListener listener;

    PathFileObserver(String path, int mask, FileEventListener listener) {
        super(path, mask);
        this.path = path;
        this.mask = mask;
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String file) {

        switch (event) {
            case FileObserver.MOVED_TO:
                if (file != null && !file.isEmpty()) {
                    String fullPath = path + File.separator + file;
                    listener.onFileReceived(new File(fullPath), event);
                } else {
                    listener.onFileReceived(null, event);
                }
                break;

            default:
                // Just ignore the event
                AppLogger.info("ZaFileObserver, DEFAULT(" + event + ") on file: " + file);
                break;
        }
    }
}
