/*
 * A progression with a step; equality and hashing depend only on its bounds.
 */
package app.range;

public final class IntRange extends IntProgression {
	/**
	 * With first greater than last, this range has no elements.
	 */
	public static final IntRange EMPTY = new IntRange(1, 0, 1);

	public IntRange(int first, int last, int step) {
		super(first, last, step);
	}

	@Override
	public final boolean equals(Object other) {
		// Any two empty ranges are equal. Otherwise only first and last are compared, not step.
		return other instanceof IntRange && (this.isEmpty() && ((IntRange) other).isEmpty()
				|| this.first == ((IntRange) other).first && this.last == ((IntRange) other).last);
	}

	@Override
	public final int hashCode() {
		// Every empty range hashes to -1, which keeps the hash consistent with equals.
		return this.isEmpty() ? -1 : this.first * 31 + this.last;
	}

	public final boolean isEmpty() {
		return this.first > this.last;
	}

	@Override
	public final String toString() {
		return this.first + ".." + this.last;
	}
}
