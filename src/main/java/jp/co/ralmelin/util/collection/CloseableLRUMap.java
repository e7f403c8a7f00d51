/*
 * Is an LRUMap that closes each value when it is evicted or cleared. An IOException from close is
 * rethrown as IllegalStateException, and the purge count grows only after close succeeds.
 */
package jp.co.ralmelin.util.collection;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

public class CloseableLRUMap<K, V extends Closeable> extends LRUMap<K, V> {
	private static final long serialVersionUID = -6763517390601457807L;

	public CloseableLRUMap(int limit) {
		super(limit);
	}

	@Override
	protected boolean purgeEntry(Map.Entry<K, V> eldest) {
		try {
			eldest.getValue().close();
			return super.purgeEntry(eldest);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

}
