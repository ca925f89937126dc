/*
 * Lets PriorityHeap record each node's slot index and owning heap.
 */
package app.concurrent;

public interface HeapNode {

    void setIndex(int i);
    int getIndex();
    void setHeap(PriorityHeap<?> heap);
    PriorityHeap<?> getHeap();
}
