/*
 * Iterates an ArrayMap's keys or values, or an ArraySet's elements, by index. It supports removal
 * through the source collection. It tracks its own size copy, so changes made to the source
 * outside this iterator are not seen.
 */
package app.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class CollectionIterator implements Iterator, KMappedMarker {
    /**
     * Position of the next element to return, from 0 up to size.
     */
    public int index;

    /**
     * Set by next and cleared by remove, so each removal needs a fresh next.
     */
    public boolean canRemove;
    // 0 walks map keys, 1 walks map values, anything else walks a set
    public int kind;
    public int size;
    public Object source;

    public CollectionIterator(int size) {
        this.size = size;
    }

    public CollectionIterator(ArrayMap map, int kind) {
        this(map.size);
        this.kind = kind;

        // Every branch stores the same map. The kind alone decides whether next reads keys or
        // values.
        switch (kind) {
            case 0 -> source = map;
            case 1 -> source = map;
            default -> source = map;
        }
    }

    public CollectionIterator(ArraySet set) {
        this(set.size);
        kind = 2;
        source = set;
    }

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        Object item = switch (kind) {
            case 0 -> ((ArrayMap) source).keyAt(index);
            case 1 -> ((ArrayMap) source).valueAt(index);
            // Reads the set's backing array directly, relying on index staying below size.
            default -> ((ArraySet) source).array[index];
        };
        index++;
        canRemove = true;

        return item;
    }

    @Override
    public final void remove() {
        if (!canRemove) throw new IllegalStateException("Call next() before removing an element.");

        // Steps back onto the element just returned. After removeAt shifts the later elements
        // down, index then points at the next one.
        index--;

        switch (kind) {
            case 0 -> ((ArrayMap) source).removeAt(index);
            case 1 -> ((ArrayMap) source).removeAt(index);
            default -> ((ArraySet) source).removeAt(index);
        }

        // Keeps the bound in line with the shrunken source, so hasNext stays correct.
        size--;
        canRemove = false;
    }
}
