/*
 * Returns a pseudo-random int in [0, n) from a new Random, or 0 when n is not positive.
 */
package com.drabedex.module.music.cache;

import java.util.Random;

public class RandomUtil {

    public static int randomInt(int n) {
        int random = 0;
        if (n > 0) {
            Random rand = new Random();
            random = rand.nextInt(n);
        }
        return random;
    }
}
