package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;
import butterknife.ButterKnife;

import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;

import ru.megafon.antivzlom.R;

/**
 * Third tutorial page: the three things the app watches (device, network, apps) appear one after
 * another while the page is shown.
 */
public class RisksTutorial extends Fragment {
    LinearLayout myDevice;
    CircleButton myDeviceBtn;
    TextView phoneTest;
    LinearLayout myNetworkBT;
    CircleButton myNetworkBtn;
    TextView networkText;
    LinearLayout myAppBT;
    CircleButton myAppBtn;
    TextView myAppText;

    public static RisksTutorial newInstance() {
        return new RisksTutorial();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_risks_tutorial, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsRegistry.getInstance().trackScreenShown(12);
    }

    /** Each row fades in 400 ms after the one before it. */
    public void startRisksAnimation() {
        if (myDevice == null) return;
        View[] rows = {myDevice, myNetworkBT, myAppBT};
        for (int i = 0; i < rows.length; i++) {
            rows[i].animate().cancel();
            rows[i].setAlpha(0f);
            rows[i].animate().alpha(1f).setStartDelay(400L * i).setDuration(400);
        }
    }

    /** Ends the animation with every row shown. */
    public void stopRisksAnimation() {
        if (myDevice == null) return;
        for (View row : new View[]{myDevice, myNetworkBT, myAppBT}) {
            row.animate().cancel();
            row.setAlpha(1f);
        }
    }
}
