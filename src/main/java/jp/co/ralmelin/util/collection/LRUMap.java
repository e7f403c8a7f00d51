/*
 * Is a LinkedHashMap kept in access order that drops the least recently used entry once a put
 * makes its size exceed limit. purgeEntry is the hook subclasses override to release a dropped
 * value. It also runs for every entry on clear and finalize, and its calls and the non-null get
 * results are counted.
 */
package jp.co.ralmelin.util.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = -6763517390601457807L;
	private int limit;
	private int hits = 0;
	private int elements = 0;
	public LRUMap(int limit) {
		// Passing true as the third argument sets access order, so get moves an entry to the end;
		// the capacity is limit plus three sevenths of it, e.g. limit 7 gives 10.
		super(limit + limit * 3 / 7, 0.75f, true);
		this.limit = limit;
	}
	
	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getHitRatioPerMil() {
		return hits * 10000 / elements;
	}
	
	protected boolean purgeEntry(Map.Entry<K, V> eldest) {
		elements++;
		return true;
	}

	@Override
	public V get(Object key) {
		V value = super.get(key);
		if (value != null) {
			hits++;
		}
		return value;
	}
	
	@Override
	public void clear() {
		for (Map.Entry<K, V> entry : super.entrySet()) {
			purgeEntry(entry);
		}
		super.clear();
		elements = 0;
		hits = 0;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// At most one entry is dropped per insertion, so lowering limit with setLimit shrinks the
		// map only gradually.
		if ((limit < size()) && purgeEntry(eldest)) {
			return true;
		}
		return false;
	}

	@Override
	protected void finalize() throws Throwable {
		for (final Map.Entry<K, V> entry: entrySet()) {
			purgeEntry(entry);
		}
		super.finalize();
	}
	
}
