/*
 * An abstract Packet whose result, cancellation state and identity all come from the packet
 * returned by getPacket(), which subclasses supply. Every method calls getPacket() afresh, so a
 * subclass may hand out a different packet over time and each call reaches the current one.
 */
package jp.co.ralmelin.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 単にラッピング用に使えるやつです。
 */
public abstract class WrapPacket<T> extends Packet<T> {
    /**
     * Must not return null, since every forwarding method dereferences the result directly.
     */
    protected abstract Packet<T> getPacket();

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return this.getPacket().get();
    }
    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.getPacket().get(timeout, unit);
    }
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return this.getPacket().cancel(mayInterruptIfRunning);
    }
    @Override
    public boolean isCancelled() {
        return this.getPacket().isCancelled();
    }
    @Override
    public boolean isDone() {
        return this.getPacket().isDone();
    }
    @Override
    public boolean equals(Object obj) {
        // Identity, hashing and text all come from the wrapped packet, not from this wrapper; a
        // wrapper still equals itself.
        return this == obj || this.getPacket().equals(obj);
    }
    @Override
    public int hashCode() {
        return this.getPacket().hashCode();
    }
    @Override
    public String toString() {
        return this.getPacket().toString();
    }
}
