/*
 * Generic record source: open it, read one or a batch, then close.
 */
package vn.com.ralmelin.ioutil;

public interface IReader<T> {

	void open();

	T read();

	T[] read(int size);

	void close();

}
