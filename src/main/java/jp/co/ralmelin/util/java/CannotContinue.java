package jp.co.ralmelin.util.java;

/**
 * 復帰して処理を継続することができない場合にスローされるもの。<br>
 * 
 */
public class CannotContinue extends Throwable {
	/**
	 * Extends Throwable directly, so catch (Exception) and catch (Error) do not stop it.
	 */
	private static final long serialVersionUID = 7931008304303161695L;

	/**
	 * 他の例外をラップする場合
	 * 
	 * @param reason 原因となる例外
	 */
	public CannotContinue(Throwable reason) {
		super(reason);
	}

	/**
	 * 例外なしの理由のみ
	 * 
	 * @param reason 理由
	 */
	public CannotContinue(String reason) {
		super(reason);
	}

	/**
	 * 自分自身でない場合ラップして、すでに自分自身の場合はそのまま投げる。
	 * <pre>
		try {
			..
		} catch(Throwable ne) {
			throw CannotContinue.wrap(ne);
		}
	 * </pre>
	 * 
	 * @throws CannotContinue ラップされたCannotContinue
	 */
	public static CannotContinue wrap(Throwable e) throws CannotContinue {
		// Always throws; the return type only lets callers write throw wrap(e). An existing
		// CannotContinue is rethrown unwrapped.
		if (e instanceof CannotContinue) {
			throw (CannotContinue) e;
		} else {
			throw new CannotContinue(e);
		}
	}

}
