/*
 * Declares an iterable source that must also be closed, whose iterator() may report read failures
 * as the unchecked IOError.
 */
package jp.co.ralmelin.util.iterator;

import java.io.Closeable;
import java.io.IOError;
import java.io.IOException;
import java.util.Iterator;

/**
 * 入力イテラブル
 *
 *
 * @param <T> イテレータ型
 */
public interface InputIterable<T> extends Iterable<T>, Closeable {

    @Override
    Iterator<T> iterator() throws IOError;

    @Override
    void close() throws IOException;
}
