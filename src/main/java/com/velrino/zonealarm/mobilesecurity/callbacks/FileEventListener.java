package com.velrino.zonealarm.mobilesecurity.callbacks;

import java.io.File;

/**
 * Receives a File together with an int event code.
 */
public interface FileEventListener {
    void onFileEvent(File file, int event);
}
