/*
 * Single callback a tutorial step invokes once it has finished.
 */
package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

public interface TutorialStepListener {
    void onFinished();
}
