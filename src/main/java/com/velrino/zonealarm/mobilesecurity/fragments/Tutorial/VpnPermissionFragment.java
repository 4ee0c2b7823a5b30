package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;
import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;

import ru.megafon.antivzlom.R;

/**
 * Tutorial page for the VPN consent (step 3) that Safe Browsing needs. The consent screen's result
 * (1010) comes back to ActivityTutorial.
 */
public class VpnPermissionFragment extends PermissionPageFragment {

    public VpnPermissionFragment() {
        super(3, 15, R.string.safe_browsing_switch_text, R.string.vpn_permission_notification_text);
    }

    public static VpnPermissionFragment newInstance() {
        return new VpnPermissionFragment();
    }

    @Override
    protected void requestPermission() {
        UrlFilteringManager.getInstance().handleVPNPermissionAction(activity, null);
    }

    @Override
    protected boolean isGranted() {
        return PermissionRequests.isVpnPermissionGranted(activity);
    }
}
