/*
 * Init step with a name, a done check, a retry check and a Boolean Observable.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks;

public interface LifecycleListener {
    boolean hasInitFinished();
    void init();
    boolean shouldTryInitAgain();
    io.reactivex.Observable<Boolean> getObservable();
    String getName();
}
