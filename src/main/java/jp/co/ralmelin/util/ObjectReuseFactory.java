/*
 * Hands out instances and registers each returned one with a WeakReference on a shared queue. Each
 * get drains queued references first, then calls newInstance, or refresh on an object still
 * reachable through a queued reference.
 */
package jp.co.ralmelin.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public abstract class ObjectReuseFactory<T> {
	
	protected abstract T newInstance();
	protected T refresh(T value) {
		return value;
	}
	
	private final ReferenceQueue<T> queue = new ReferenceQueue<>();
    /**
     * The identity set holds the reference objects strongly so they stay reachable and can be
     * enqueued; getObjectCount reports its size.
     */
    private final Set<Reference<T>> idSet = Collections.newSetFromMap(new IdentityHashMap<Reference<T>, Boolean>());
    
    public synchronized int getObjectCount() {
    	return idSet.size();
    }
    
    public synchronized T get() {
        
		T value = null;
		do {
			Reference<? extends T> ref = queue.poll();
			if (ref == null) {
				break;
			}
			idSet.remove(ref);
			value = ref.get();
		} while (value == null);

		if (value == null) {
			value = newInstance();
		} else {
			value = refresh(value);    			
		}
		idSet.add(new WeakReference<T>(value, queue));
		return value;
    }
}
