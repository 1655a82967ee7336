package app.util;

import com.badlogic.gdx.math.MathUtils;

/**
 * Random numbers for the AI players. randomInclusive(n) returns 0 to n with both ends included,
 * as libGDX's MathUtils.random(n) does.
 */
public final class RandomSource {
    /**
     * Both ends are included: randomInclusive(2) returns 0, 1 or 2.
     */
    public static int randomInclusive(int n) {
        return MathUtils.random(n);
    }

    public static boolean nextBoolean() {
        return MathUtils.randomBoolean();
    }
}
