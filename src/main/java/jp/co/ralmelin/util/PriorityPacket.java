/*
 * Wraps a Packet with an integer priority and a sequence number so that packets compare by
 * priority first and then by sequence number. run and getPacket both go to the wrapped packet.
 */
package jp.co.ralmelin.util;

import java.util.concurrent.atomic.AtomicLong;

public class PriorityPacket<T> extends WrapPacket<T> implements Comparable<PriorityPacket<T>> {

	private final static AtomicLong seq = new AtomicLong();

	private final Packet<T> contentPacket;
	private final long seqNum;
	private final int priority;

	public PriorityPacket(Packet<T> contentPacket, int priority, boolean enableSeq) {
		this.contentPacket = contentPacket;
		this.priority = priority;

		// With enableSeq false the static counter, shared by all instances, is read without
		// advancing, so the packet ties with the most recently numbered one.
		seqNum = enableSeq ? seq.incrementAndGet() : seq.get();
	}

	@Override
	public int compareTo(PriorityPacket<T> o) {
		int ret = Util.compare(priority, o.priority);
		if (ret == 0) {
			ret = Util.compare(this.seqNum, o.seqNum);
		}
		return ret;
	}

	@Override
	protected Packet<T> getPacket() {
		return contentPacket;
	}

	@Override
	public void run() {
		contentPacket.run();

	}

}
