package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;
import com.velrino.zonealarm.mobilesecurity.util.UiUtils;

import ru.megafon.antivzlom.R;

/**
 * Tutorial page for the location permission (step 4): Android shows the Wi-Fi network's name only
 * with it.
 */
public class LocationPermissionFragment extends PermissionPageFragment {

    public LocationPermissionFragment() {
        super(4, 16, R.string.location_permission, R.string.location_permission_msg);
    }

    public static LocationPermissionFragment newInstance() {
        return new LocationPermissionFragment();
    }

    @Override
    protected void requestPermission() {
        PermissionRequests.promptLocationPermission(activity, (dialog, which) -> UiUtils.openAppSettings(activity), null);
    }

    @Override
    protected boolean isGranted() {
        return PermissionRequests.hasLocationPermission(activity);
    }
}
