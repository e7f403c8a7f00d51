/*
 * Joins Dispatcher with Flushable; call may receive null, as marked. Implementations must still
 * process the buffered input when flush is called.
 */
package jp.co.ralmelin.util.function;

import java.io.Flushable;
import java.io.IOException;

import javax.annotation.CheckForNull;

import jp.co.ralmelin.util.java.CannotContinue;

/**
 * 入力データをバッファにためておき，flush() が呼ばれたときに一括処理する
 * Dispatcher．
 */
public interface BufferedDispatcher<T, Ex extends Exception> extends Dispatcher<T, Ex>, Flushable
{
    @Override
    void call(@CheckForNull T t) throws Ex, CannotContinue;

    @Override
    void flush() throws IOException;

}
