/*
 * Passes every value through unchanged, counting only non-null ones and calling the subclass's
 * trigger on every iteration-th count, shifted by offset.
 */
package jp.co.ralmelin.util.function.misc;

import jp.co.ralmelin.util.function.Filter;

public abstract class CountFilter<T> implements Filter<T> {
	private final int iteration;
	private final int offset;
	private int count;
	public CountFilter(final int iteration) {
		this.iteration = iteration;
		this.offset = 0;
	}
	public CountFilter(final int iteration, final int offset) {
		this.iteration = iteration;
		this.offset = offset;
	}
	@Override
	public T call(T obj) {
		if (obj != null) {
			count++;
			// For example, with iteration 3 and offset 1, counts 1, 4 and 7 trigger. Java's
			// remainder of a negative difference can also be 0, so offset 4 with iteration 3 fires
			// at count 1 too. An iteration of 0 throws ArithmeticException.
			if (((count - offset) % iteration) == 0) {
				trigger(count);
			}
		}
		return obj;
	}
	protected abstract void trigger(int count);
}
