/*
 * Random numbers drawn from one shared Random instance.
 */
package com.litesuits.common.utils;

import java.util.Random;

/**
 * 随机数
 */
public class RandomUtil {

    private static final Random RANDOM = new Random();

    /**
     * [min, max) 的随机浮点数
     */
    public static float nextFloat(float min, float max) {
        return min + RANDOM.nextFloat() * (max - min);
    }

    /**
     * [from, to] 的随机整数（含两端）
     */
    public static int randomFrom_To(int from, int to) {
        // Reversed bounds are swapped, so randomFrom_To(5, 2) draws from 2 to 5. nextInt then gets
        // to - from + 1, which is 4 here, and the result is 2 plus 0 to 3.
        if (to < from) {
            int t = from;
            from = to;
            to = t;
        }
        return from + RANDOM.nextInt(to - from + 1);
    }

    /**
     * [min, max] 的随机整数（含两端）
     */
    public static int getRandom(int min, int max) {
        return randomFrom_To(min, max);
    }
}
