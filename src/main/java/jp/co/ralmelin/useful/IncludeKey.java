package jp.co.ralmelin.useful;

/**
 * Lets a type expose an inner key object of type K.
 */
public interface IncludeKey<K> {
	public abstract K getInnerKey();
}
