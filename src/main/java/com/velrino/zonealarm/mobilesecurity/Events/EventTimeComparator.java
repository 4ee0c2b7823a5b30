/*
 * Orders security events newest first: compareByTimestamp returns -1 when the first event's
 * timestamp is larger, so a sort with this comparator puts the latest event at index 0.
 */
package com.velrino.zonealarm.mobilesecurity.Events;

import java.util.Comparator;

public class EventTimeComparator implements Comparator<SecurityEvent> {

    @Override
    public int compare(SecurityEvent securityEvent, SecurityEvent t1) {
        return compareByTimestamp(securityEvent, t1);
    }

    public int compareByTimestamp(SecurityEvent e1, SecurityEvent e2) {
        long ts1 = e1.getTimestamp();
        long ts2 = e2.getTimestamp();
        if (ts1 > ts2) {
            return -1;
        } else if (ts1 < ts2) {
            return 1;
        } else {
            return 0;
        }
    }


}
