/*
 * Collects values into the supplied collection and silently drops nulls. close and flush do
 * nothing, so the collection stays usable after this object is closed.
 */
package jp.co.ralmelin.util.function.intern;

import java.io.IOException;
import java.util.Collection;

import jp.co.ralmelin.util.function.OutputFunctionEx;

public class NonnullCollector<T> implements OutputFunctionEx<T, RuntimeException> {
	private final Collection<T> collection;

	public NonnullCollector(Collection<T> collection) {
		this.collection = collection;
	}

	@Override
	public void call(T v) {
		if (v != null) {
			collection.add(v);
		}
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public void flush() throws IOException {
	}
}
