/*
 * Checks an integer progression: the values iteration yields for positive, negative and
 * edge-of-int steps, that empty ranges yield nothing, which steps the constructor refuses, and how
 * equality, hashing and text treat ranges.
 */
package app.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class IntRangeTest {
	/**
	 * Collects every value the progression yields, in order, so a whole iteration can be compared
	 * with one list.
	 */
	private static List<Object> values(IntProgression progression) {
		List<Object> values = new ArrayList<>();
		progression.forEach(values::add);
		return values;
	}

	@Test
	public void progressionsIterateOnTheirStepGrid() {
		// With step 4 from 1, the value after 9 would be 13, past the end 10, so 9 is the last.
		assertEquals(Arrays.asList(1, 5, 9), values(new IntRange(1, 10, 4)));
		assertEquals(Arrays.asList(10, 7, 4, 1), values(new IntRange(10, 0, -3)));
		// Ends exactly at Integer.MAX_VALUE, so iteration has to stop there instead of wrapping to
		// a negative value.
		assertEquals(Arrays.asList(Integer.MAX_VALUE - 1, Integer.MAX_VALUE),
				values(new IntRange(Integer.MAX_VALUE - 1, Integer.MAX_VALUE, 1)));
	}

	@Test
	public void emptyRangesYieldNothing() {
		Iterator iterator = IntRange.EMPTY.iterator();
		assertFalse(iterator.hasNext());
		assertThrows(NoSuchElementException.class, iterator::next);
		assertEquals(Arrays.asList(), values(new IntRange(5, 1, 2)));
		assertEquals(Arrays.asList(), values(new IntRange(1, 5, -1)));
	}

	@Test
	public void badStepsAreRefused() {
		assertThrows(IllegalArgumentException.class, () -> new IntRange(1, 2, 0));
		assertThrows(IllegalArgumentException.class, () -> new IntRange(1, 2, Integer.MIN_VALUE));
		assertThrows(UnsupportedOperationException.class, () -> new IntRange(1, 2, 1).iterator().remove());
	}

	@Test
	public void equalityHashAndText() {
		assertEquals(IntRange.EMPTY, new IntRange(9, 3, 1));
		assertEquals(-1, new IntRange(9, 3, 1).hashCode());
		// Asserted equal though the steps differ, since both have first value 1 and last value 9.
		assertEquals(new IntRange(1, 9, 1), new IntRange(1, 10, 4));
		assertFalse(new IntRange(1, 3, 1).equals(new IntRange(1, 4, 1)));
		// 34 equals 31 * 1 + 3 for first 1 and last 3.
		assertEquals(34, new IntRange(1, 3, 1).hashCode());
		assertEquals("1..9", new IntRange(1, 10, 4).toString());
	}
}
