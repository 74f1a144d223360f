package app.collections;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

/**
 * A set that keeps its elements in an array, in insertion order.
 */
public final class ArraySet {
	public Object[] array = new Object[4];
	public int size;

	public boolean add(Object element) {
		for (int i = 0; i < size; i++) {
			if (Objects.equals(array[i], element)) return false;
		}
		if (size == array.length) array = Arrays.copyOf(array, size * 2);
		array[size++] = element;
		return true;
	}

	public Object removeAt(int index) {
		Object old = array[index];
		System.arraycopy(array, index + 1, array, index, size - index - 1);
		array[--size] = null;
		return old;
	}

	public Iterator iterator() {
		return new CollectionIterator(this);
	}
}
