package com.gallarix.core.shared.model;

/**
 * One line of the connectivity samples file: when a connectivity change happened and of which kind.
 */
public class ConnectivitySampleParser {

    private final long timestamp;
    private final String connectivityChangeEventType;

    private ConnectivitySampleParser(long timestamp, String connectivityChangeEventType) {
        this.timestamp = timestamp;
        this.connectivityChangeEventType = connectivityChangeEventType;
    }

    /** The sample as a line of the samples file: "timestamp,event type". */
    @Override
    public String toString() {
        return timestamp + "," + connectivityChangeEventType + "\n";
    }

    public static class ConnectivitySampleBuilder {
        private long timestamp;
        private String connectivityChangeEventType;

        public ConnectivitySampleBuilder connectivityChangeEventType(String eventType) {
            this.connectivityChangeEventType = eventType;
            return this;
        }

        public ConnectivitySampleBuilder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public ConnectivitySampleParser build() {
            return new ConnectivitySampleParser(timestamp, connectivityChangeEventType);
        }
    }
}
