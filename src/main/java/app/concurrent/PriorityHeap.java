/*
 * An array-backed binary min-heap whose nodes know their own slot and heap, so a node can be
 * removed from the middle by its index in logarithmic time. add, removeAt and siftUp keep each
 * node's index in step because every move goes through swap. The size lives in a volatile field
 * read and written through an atomic field updater. No method takes a lock, so mutations expect
 * one caller at a time.
 */
package app.concurrent;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class PriorityHeap<T extends HeapNode & Comparable<? super T>> {

    public T[] heap;

    @SuppressWarnings("FieldMayBeFinal")
    private volatile int _size;

    public static final AtomicIntegerFieldUpdater sizeUpdater =
            AtomicIntegerFieldUpdater.newUpdater(PriorityHeap.class, "_size");

    public final void add(T node) {
        node.setHeap(this);
        T[] heap = this.heap;
        // Storage starts at 4 slots and doubles when full, so adding a fifth node copies the array
        // into 8 slots.
        if (heap == null) this.heap = heap = (T[]) new HeapNode[4];
        else if (size() >= heap.length) heap = this.heap = Arrays.copyOf(heap, size() * 2);
        int size = size();
        sizeUpdater.set(this, size + 1);
        heap[size] = node;
        node.setIndex(size);
        siftUp(size);
    }

    public final T removeAt(int index) {
        T[] heap = this.heap;
        // The size drops first, so size() now names the last slot. That slot is swapped into the
        // hole, and the removed node ends up there to be cleared below.
        sizeUpdater.set(this, size() - 1);

        if (index < size()) {
            swap(index, size());
            int parent = (index - 1) / 2;

            // The moved node sifts up if it is smaller than the hole's parent and sifts down
            // otherwise. For example, [1,3,2,5] with removeAt(1) becomes [1,5,2,3]; 5 is not below
            // 1, and slot 1 has no child inside size 3, so it stays.
            if (index > 0 && heap[index].compareTo(heap[parent]) < 0) {
                swap(index, parent);
                siftUp(parent);
            } else {
                // sift down towards the smaller child
                while (true) {
                    int left = 2 * index + 1;
                    if (left >= size()) break;
                    T[] h = this.heap;
                    int i = left;
                    int right = left + 1;
                    if (right < size() && h[right].compareTo(h[i]) < 0) i = right;
                    if (h[index].compareTo(h[i]) <= 0) break;
                    swap(index, i);
                    index = i;
                }
            }
        }

        // This slot now holds the removed node whether or not a swap happened, including when
        // index was already the last slot.
        T node = (T) heap[size()];
        node.setHeap(null);
        node.setIndex(-1);
        heap[size()] = null;
        return node;
    }

    public final T peek() {
        return heap != null? heap[0] : null;
    }

    public final int size() {
        return sizeUpdater.get(this);
    }

    public final void siftUp(int index) {
        while (index > 0) {
            T[] heap = this.heap;
            int parent = (index - 1) / 2;
            // Stopping on equal keys leaves ties where they are.
            if (heap[parent].compareTo(heap[index]) <= 0) break;
            swap(index, parent);
            index = parent;
        }
    }

    public final void swap(int i, int j) {
        T[] heap = this.heap;
        T n1 = heap[j];
        T n2 = heap[i];
        heap[i] = n1;
        heap[j] = n2;
        n1.setIndex(i);
        n2.setIndex(j);
    }
}
