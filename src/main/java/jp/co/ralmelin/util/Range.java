/*
 * Holds an ordered pair of comparable bounds treated as half-open: a value lies inside when start
 * <= value < end, as compareTo and isRange test. The constructor rejects a start after the end, so
 * every instance, including the results of narrow and join, keeps start <= end.
 */
package jp.co.ralmelin.util;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class Range<T extends Comparable<? super T>> {

	private final T start;
	private final T end;

	public Range(@Nonnull T start, @Nonnull T end) {
		// Equal bounds are allowed and make an empty range.
		if (start.compareTo(end) > 0) {
			throw new IllegalArgumentException();
		}
		this.start = start;
		this.end = end;
	}

	public T start() {
		return start;
	}

	public T end() {
		return end;
	}

	public boolean isEmpty() {
		if (start.compareTo(end) == 0) {
			return true;
		}
		return false;
	}

	public Range<T> narrow(Range<T> limit) {
		T start, end;

		// The result takes the later start and the earlier end. For disjoint ranges such as [0,5)
		// and [10,20) that gives start 10 and end 5, and the constructor throws
		// IllegalArgumentException.
		if (this.start.compareTo(limit.start) < 0) {
			start = limit.start;
		} else {
			start = this.start;
		}

		if (this.end.compareTo(limit.end) < 0) {
			end = this.end;
		} else {
			end = limit.end;
		}

		return new Range<>(start, end);
	}

	public Range<T> narrow(T start, T end) {
		return narrow(new Range<T>(start, end));
	}

	@CheckForNull
	public Range<T> join(Range<T> other) {
		// Returns null when neither end of other lies inside this range and this range does not
		// start inside other. Otherwise returns the overlap, e.g. [0,10) with [5,20) gives [5,10).
		if (!isRange(other.start) && !isRange(other.end) && !other.isRange(start)) {
			return null;
		}

		T min = start.compareTo(other.start) > 0 ? start : other.start;
		T max = end.compareTo(other.end) > 0 ? other.end : end;
		return new Range<>(min, max);
	}

	@Override
	@Nonnull
	public String toString() {
		return String.format("[%s:%s]", start, end);
	}

	@Override
	public int hashCode() {
		return start.hashCode() ^ end.hashCode();
	}

	/**
	 * Returns 0 when start <= o < end, a positive value when o comes before start, and -1 when o
	 * is at or past end.
	 */
	public int compareTo(@Nonnull T o) {
		int compare = start.compareTo(o);
		if (compare <= 0) {
			compare = end.compareTo(o);
			if (compare > 0) {
				return 0;
			} else {
				compare = -1;
			}
		}
		return compare;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof Range) {
			Range<?> right = (Range<?>) object;
			if (start.equals(right.start) && end.equals(right.end)) {
				return true;
			}
			return false;
		}

		return false;
	}

	public boolean isRange(T o) {
		if (this.compareTo(o) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 指定の数をRange内に丸める
	 *
	 * @param o
	 * @return Rangeの内側であればそのまま数を返し、そうでなければstart、もしくはendを返す
	 */
	public T bound(T o) {
		// Because end lies outside the range, a value at or past end comes back as end itself, so
		// [0,10) bounds 15 to 10.
		int compare = this.compareTo(o);
		if (compare > 0) {
			return start;
		} else if (compare < 0) {
			return end;
		} else {
			return o;
		}
	}

	public static int length(Range<Integer> source) {
		// For example, [3:8] has length 5.
		return source.end - source.start;
	}

	public static <C extends Comparable<? super C>> Range<C> make(C start, C end) {
		return new Range<C>(start, end);
	}

}
