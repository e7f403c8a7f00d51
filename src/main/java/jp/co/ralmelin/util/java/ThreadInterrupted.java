package jp.co.ralmelin.util.java;

/**
 * Threadが外部をから操作を受けプロセスを終了する場合に、使用する例外
 * 
 */
public class ThreadInterrupted extends Error {
	private static final long serialVersionUID = 2006826916771109367L;

	/**
	 * コンストラクタ
	 * 
	 * @param e 実際に発生した例外
	 */
	public ThreadInterrupted(Throwable e) {
		super(e);
	}

	/**
	 * 自分自身でない場合ラップして、すでに自分自身の場合はそのまま投げる。
	 * <pre>
		try {
			..
		} catch(Throwable ne) {
			throw ThreadInterrupted.make(ne);
		}
	 * </pre>
	 * 
	 * @throws ThreadInterrupted ラップされたThreadInterrupted
	 */
	public static ThreadInterrupted make(Throwable e) throws ThreadInterrupted {
		// Never returns normally; an existing ThreadInterrupted is rethrown as is, so it is never
		// wrapped twice.
		if (e instanceof ThreadInterrupted) {
			throw (ThreadInterrupted) e;
		} else {
			throw new ThreadInterrupted(e);
		}
	};
}
