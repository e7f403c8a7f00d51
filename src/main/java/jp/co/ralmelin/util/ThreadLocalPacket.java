package jp.co.ralmelin.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Delegates to a packet held per thread. Only a thread that called the constructor or set sees a
 * packet.
 */
public class ThreadLocalPacket<T> extends Packet<T> {

	private final ThreadLocal<Packet<T>> contentPacket = new ThreadLocal<>();

	public ThreadLocalPacket(Packet<T> packet) {
		contentPacket.set(packet);
	}

	public ThreadLocalPacket<T> set(Packet<T> packet) {
		contentPacket.set(packet);
		return this;
	}

	private Packet<T> packet() {
		return contentPacket.get();
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#get()
	 */

	@Override
	public T get() throws InterruptedException, ExecutionException {
		// On a thread that never set a packet, packet() returns null and this call throws
		// NullPointerException.
		return packet().get();
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#get(long, java.util.concurrent.TimeUnit)
	 */

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return packet().get(timeout, unit);
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#cancel(boolean)
	 */

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return packet().cancel(mayInterruptIfRunning);
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#isCancelled()
	 */

	@Override
	public boolean isCancelled() {
		return packet().isCancelled();
	}

	/* (非 Javadoc)
	 * @see java.util.concurrent.Future#isDone()
	 */

	@Override
	public boolean isDone() {
		return packet().isDone();
	}

	/**
	 * Does nothing. Running is left to whichever packet each thread holds.
	 */
	@Override
	public void run() {
	}



}
