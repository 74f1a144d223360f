package app.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.Test;

public class ArrayCollectionsTest {
	private static ArrayMap map(String... keys) {
		ArrayMap map = new ArrayMap();
		for (String key : keys) map.put(key, key.toUpperCase());
		return map;
	}

	@Test
	public void keySetReadsAndRemovesThroughToTheMap() {
		ArrayMap map = map("a", "b", "c", "d", "e");
		MapKeySet keys = map.keySet();
		assertTrue(keys.contains("a") && keys.containsAll(List.of("a", "e")));
		assertFalse(keys.containsAll(List.of("a", "z")));
		assertTrue(keys.remove("b"));
		assertFalse(keys.remove("z"));
		assertTrue(keys.removeAll(List.of("c", "z")));
		assertFalse(keys.removeAll(List.of("z")));
		assertTrue(keys.retainAll(List.of("a", "e")));
		assertFalse(keys.retainAll(List.of("a", "e")));
		assertEquals(2, map.size);
		assertArrayEquals(new Object[] {"a", "e"}, keys.toArray());
		assertArrayEquals(new String[] {"a", "e"}, keys.toArray(new String[0]));
		String[] larger = {"x", "x", "x"};
		assertNull(keys.toArray(larger)[2]);
		Set<String> same = new HashSet<>(List.of("e", "a"));
		assertTrue(keys.equals(same) && same.equals(keys));
		assertEquals(same.hashCode(), keys.hashCode());
		assertFalse(keys.equals(new HashSet<>(List.of("a"))));
		assertThrows(UnsupportedOperationException.class, () -> keys.add("f"));
		keys.clear();
		assertTrue(map.isEmpty() && keys.isEmpty());
	}

	@Test
	public void iteratorsWalkAndRemoveFromTheirSource() {
		ArrayMap map = map("a", "b", "c");
		Iterator values = new CollectionIterator(map, 1);
		assertEquals("A", values.next());
		assertEquals("B", values.next());
		values.remove();
		assertEquals("C", values.next());
		assertFalse(values.hasNext());
		assertThrows(NoSuchElementException.class, values::next);
		assertArrayEquals(new Object[] {"a", "c"}, map.keySet().toArray());

		Iterator keys = map.keySet().iterator();
		assertThrows(IllegalStateException.class, keys::remove);
		keys.next();
		keys.remove();
		assertThrows(IllegalStateException.class, keys::remove);
		assertEquals("c", keys.next());
		assertEquals(1, map.size);

		ArraySet set = new ArraySet();
		set.add("x");
		set.add("y");
		set.add("x");
		Iterator elements = set.iterator();
		assertEquals("x", elements.next());
		elements.remove();
		assertEquals("y", elements.next());
		assertFalse(elements.hasNext());
		assertEquals(Arrays.asList("y"), Arrays.asList(set.array).subList(0, set.size));
	}
}
