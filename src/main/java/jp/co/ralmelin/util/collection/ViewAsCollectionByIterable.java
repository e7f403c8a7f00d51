package jp.co.ralmelin.util.collection;

import java.util.AbstractCollection;

/**
 * Read-only Collection view over the iterator that each subclass gives. size walks the iterator.
 */
public abstract class ViewAsCollectionByIterable<T> extends AbstractCollection<T>
{
    @Override
    public int size()
    {
        int size = 0;
        for (final T e : this) {
            size++;
        }
        return size;
    }
}
