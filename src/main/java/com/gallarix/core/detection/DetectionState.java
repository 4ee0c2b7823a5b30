package com.gallarix.core.detection;

/**
 * The detection state the component hands the properties and root retry handlers; they keep none
 * of their own state in it.
 */
public class DetectionState {
}
