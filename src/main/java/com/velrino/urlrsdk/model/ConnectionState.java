package com.velrino.urlrsdk.model;

/**
 * This class represents the connection state of the internal VPN
 */
public enum ConnectionState
{
    /**
     * Declaration order fixes ordinal() and compareTo; reordering changes both.
     */
    NOT_CONFIGURED,
    NOT_STARTED,
    STARTED,
    RECONNECTING,
    ERROR;
}
