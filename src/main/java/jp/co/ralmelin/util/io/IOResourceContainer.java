package jp.co.ralmelin.util.io;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * 複数のリソースInputStreamやOutputStreamを一括でflush/closeする時に、抜けをなくすことができる。
 * flush/closeは後に登録されたリソースから順に行われる。<br/>
 * この機能は{@link Closeable}のネスト機能を発展させたもので、Closeableであることが前提。
 * {@link #append(Closeable)}か{@link #join(Closeable)}でリソースの登録を行う。
 * 登録されたリソースは、flush/closeする順に処理される。<br/>
 *
 * <code>
 * IOResourceContainer conto = new IOResourceContainer();<br/>
 * try {<br/>
 *     final InputStream rawIn = new FileInputStream("sample.txt");<br/>
 *     InputStream in = conto.join(rawIn);<br/>
 *     in = conto.join(new GZIPInputStream(rawIn));<br/>
 *     <br/>
 *     final OutputStream rawOut = new FileOutputStream("sample.txt");<br/>
 *     final OutputStream out = conto.join(rawOut);<br/>
 *     <br/>
 *     IOUtil.copyStream(in, readBufferSize, out, writeBufferSize);<br/>
 *     <br/>
 *     conto.flush(); // Output Streamをflushしたい場合もこの順で<br/>
 * } finally {<br/>
 *     conto.close();
 * }<br/>
 * <br/>
 * * try-withステートメントも使える<br/>
 * try (IOResourceContainer conto = new IOResourceContainer()) {<br/>
 *     ...<br/>
 *     ...<br/>
 *     ...
 * }
 * </code>
 *
 * @see Closeable
 */
@NotThreadSafe
public class IOResourceContainer implements Closeable, Flushable {
	
	/**
	 * Registration order is kept and duplicates are not removed. close and flush walk this list
	 * from the end, so a wrapper registered after its raw stream is handled before that stream.
	 */
	private final List<Closeable> closeResourceList = new ArrayList<>();
	
	/**
	 * リソースをリストに追加する。
	 *
	 * @param resource
	 * @return
	 */
	public IOResourceContainer append(Closeable resource) {
		this.closeResourceList.add(resource);
		return this;
	}
	
	/**
	 * リソースを追加し、引数に渡したリソースを返す。
	 *
	 * @param resource
	 * @param <T>
	 * @return リソース
	 */
	public <T extends Closeable> T join(T resource) {
		this.append(resource);
		return resource;
	}
	
	/**
	 * すべてのリソースをcloseする。
	 * 連鎖的にcloseされた場合は反映されない。
	 * {@link #append}の逆順にcloseされる。
	 */
	@Override
	public void close() throws IOException {
		IOException lastException = null;
		// Walks from the last registered to the first and tries every resource even when one
		// fails. Only the last IOException caught is rethrown and the others are dropped. The list
		// is never cleared, so a second call closes every entry again.
		for(int i = this.closeResourceList.size() - 1; 0 <= i; i--) {
			Closeable resource = this.closeResourceList.get(i);
			try {
				resource.close();
			} catch(IOException e) {
				lastException = e;
			}
		}
		if(lastException != null) {
			throw lastException;
		}
	}
	
	/**
	 * Closeableのリソースのうち、Flushableを実装したものをflushする。
	 * {@link #append}の逆順にflushされる。
	 */
	@Override
	public void flush() throws IOException {
		IOException lastException = null;
		for(int i = this.closeResourceList.size() - 1; 0 <= i; i--) {
			Closeable resource = this.closeResourceList.get(i);
			// Entries that are not Flushable are skipped without error, in the same reverse order
			// as close.
			if(resource instanceof Flushable) {
				try {
					((Flushable)resource).flush();
				} catch(IOException e) {
					lastException = e;
				}
			}
		}
		if(lastException != null) {
			throw lastException;
		}
	}
}
