package app.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

/**
 * A map that keeps its keys and values in two arrays, in insertion order.
 */
public final class ArrayMap {
	public Object[] keys = new Object[4];
	public Object[] values = new Object[4];
	public int size;

	public Object put(Object key, Object value) {
		int index = indexOfKey(key);
		if (index >= 0) {
			Object old = values[index];
			values[index] = value;
			return old;
		}
		if (size == keys.length) {
			keys = Arrays.copyOf(keys, size * 2);
			values = Arrays.copyOf(values, size * 2);
		}
		keys[size] = key;
		values[size++] = value;
		return null;
	}

	public int indexOfKey(Object key) {
		for (int i = 0; i < size; i++) {
			if (Objects.equals(keys[i], key)) return i;
		}
		return -1;
	}

	public boolean containsKey(Object key) {
		return indexOfKey(key) >= 0;
	}

	public Object keyAt(int index) {
		return keys[index];
	}

	public Object valueAt(int index) {
		return values[index];
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public Object removeAt(int index) {
		Object old = values[index];
		System.arraycopy(keys, index + 1, keys, index, size - index - 1);
		System.arraycopy(values, index + 1, values, index, size - index - 1);
		size--;
		keys[size] = null;
		values[size] = null;
		return old;
	}

	public void clear() {
		Arrays.fill(keys, null);
		Arrays.fill(values, null);
		size = 0;
	}

	public boolean containsAllKeys(Collection collection) {
		for (Object key : collection) {
			if (!containsKey(key)) return false;
		}
		return true;
	}

	public boolean removeAllKeys(Collection collection) {
		int oldSize = size;
		for (Object key : collection) {
			int index = indexOfKey(key);
			if (index >= 0) removeAt(index);
		}
		return size != oldSize;
	}

	public boolean retainAllKeys(Collection collection) {
		int oldSize = size;
		for (int i = size - 1; i >= 0; i--) {
			if (!collection.contains(keys[i])) removeAt(i);
		}
		return size != oldSize;
	}

	public MapKeySet keySet() {
		return new MapKeySet(this);
	}
}
