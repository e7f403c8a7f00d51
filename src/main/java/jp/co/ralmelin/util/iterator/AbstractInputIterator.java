/*
 * Skeleton for input iterators that leaves hasNext, next and close to subclasses and makes remove
 * reject every call with UnsupportedOperationException.
 */
package jp.co.ralmelin.util.iterator;

import java.io.IOError;
import java.io.IOException;

/**
 *
 * @param <T> 型
 */
public abstract class AbstractInputIterator<T> implements InputIterator<T> {

    @Override
    public abstract boolean hasNext() throws IOError;

    @Override
    public abstract T next() throws IOError;

    @Override
    public void remove() throws IOError {
        throw new UnsupportedOperationException();
    }

    @Override
    public abstract void close() throws IOException;
}
