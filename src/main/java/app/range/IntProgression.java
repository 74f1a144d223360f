/*
 * Describes an arithmetic int progression from first to last by a non-zero step. The constructor
 * moves last onto the step grid, so the iterator can stop on an exact match. A progression that
 * runs the wrong way for its step is kept unchanged, and its iterator yields nothing.
 */
package app.range;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class IntProgression implements Iterable, KMappedMarker {
	public IntProgression(int first, int last, int step) {
		// Step MIN_VALUE is rejected because negating it for descending ranges would overflow.
		if(step == 0) throw new IllegalArgumentException("Step must be non-zero.");
		else if(step == Integer.MIN_VALUE) throw new IllegalArgumentException(
				"Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
		this.first = first;
		// Pull the last element back onto the step grid that starts at first
		if(step > 0) {
			// Lowers last by the positive difference of last and first modulo step. For first=0,
			// last=10, step=3 this gives 1, so last becomes 9, giving 0, 3, 6, 9.
			if(first < last) {
				int mod = last % step;
				int lastMod = mod < 0 ? mod + step : mod;
				mod = first % step;
				mod = (lastMod - (mod < 0 ? mod + step : mod)) % step;
				last -= mod < 0 ? mod + step : mod;
			}
		} else if(step >= 0) {
			throw new IllegalArgumentException("Step is zero.");
		} else if(first > last) {
			// Raises last by the mirrored difference. For first=10, last=0, step=-3 the difference
			// is 1, so last becomes 1, giving 10, 7, 4, 1.
			int negStep = -step;
			int mod = first % negStep;
			first = mod < 0 ? mod + negStep : mod;
			mod = last % negStep;
			mod = (first - (mod < 0 ? mod + negStep : mod)) % negStep;
			last += mod < 0 ? mod + negStep : mod;
		}
		this.last = last;
		this.step = step;
	}

	@Override
	public final Iterator iterator() {
		return new IntProgressionIterator(this.first, this.last, this.step);
	}

	public final int first;
	public final int last;
	public final int step;
}
