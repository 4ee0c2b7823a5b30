/*
 * Receives a File together with an int event code.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks;

import java.io.File;

public interface FileEventListener {
    void onFileReceived(File file, int event);
}
