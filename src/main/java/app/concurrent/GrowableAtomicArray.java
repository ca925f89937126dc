/*
 * An array of atomic references that reads past its end as null and grows when a write lands
 * beyond it. Each larger copy is published through a volatile field.
 */
package app.concurrent;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableAtomicArray<T> {

    private volatile AtomicReferenceArray<T> array;

    public GrowableAtomicArray(int initialCapacity) {
        array = new AtomicReferenceArray<>(initialCapacity);
    }

    public final int length() {
        return array.length();
    }

    public final T get(int index) {
        AtomicReferenceArray<T> arr = array;
        if (index < arr.length()) return arr.get(index);
        return null;
    }

    public final void set(int index, T value) {
        AtomicReferenceArray<T> arr = array;
        int oldLength = arr.length();
        if (index < oldLength) {
            arr.set(index, value);
        } else {
            // The new length is at least index + 1 and at least double the old one. With length 4,
            // set(9) gives 10 and set(5) gives 8.
            int newLength = Math.max(index + 1, oldLength * 2);
            AtomicReferenceArray<T> newArr = new AtomicReferenceArray<T>(newLength);
            for (int i = 0; i < oldLength; i++) {
                newArr.set(i, arr.get(i));
            }
            newArr.set(index, value);
            array = newArr;
        }
    }
}
