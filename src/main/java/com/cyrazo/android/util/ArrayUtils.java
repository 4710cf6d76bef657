/*
 * Static helpers that copy, shrink, grow and reorder arrays, returning new arrays built through
 * reflection so that the element type follows the Class passed in.
 * moveItemAtPositionToBeginningOfArray and removeObjectAt return null for a null array. A
 * string-array equality check treats two null arrays as equal.
 */
package com.cyrazo.android.util;

import java.lang.reflect.Array;
import java.util.Arrays;

public class ArrayUtils {

    /**
     * Copies into an array of the same runtime type as the original, truncating or padding with
     * nulls. For example, [a, b, c] to length 5 gives [a, b, c, null, null].
     */
    public static <T> T[] copyOf(T[] original, int newLength) {
        return (T[]) copyOf(original, newLength, original.getClass());
    }

    public static <T, U> T[] copyOf(U[] original, int newLength, Class<? extends T[]> newType) {
        // Object[] is built directly; any other array type goes through Array.newInstance with its
        // component type. A negative newLength throws NegativeArraySizeException.
        T[] copy = (Object[].class.equals(newType))
                ? (T[]) new Object[newLength]
                : (T[]) Array.newInstance(newType.getComponentType(), newLength);
        // Copies only the overlap of the two lengths, so shrinking drops the tail and growing
        // leaves the defaults.
        System.arraycopy(original, 0, copy, 0,
                Math.min(original.length, newLength));
        return copy;
    }

    /**
     * The int version pads with zeros instead of nulls; for example, [4, 7] to length 3 gives [4,
     * 7, 0].
     */
    public static int[] copyOf(int[] original, int newLength) {
        int[] copy = new int[newLength];
        System.arraycopy(original, 0, copy, 0,
                Math.min(original.length, newLength));
        return copy;
    }

    /**
     * Returns a new array one shorter without the element at removePosition; for example, removing
     * 1 from [a, b, c] gives [a, c]. The position must be a valid index. Otherwise every element
     * is copied into the shorter array and the last write throws ArrayIndexOutOfBoundsException.
     */
    public static <T> T[] removeObjectAt(int removePosition, T[] fromArray, Class<? extends T[]> newType) {
        if (fromArray == null) {
            return null;
        }
        int newLength = fromArray.length - 1;
        // Keeps an empty input from asking for a length of -1; the loop then runs zero times and
        // an empty array is returned.
        newLength = newLength < 0 ? 0 : newLength;
        T[] outArray = (T[]) Array.newInstance(newType.getComponentType(), newLength);

        int lastCopy = 0;
        for (int i = 0; i < fromArray.length; i++) {
            if (i != removePosition) {
                outArray[lastCopy] = fromArray[i];
                lastCopy ++;
            }
        }
        return outArray;
    }

    /**
     * Returns a new array with the item appended; for example, [a, b] plus c gives [a, b, c]. A
     * null or empty input gives a one-element array of newType's component type. A non-empty input
     * keeps the runtime type of fromArray through Arrays.copyOf.
     */
    public static <T> T[] addItemToArray(T[] fromArray, T itemToAdd, Class<? extends T[]> newType) {
        // First element in the array
        if (fromArray == null || fromArray.length == 0) {
            T[] outArray = (T[]) Array.newInstance(newType.getComponentType(), 1);
            outArray[0] = itemToAdd;
            return outArray;
        } else {
            // Append to fromArray
            T[] outArray = Arrays.copyOf(fromArray, fromArray.length + 1);
            outArray[fromArray.length] = itemToAdd;
            return outArray;
        }
    }

    /**
     * Moves one element to index 0 and shifts the ones before it up by one, keeping the rest in
     * order. For example, index 2 of [a, b, c, d] gives [c, a, b, d].
     */
    public static <T> T[] moveItemAtPositionToBeginningOfArray(int needPromotionIndex, T[] fromArray, Class<? extends T[]> newType) {
        // Promoting the first item did nothing
        // Or the array is null or has insufficient length
        // Or you want to promote something not in the range
        if ((needPromotionIndex <= 0) || (fromArray == null) || (fromArray.length <= 1) || (needPromotionIndex >= fromArray.length)) return fromArray;
        T[] outArray = (T[]) Array.newInstance(newType.getComponentType(), fromArray.length);
        // promote first
        outArray[0] = fromArray[needPromotionIndex];
        int lastCopyPos = 1;
        for (int a=0; a<fromArray.length; a++) {
            if (a!=needPromotionIndex) {
                outArray[lastCopyPos] = fromArray[a];
                lastCopyPos++;
            }
        }
        return outArray;
    }

    // Returns true if both arrays are null,
    // or if they have the same length and hold equal values.
    public static boolean twoStringArraysAreTheSame(String[] arrayOne, String[] arrayTwo) {
        if (arrayOne == null && arrayTwo == null) {
            return true;
        }
        if (arrayOne == null || arrayTwo == null) {
            return false;
        }
        if (arrayOne.length != arrayTwo.length) {
            return false;
        }
        for (int a=0; a<arrayOne.length; a++) {
            // Elements are compared in order with equals, so a null element in arrayOne throws
            // NullPointerException. A null element in arrayTwo facing a non-null one gives false;
            // for example, [x, y] against [x, z] gives false.
            if (!arrayOne[a].equals(arrayTwo[a])) {
                return false;
            }
        }
        return true;
    }
}
