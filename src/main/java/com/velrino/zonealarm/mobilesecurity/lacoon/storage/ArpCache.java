/*
 * Empty class with no fields or methods; ArpMonitor only constructs one.
 */
package com.velrino.zonealarm.mobilesecurity.lacoon.storage;

public class ArpCache {

}
