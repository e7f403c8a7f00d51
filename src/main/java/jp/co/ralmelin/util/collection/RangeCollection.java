/*
 * Yields values lazily from a start value, applying an advance function to step forward while the
 * range still accepts the current value, so no element list is built. Each iterator keeps its own
 * current value. Because of that, separate iterations start again at the start value and do not
 * disturb each other.
 */
package jp.co.ralmelin.util.collection;

import java.util.Iterator;

import jp.co.ralmelin.util.Range;
import jp.co.ralmelin.util.function.Function;

/**
 * 要素数が多い場合には数値やアルファベットの Collection を
 * 作成するのは重いので，それらのための Collection を用意する。
 */
public class RangeCollection<E extends Comparable<E>> extends ViewAsCollectionByIterable<E>
{

    /**
     * The bounds the iterator tests each value against.
     */
    private final Range<E>                   range;
    /**
     * Produces the next value from the current one; it is also used once by the includeEnd
     * constructor to push the end forward.
     */
    private final Function<E, E> advance;


    /**
     * 半開区間の Collection を作成する。
     * @param start 始点。この値も値として出現する。
     * @param end 終点。この値は出現しない。
     * @param advance 要素のコレクションの生成方法
     */
    public RangeCollection(final E start, final E end, final Function<E, E> advance)
    {
        this.range = new Range<>(start, end);
        this.advance = advance;
    }

    public RangeCollection(final E start, final E end, final Function<E, E> advance, final boolean includeEnd)
    {
        // When includeEnd is true, the end is moved one step past itself. With end 5 and a step of
        // 1 the stored end becomes 6, so 5 is also yielded under the half-open rule.
        this(start, includeEnd ? advance.call(end) : end, advance);
    }


    public static RangeCollection<Integer> newIntegerCollection(
        final int start, final int end, final int step)
    {
        // Steps by adding step, so start 0, end 10 and step 3 give 0, 3, 6, 9.
        return new RangeCollection<>(start, end, new Function<Integer, Integer>()
        {
            @Override
            public Integer call(final Integer obj)
            {
                return obj + step;
            }
        });
    }


    @Override
    public Iterator<E> iterator()
    {
        return new Iterator<E>()
        {
            private E nextValue = RangeCollection.this.range.start();

            @Override
            public boolean hasNext()
            {
                return RangeCollection.this.range.isRange(this.nextValue);
            }

            @Override
            public E next()
            {
                final E ret = this.nextValue;
                // The value returned is the one held before advancing, which is why the first call
                // yields the start value itself.
                this.nextValue = RangeCollection.this.advance.call(this.nextValue);
                return ret;
            }

            @Override
            public void remove()
            {
                // Values are generated and not stored, so there is nothing to remove.
                throw new UnsupportedOperationException();
            }

        };
    }

}
