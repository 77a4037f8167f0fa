package util;

import java.util.Arrays;

/**
 * Binary searches over sorted long arrays that pick the neighbouring index when the value is
 * missing.
 */
public final class SearchUtils {

    private SearchUtils() {
    }

    /**
     * The index of the largest element at or below value (below only, unless inclusive); -1 when
     * none unless stayInBounds, which gives 0.
     */
    public static int binarySearchFloor(long[] array, long value, boolean inclusive, boolean stayInBounds) {
        int index = Arrays.binarySearch(array, value);
        if (index < 0) {
            index = -(index + 2);
        } else {
            while (index + 1 < array.length && array[index + 1] == value) {
                index++;
            }
            if (!inclusive) {
                while (index >= 0 && array[index] == value) {
                    index--;
                }
            }
        }
        return stayInBounds ? Math.max(0, index) : index;
    }

    /**
     * The index of the smallest element at or above value (above only, unless inclusive);
     * array.length when none unless stayInBounds, which gives the last index.
     */
    public static int binarySearchCeil(long[] array, long value, boolean inclusive, boolean stayInBounds) {
        int index = Arrays.binarySearch(array, value);
        if (index < 0) {
            index = ~index;
        } else {
            while (index > 0 && array[index - 1] == value) {
                index--;
            }
            if (!inclusive) {
                while (index < array.length && array[index] == value) {
                    index++;
                }
            }
        }
        return stayInBounds ? Math.min(array.length - 1, index) : index;
    }
}
