package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;
import com.velrino.zonealarm.mobilesecurity.util.UiUtils;

import ru.megafon.antivzlom.R;

/**
 * Tutorial page for the storage permission (step 1): downloaded files are scanned with it.
 */
public class StoragePermissionFragment extends PermissionPageFragment {

    public StoragePermissionFragment() {
        super(1, 13, R.string.storage_permission, R.string.storage_permission_msg);
    }

    public static StoragePermissionFragment newInstance() {
        return new StoragePermissionFragment();
    }

    @Override
    protected void requestPermission() {
        PermissionRequests.promptStoragePermission(activity, (dialog, which) -> UiUtils.openAppSettings(activity), null);
    }

    @Override
    protected boolean isGranted() {
        return PermissionRequests.hasStoragePermission(activity);
    }
}
