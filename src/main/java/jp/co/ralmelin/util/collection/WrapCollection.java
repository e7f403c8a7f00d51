/*
 * Shows another collection through a conversion function: each element is converted only as it is
 * iterated, and nothing is cached. Changes to the base collection show through, and the function
 * runs again on every pass. Removal through the iterator throws, so the view cannot be changed
 * through itself.
 */
package jp.co.ralmelin.util.collection;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

import jp.co.ralmelin.util.function.Function;

public class WrapCollection<T> extends AbstractCollection<T>
{
    private final Collection<?>                baseCollection;
    private final Function<Object,T> wrapper;


    public <From> WrapCollection(final Function<From,T> wrapper, final Collection<From> baseCollection)
    {
        this.baseCollection = baseCollection;
        // The cast drops the From type so the class needs no second type parameter; the iterator
        // passes the function only elements taken from baseCollection.
        this.wrapper = (Function<Object, T>) wrapper;
    }


    @Override
    public Iterator<T> iterator()
    {
        return new Iterator<T>()
        {
            private final Iterator<?> baseIterator = WrapCollection.this.baseCollection.iterator();

            @Override
            public boolean hasNext()
            {
                return this.baseIterator.hasNext();
            }

            @Override
            public T next()
            {
                return WrapCollection.this.wrapper.call(this.baseIterator.next());
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException();
            }

        };
    }


    @Override
    public int size()
    {
        // Size is the base collection's size, since each element maps to exactly one result.
        return this.baseCollection.size();
    }

}
