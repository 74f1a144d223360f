/*
 * Walks an int progression, adding step until it returns last. It ends on exact equality with
 * last, so last must lie on the step grid starting at first, as IntProgression ensures.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class IntProgressionIterator implements Iterator, KMappedMarker {
	public final int last;
	public boolean hasNextValue;
	public int next;
	public final int step;

	public IntProgressionIterator(int first, int last, int step) {
		this.step = step;
		this.last = last;
		boolean hasNext;
		// The progression is empty when first lies past last in the direction of step.
		if(this.step > 0) {
			hasNext = first <= last;
		} else {
			hasNext = first >= last;
		}
		this.hasNextValue = hasNext;
		int start;
		if(!this.hasNextValue) {
			// When empty, next starts at last, so the first call to next throws.
			start = this.last;
		} else {
			start = first;
		}
		this.next = start;
	}

	@Override
	public final boolean hasNext() {
		return this.hasNextValue;
	}

	@Override
	public final Object next() {
		int value = this.next;
		// Reaching last clears hasNextValue, so last is returned once and a later call throws
		// NoSuchElementException.
		if(value == this.last) {
			if(!this.hasNextValue) {
				throw new NoSuchElementException();
			}

			this.hasNextValue = false;
		} else {
			this.next = this.step + value;
		}

		return value;
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}
}
