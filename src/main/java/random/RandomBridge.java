/*
 * Kotlin Random that hands every call to the java.util.Random a subclass supplies. nextBits passes
 * a full random int to RandomBits.takeUpperBits with the requested bit count.
 */
package random;

import kotlin.random.Random;

public abstract class RandomBridge extends Random {
    @Override // kotlin.random.Random
    public int nextBits(int bitCount) {
        return RandomBits.takeUpperBits(javaRandom().nextInt(), bitCount);
    }

    @Override // kotlin.random.Random
    public int nextInt(int until) {
        return javaRandom().nextInt(until);
    }

    @Override // kotlin.random.Random
    public int nextInt() {
        return javaRandom().nextInt();
    }

    public abstract java.util.Random javaRandom();
}
