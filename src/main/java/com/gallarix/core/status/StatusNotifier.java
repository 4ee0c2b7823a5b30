package com.gallarix.core.status;

/**
 * Tells the listener (the SDK's scan controller) when a feature starts working (reportWithDetail)
 * and when it stops (report), so that it can tell when a scan is done.
 */
public class StatusNotifier {

    public enum StatusType {
        FastAnalysis,
        AnalyzeApps,
        Behaviour,
        Root,
        Network,
        Error,
        General,
        Malware,
        ProcessApps,
        SMSPhishing,
        SMSPhishingError
    }

    public interface StatusListener {
        void onStatusWithDetail(StatusType category, String detail);

        void onStatus(StatusType category);
    }

    private volatile StatusListener listener;

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /** The feature has started working. */
    public void reportWithDetail(StatusType category, String detail) {
        StatusListener l = listener;
        if (l != null) {
            l.onStatusWithDetail(category, detail);
        }
    }

    /** The feature has stopped working. */
    public void report(StatusType category) {
        StatusListener l = listener;
        if (l != null) {
            l.onStatus(category);
        }
    }
}
