package com.velrino.zonealarm.mobilesecurity.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.fragments.AppAlertDialogFragment;
import com.velrino.zonealarm.mobilesecurity.fragments.SmsAlertDialogFragment;

import ru.megafon.antivzlom.R;

/**
 * Shows one threat alert over whatever is on screen: a malicious app or file ("threat_app_model"),
 * a phishing link in a message ("link_text") or an unsafe network ("network_name"). The caller sets
 * the pending type (1 network, 2 app, 3 SMS) before starting it; while one is pending no other
 * alert starts, and the main screen opens the matching category. Closing the alert clears it.
 */
public class AlertActivity extends AppCompatActivity {
    private static volatile int pendingType = 0;

    public static boolean hasPendingType() {
        return pendingType != 0;
    }

    public static int getPendingType() {
        return pendingType;
    }

    public static void setPendingType(int type) {
        pendingType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // a recreated activity gets its alert fragment back; the plain network dialog is shown anew
        if (savedInstanceState != null && !intent.hasExtra("network_name")) {
            return;
        }
        DialogFragment alert = null;
        if (intent.hasExtra("threat_app_model")) {
            alert = AppAlertDialogFragment.newInstance(intent.getSerializableExtra("threat_app_model"));
        } else if (intent.hasExtra("link_text")) {
            alert = SmsAlertDialogFragment.newInstance(intent.getStringExtra("link_text"));
        } else if (intent.hasExtra("network_name")) {
            showNetworkAlert(intent.getStringExtra("network_name"));
        } else {
            AppLogger.warn("AlertActivity started without a threat");
            finish();
        }
        if (alert != null) {
            alert.show(getSupportFragmentManager(), "alert");
        }
    }

    private void showNetworkAlert(String networkName) {
        String text = String.format(getString(R.string.network_notification_threat_text), networkName);
        new AlertDialog.Builder(this)
                .setTitle(R.string.notification_threat_title)
                .setMessage(text)
                .setPositiveButton(R.string.more_details, (dialog, which) -> openMainScreen())
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }

    /** Opens the main screen, which shows the category of the pending alert. */
    public void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            pendingType = 0;
        }
    }
}
