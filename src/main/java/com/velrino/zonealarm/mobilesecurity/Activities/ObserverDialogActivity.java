package com.velrino.zonealarm.mobilesecurity.Activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * The alert for a malicious file that was just downloaded ("file_model"). It is the app alert:
 * its details open the apps screen, where the file can be removed.
 */
public class ObserverDialogActivity extends AlertActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (!intent.hasExtra("threat_app_model")) {
            intent.putExtra("threat_app_model", intent.getSerializableExtra("file_model"));
        }
        if (!hasPendingType()) {
            setPendingType(2);
        }
        super.onCreate(savedInstanceState);
    }
}
