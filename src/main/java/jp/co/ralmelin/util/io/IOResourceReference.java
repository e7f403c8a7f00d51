package jp.co.ralmelin.util.io;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.concurrent.ThreadSafe;

/**
 * スレッドセーフなCloseableのラッパー。<br/>
 * {@link IOResourceReference#clone()}を使って個数を1つずつ増加させ、{@link IOResourceReference#close()}で
 * 個数を１つずつ減らしていく。
 *
 * 返り値を変えず自身を返すので、前述の型を扱う場合メソッドチェインは使用しない方が良い。
 *
 * <pre>
 * // NG
 * IOResourceReference<OutputStream> busPortRef = ...　ネットワークの出力用オブジェクト
 * try {
 *     ....
 *     .append(busPortRef.clone())
 *     ....
 * } finally {
 *     busPortRef.close();
 * }
 *
 * busPortRef = componentAssemblyFactory.....
 *      .append(busPortRef.clone())   // 変数のclone()は変数を格納して返すので意味がない
 *      ....
 *      .append(busPortRef.clone())   // 変数のclone()は変数を格納して返すので意味がない
 *      ....
 * </pre>
 *
 */
@ThreadSafe
public class IOResourceReference<C extends Closeable> implements Closeable, Cloneable, Flushable {
	
	private final C object;
	
	/**
	 * Counts holders of the shared object. The object is closed only when this count reaches 0.
	 */
	private final AtomicInteger atomicCount;
	
	/**
	 * source「Closeable」で初期化、
	 * 初期カウントは１となる。
	 *
	 * @param closeable
	 */
	public IOResourceReference(C closeable) {
		this(closeable, 1);
	}
	
	/**
	 * source「Closeable」で初期化、
	 * 初期カウントも指定できる。
	 *
	 * @param closeable
	 * @param initCount
	 */
	public IOResourceReference(C closeable, int initCount) {
		this.object = closeable;
		this.atomicCount = new AtomicInteger(initCount);
	}
	
	public C get() {
		return this.object;
	}
	
	/**
	 * 自身を返す。
	 * clone()の結果を返り値する変数などに格納すると意味がなくなる。
	 * @return
	 */
	@Override
	public IOResourceReference<C> clone() {
		// Returns this same instance, not a copy. Each call adds one holder and must be balanced
		// by exactly one close.
		this.atomicCount.incrementAndGet();
		return this;
	}
	
	/**
	 * カウント数が0なら自身をクローズする。
	 */
	@Override
	public void close() throws IOException {
		// Only the close that brings the count to exactly 0 closes the object. For example, start
		// at 1 and clone twice to get 3; the third close closes the object. Later calls go below 0
		// and never close it again.
		if(this.atomicCount.decrementAndGet() == 0) {
			this.object.close();
		}
	}
	
	/**
	 * カウント数が0なら自身をフラッシュ＆クローズする。
	 */
	public void close(boolean flush) throws IOException {
		if(this.atomicCount.decrementAndGet() == 0) {
			// flush() acts only at count 1, so the object is flushed here directly.
			if(flush && this.object instanceof Flushable) {
				((Flushable)this.object).flush();
			}
			this.object.close();
		}
	}
	
	/**
	 * カウント数が1（自分のみ）でかつ対象フラッシュ可能なら
	 * フラッシュを行う
	 * @throws IOException
	 */
	@Override
	public void flush() throws IOException {
		// Flushes only while the count is exactly 1, that is, while no other holder exists. With a
		// count of 2, flush does nothing.
		if(this.atomicCount.get() == 1) {
			if(this.object instanceof Flushable) {
				((Flushable)this.object).flush();
			}
		}
	}
}
