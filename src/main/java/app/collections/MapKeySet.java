/*
 * A live view of an ArrayMap's keys as a Set. Reads, removals and clear go straight to the map,
 * and add and addAll throw UnsupportedOperationException. Iteration uses a key-mode
 * CollectionIterator, so iterator removal also changes the map.
 */
package app.collections;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class MapKeySet implements Set {
	public final ArrayMap map;

	@Override
	public final boolean add(Object obj) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean addAll(Collection collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void clear() {
		map.clear();
	}

	@Override
	public final boolean contains(Object obj) {
		return map.containsKey(obj);
	}

	@Override
	public final boolean containsAll(Collection collection) {
		return map.containsAllKeys(collection);
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		else if (!(obj instanceof Set)) return false;

		try {
			Set set = (Set) obj;
			// Equal when the sizes match and every element of the other set is a key. A
			// NullPointerException or ClassCastException from that check counts as not equal.
			return map.size == set.size() && map.containsAllKeys(set);
		} catch (NullPointerException | ClassCastException ignored) {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		int i = 0;
		// Sums the key hashes, with null counting as 0, which matches the Set contract. For keys
		// hashing to 3 and 5, the result is 8.
		for (int j = map.size - 1; j >= 0; j--) {
			Object obj = map.keyAt(j);
			i += obj == null ? 0 : obj.hashCode();
		}
		return i;
	}

	@Override
	public final boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public final Iterator iterator() {
		return new CollectionIterator(map, 0);
	}

	@Override
	public final boolean remove(Object obj) {
		int j = map.indexOfKey(obj);

		// indexOfKey gives a negative value when the key is absent, so nothing is removed and
		// false is returned.
		if (j >= 0) {
			map.removeAt(j);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean removeAll(Collection collection) {
		return map.removeAllKeys(collection);
	}

	@Override
	public final boolean retainAll(Collection collection) {
		return map.retainAllKeys(collection);
	}

	@Override
	public final int size() {
		return map.size;
	}

	@Override
	public final Object[] toArray() {
		int i = map.size;
		Object[] objects = new Object[i];

		for (int j = 0; j < i; j++) {
			objects[j] = map.keyAt(j);
		}
		return objects;
	}

	@Override
	public final Object[] toArray(Object[] objects) {
		int i = map.size;
		if (objects.length < i) {
			// Allocates a new array of the same component type when the given one is too small to
			// hold every key.
			objects = (Object[]) Array.newInstance(objects.getClass().getComponentType(), i);
		}
		for (int j = 0; j < i; j++) {
			objects[j] = map.keyAt(j);
		}
		if (objects.length > i) {
			// Marks the end with null when the array has spare room, as Collection.toArray
			// specifies.
			objects[i] = null;
		}
		return objects;
	}

	public MapKeySet(ArrayMap arrayMap) {
		map = arrayMap;
	}
}
