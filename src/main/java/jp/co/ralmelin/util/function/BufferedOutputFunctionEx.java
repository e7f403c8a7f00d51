/*
 * Stores values in a caller-supplied collection and passes the whole batch to the subclass's
 * flushAll. The batch is sent once flushCount values are held, or whenever flush is called. The
 * buffer is emptied after every attempt, whether flushAll succeeds or fails.
 */
package jp.co.ralmelin.util.function;

import java.io.IOException;
import java.util.Collection;

import jp.co.ralmelin.util.io.IOUtil;
import jp.co.ralmelin.util.java.CannotContinue;

/**
 * バッファリングされた OutputFunctionEx.
 */
public abstract class BufferedOutputFunctionEx<T, C extends Collection<? super T>> implements OutputFunctionEx<T, IOException>
{

    private final C   values;
    private final int flushCount;


    public BufferedOutputFunctionEx(final C values, final int flushCount)
    {
        this.values = values;
        this.flushCount = flushCount;
    }


    @Override
    public final void call(final T v) throws IOException, CannotContinue
    {
        this.values.add(v);
        // The size is checked after adding. With flushCount 3, the third call flushes; if values
        // is a Set, duplicates do not grow it.
        if (this.flushCount <= this.values.size()) {
            try {
                flush();
            }
            catch (final IOException e) {
                // flush wraps every failure in an IOException, so the cause is unwrapped here:
                // CannotContinue is rethrown through CannotContinue.wrap, and anything else goes
                // through IOUtil.IOException.
                final Throwable th = e.getCause();
                if (th instanceof CannotContinue) {
                    throw CannotContinue.wrap(th);
                }
                throw IOUtil.IOException(th);
            }
        }
    }


    protected abstract void flushAll(C buffer) throws IOException, CannotContinue;


    @Override
    public final void flush() throws IOException
    {
        // An empty buffer never reaches flushAll.
        if (this.values.isEmpty()) {
            return;
        }
        try {
            flushAll(this.values);
        }
        catch (final Throwable e) {
            throw new IOException(e);
        }
        finally {
            // The batch is discarded even when flushAll throws, so a failed batch is not retried.
            this.values.clear();
        }
    }

}
