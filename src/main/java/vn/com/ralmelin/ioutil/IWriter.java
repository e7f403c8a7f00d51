/*
 * Generic record sink: open it, write one or many, flush, then close.
 */
package vn.com.ralmelin.ioutil;

public interface IWriter<T> {

	void open();

	void write(T s);

	void write(T[] s);

	void flush();

	void close();
}
