/*
 * Holds seven shared interval values and can replace them with random ones. After
 * randomizeTimings, the first four add up to 30000 ms and the last three never decrease.
 */
package com.velrino.zonealarm.mobilesecurity.util;

import java.util.Random;

public class TimingConfig {
    public static long firstIntervalMs = 2000;
    public static long secondIntervalMs = 3000;
    public static long thirdIntervalMs = 2000;
    public static long fourthIntervalMs = 2000;
    public static long fifthIntervalMs = 30;
    public static long sixthIntervalMs = 50;
    public static long seventhIntervalMs = 65;

    /**
     * Returns a value from min to max minus one; for 2000 and 4000 that is 2000 to 3999. max must
     * exceed min.
     */
    private static long randomInRange(Random r, long min, long max) {
        return r.nextInt((int)(max - min)) + min;
    }

    public static Void randomizeTimings() {
        Random rand = new Random();

        firstIntervalMs = randomInRange(rand, 2000, 4000);
        secondIntervalMs = randomInRange(rand, 3000, 5000);
        thirdIntervalMs = randomInRange(rand, 1000, 3000);

        // The first three sum to between 6000 and 11997, so this value lands between 18003 and
        // 24000.
        fourthIntervalMs = 30*1000 - (firstIntervalMs + secondIntervalMs + thirdIntervalMs);

        fifthIntervalMs = randomInRange(rand, 20, 35);
        sixthIntervalMs = randomInRange(rand, fifthIntervalMs, randomInRange(rand, 45, 50));
        seventhIntervalMs = randomInRange(rand, sixthIntervalMs, randomInRange(rand, 65, 75));

        return null;
    }
}
