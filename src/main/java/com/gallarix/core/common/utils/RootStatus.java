/*
 * Mutable holder for the outcome of separate root checks: seven boolean flags that start false, a
 * Magisk flag, and a ports string. It has only getters and setters and does no checking itself, so
 * each flag holds whatever the caller last set.
 */
package com.gallarix.core.common.utils;

public class RootStatus {
    private boolean dmVerityChanged = false;
    private boolean dmVerityOn = false;
    private boolean rwPermission = false;
    private boolean suFile = false;
    private boolean systemProperty = false;
    private boolean openUnixSocket = false;
    private boolean rootApp = false;
    /**
     * Has no initializer but still starts false, as Java boolean fields do.
     */
    private boolean mMagiskInstalled;
    /**
     * Stays null until setPorts is called, so readers of getPorts must handle null.
     */
    private String mPorts;

    public boolean hasRootApp() {
        return rootApp;
    }

    public void setRootApp(boolean rootApp) {
        this.rootApp = rootApp;
    }

    public boolean hasUnixSocketOpened() {
        return openUnixSocket;
    }

    public void setOpenUnixSocket(boolean openUnixSocket) {
        this.openUnixSocket = openUnixSocket;
    }

    public boolean isSystemProperty() {
        return systemProperty;
    }

    public void setSystemProperty(boolean systemProperty) {
        this.systemProperty = systemProperty;
    }


    /**
     * Whether dm-verity changed and whether it is on are separate flags, set independently of each
     * other.
     */
    public boolean isDmVerityChanged() {
        return dmVerityChanged;
    }

    public void setDmVerityChanged(boolean dmVerityChanged) {
        this.dmVerityChanged = dmVerityChanged;
    }

    public boolean isDmVerityOn() {
        return dmVerityOn;
    }

    public void setDmVerityOn(boolean dmVerityOn) {
        this.dmVerityOn = dmVerityOn;
    }

    public boolean hasRwPermission() {
        return rwPermission;
    }

    public void setRwPermission(boolean rwPermission) {
        this.rwPermission = rwPermission;
    }

    public boolean hasSuFile() {
        return suFile;
    }

    public void setSuFile(boolean suFile) {
        this.suFile = suFile;
    }

    public void setMagiskInstalled(boolean magiskInstalled) {
        mMagiskInstalled = magiskInstalled;
    }

    public boolean isMagiskInstalled() {
        return mMagiskInstalled;
    }

    public void setPorts(String ports) {
        mPorts = ports;
    }

    public String getPorts() {
        return mPorts;
    }
}
