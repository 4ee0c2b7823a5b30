package com.velrino.zonealarm.mobilesecurity.callbacks;

/**
 * A tutorial permission page. The last page also carries the tap-to-finish content: it is told
 * whether the tutorial came from the settings screen, and it can slide its permission layout out.
 */
public interface PermissionStateListener {
    void setFromSettings(boolean fromSettings);
    void onPermissionStateChanged();
    void slideOutTutorial();
    void hideLayout();
    boolean isLayoutHidden();
    boolean isFinishStep();
}
