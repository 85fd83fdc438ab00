package com.garrilin.streannott.util;

import java.util.Random;

public class RandomUtil {
    private static final Random RANDOM = new Random();

    /**
     * Returns a number from 0 to bound - 1.
     */
    public static int generateRandomNumber(int bound) {
        return RANDOM.nextInt(bound);
    }
}
