/*
 * Wraps one immutable FilterState value describing the SDK protection state, and toString gives a
 * readable label for it.
 */
package com.velrino.urlrsdk.model;

/**
 * The protection status is an internal state of the SDK Protection
 */


public class ProtectionStatus {

    private final FilterState state;


    public enum FilterState {
        Not_Initialized,
        Failed_To_StartVPN,
        Not_Ready,
        Ready,
        Filtering,
    }

    public FilterState getState() {
        return state;
    }


    public ProtectionStatus(FilterState state) {
        this.state = state;
    }


    @Override
    public String toString() {
        String answer = "??";
        // Each FilterState constant has a case here; "??" remains only for a state outside these
        // cases.
        switch (state){
            case Filtering:
                answer = "Filtering";
                break;
            case Ready:
                answer = "Ready";
                break;
            case Not_Ready:
                answer = "Not_Ready";
                break;
            case Not_Initialized:
                answer = "Not initialized";
                break;
            case Failed_To_StartVPN:
                answer = "Failed to start VPN";
                break;
        }
        return answer;
    }
}
