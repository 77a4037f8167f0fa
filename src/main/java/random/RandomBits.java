package random;

/**
 * Bit helpers for RandomBridge: the Random contract takes the wanted bits from the top of a
 * 32-bit value.
 */
final class RandomBits {

    private RandomBits() {
    }

    /** The upper bitCount bits of value (0 when bitCount is 0), e.g. 0xF0000000 with 4 gives 15. */
    static int takeUpperBits(int value, int bitCount) {
        return (value >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
