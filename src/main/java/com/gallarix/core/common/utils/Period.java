package com.gallarix.core.common.utils;

/** Common intervals, in milliseconds. */
public enum Period {
    TEN_MIN(10 * 60 * 1000),
    ONE_HOUR(60 * 60 * 1000),
    EIGHT_HOURS(8 * 60 * 60 * 1000),
    TWENTY_FOUR_HOURS(24 * 60 * 60 * 1000),
    THREE_DAYS(3 * 24 * 60 * 60 * 1000),
    TWO_WEEKS(14 * 24 * 60 * 60 * 1000);

    public final int value;

    Period(int value) {
        this.value = value;
    }
}
