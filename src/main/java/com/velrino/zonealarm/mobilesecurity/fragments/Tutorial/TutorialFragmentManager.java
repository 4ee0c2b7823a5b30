/*
 * Tracks which tutorial pages were appended to a caller-owned fragment list and where, keyed by
 * the step constants in FragmentState. Callers run init() once and then add permission pages and
 * the finish page through the singleton. Each add appends to the list, records the new position
 * and moves lastFragmentIndex to it. Later lookups translate between a step constant and a list
 * position in both directions.
 */
package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import android.support.v4.app.Fragment;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.callbacks.PermissionStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TutorialFragmentManager {
    private static TutorialFragmentManager instance;
    /**
     * Maps a step constant to its recorded state; a step registered twice keeps only its latest
     * entry.
     */
    private Map<Integer, FragmentState> fragmentStates = new HashMap<>();
    /**
     * Position of the most recently appended page; starts at 3 and is overwritten by every add of
     * either kind.
     */
    private int lastFragmentIndex = 3;
    /**
     * Set only when a permission page is appended; appending the finish page leaves it unchanged.
     */
    private boolean fragmentAdded = false;


    private TutorialFragmentManager() {
    }

    public static void init() {
        instance = new TutorialFragmentManager();
    }

    public static TutorialFragmentManager getInstance() {
        return instance;
    }

    public void addPermissionFragment(boolean add, int permissionType, ArrayList<Fragment> fragmentList) {
        int fragmentIndex = -1;
        if (add) {
            fragmentList.add(createPermissionFragment(permissionType));
            // The new page sits at size - 1: a list of three pages grows to four, and the page is
            // at index 3.
            lastFragmentIndex = fragmentList.size() - 1;
            fragmentIndex = lastFragmentIndex;
            fragmentAdded = true;
        }
        // Recorded even when nothing is appended, then with added false and index -1.
        fragmentStates.put(permissionType, new FragmentState(add, fragmentIndex));
    }

    public boolean isFragmentAdded() {
        return fragmentAdded;
    }

    public void addFinishFragment(boolean add, ArrayList<Fragment> fragmentList, boolean shouldShowFinishTutorialWithSkip) {
        int fragmentIndex = -1;
        if (add) {
            fragmentList.add(FinishTutorialFragment.newInstance(shouldShowFinishTutorialWithSkip));
            lastFragmentIndex = fragmentList.size() - 1;
            fragmentIndex = lastFragmentIndex;
        } else {
            ((PermissionStateListener) fragmentList.get(lastFragmentIndex)).setFromSettings(shouldShowFinishTutorialWithSkip);
        }
        fragmentStates.put(FragmentState.FINISH_TUTORIAL, new FragmentState(add, fragmentIndex));
    }

    public int getFragmentIndex(int permissionType) {
        isValidStep(permissionType);
        // The step must already have been registered by one of the add methods, because the entry
        // is dereferenced without a null check.
        FragmentState fragmentState = fragmentStates.get(permissionType);

        if (fragmentState.added) {
            return fragmentState.index;
        } else {
            AppLogger.error("Trying to get index of fragment that doesn't exist");
            // A skipped step still returns its stored index, which is -1.
            return fragmentState.index;
        }
    }

    public int getStepForIndex(int fragmentIndex) {
        // Linear search over the entries; skipped steps never match, and -1 means no appended page
        // sits at that position.
        for (Integer fragmentStep : fragmentStates.keySet()) {
            FragmentState fragmentState = fragmentStates.get(fragmentStep);
            if (fragmentState.added && fragmentState.index == fragmentIndex) {
                return fragmentStep;
            }
        }
        return -1;
    }

    public boolean isCurrentStep(int step) {
        // Takes a list position, not a step constant.
        return step == lastFragmentIndex;
    }

    private Fragment createPermissionFragment(int permissionType) {
        switch (permissionType) {
            case FragmentState.STORAGE_PERMISSION:
                return StoragePermissionFragment.newInstance();
            case FragmentState.SMS_PERMISSION:
                return SmsPermissionFragment.newInstance();
            case FragmentState.VPN_PERMISSION:
                return VpnPermissionFragment.newInstance();
            case FragmentState.LOCATION_PERMISSION:
                return LocationPermissionFragment.newInstance();
            // Any value other than the four permission constants, FINISH_TUTORIAL included, gets
            // null here, and addPermissionFragment appends whatever this returns.
            default:
                AppLogger.error("Error! Not permission fragment type");
                return null;
        }
    }

    private boolean isValidStep(int step) {
        switch (step) {
            case FragmentState.VPN_PERMISSION:
            case FragmentState.LOCATION_PERMISSION:
            case FragmentState.STORAGE_PERMISSION:
            case FragmentState.SMS_PERMISSION:
            case FragmentState.FINISH_TUTORIAL:
                return true;
            default:
                AppLogger.error("Unfamiliar permission fragment type");
                return false;
        }
    }

    public boolean isPermissionStep(int step) {
        // Any value of 3 or more counts; 3 is also the initial lastFragmentIndex.
        return (step >= 3);
    }

    public int getPermissionCount() {
        return FragmentState.PERMISSION_TYPE_COUNT;
    }

    /**
     * Holds one step's record; its static final ints are compile-time constants, which lets them
     * act as switch labels and map keys above.
     */
    private class FragmentState {
        static final int STORAGE_PERMISSION = 1;
        static final int SMS_PERMISSION = 2;
        static final int VPN_PERMISSION = 3;
        static final int LOCATION_PERMISSION = 4;
        static final int FINISH_TUTORIAL = 5;
        static final int PERMISSION_TYPE_COUNT = 3;

        boolean added;
        int index;


        FragmentState(boolean added, int index) {
            this.added = added;
            this.index = index;
        }
    }
}
