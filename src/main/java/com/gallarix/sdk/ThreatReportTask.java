/*
 * Background AsyncTask that passes the given threat list to the ThreatManager's
 * removeMalwareByIds. If enableRootDetection() was called before execution, it also sets the
 * stored root detection state to Normal through DeviceSettings. doInBackground just delegates to
 * reportThreats.
 */
package com.gallarix.sdk;

import android.os.AsyncTask;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.RootDetectionState;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.threats.ThreatManager;

import java.util.ArrayList;

@SuppressWarnings("Unchecked")
public class ThreatReportTask extends AsyncTask<Void, Integer, Void> {

    private final ArrayList<BasicThreatModel> threats;
    private final ThreatManager listener;
    private final DeviceSettings stateReporter;
    private boolean rootDetectionEnabled;

    public ThreatReportTask(ArrayList<BasicThreatModel> threats, ThreatManager listener, DeviceSettings stateReporter) {

        this.threats = threats;
        this.listener = listener;
        this.stateReporter = stateReporter;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return reportThreats(params);
    }

    protected Void reportThreats(Void... params) {
        listener.removeMalwareByIds(threats);
        // The flag is read once, on the background thread, after the threats have been removed.
        if (rootDetectionEnabled) {
            stateReporter.setRootDetectionState(RootDetectionState.Normal.name());
        }
        return null;
    }

    /**
     * Only takes effect if called before the task executes; there is no way to clear the flag
     * again.
     */
    void enableRootDetection() {
        rootDetectionEnabled = true;
    }
}
